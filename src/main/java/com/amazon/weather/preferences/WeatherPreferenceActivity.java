/*
 * Shows the weather settings screen. onCreate sets a layout that holds a header bar, routes that
 * bar's navigation button to the Back behaviour, and fills the screen from the same preference XML
 * whose defaults the content provider applies.
 */
package com.amazon.weather.preferences;

import amazon.widget.HeaderActionBar;

import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.amazon.weather.R;

/**
 * A {@link PreferenceActivity} that presents the application settings below a
 * {@link HeaderActionBar}.
 */
public class WeatherPreferenceActivity extends PreferenceActivity {

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before findViewById, which searches this layout for the header bar.
        setContentView(R.layout.weather_settings_activity);

        // Enable HeaderActionBar
        HeaderActionBar headerBar = (HeaderActionBar) findViewById(R.id.header_bar);
        headerBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {
            @Override
            public void onNavigationClick(HeaderActionBar.NavigationSetting navSetting) {
                onBackPressed();
            }

            // Action items are ignored.
            @Override
            public void onActionClick(MenuItem item) {
            }
        });

        addPreferencesFromResource(R.xml.preference_fragment);
    }
}
