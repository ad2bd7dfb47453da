package com.amazon.weather.util;

import android.content.Context;
import android.text.TextUtils;

import com.amazon.weather.arcus.ArcusManager;

import java.util.Locale;

/**
 * Provides convenience calls to ArcusManager.
 */
public class ArcusUtil {
    private static final String TAG = ArcusUtil.class.getSimpleName();

    private static ArcusUtil mArcusUtilSingleton = new ArcusUtil();
    private static ArcusManager mArcusManager;
    private static boolean mDidInit;

    private ArcusUtil() {}

    public static ArcusUtil getInstance() {
        return mArcusUtilSingleton;
    }

    /**
     * Synchronized so that concurrent first calls create the manager and schedule the periodic
     * sync only once. The application context is passed so no activity is held.
     */
    public static synchronized void initArcusManager(Context context) {
        if (mArcusManager == null && !mDidInit) {
            mArcusManager = ArcusManager.getInstance(context.getApplicationContext());
            mArcusManager.schedulePeriodicSync();
            mDidInit = true;
        }
    }

    /**
     * Gets a boolean value from the remote KeyValue store.
     * @param context Context
     * @param key Key to fetch the value for
     * @param defaultValue The default value to return if the key does not have a value in the store
     * @return The boolean value from the store if a value exists, or the defaultValue if no value exists.
     */
    public boolean getRemoteBooleanValue(Context context, String key, boolean defaultValue) {
        boolean value = defaultValue;
        // Each getter initializes lazily, so callers need no separate init. Without a manager the
        // default is returned.
        initArcusManager(context);
        if (mArcusManager != null) {
            value = mArcusManager.getBoolean(key, defaultValue);
        }
        return value;
    }

    /**
     * Gets an int value from the remote KeyValue store.
     * @param context Context
     * @param key Key to fetch the value for
     * @param defaultValue The default value to return if the key does not have a value in the store
     * @return The int value from the store if a value exists, or the defaultValue if no value exists.
     */
    public int getRemoteIntValue(Context context, String key, int defaultValue) {
        int value = defaultValue;
        initArcusManager(context);
        if (mArcusManager != null) {
            value = mArcusManager.getInt(key, defaultValue);
        }
        return value;
    }

    /**
     * Gets a localized string value by retrieving from the remote KeyValue store in the following order:
     * - baseKey-lang_country : Example: weather-str-en_us
     * - baseKey-lang : Example: weather-str-en
     * - baseKey : Example: weather-str
     * - Return the defaultValue provided by the user.
     * @param context Context
     * @param locale The locale to fetch the value for.
     * @param baseKey The base key name. Example: weather-str
     * @param defaultValue The default value to return if no value was found the remote KeyValue store.
     * @return The fetched value, or defaultValue if one cannot be found.
     * @throws java.lang.IllegalArgumentException if baseKey is null or empty.
     */
    public String getRemoteLocalizedStringValue(Context context, Locale locale, String baseKey, String defaultValue) {
        // Only baseKey is checked here; a null locale throws NullPointerException below.
        if (TextUtils.isEmpty(baseKey)) {
            throw new IllegalArgumentException("Base key must not be empty or null.");
        }

        // Lowercased so that keys take the form baseKey-en_us whatever the locale's casing.
        final String language = locale.getLanguage().toLowerCase();
        final String country = locale.getCountry().toLowerCase();
        String value = defaultValue;

        // An empty language skips both localized keys, while an empty country skips only the
        // lang_country key. For a locale with only "fr", weather-str-fr and then weather-str are
        // tried.
        if (!TextUtils.isEmpty(language)) {
            if (!TextUtils.isEmpty(country)) {
                // baseKey-lang_country : weather-str-en_us
                value = getRemoteStringValue(context, String.format("%s-%s_%s", baseKey, language, country), null);
                if (!TextUtils.isEmpty(value)) {
                    return value;
                }
            }

            // baseKey-lang : weather-str-en
            value = getRemoteStringValue(context, String.format("%s-%s", baseKey, language), null);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        }

        // baseKey : "weather-str"
        value = getRemoteStringValue(context, baseKey, null);
        if (!TextUtils.isEmpty(value)) {
            return value;
        }

        // If all else fails, return the defaultValue
        value = defaultValue;
        return value;
    }

    /**
     * Gets a long value from the remote KeyValue store.
     * @param context Context
     * @param key Key to fetch the value for
     * @param defaultValue The default value to return if the key does not have a value in the store
     * @return The long value from the store if a value exists, or the defaultValue if no value exists.
     */
    public long getRemoteLongValue(Context context, String key, long defaultValue) {
        long value = defaultValue;
        initArcusManager(context);
        if (mArcusManager != null) {
            value = mArcusManager.getLong(key, defaultValue);
        }
        return value;
    }

    /**
     * Gets a String value from the remote KeyValue store.
     * @param context Context
     * @param key Key to fetch the value for
     * @param defaultValue The default value to return if the key does not have a value in the store
     * @return The String value from the store if a value exists, or the defaultValue if no value exists.
     */
    public String getRemoteStringValue(Context context, String key, String defaultValue) {
        String value = defaultValue;
        initArcusManager(context);
        if (mArcusManager != null) {
            value = mArcusManager.getString(key, defaultValue);
        }
        return value;
    }

}
