/*
 * Registers the app's default shared preferences file with Android's key/value backup, so the
 * backup service saves and restores those preferences under one helper key.
 */
package com.amazon.weather.bar;

import android.app.backup.BackupAgentHelper;
import android.app.backup.BackupHelper;
import android.app.backup.SharedPreferencesBackupHelper;

public class WeatherBackupAgentHelper extends BackupAgentHelper
{
    private static final String DEFAULT_SHARED_PREFERENCES = "com.amazon.weather_preferences";

    private static final String KEY_SHARED_PREFERENCES_DATA = "shared_preferences";

    private SharedPreferencesBackupHelper mSharedPreferencesHelper;

    @Override
    public void onCreate()
    {
        BackupHelper helper = new SharedPreferencesBackupHelper(this, DEFAULT_SHARED_PREFERENCES);
        // This key names the helper's data set in the backup stream, so a restore needs the same
        // key.
        addHelper(KEY_SHARED_PREFERENCES_DATA, helper);
    }
}
