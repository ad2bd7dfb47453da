package com.amazon.weather.cache;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.AbstractWeatherDataPoint;

import java.util.HashMap;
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
     * Not final, so a subclass can replace it with a map read from a file.
     */
    public HashMap<K, T> mCacheMap;
    public final ReadWriteLock mCacheMapLock;
    public final Lock mCacheMapReadLock;
    public final Lock mCacheMapWriteLock;

    public WeatherDataCache()
    {
        mCacheMap = new HashMap<K, T>();
        // Many get and isEmpty calls can hold the read lock together, while put and clear each run
        // alone under the write lock.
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
            return super.equals(object);
        }

        WeatherDataCache<?, ?> otherCache = (WeatherDataCache<?, ?>) object;
        // Equality and hash depend only on the current entries, so both change as entries are
        // added or cleared.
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
            // Returns the value previously stored for the key, or null if there was none.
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
