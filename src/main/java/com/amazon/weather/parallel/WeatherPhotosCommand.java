package com.amazon.weather.parallel;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.photos.WeatherPhotos;

import java.io.IOException;
import java.util.Locale;

/**
 * A {@link FetchCommand} subclass that fetches photos for a given location.
 */
public class WeatherPhotosCommand implements FetchCommand {
    private static final String TAG = WeatherPhotosCommand.class.getSimpleName();

    /**
     * A {@link Runnable} instance. Fields inside the {@code Runnable} will be
     * populated as the results of a weather server request are parsed.
     */
    private final Runnable mRunnable;

    /**
     * The {@link Context} in which to fetch weather photos.
     */
    private final Context mContext;

    /**
     * The location for which to fetch weather photos.
     */
    private final WeatherLocation mLocation;

    /**
     * The weather photos result.
     */
    private WeatherPhotos mWeatherPhotos;

    /**
     * Create a new {@code WeatherPhotosCommand} instance.
     * 
     * @param context the {@link Context} in which to fetch weather photos
     * @param location the {@link WeatherLocation} of the desired weather
     * @param locale the {@link Locale} for which to fetch the weather photos
     */
    public WeatherPhotosCommand(final Context context, final WeatherLocation location, final Locale locale) {
        // The application context is kept, so a command that outlives an activity does not hold
        // that activity.
        mContext = context.getApplicationContext();
        mLocation = location;
        // Runs on a FetchExecutor thread with the location and locale captured here.
        mRunnable = new Runnable() {

            @Override
            public void run() {
                // An IOException leaves the photos null. Other exceptions reach the logging
                // wrapper in FetchExecutor.fetch.
                try {
                    mWeatherPhotos = WeatherManager.getInstance(mContext).getWeatherPhotos(location, locale);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to retrieve weather data", e);
                }
            }
        };
    }

    /**
     * Get the weather photo details for a location.
     * 
     * @return the {@link WeatherPhotos} instance for the location, or null if it
     *         cannot be retrieved.
     */
    public WeatherPhotos getPhotos() {
        // Null until a fetch succeeds. After FetchExecutor.fetch returns, the latch makes the pool
        // thread's write visible.
        return mWeatherPhotos;
    }

    @Override
    public Runnable getRunnable() {
        return mRunnable;
    }
}
