/*
 * Content provider that serves the weather preferences under a fixed authority and writes their
 * defaults from the settings XML when it starts.
 */
package com.amazon.weather.preferences;

import android.preference.PreferenceManager;

import com.amazon.weather.R;

public class WeatherSharedPreferencesContentProvider extends SecureGlobalSharedPreferencesContentProvider {

    @Override
    protected String getAuthority() {
        return "com.amazon.weather.authority.WEATHER_PREFERENCES";
    }

    @Override
    public boolean onCreate() {
        // The parent setup runs first, and its result is returned unchanged. Passing false to
        // setDefaultValues applies the XML only once, and only to keys that have no value yet.
        boolean retValue = super.onCreate();

        // set default preferences (when not previously created)
        PreferenceManager.setDefaultValues(getContext(), R.xml.preference_fragment, false);

        return retValue;
    }
}
