/*
 * Tablet settings screen built on the shared preference activity: after the parent's onCreate, it
 * turns the header toolbar's navigation icon into a described back button, and it reports the
 * screen fully drawn on create and again on each resume.
 */
package com.amazon.weather.preferences;

import android.os.Bundle;
import android.widget.Toolbar;
import android.view.View;

import com.amazon.weather.R;

public class WeatherTabletPreferenceActivity extends WeatherPreferenceActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.header_bar);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        toolbar.setNavigationContentDescription(R.string.f_back_content_description);

        reportFullyDrawn();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Report again each time the activity is resumed
        reportFullyDrawn();
    }
}
