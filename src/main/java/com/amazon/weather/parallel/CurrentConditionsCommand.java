/*
 * Wraps one current-conditions lookup as a FetchCommand. The constructor builds a Runnable that
 * asks WeatherManager for the given location and locale and stores the answer in a field. A runner
 * such as FetchExecutor.fetch runs getRunnable(), and getCurrentConditions() should be read only
 * after that has finished.
 */
package com.amazon.weather.parallel;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.location.WeatherLocation;

import java.io.IOException;
import java.util.Locale;

public class CurrentConditionsCommand implements FetchCommand {
    private static final String TAG = CurrentConditionsCommand.class.getSimpleName();

    private final Context mContext;
    private final WeatherLocation mLocation;
    private final Runnable mRunnable;

    /**
     * Null until the runnable completes, and still null if the lookup throws IOException, which is
     * only logged; callers must check for null.
     */
    private CurrentConditions mCurrentConditions;

    public CurrentConditionsCommand(Context context, final WeatherLocation location, final Locale locale) {
        mContext = context.getApplicationContext();
        mLocation = location;

        mRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    mCurrentConditions = WeatherManager.getInstance(mContext).getCurrentConditions(location, locale);
                } catch (IOException ioe) {
                    Log.e(TAG, "Failed to retrieve weather data", ioe);
                }
            }
        };
    }

    public Runnable getRunnable() {
        return mRunnable;
    }

    public CurrentConditions getCurrentConditions() {
        return mCurrentConditions;
    }
}
