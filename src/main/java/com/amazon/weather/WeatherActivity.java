/*
 * A base activity that hosts a WeatherViewPager, warns when the network or location services are
 * missing, can switch to the current location on request and times a cold start. onCreate reads
 * the show-current-location extra, starts a cold-start trace and, on first creation only, shows at
 * most one warning dialog. onResume hides those dialogs once their condition clears, selects the
 * first stored location when asked to, and passes control to the pager that onPostCreate looked
 * up. onNewIntent sets the request flag and onPause clears it, so each request applies to one
 * resume. Key-up events go to both the activity and the pager.
 */
package com.amazon.weather;

import amazon.dialog.AmazonNoLBSDialog;
import amazon.util.SmartAmazonDialogFactory;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.amazon.android.trapz.TLogger;
import com.amazon.hydra.util.ActiveUsersMetricsUtil;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DemoManagerUtil;
import com.amazon.weather.util.LocationBasedServicesUtil;
import com.amazon.weather.util.MetricsUtil;
import com.amazon.weather.util.PerformanceUtil;

public abstract class WeatherActivity extends Activity {
    protected WeatherViewPager mWeatherPager;

    private static final String TAG = WeatherActivity.class.getSimpleName();
    /**
     * Boolean intent extra that asks for the current location to be selected on the next resume.
     */
    private static final String SHOW_CURRENT_LOCATION_EXTRA = "show_current_location_key";
    private static final String METRIC_ON_CREATE = "WeatherOnCreate";

    private AlertDialog mNoConnectionDialog;
    private Dialog mNoLbsDialog;
    private boolean mShowCurrentLocation = false;
    /**
     * True until the first window focus change; it lets the cold-start trace end only once.
     */
    private boolean mIsColdBoot = true;
    private TLogger mTLogger;
    /**
     * Trace id of the cold-start event; onWindowFocusChanged ends the trace with it.
     */
    private int mColdStartTID;

    @Override
    public void onNewIntent(Intent intent) {
        mShowCurrentLocation =
                intent.getBooleanExtra(SHOW_CURRENT_LOCATION_EXTRA, false);
    }

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTLogger = PerformanceUtil.getInstance().getTLogger(this);
        mShowCurrentLocation = getIntent().getBooleanExtra(SHOW_CURRENT_LOCATION_EXTRA, false);

        // Create the COLD_START trace event
        mColdStartTID = mTLogger.getTraceId(PerformanceUtil.TLOG_COLD_START_NAME);

        // Counts one creation for each onCreate call, including recreations.
        MetricsUtil.getInstance().incrementCounterAndRecord(this, TAG, METRIC_ON_CREATE);

        // Warnings are shown only on fresh creation, not on recreation from saved state. The
        // connection warning comes first; the location services warning is shown only when
        // connected and local weather is enabled.
        if (savedInstanceState == null) {
            if (!ConnectionUtil.getInstance().isConnected(this)) {
                showNoConnectionDialog();
            } else if (!LocationBasedServicesUtil
                    .getInstance(this).isAvailable() && WeatherLocationManager.getInstance().isLocalWeatherEnabled()) {
                showNoLbsDialog();
            }
        }

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The layout must contain weather_main, because onResume, onPause and onKeyUp call the
        // pager without a null check.
        mWeatherPager = (WeatherViewPager) findViewById(R.id.weather_main);
    }

    @Override
    public void onResume() {
        super.onResume();

        ActiveUsersMetricsUtil.getInstance().logActiveUserMetrics(this);

        Log.i(TAG, "Requested to start at current location:" + mShowCurrentLocation);

        // Dialogs shown earlier are dismissed here once the network or location services come
        // back.
        if (ConnectionUtil.getInstance().isConnected(this)) {
            hideNoConnectionDialog();
        }

        if (LocationBasedServicesUtil.getInstance(this).isAvailable()) {
            hideNoLbsDialog();
        }

        WeatherLocationManager weatherLocationManager = WeatherLocationManager.getInstance();
        if (mShowCurrentLocation &&
                weatherLocationManager.getLocationServicesAvailable() &&
                weatherLocationManager.isLocalWeatherEnabled()) {
            // The first stored location is taken as the current location; this needs location
            // services available and local weather enabled.
            WeatherLocation currentLocation = weatherLocationManager.getLocations().get(0);
            weatherLocationManager.setSelectedLocation(currentLocation);
        }

        mWeatherPager.onResume();
    }

    @Override
    public void onPause() {
        hideNoConnectionDialog();

        // Clears the one-shot request so that a later resume does not switch locations again
        // unless a new intent asks.
        mShowCurrentLocation = false;

        mWeatherPager.onPause();
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // With no fragments on the back stack, finish the activity; otherwise pop every
        // back stack entry.
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            finish();
        } else {
            do {
                fm.popBackStackImmediate();
            } while (fm.getBackStackEntryCount() > 0);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The flag is cleared on the first focus change either way, so the end of the cold-start
        // trace is logged at most once.
        if (mIsColdBoot && hasFocus) {
            mTLogger.l(mColdStartTID, PerformanceUtil.TLOG_END, 0, 0, 0);
        }
        mIsColdBoot = false;
    }

    /**
     * Builds the dialog once and reuses it: in demo mode it is a plain non-cancelable dialog with
     * an OK button, otherwise it is the no-network dialog from SmartAmazonDialogFactory.
     */
    protected void showNoConnectionDialog() {
        if (mNoConnectionDialog == null) {
            if (DemoManagerUtil.getInstance().isDemo(this)) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.demo_mode_no_connection_message));
                builder.setCancelable(false);
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                mNoConnectionDialog = builder.create();
            } else {
                SmartAmazonDialogFactory smartDialogFactory = new SmartAmazonDialogFactory();
                mNoConnectionDialog =
                        smartDialogFactory.createNoNetworkConnectionDialog(this);
            }
        }
        mNoConnectionDialog.show();
    }

    protected void hideNoConnectionDialog() {
        if (mNoConnectionDialog != null && mNoConnectionDialog.isShowing()) {
            mNoConnectionDialog.dismiss();
        }
    }

    protected void showNoLbsDialog() {
        if (mNoLbsDialog == null) {
            mNoLbsDialog = new AmazonNoLBSDialog(this);
        }

        // In demo mode the dialog is created but not shown.
        if (!DemoManagerUtil.getInstance().isDemo(this))
            mNoLbsDialog.show();
    }

    protected void hideNoLbsDialog() {
        if (mNoLbsDialog != null && mNoLbsDialog.isShowing()) {
            mNoLbsDialog.dismiss();
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyUp pressed [" + event + "].");

        // Both handlers are called before the results are combined, so the pager receives every
        // key-up even when the activity has already handled it.
        boolean handledByActivity = super.onKeyUp(keyCode, event);
        boolean handledByWeatherPager = mWeatherPager.onKeyUp(keyCode, event);

        return handledByActivity || handledByWeatherPager;
    }
}
