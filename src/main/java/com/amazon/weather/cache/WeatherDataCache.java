/*
 * Keeps weather data in a HashMap keyed by cache keys that carry a location and a locale, with one
 * read-write lock guarding it. Lookups and the emptiness check hold the shared read lock, so they
 * may run together, while put, clear and filter hold the exclusive write lock. The
 * location-and-locale overloads build a plain WeatherDataCacheKey and route it through the K-typed
 * get and put, so those entries only match keys that compare equal to such a plain key. Equality
 * and hashing come from the map's contents.
 */
package com.amazon.weather.cache;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.AbstractWeatherDataPoint;
import com.amazon.weather.location.WeatherLocation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * A thread-safe cache that keeps the most recently cached weather data in
 * memory. 
 */
public class WeatherDataCache<K extends WeatherDataCacheKey, T extends AbstractWeatherData<? extends AbstractWeatherDataPoint>>
{
    /**
     * Holds at most one value per key; a second put for an equal key replaces the first.
     */
    public HashMap<K, T> mCacheMap;
    public final ReadWriteLock mCacheMapLock;
    public final Lock mCacheMapReadLock;
    public final Lock mCacheMapWriteLock;

    public WeatherDataCache()
    {
        mCacheMap = new HashMap<K, T>();
        // The read and write locks below both come from this one lock, so a writer waits for
        // current readers and holds off new ones until it finishes.
        mCacheMapLock = new ReentrantReadWriteLock();
        mCacheMapReadLock = mCacheMapLock.readLock();
        mCacheMapWriteLock = mCacheMapLock.writeLock();
    }

    public void clear()
    {
        mCacheMapWriteLock.lock();
        try
        {
            mCacheMap.clear();
        }
        finally
        {
            mCacheMapWriteLock.unlock();
        }
    }

    @Override
    public boolean equals(final Object object)
    {
        if (object == this)
        {
            return true;
        }

        if (!(object instanceof WeatherDataCache<?, ?>))
        {
            // Object.equals is identity, already ruled out above, so any object that is not a
            // cache comes out unequal.
            return super.equals(object);
        }

        WeatherDataCache<?, ?> otherCache = (WeatherDataCache<?, ?>) object;
        return mCacheMap.equals(otherCache.mCacheMap);
    }

    public T get(final K key)
    {
        mCacheMapReadLock.lock();
        try
        {
            return mCacheMap.get(key);
        }
        finally
        {
            mCacheMapReadLock.unlock();
        }
    }

    /**
     * The entry for a location and locale, under a plain {@link WeatherDataCacheKey}.
     */
    @SuppressWarnings("unchecked")
    public T get(final WeatherLocation location, final Locale locale)
    {
        // Unlike put, no default locale is substituted here, so a null locale builds a key whose
        // locale is null.
        return get((K) new WeatherDataCacheKey(location, locale));
    }

    /**
     * Stores data under a plain {@link WeatherDataCacheKey} for the location and locale. A null
     * locale is kept as the default locale, the one the manager's reads ask for.
     */
    @SuppressWarnings("unchecked")
    public T put(final WeatherLocation location, final Locale locale, final T value)
    {
        return put((K) new WeatherDataCacheKey(location, (locale != null) ? locale : Locale.getDefault()), value);
    }

    /**
     * Removes every entry whose location or locale is not in the sets to retain.
     *
     * @return true if any entry was removed
     */
    public boolean filter(final Set<WeatherLocation> retainLocations, final Set<Locale> retainLocales)
    {
        boolean removed = false;
        mCacheMapWriteLock.lock();
        try
        {
            // Removal goes through the iterator so the key set can shrink during the walk without
            // a ConcurrentModificationException. An entry survives only if both its location and
            // its locale are retained: with locations {A} and locales {French}, an entry for A in
            // English is removed, and empty sets remove every entry.
            for (Iterator<K> keys = mCacheMap.keySet().iterator(); keys.hasNext();)
            {
                final K key = keys.next();
                if (!retainLocations.contains(key.getLocation()) || !retainLocales.contains(key.getLocale()))
                {
                    keys.remove();
                    removed = true;
                }
            }
        }
        finally
        {
            mCacheMapWriteLock.unlock();
        }
        return removed;
    }

    @Override
    public int hashCode()
    {
        return mCacheMap.hashCode();
    }

    public boolean isEmpty()
    {
        mCacheMapReadLock.lock();
        try
        {
            return mCacheMap.isEmpty();
        }
        finally
        {
            mCacheMapReadLock.unlock();
        }
    }

    public T put(final K key, final T value)
    {
        mCacheMapWriteLock.lock();
        try
        {
            // Returns the value previously stored under an equal key, or null if there was none.
            return mCacheMap.put(key, value);
        }
        finally
        {
            mCacheMapWriteLock.unlock();
        }
    }

    @Override
    public String toString()
    {
        return mCacheMap.toString();
    }
}
