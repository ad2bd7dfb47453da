/*
 * Runs the tablet weather screen. onCreate inflates the main layout and wires the header's
 * hamburger and add-location buttons, and onResume puts a new left-panel fragment into the left
 * drawer. A button click or the equals key starts the add-location activity and records a metric.
 * Key presses other than equals are passed to WeatherActivity.
 */
package com.amazon.weather;

import amazon.widget.SidePanelLayout;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.amazon.weather.preferences.AddLocationTabletActivity;
import com.amazon.weather.util.MetricsUtil;

public class WeatherTabletActivity extends WeatherActivity {

    private static final String TAG = WeatherTabletActivity.class.getSimpleName();
    /**
     * Passed to MetricsUtil as the source of the counter named by METRIC_ADD_LOCATION; it holds
     * the same simple class name as TAG.
     */
    private static final String METRIC_SOURCE_NAME =
            WeatherTabletActivity.class.getSimpleName();

    /**
     * setFragment creates this class by reflection, so it needs a public no-argument constructor;
     * without one, newInstance throws and the drawer is not replaced.
     */
    private final static Class<? extends Fragment> LEFT_FRAGMENT_CLASS =
            LeftPanelTabletFragment.class;

    private static final String METRIC_ADD_LOCATION = "AddLocation";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set before the findViewById calls below; without it they return
        // null and setting the listeners throws a NullPointerException.
        setContentView(R.layout.main);

        View hamburgerButton =
                findViewById(R.id.header_hamburger_button);
        hamburgerButton.setOnClickListener(mShowLocationsListener);
        View addLocationButton =
                findViewById(R.id.header_add_location_button);
        addLocationButton.setOnClickListener(mAddLocationListener);

    }

    @Override
    public void onResume() {
        super.onResume();
        // This runs on every resume, so each return to the screen builds a new left-panel fragment
        // and replaces whatever the drawer held before.
        setFragment(R.id.left_drawer, LEFT_FRAGMENT_CLASS);
    }

    /**
     * If reflective creation fails, the exception is logged, fragment stays null and the container
     * keeps its current content; the replace transaction is committed asynchronously by the
     * fragment manager.
     */
    private void setFragment(int containerIdentifier, Class<? extends Fragment> fragmentClass) {
        Fragment fragment = null;
        try {
            fragment = fragmentClass.newInstance();
            Log.d(TAG, "Reloading the weather fragment for the data");
        } catch (InstantiationException instanceException) {
            Log.e(TAG, "Unable to recreate the visible fragment", instanceException);
        } catch (IllegalAccessException accessException) {
            Log.e(TAG, "Unable to recreate the visible fragment", accessException);
        }
        if (fragment != null) {
            getFragmentManager().beginTransaction()
                    .replace(containerIdentifier, fragment).commit();
        }
    }

    private final View.OnClickListener mShowLocationsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            handleShowLocations();
        };
    };

    private void handleShowLocations() {
        SidePanelLayout layout =
                (SidePanelLayout)findViewById(R.id.weather_panel_layout);
        // The hamburger button opens the left panel of the SidePanelLayout, which must be the view
        // with id weather_panel_layout.
        layout.getLeftPanel().open();

    }

     private final View.OnClickListener mAddLocationListener = new View.OnClickListener() {
         @Override
         public void onClick(View view) {
             handleAddLocation();
         }
    };

    /**
     * Shared by the header button and the equals key, so either path both opens the add-location
     * screen and increments the same counter once.
     */
    private void handleAddLocation() {
        Intent intent = new Intent(this, AddLocationTabletActivity.class);
        startActivity(intent);

        MetricsUtil.getInstance().incrementCounterAndRecord(this, METRIC_SOURCE_NAME,
                METRIC_ADD_LOCATION);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled;

        // KEYCODE_EQUALS works as a keyboard shortcut for adding a location and is reported as
        // handled; any other key goes to WeatherActivity's handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_EQUALS:
                handleAddLocation();
                handled = true;
                break;
            default:
                handled = super.onKeyUp(keyCode, event);
                break;
        }

        return handled;
    }
}
