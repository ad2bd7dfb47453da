/*
 * Persists the inherited in-memory weather cache map to one file: the whole map is loaded when the
 * cache is constructed, and the whole file is rewritten after each put, clear or filter. The
 * public overrides schedule that write on a single-thread executor after a delay and swallow
 * IOException, while the package-private overloads called with asyncWrite false write at once and
 * let IOException escape. Scheduled writes are coalesced, because each change cancels a pending
 * write and schedules a new one. The factory createWeatherDataCache recovers from an unreadable
 * file by deleting it, and falls back to a cache with no file if that also fails.
 */
package com.amazon.weather.cache;

import android.util.Log;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.AbstractWeatherDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.SerializationUtil;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * A file-backed {@link WeatherDataCache} with an easy-to-use factory method. Read and write errors are logged, but
 * typically swallowed by this implementation.
 * 
 * @param <K> the type of the cache keys
 * @param <T> the type of weather data contained in the cache
 */
public class WeatherDataFileCache<K extends WeatherDataCacheKey, T extends AbstractWeatherData<? extends AbstractWeatherDataPoint>> extends
        WeatherDataCache<K, T>
{
    private static final String TAG = WeatherDataFileCache.class.getSimpleName();

    /**
     * This is 15 seconds, or 15,000 ms.
     */
    private static final long DEFAULT_WRITEBACK_DELAY_MILLISECONDS = TimeUnit.MILLISECONDS.convert(15,
            TimeUnit.SECONDS);

    private final File mFile;
    private final long mWriteBackDelayMillis;

    /**
     * There is one thread, so scheduled flushes never run at the same time as each other.
     */
    private final ScheduledExecutorService mExecutorService = Executors.newScheduledThreadPool(1);
    /**
     * This holds the most recently scheduled flush; asyncFlush reads it to cancel a write that has
     * not started yet.
     */
    private ScheduledFuture<?> mCurrentFlushTask;

    private final Runnable mFlushCacheRunnable = new Runnable() {

        @Override
        public void run()
        {
            long opStartTimeMillis = System.currentTimeMillis();
            try
            {
                // Failures here are only logged, because nothing waits on the scheduled future to
                // receive them.
                flush();
                Log.d(TAG, String.format("Successfully wrote %d byte weather data cache '%s' after %dms.", mFile
                        .length(), mFile, (System.currentTimeMillis() - opStartTimeMillis)));
            }
            catch (IOException e)
            {
                Log.e(TAG, String.format("Failed to write weather data cache to %s.", mFile), e);
            }
        }
    };

    public WeatherDataFileCache(File file, long writeBackDelayMillis) throws IOException, ClassNotFoundException
    {
        mWriteBackDelayMillis = writeBackDelayMillis;
        mFile = file;
        // If the file is missing, the superclass map is left as it is. A read or cast failure
        // propagates out of the constructor, and createWeatherDataCache relies on that to delete
        // the file and retry.
        if (mFile.exists())
        {
            // Read the existing cache into memory at construction time
            @SuppressWarnings("unchecked")
            HashMap<K, T> cacheMap = (HashMap<K, T>) SerializationUtil
                    .getInstance().readSerializableFromFile(mFile);
            mCacheMap = cacheMap;
        }
    }

    public WeatherDataFileCache(File file) throws IOException, ClassNotFoundException
    {
        this(file, DEFAULT_WRITEBACK_DELAY_MILLISECONDS);
    }

    @Override
    public T put(K key, T weatherData)
    {
        try
        {
            // With asyncWrite true the flush is only scheduled, so write errors show up in the
            // flush task's log rather than here; on IOException this returns null instead of the
            // previous value.
            return put(key, weatherData, true);
        }
        catch (IOException e)
        {
            // ignore - do not rethrow
        }

        return null;
    }

    @Override
    public void clear()
    {
        try
        {
            clear(true);
        }
        catch (IOException e)
        {
            // ignore - do not rethrow
        }
    }

    @Override
    public boolean filter(Set<WeatherLocation> retainLocations, Set<Locale> retainLocales)
    {
        try
        {
            return filter(retainLocations, retainLocales, true);
        }
        catch (IOException e)
        {
            // ignore - do not rethrow
        }

        return false;
    }

    /**
     * @param asyncWrite set true to enqueue write to file in an asynchronous task and false to write synchronously
     * @see WeatherDataCache#put(WeatherDataCacheKey, AbstractWeatherData)
     */
    T put(K key, T weatherData, boolean asyncWrite) throws IOException
    {
        T result = super.put(key, weatherData);
        if (asyncWrite)
        {
            asyncFlush();
        }
        else
        {
            flush();
        }
        return result;
    }

    /**
     * @param asyncWrite set true to enqueue write to file in an asynchronous task and false to write synchronously
     * @see WeatherDataCache#clear()
     */
    void clear(boolean asyncWrite) throws IOException
    {
        super.clear();
        if (asyncWrite)
        {
            asyncFlush();
        }
        else
        {
            flush();
        }

    }

    /**
     * @param asyncWrite set true to enqueue write to file in an asynchronous task and false to write synchronously
     * @see WeatherDataCache#filter(Set, Set)
     */
    boolean filter(Set<WeatherLocation> retainLocations, Set<Locale> retainLocales, boolean asyncWrite)
            throws IOException
    {
        boolean result = super.filter(retainLocations, retainLocales);
        if (asyncWrite)
        {
            asyncFlush();
        }
        else
        {
            flush();
        }
        return result;
    }

    public static <K extends WeatherDataCacheKey, T extends AbstractWeatherData<? extends AbstractWeatherDataPoint>> WeatherDataCache<K, T> createWeatherDataCache(
            File cacheFile)
    {
        WeatherDataCache<K, T> result;
        try
        {
            // Both branches build the cache the same way and differ only in what they log.
            if (!cacheFile.exists())
            {
                // normal first boot
                result = new WeatherDataFileCache<K, T>(cacheFile);
                Log.d(TAG, String.format("Successfully created weather data cache '%s'.", cacheFile));
            }
            else
            {
                // normal path
                result = new WeatherDataFileCache<K, T>(cacheFile);
                Log.d(TAG, String.format("Successfully read %d byte weather data cache '%s'.", cacheFile.length(),
                        cacheFile));
            }
        }
        catch (Exception e)
        {
            // exception path
            Log.e(TAG, String.format("Failed to read weather data cache '%s' - deleting and retrying.", cacheFile), e);

            // clear and retry
            cacheFile.delete();
            // Any exception from the first attempt, such as a corrupt file or a class mismatch
            // while reading, has led to deleting the file above, so this retry starts with no file
            // and an empty cache.
            try
            {
                result = new WeatherDataFileCache<K, T>(cacheFile);
                Log.d(TAG, String.format("Successfully created weather data cache '%s' after deleting and retrying.",
                        cacheFile));
            }
            catch (Exception e2)
            {
                Log.e(TAG, String.format("Failed to create weather data cache '%s' - falling back to in-memory cache.",
                        cacheFile), e2);
                // As a last resort, this builds a plain WeatherDataCache that has no file behind
                // it.
                result = new WeatherDataCache<K, T>();
            }
        }

        return result;
    }

    private void asyncFlush()
    {
        // cancel(false) does not interrupt a flush that is already writing; it only stops one that
        // is still waiting, so a running write finishes and another is still scheduled. For
        // example, with the default delay, puts at t=0 s and t=10 s produce a single write at
        // about t=25 s.
        if (mCurrentFlushTask != null && !mCurrentFlushTask.isCancelled() && !mCurrentFlushTask.isDone())
        {
            boolean canceled = mCurrentFlushTask.cancel(false);
            if (canceled)
            {
                Log.d(TAG, String.format("Rescheduling pending write of weather data cache '%s'", mFile));
            }
        }

        mCurrentFlushTask = mExecutorService.schedule(mFlushCacheRunnable, mWriteBackDelayMillis,
                TimeUnit.MILLISECONDS);
    }

    private void flush() throws IOException
    {
        // The inherited read lock is held for the whole file write, and the finally block releases
        // it even when the write throws.
        mCacheMapReadLock.lock();
        try
        {
            SerializationUtil.getInstance().writeSerializableToFile(mFile, mCacheMap);
        }
        finally
        {
            mCacheMapReadLock.unlock();
        }
    }
}
