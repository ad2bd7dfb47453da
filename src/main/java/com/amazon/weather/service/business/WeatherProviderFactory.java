package com.amazon.weather.service.business;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.service.R;
import com.amazon.weather.service.business.parser.WeatherParser;
import com.amazon.weather.service.business.requester.WeatherRequester;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory to generate Weather Parsers and Weather Requesters based on which weather provider
 * the user wants to use.
 */
public class WeatherProviderFactory {

    private static final String TAG = WeatherProviderFactory.class.getSimpleName();
    private static final String DELIM = ",";
    private static final int NAME_INDEX = 0;
    private static final int CLASS_INDEX = 1;
    private static final int NUM_ENTRIES = 2;

    /**
     * Created eagerly when the class loads; reset() and setInstance() replace it, and
     * getInstance() returns whatever was set last, including null.
     */
    private static WeatherProviderFactory mWeatherProviderFactory = new WeatherProviderFactory();

    private WeatherProviderFactory() {
        //no op
    }

    /**
     * Each array entry must be "name,fully.qualified.ClassName" with exactly one comma and no
     * spaces, since the parts are not trimmed. Entries with any other number of parts are dropped
     * without a log, and for a repeated name the later entry wins.
     */
    private Map<String, Class<? extends WeatherParser>> generateParserMapping(Context context) {
        String[] parserMapping = context.getResources().
                getStringArray(R.array.weather_parser_mapping);
        Map<String, Class<? extends WeatherParser>> map =
                new HashMap<String, Class<? extends WeatherParser>>();
        for (String parser : parserMapping) {
            String[] parts = parser.split(DELIM);
            try {
                if (parts.length == NUM_ENTRIES) {
                    // The cast is unchecked, so a listed class that does not implement
                    // WeatherParser is accepted here and only fails when createWeatherParser
                    // instantiates it.
                    map.put(parts[NAME_INDEX], (Class<? extends WeatherParser>) Class.forName(parts[CLASS_INDEX]));
                }
            } catch (ClassNotFoundException e) {
                // Only reached when the entry had two parts, so CLASS_INDEX is in range.
                Log.e(TAG, "Could not find parser " + parts[CLASS_INDEX] +
                        ", we're going to skip it and keep going ", e);
            }
        }
        return map;
    }

    private Map<String, Class<? extends WeatherRequester>> generateRequesterMapping(Context context) {
        String[] requesterMapping = context.getResources().
                getStringArray(R.array.weather_requester_mapping);
        Map<String, Class<? extends WeatherRequester>> map =
                new HashMap<String, Class<? extends WeatherRequester>>();
        for (String requester : requesterMapping) {
            String[] parts = requester.split(DELIM);
            try {
                if (parts.length == NUM_ENTRIES) {
                    map.put(parts[NAME_INDEX], (Class<? extends WeatherRequester>) Class.forName(parts[CLASS_INDEX]));
                }
            } catch (ClassNotFoundException e) {
                Log.e(TAG, "Could not find requester" + parts[CLASS_INDEX] +
                        ", we're going to skip it and keep going", e);
            }
        }
        return map;
    }

    /**
     * Returns THE instance of the WeatherProviderFactory object
     *
     * @return WeatherProviderFactory
     */
    public static WeatherProviderFactory getInstance() {
        return mWeatherProviderFactory;
    }

    /**
     * Resets the WeatherProviderFactory singleton
     */
    public static void reset() {
        mWeatherProviderFactory = new WeatherProviderFactory();
    }

    /**
     * Sets THE instance of the WeatherProviderFactory object
     *
     * @param weatherProviderFactory the instance to use from now on
     */
    public static void setInstance(WeatherProviderFactory weatherProviderFactory) {
        mWeatherProviderFactory = weatherProviderFactory;
    }

    /**
     * Returns an initialized WeatherParser object
     *
     * @param context the service context object
     * @param name       the name of the WeatherParser object to return
     * @return WeatherParser object
     */
    public WeatherParser createWeatherParser(Context context, String name) {
        // The mapping is rebuilt from resources on every call; nothing is cached between calls.
        final Map<String, Class<? extends WeatherParser>> weatherParsers
                = generateParserMapping(context);
        // An unknown name yields null here; the resulting NullPointerException is caught below and
        // surfaces as IllegalStateException.
        Class<? extends WeatherParser> klazz = weatherParsers.get(name);
        try {
            // Only a public constructor taking exactly a Context is found, so every listed
            // implementation, MockWeatherParser included, must declare one.
            return klazz.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Can't create the weather parser " + klazz);
            throw new IllegalStateException(
                    "Unable to create WeatherParser object.", e);
        }
    }

    /**
     * Returns an initialized WeatherRequester object
     *
     * @param context the service context object
     * @param name       the name of the WeatherRequester object to return
     * @return WeatherRequester object
     */
    public WeatherRequester createWeatherRequester(Context context, String name) {
        final Map<String, Class<? extends WeatherRequester>> weatherRequesters
                = generateRequesterMapping(context);
        Class<? extends WeatherRequester> klazz = weatherRequesters.get(name);
        try {
            return klazz.getConstructor(Context.class).newInstance(context);
        } catch (Exception e) {
            Log.e(TAG, "Can't create the weather requester " + klazz, e);
            throw new IllegalStateException(
                    "Unable to create WeatherRequester object.", e);
        }
    }
}
