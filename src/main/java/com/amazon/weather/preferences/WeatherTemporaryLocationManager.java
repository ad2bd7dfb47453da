/*
 * Keeps one app-wide temporary weather location, which an incoming intent can ask to show without
 * saving it. prepareTemporaryLocationFromIntentIfAvailable clears any earlier one, reads a
 * coordinate or provider-id request from the extras, raises the show flag and starts a background
 * lookup on the thread pool. When the lookup finishes on the main thread, onPostExecuteInternal
 * either selects a matching saved location, or stores the result as temporary, notifies listeners
 * and selects it. The show flag, the temporary location and the listener set are shared by the
 * intent path, both tasks and clearTemporaryLocation.
 */
package com.amazon.weather.preferences;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.weather.AmazonWeatherApplication;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherProvider;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class WeatherTemporaryLocationManager {
    public interface WeatherTemporaryLocationListener {
        void temporaryLocationAdded(WeatherLocation location);
        void temporaryLocationRemoved();
    }

    private static final String TAG = WeatherTemporaryLocationManager.class.getSimpleName();
    /**
     * These are intent extra keys. A Location parcelable under the first key takes priority over
     * the latitude/longitude pair, and the pair takes priority over the id.
     */
    private final String SHOW_TEMPORARY_LOCATION_EXTRA = "show_temporary_location_extra";
    private final String SHOW_TEMPORARY_LOCATION_LATITUDE_EXTRA = "show_temporary_location_latitude_extra";
    private final String SHOW_TEMPORARY_LOCATION_LONGITUDE_EXTRA = "show_temporary_location_longitude_extra";
    private final String SHOW_TEMPORARY_LOCATION_ID_EXTRA = "show_temporary_location_id_extra";
    /**
     * Both sentinels lie outside the valid ranges (latitude ±90, longitude ±180), so a missing
     * extra reads back as its sentinel and is rejected.
     */
    private final double mInvalidLatitude = 100.0;
    private final double mInvalidLongitude = 200.0;

    private static WeatherTemporaryLocationManager mInstance;
    private Context mContext;
    /**
     * Set as soon as a request is found in the intent, before the lookup ends. It is cleared when
     * the lookup fails, when the result matches a saved location, or when the location is cleared.
     */
    private boolean mShowTemporaryLocation = false;
    private boolean DEBUG = false;

    private WeatherLocation mTemporaryLocation;
    /**
     * Copy-on-write set: listeners may add or remove themselves during a callback without
     * disturbing the loop that notifies them, and the same listener is never held twice.
     */
    private Set<WeatherTemporaryLocationListener> mListeners = new CopyOnWriteArraySet<WeatherTemporaryLocationListener>();

    public static WeatherTemporaryLocationManager getInstance() {
        if (mInstance == null) {
            mInstance = new WeatherTemporaryLocationManager();
        }
        return mInstance;
    }

    private WeatherTemporaryLocationManager() {
        mContext = AmazonWeatherApplication.getInstance().getApplicationContext();
    }

    /**
     * Runs on the main thread from both tasks. A null result comes from the tasks when their
     * lookup throws.
     */
    private void onPostExecuteInternal(WeatherLocation location) {
        if (location != null) {
            location.setTemporaryLocation(true);
            WeatherLocationManager weatherLocationManager = WeatherLocationManager.getInstance();
            // If the resolved place is already one of the user's saved locations, that saved entry
            // is selected instead, and no temporary location or listener callback is produced.
            for (WeatherLocation weatherLocation : weatherLocationManager.getLocations()) {
                boolean equals = location.equals(weatherLocation);
                if (equals) {
                    Log.i(TAG, "Temporary location is already in the user locations list. Switching.");
                    weatherLocationManager.setSelectedLocation(weatherLocation);
                    mShowTemporaryLocation = false;
                    return;
                }
            }

            Log.i(TAG, "Temporary location not in user locations list.");
            setTemporaryLocation(location);
            weatherLocationManager.setSelectedLocation(location);
        } else {
            Log.i(TAG, "Error while figuring out WeatherLocation for temporary location");
            mShowTemporaryLocation = false;
        }
    }

    /**
     * The selection is cleared only when it equals the temporary location, so a saved location the
     * user picked stays selected. Listeners are told even when no temporary location was set.
     */
    public void clearTemporaryLocation() {
        Log.i(TAG, "Clearing temporary location. Number of listeners: " + mListeners.size());
        if (mTemporaryLocation != null && mTemporaryLocation.equals(WeatherLocationManager.getInstance().getSelectedLocation())) {
            // If the temporary location was selected, clear the selected location
            Log.i(TAG, "Clearing selected location because the selected location is the temporary location");
            WeatherLocationManager.getInstance().clearSelectedLocation();
        }

        mTemporaryLocation = null;
        for (WeatherTemporaryLocationListener listener : mListeners) {
            listener.temporaryLocationRemoved();
        }

        mShowTemporaryLocation = false;
    }

    public boolean shouldShowTemporaryLocation() {
        return mShowTemporaryLocation;
    }

    public WeatherLocation getTemporaryLocation() {
        return mTemporaryLocation;
    }

    public boolean isTemporaryLocation(WeatherLocation location) {
        return mTemporaryLocation != null && mTemporaryLocation.equals(location);
    }

    public void prepareTemporaryLocationFromIntentIfAvailable(Intent intent) {
        // Clearing first drops any earlier temporary location, even when this intent carries no
        // request.
        clearTemporaryLocation();

        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }

        Location temporaryLocation = extras.getParcelable(SHOW_TEMPORARY_LOCATION_EXTRA);
        if (temporaryLocation == null) {
            // Each coordinate defaults to its sentinel, and both must be present to build a
            // Location. For example, latitude 47.6 with no longitude builds nothing and falls
            // through to the id check.
            double latitude = intent.getDoubleExtra(SHOW_TEMPORARY_LOCATION_LATITUDE_EXTRA, mInvalidLatitude);
            double longitude = intent.getDoubleExtra(SHOW_TEMPORARY_LOCATION_LONGITUDE_EXTRA, mInvalidLongitude);
            if (latitude != mInvalidLatitude && longitude != mInvalidLongitude) {
                temporaryLocation = new Location("");
                temporaryLocation.setLatitude(latitude);
                temporaryLocation.setLongitude(longitude);
            }
        }

        if (temporaryLocation != null) {
            if (DEBUG) {
                Log.i(TAG, "Got temporary location in Intent: " +
                        "Lat - " + temporaryLocation.getLatitude() + ", Long - " + temporaryLocation.getLongitude());
            } else {
                Log.i(TAG, "Got temporary location in Intent");
            }

            mShowTemporaryLocation = true;

            // The lookup runs on the shared thread pool rather than AsyncTask's serial default
            // executor, so it is not queued behind other tasks.
            new CoordinatesToLocationTask().executeOnExecutor(
                    AsyncTask.THREAD_POOL_EXECUTOR,
                    temporaryLocation);
        } else {
            // Used only when neither a parcelable nor a full coordinate pair was given. A null or
            // empty id leaves the show flag false.
            String locationId = intent.getStringExtra(SHOW_TEMPORARY_LOCATION_ID_EXTRA);
            if (locationId != null && !locationId.isEmpty()) {
                mShowTemporaryLocation = true;
                // Only the provider and the id come from the intent; the remaining fields are
                // fixed values passed to the id lookup.
                WeatherLocationInfo weatherLocationInfo = new WeatherLocationInfo(WeatherProvider.ACCUWEATHER, locationId, "DUMMY", "", null, "", null);
                new LocationIdToLocationTask().executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        weatherLocationInfo);
            }
        }
    }

    public void addListener(WeatherTemporaryLocationListener listener) {
        mListeners.add(listener);
        Log.i(TAG, "Listener added. Size after addition: " + mListeners.size());
    }

    public void removeListener(WeatherTemporaryLocationListener listener) {
        mListeners.remove(listener);
        Log.i(TAG, "Listener removed. Size after removal: " + mListeners.size());
    }

    /**
     * Any caller replaces the current temporary location this way, and every registered listener
     * gets temporaryLocationAdded, even for null.
     */
    public void setTemporaryLocation(WeatherLocation location) {
        mTemporaryLocation = location;
        if (DEBUG) {
            Log.i(TAG, "Temporary location set to " + mTemporaryLocation + ", Number of listeners: " + mListeners.size());
        } else {
            Log.i(TAG, "Temporary location set, Number of listeners: " + mListeners.size());
        }
        for (WeatherTemporaryLocationListener listener : mListeners) {
            listener.temporaryLocationAdded(location);
        }
    }

    /**
     * Resolves coordinates to a WeatherLocation off the main thread; any exception is logged and
     * turned into a null result.
     */
    public class CoordinatesToLocationTask extends AsyncTask<Location, Void, WeatherLocation> {

        private CoordinatesToLocationTask() {}

        @Override
        public WeatherLocation doInBackground(Location... params) {
            final Location location = params[0];
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();

            if (DEBUG) {
                Log.i(TAG, "Trying to figure out WeatherLocation for temporary location: " +
                        "Lat - " + latitude + ", Long - " + longitude);
            } else {
                Log.i(TAG, "Trying to figure out WeatherLocation for temporary location");
            }

            try {
                return WeatherManager.getInstance(mContext).getLocationForCoordinates(latitude, longitude, Locale.getDefault());
            } catch (Exception e) {
                Log.e(TAG, "Exception trying to get weather location for coordinates.", e);
            }

            return null;
        }

        @Override
        public void onPostExecute(WeatherLocation location) {
            onPostExecuteInternal(location);
        }
    }

    /**
     * Same as the coordinate task, but resolves from a provider location id.
     */
    public class LocationIdToLocationTask extends AsyncTask<WeatherLocationInfo, Void, WeatherLocation> {

        private LocationIdToLocationTask() {}

        @Override
        public WeatherLocation doInBackground(WeatherLocationInfo... params) {
            final WeatherLocationInfo locationInfo = params[0];

            if (DEBUG) {
                Log.i(TAG, "Trying to figure out WeatherLocation for temporary location: " +
                        "Id - " + locationInfo.getProviderLocationId());
            } else {
                Log.i(TAG, "Trying to figure out WeatherLocation for temporary location");
            }

            try {
                return WeatherManager.getInstance(mContext).getLocationForLocationInfo(locationInfo, Locale.getDefault());
            } catch (Exception e) {
                Log.e(TAG, "Exception trying to get weather location for location id.", e);
            }

            return null;
        }

        @Override
        public void onPostExecute(WeatherLocation location) {
            onPostExecuteInternal(location);
        }
    }
}
