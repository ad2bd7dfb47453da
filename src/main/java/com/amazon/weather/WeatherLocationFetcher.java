package com.amazon.weather;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.parallel.FetchCommand;
import com.amazon.weather.parallel.FetchExecutor;
import com.amazon.weather.parallel.WeatherLocationCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Fetches the weather location in a multi-threaded fashion.
 */
public class WeatherLocationFetcher {

    private static final String TAG = WeatherLocationFetcher.class.getSimpleName();
    private final List<WeatherLocationInfo> mLocationInfos;
    private final Locale mLocale;
    private final List<WeatherLocationCommand> mWeatherLocationCommands;
    private final Context mContext;

    /**
     * Creates a weather location fetcher. The Context **can be Application context**
     * @param context the context to use, can be the application context
     * @param locationInfos the locations to fetch for
     * @param locale the locale to format with
     */
    public WeatherLocationFetcher(final Context context, final List<WeatherLocationInfo> locationInfos,
                                  final Locale locale) {
        // Keeps only the application context, so the commands built here do not hold on to an
        // activity.
        mContext = context.getApplicationContext();
        mLocationInfos = locationInfos;
        mLocale = locale;
        mWeatherLocationCommands = new ArrayList<>();
        // One command per location in input order, which lets fetch return its results in that
        // same order.
        for (int i = 0; i < mLocationInfos.size(); i++) {
            mWeatherLocationCommands.add(
                new WeatherLocationCommand(mContext, mLocationInfos.get(i), mLocale));
        }
    }

    /**
     * Fetches the weather data for all locations
     * @return the data for each location. List is guaranteed to be in the same order.
     * These locations may not be finished if the individual locations failed in some way.
     */
    public List<WeatherLocation> fetch() {
        List<WeatherLocation> outputLocations = new ArrayList<>();
        try {
            FetchExecutor.getInstance().fetch(mWeatherLocationCommands
                .toArray(new FetchCommand[mWeatherLocationCommands.size()]));
        } catch (InterruptedException e) {
            Log.e(TAG, "Failed to fetch Weather Location.", e);
            // The interrupt is kept for the caller, which may get unfinished locations.
            Thread.currentThread().interrupt();
        }
        for (int i = 0; i < mWeatherLocationCommands.size(); i++) {
            outputLocations.add(mWeatherLocationCommands.get(i).getWeatherLocation());
        }
        return outputLocations;
    }

}
