/*
 * On a system locale change, overwrites the stored wind speed and temperature unit preferences
 * with default values read from resources.
 */
package com.amazon.weather.preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.amazon.weather.R;

public class WeatherLocaleChangedReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other broadcast action is ignored.
        if (Intent.ACTION_LOCALE_CHANGED.equals(intent.getAction())) {
            resetDefaultMetricPreferences(context);
        }
    }

    /**
     * Any choice the user made for these two settings is replaced.
     */
    private void resetDefaultMetricPreferences(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();

        String key_windspeed_metric = context.getString(R.string.key_windspeed_metric);
        String key_temperature_metric = context.getString(R.string.key_temperature_metric);

        // Both values go in one editor, so they are saved together, and apply() writes them
        // asynchronously. The defaults come from the context's current resources, which can vary
        // with locale.
        editor.putBoolean(key_windspeed_metric, context.getResources().getBoolean(R.bool.default_windspeed_metric))
            .putBoolean(key_temperature_metric, context.getResources().getBoolean(R.bool.default_temperature_metric))
            .apply();
    }
}
