/*
 * Turns a provider location ID from the launching intent into a stored weather location, selects
 * it and hands off to the subclass's weather screen. onCreate and onNewIntent record the ID.
 * onResume then either launches at once when no ID is present or starts a background task. That
 * task reuses a matching known location, or builds one through WeatherManager and passes it to
 * addLocation. onPostExecute selects the result, launches and finishes. A no-connection dialog
 * appears on a fresh start while offline and is hidden on pause, or on resume once connected.
 */
package com.amazon.weather;

import amazon.fluid.util.DialogFactory;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.app.AlertDialog;
import android.util.Log;

import com.amazon.weather.location.MockWeatherLocationInfo;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DemoManagerUtil;
import com.amazon.weather.util.LocationUtil;

import java.io.IOException;
import java.util.Locale;

/**
 * An activity that resolves the location ID passed in its intent, adds the location if it is not
 * known yet, selects it and then forwards to the weather activity.
 */
public abstract class WeatherLocationActivity extends Activity {
    /**
     * Intent extra that carries the provider location ID; both onCreate and onNewIntent read it.
     */
    private static final String LOCATION_ID_EXTRA = "location_id_key";
    private static final String TAG = WeatherLocationActivity.class.getSimpleName();
    /**
     * Null when the intent carried no ID, which sends onResume straight to launchWeatherActivity.
     */
    private String mLocationId;
    /**
     * Created on first use and then reused, so show and hide always act on the same instance.
     */
    private AlertDialog mNoConnectionDialog;

    /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        mLocationId = intent.getStringExtra(LOCATION_ID_EXTRA);

        // Skipped when the activity is recreated from saved state, so the dialog is not shown a
        // second time.
        if (savedInstanceState == null) {
            if (!ConnectionUtil.getInstance().isConnected(this)) {
                showNoConnectionDialog();
            }
        }

        setContentView(getLayoutId());

        super.onCreate(savedInstanceState);
    }

    public abstract int getLayoutId();

    @Override
    public void onNewIntent(Intent intent) {
        // Only records the new ID; the lookup itself runs in the onResume that follows.
        mLocationId = intent.getStringExtra(LOCATION_ID_EXTRA);
    }

    @Override
    public void onPause() {
        hideNoConnectionDialog();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (ConnectionUtil.getInstance().isConnected(this)) {
            hideNoConnectionDialog();
        }

        // With no ID the activity launches directly and does not call finish.
        if (mLocationId == null) {
            launchWeatherActivity();
        } else {
            new ResolveLocationTask().execute(mLocationId);
        }
    }

    /**
     * Called from doInBackground, so implementations run on the task's worker thread.
     */
    public abstract void addLocation(WeatherLocation location);

    public abstract void launchWeatherActivity();

    /**
     * Hide the "No connection" dialog.
     */
    public void hideNoConnectionDialog() {
        if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
            mNoConnectionDialog.dismiss();
        }
    }

    /**
     * Show no connection dialog to user.
     */
    public void showNoConnectionDialog() {
        // The dialog is built only once; later calls just show the cached instance.
        if(mNoConnectionDialog==null){
            AlertDialog dialog = null;
            //if demo device, show the demo no connection dialog
            if (DemoManagerUtil.getInstance().isDemo(this)) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.demo_mode_no_connection_message));
                // Not cancelable, so only the OK button dismisses it.
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialogInterface, final int which) {
                            dialogInterface.dismiss();
                    }
                });
                dialog = builder.create();
            } else {
                dialog = DialogFactory.d(this);
            }
            mNoConnectionDialog = dialog;
        }
        mNoConnectionDialog.show();
    }

    public class ResolveLocationTask extends AsyncTask<String, Void, WeatherLocation> {
        private ResolveLocationTask() {}

        @Override
        public WeatherLocation doInBackground(String... ids) {
            WeatherLocation result = null;
            // Only the first ID passed to execute is used.
            String locationId = ids[0];

            // If we already have the location in our data source, then we should use it
            for (WeatherLocation weatherLocation : WeatherLocationManager.getInstance().getLocations()) {
                // The first stored location with an equal provider ID wins.
                if (weatherLocation.getInfo().getProviderLocationId().equals(locationId)) {
                    result = weatherLocation;
                    break;
                }
            }

            // We don't already have it, we need to add it.
            if (result == null) {
                MockWeatherLocationInfo locationInfo = LocationUtil.getWeatherLocationInfoForLocationId(locationId);

                try {
                    WeatherManager weatherManager = WeatherManager.getInstance(WeatherLocationActivity.this);
                    result = weatherManager.getLocationForLocationInfo(locationInfo, Locale.getDefault());
                    addLocation(result);
                } catch (IOException e) {
                    Log.e(TAG, "Unable to resolve the location ID that was passed in");
                }
            }

            return result;
        }

        @Override
        public void onPostExecute(WeatherLocation result) {
            if (result != null) {
                // We now have the new or existing location, select it and navigate back.
                WeatherLocationManager.getInstance().setSelectedLocation(result);
                launchWeatherActivity();
            }

            // Finish runs in both cases, so a failed lookup closes the activity without
            // navigating.
            finish();
        }
    }
}
