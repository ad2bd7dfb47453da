/*
 * Tablet variant of WeatherLocationActivity. It supplies the layout shown while a location id is
 * handled, moves the add onto the main thread, and hands off to WeatherTabletActivity once the
 * location is ready.
 */
package com.amazon.weather;

import android.content.Intent;

import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.preferences.WeatherLocationManager;

/**
 * Opens a location by its provider id for other apps (extra "location_id_key") on the tablet: a
 * known id is selected, an unknown one is resolved, added and selected, then the weather screen
 * opens on it.
 */
public class WeatherLocationTabletActivity extends WeatherLocationActivity {

    @Override
    public int getLayoutId() {
        return R.layout.progressbar_item;
    }

    /**
     * Called from the resolving task's background thread; the location is added on the main
     * thread, where WeatherLocationManager's listeners run, ahead of its selection.
     */
    @Override
    public void addLocation(final WeatherLocation location) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // From a background thread this is posted, so the add runs after addLocation
                // returns, in main-looper order with any later posts.
                WeatherLocationManager.getInstance().addUserLocation(location);
            }
        });
    }

    @Override
    public void launchWeatherActivity() {
        startActivity(new Intent(this, WeatherTabletActivity.class));
        // Without an id nothing else finishes this forwarder, and Back would reopen the screen.
        finish();
    }
}
