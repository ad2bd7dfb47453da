package com.amazon.weather.parallel;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;

import java.io.IOException;
import java.util.Locale;

/**
 * A {@link FetchCommand} subclass that fetches the weather location for a
 * given {@link WeatherLocationInfo}.
 */
public class WeatherLocationCommand implements FetchCommand {

    /**
     * The log tag for this class.
     */
    private static final String TAG = WeatherLocationCommand.class.getSimpleName();

    /**
     * A {@link Runnable} instance.  Fields inside the {@code Runnable} will be populated
     * as the results of a weather server request are parsed.
     */
    private final Runnable mRunnable;

    /**
     * The {@link Context} in which to fetch the weather location.
     */
    private final Context mContext;

    /**
     * The locationInfo for which to fetch weather location information.
     */
    private final WeatherLocationInfo mLocationInfo;

    /**
     * The weather locationInfo result.
     */
    private WeatherLocation mWeatherLocation;

    /**
     * Create a new {@code WeatherLocationCommand} instance.
     *
     * @param context the {@link Context} in which to fetch the weather
     *                location
     * @param locationInfo the {@link WeatherLocationInfo} to look up
     * @param locale the {@link Locale} for which to fetch the weather
     *               location.
     */
    public WeatherLocationCommand(final Context context, final WeatherLocationInfo locationInfo, final Locale locale) {
        // The context is stored as passed. The command holds that exact object for as long as the
        // command lives.
        this.mContext = context;
        this.mLocationInfo = locationInfo;

        // Executed on a FetchExecutor thread. Location info and locale are captured from the
        // constructor, so every run looks up the same values.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                // On IOException the location stays null. Other exceptions propagate to the
                // FetchExecutor.fetch wrapper, which logs them.
                try {
                    mWeatherLocation = WeatherManager.getInstance(mContext).getLocationForLocationInfo(locationInfo, locale);
                } catch (IOException e) {
                    Log.e(TAG, "Failed to retrieve weather location", e);
                }
            }
        };

    }

    @Override
    public Runnable getRunnable() {
        return mRunnable;
    }

    /**
     * Get the weather locationInfo for a {@link WeatherLocationInfo}.
     *
     * @return the {@link WeatherLocation} instance for the locationInfo, or null if it cannot be retrieved.
     */
    public WeatherLocation getWeatherLocation() {
        // Null until the lookup succeeds. A read after FetchExecutor.fetch returns sees the value,
        // since the latch countdown happens-before await returns.
        return mWeatherLocation;
    }
}
