/*
 * Wraps one daily-forecast lookup of the given length as a FetchCommand. The constructor builds a
 * Runnable that asks WeatherManager for the forecast at the location and locale and keeps it in a
 * field. The runnable must finish, for example inside FetchExecutor.fetch, before
 * getDailyForecast() is read.
 */
package com.amazon.weather.parallel;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.location.WeatherLocation;

import java.io.IOException;
import java.util.Locale;

public class DailyForecastCommand implements FetchCommand {
    private static final String TAG = DailyForecastCommand.class.getSimpleName();

    private final Context mContext;
    private final WeatherLocation mLocation;
    private final Runnable mRunnable;

    /**
     * Null until the runnable completes; an IOException is logged and leaves it null, so callers
     * must check before use.
     */
    private DailyForecast mDailyForecast;

    public DailyForecastCommand(
            Context context,
            final WeatherLocation location,
            final Locale locale,
            final WeatherManager.DailyForecastLength length) {
        mContext = context.getApplicationContext();
        mLocation = location;

        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mDailyForecast = WeatherManager.getInstance(mContext).getDailyForecast(location, locale, length);
                } catch (IOException ioe) {
                    Log.e(TAG, "Failed to retrieve weather data", ioe);
                }
            }
        };
    }

    public Runnable getRunnable() {
        return mRunnable;
    }

    public DailyForecast getDailyForecast() {
        return mDailyForecast;
    }
}
