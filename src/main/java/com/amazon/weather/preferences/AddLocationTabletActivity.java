/*
 * Adds tablet header-bar handling on top of AddLocationActivity's screen setup, wiring the bar's
 * navigation control to back navigation.
 */
package com.amazon.weather.preferences;

import amazon.widget.HeaderActionBar;

import android.os.Bundle;
import android.view.MenuItem;

import com.amazon.weather.R;

public class AddLocationTabletActivity extends AddLocationActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The header bar is looked up only after the parent's setup has run.
        super.onCreate(savedInstanceState);
        HeaderActionBar headerBar = (HeaderActionBar) findViewById(R.id.add_location_header_bar);
        headerBar.setOnHeaderActionBarClickListener(new HeaderActionBar.OnHeaderActionBarClickListener() {
            @Override
            public void onNavigationClick(HeaderActionBar.NavigationSetting navigationSetting) {
                // Navigation taps behave exactly like the device back key.
                onBackPressed();
            }

            // Action-item clicks are deliberately ignored.
            @Override
            public void onActionClick(MenuItem menuItem) {
            }
        });
    }
}
