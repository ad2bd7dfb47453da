package com.amazon.weather.service.cache;

import com.amazon.weather.location.WeatherLocation;
import com.jillesvangurp.geo.GeoHashUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * This class provides a concurrency-safe cache for weather location data keyed on
 * geohash and locale. See {@link #get(double, double, Locale)} for details on retrieving data from
 * the cache.
 *
 */
public class WeatherLocationCache {
    /**
     * Simple 'least recently used' cache.
     */
    public class LruCache<K, T> extends LinkedHashMap<K, T> {
        /**
         * Only used to create the map; the map grows past this as entries are added.
         */
        private static final int DEFAULT_INITIAL_CAPACITY = 10;
        private static final float DEFAULT_LOAD_FACTOR = 0.75f;
        private static final long serialVersionUID = 1L;
        private final int mMaxEntries;

        /**
         * Simple LRU cache.
         *
         * @param maxEntries the maximum number of entries stored in the cache.
         */
        public LruCache(int maxEntries) {
            // 3rd parameter to specify that it is access order, and make removeEldestEntry()
            // remove the least recently used
            super(DEFAULT_INITIAL_CAPACITY, DEFAULT_LOAD_FACTOR, true);

            this.mMaxEntries = maxEntries;
        }

        /**
         * LinkedHashMap calls this after each insertion. When it returns true once size exceeds
         * the limit, the least recently accessed entry is dropped. With 32 as the limit, adding a
         * 33rd distinct key evicts one entry, so the size stays at 32.
         */
        @Override
        public boolean removeEldestEntry(Map.Entry<K, T> eldest) {
            return size() > mMaxEntries;
        }
    }

    /**
     * Default precision of the geohash used as key.
     */
    public static final int DEFAULT_GEOHASH_LENGTH = 6;

    /**
     * Default maximum number of cached locations.
     */
    public static final int DEFAULT_MAX_ENTRIES = 32;

    public final LruCache<WeatherLocationCacheKey, WeatherLocation> mCache;
    public final ReadWriteLock mCacheMapLock;
    public final Lock mCacheMapReadLock;
    public final Lock mCacheMapWriteLock;
    public final int mGeohashLength;
    public final int mMaxEntries;

    /**
     * Creates a cache with the default geohash length and maximum entries.
     */
    public WeatherLocationCache() {
        this(DEFAULT_GEOHASH_LENGTH, DEFAULT_MAX_ENTRIES);
    }

    /**
     * Cache Constructor
     *
     * @param geohashLength the precision of coordinates when storing them as keys. Must be
     * greater than zero.
     * @param maxEntries the maximum number of entries in the cache. Must be greater than zero.
     * @throws IllegalArgumentException if either parameter is zero or less
     */
    public WeatherLocationCache(int geohashLength, int maxEntries) {
        super();

        // Both limits are checked before any field is set, so a rejected call never builds a
        // cache.
        if (geohashLength < 1) {
            throw new IllegalArgumentException("Geohash length must be greater than zero.");
        }
        if (maxEntries < 1) {
            throw new IllegalArgumentException(
                    "Maximum location cache entries must be greater than zero.");
        }

        this.mGeohashLength = geohashLength;
        this.mMaxEntries = maxEntries;

        // The map evicts on its own once maxEntries is exceeded, so callers never have to trim it.
        mCache = new LruCache<WeatherLocationCacheKey, WeatherLocation>(maxEntries);

        // clear, get, put, isEmpty and the iterating getters all use this single lock pair over
        // mCache.
        mCacheMapLock = new ReentrantReadWriteLock();
        mCacheMapReadLock = mCacheMapLock.readLock();
        mCacheMapWriteLock = mCacheMapLock.writeLock();
    }

    /**
     * Clears all items from the entire cache.
     */
    public void clear() {
        mCacheMapWriteLock.lock();
        try {
            mCache.clear();
        } finally {
            mCacheMapWriteLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        boolean result;

        if (o == this) {
            result = true;
        } else if (!(o instanceof WeatherLocationCache)) {
            // Object.equals is identity, and identity was already ruled out above, so this branch
            // yields false.
            result = super.equals(o);
        } else {
            final WeatherLocationCache that = (WeatherLocationCache) o;
            // Only the cached entries are compared, not the geohash length or entry limit. Map
            // equality ignores entry order, so two caches with different access histories can
            // still be equal.
            result = mCache.equals(that.mCache);
        }

        return result;
    }

    /**
     * Retrieve the data based on coordinates and locale stored in the cache. Due to coordinate
     * precision, items may be cached with the same geohash that won't return a result. Undesirable
     * caching behavior can be reduced by increasing the geohashLength passed into the constructor.
     *
     * @param latitude geo-spacial latitude coordinate, as a double, from 90 to -90
     * @param longitude geo-spacial longitude coordinate, as a double, from -180 to 180
     * @param locale the locale of cached item
     * @return the {@link WeatherLocation} information stored in the cache
     */
    public WeatherLocation get(double latitude, double longitude, Locale locale) {
        // An access-ordered map reorders its entries on get, so this needs exclusive access
        mCacheMapWriteLock.lock();
        try {
            // The key pairs the string from GeoHashUtils.encode at mGeohashLength with the locale. Two
            // coordinates share an entry only when both that string and the locale match.
            final String geohash = GeoHashUtils.encode(latitude, longitude, mGeohashLength);
            final WeatherLocationCacheKey locationKey = new WeatherLocationCacheKey(geohash, locale);
            // Returns null both when the key is absent and when null was stored for it.
            return mCache.get(locationKey);
        } finally {
            mCacheMapWriteLock.unlock();
        }
    }

    /**
     * @return the geohashLength
     */
    public int getGeohashLength() {
        return mGeohashLength;
    }

    /**
     * @return the unique {@link Locale}s cached in the map
     */
    public Set<Locale> getLocales() {
        final Set<Locale> result = new HashSet<Locale>();

        // Iterating the entries does not change the access order, so the shared read lock is
        // enough here.
        mCacheMapReadLock.lock();
        try {
            for (final Map.Entry<WeatherLocationCacheKey, WeatherLocation> internalEntry : mCache
                    .entrySet()) {
                result.add(internalEntry.getKey().getLocale());
            }
        } finally {
            mCacheMapReadLock.unlock();
        }

        // Return a copy
        return result;
    }

    /**
     * Get all weather location cache entries in a given {@link Locale}
     * @param locale the desired {@link Locale}
     * @return the query result copy or empty set if no matches
     */
    public Set<WeatherLocation> getLocations(Locale locale) {
        final Set<WeatherLocation> result = new HashSet<WeatherLocation>();

        mCacheMapReadLock.lock();
        try {
            for (final Map.Entry<WeatherLocationCacheKey, WeatherLocation> internalEntry : mCache
                    .entrySet()) {
                // A locale that matches no key, including null, gives an empty set.
                if (!internalEntry.getKey().getLocale().equals(locale)) {
                    continue;
                }
                result.add(internalEntry.getValue());
            }
        } finally {
            mCacheMapReadLock.unlock();
        }

        // Return a copy
        return result;
    }
    /**
     * Dump the weather location cache for diagnostic purposes
     * @return the internal cache map of the weather location data
     */
    public LruCache<WeatherLocationCacheKey, WeatherLocation> getLruCache() {
        // Returns the live map itself, not a copy like getLocales and getLocations.
        return mCache;
    }

    /**
     * @return the maxEntries
     */
    public int getMaxEntries() {
        return mMaxEntries;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // This uses the same field as equals, so equal caches have equal hash codes.
        final int result = mCache.hashCode();

        return result;
    }

    /**
     * Ask if the cache is empty
     * @return true if there are no entries in the cache
     */
    public boolean isEmpty() {
        mCacheMapReadLock.lock();
        try {
            return mCache.size() == 0;
        } finally {
            mCacheMapReadLock.unlock();
        }
    }

    /**
     * Store this location data in the cache.
     * @param latitude the latitude of the location
     * @param longitude the longitude of the location
     * @param locale the location locale
     * @param location the location data to cache
     * @return any previous location value replaced if available, or null (see
     * {@link java.util.HashMap#put(Object, Object)})
     */
    public WeatherLocation put(double latitude, double longitude, Locale locale, WeatherLocation location) {
        mCacheMapWriteLock.lock();
        try {
            final String geohash = GeoHashUtils.encode(latitude, longitude, mGeohashLength);
            final WeatherLocationCacheKey locationKey = new WeatherLocationCacheKey(geohash, locale);
            // Putting an existing key replaces its value and marks it most recently used. A new
            // key past maxEntries evicts the least recently used entry.
            return mCache.put(locationKey, location);
        } finally {
            mCacheMapWriteLock.unlock();
        }
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return mCache.toString();
    }
}
