/*
 * Tracks the device position through the GPS, network and passive location providers, turns each
 * fix into a WeatherLocation and passes it to registered listeners. Each AndroidLocationListener
 * keeps its provider's last fix and calls handleLocationUpdate, which picks between the GPS and
 * network fixes and starts an UpdateGpsLocationTask. That task looks up the coordinates through
 * WeatherManager in the background, then hands any non-null result to every listener. Updates are
 * requested by startListening when listeners already exist, or by addLocationChangeListener once
 * the instance is active; these calls synchronize on the instance.
 */
package com.amazon.weather.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;

import java.io.IOException;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.TimeUnit;

public class LocationBasedServicesUtil {

    private static final String TAG = LocationBasedServicesUtil.class.getSimpleName();

    // Location updates frequency criterias
    private static final long MIN_UPDATE_TIME_MILLISECONDS = TimeUnit.MILLISECONDS.convert(5L, TimeUnit.MINUTES);
    /**
     * Passed with the five-minute interval (300000 ms) to requestLocationUpdates as the minimum
     * time and distance between reported fixes.
     */
    private static final float MIN_UPDATE_DISTANCE_METERS = 1000;

    // Singleton
    private static LocationBasedServicesUtil sInstance;

    /**
     * The application context is kept so that the long-lived singleton does not hold on to the
     * caller's context.
     */
    private final Context mContext;

    private final LocationManager mLocationManager;
    private final AndroidLocationListener mGpsListener;
    private final AndroidLocationListener mNetworkListener;
    private final AndroidLocationListener mPassiveListener;

    /**
     * Set by startListening and cleared by stopListening; addLocationChangeListener reads it to
     * decide whether to start providers at once.
     */
    private boolean mActive;
    /**
     * A duplicate add returns false, and iteration in onPostExecute runs over a snapshot of the
     * set.
     */
    private final Set<CurrentLocationListener> mListeners;

    private LocationBasedServicesUtil(final Context context) {
        mContext = context.getApplicationContext();
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        mGpsListener = new AndroidLocationListener(LocationManager.GPS_PROVIDER);
        mNetworkListener = new AndroidLocationListener(LocationManager.NETWORK_PROVIDER);
        mPassiveListener = new AndroidLocationListener(LocationManager.PASSIVE_PROVIDER);
        mListeners = new CopyOnWriteArraySet<CurrentLocationListener>();
    }

    /**
     * Only the first caller's context is used; later contexts are ignored until reset clears the
     * instance.
     */
    public static synchronized LocationBasedServicesUtil getInstance(final Context context) {
        if (sInstance == null) {
            sInstance = new LocationBasedServicesUtil(context);
        }
        return sInstance;
    }

    /**
     * Sets internal instance to input value - used only for testing.
     */
    public static void setInstance(final LocationBasedServicesUtil instance) {
        sInstance = instance;
    }

    /**
     * Sets instance to null. Used only for testing.
     */
    public static void reset() {
        sInstance = null;
    }

    /**
     * Listener for current location changes.
     */
    public interface CurrentLocationListener {

        /**
         * Called when the current location was resolved.
         *
         * @param location
         *            the location
         */
        void currentLocationUpdated(WeatherLocation location);
    }

    /**
     * With no listeners this only marks the instance active, and the first added listener then
     * starts GPS and network but not passive.
     */
    public synchronized void startListening() {
        if (!mListeners.isEmpty()) {
            mGpsListener.startListening();
            mNetworkListener.startListening();
            mPassiveListener.startListening();
        }
        mActive = true;
    }

    /**
     * Each wrapper also drops its cached fix, so a restart cannot pick a stale location.
     */
    public synchronized void stopListening() {
        mGpsListener.stopListening();
        mNetworkListener.stopListening();
        mPassiveListener.stopListening();
        mActive = false;
    }

    /**
     * Passive is not checked; true when GPS or network is enabled and readable.
     */
    public boolean isAvailable() {
        return mGpsListener.isAvailable() || mNetworkListener.isAvailable();
    }

    private void handleLocationUpdate() {
        final Location gpsLocation = mGpsListener.getLocation();
        final Location netLocation = mNetworkListener.getLocation();

        final Location location;
        // The later timestamp wins, so GPS at 1000 and network at 2000 picks network, and equal
        // times also pick network.
        if (gpsLocation != null && netLocation != null) {
            // Choose the most recent result
            location = gpsLocation.getTime() > netLocation.getTime() ? gpsLocation : netLocation;
        } else if (gpsLocation != null) {
            location = gpsLocation;
        } else if (netLocation != null) {
            location = netLocation;
        } else {
            // With no GPS or network fix there is nothing to resolve, so no task starts.
            return;
        }

        final UpdateGpsLocationTask updateTask = new UpdateGpsLocationTask();
        // Each update starts its own task on the shared pool, so several lookups can run at once
        // and finish in any order.
        updateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, location);
    }

    /**
     * This adds a location listener that will be called when the location
     * changes.
     * 
     * @param listener the listener to add
     */
    public synchronized void addLocationChangeListener(final CurrentLocationListener listener) {
        // A duplicate listener does not restart providers; if inactive, providers start at the
        // next startListening.
        if (mListeners.add(listener) && mActive) {
            mGpsListener.startListening();
            mNetworkListener.startListening();
        }
    }

    /**
     * This removes a location listener.
     * 
     * @param listener the listener to remove
     */
    public synchronized void removeLocationChangeListener(final CurrentLocationListener listener) {
        mListeners.remove(listener);
        // Removing the last listener stops GPS and network and clears their fixes, but leaves the
        // passive provider registered.
        if (mListeners.isEmpty()) {
            mGpsListener.stopListening();
            mNetworkListener.stopListening();
        }
    }

    private class AndroidLocationListener {

        /**
         * Written by onLocationChanged and startListening, cleared by stopListening, read by
         * handleLocationUpdate.
         */
        private Location mLastLocation;

        private final String mProvider;

        private final LocationListener mListener = new LocationListener() {

            @Override
            public void onProviderDisabled(String provider) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onLocationChanged(Location location) {
                // Stored before handleLocationUpdate so the choice sees this fix; a passive fix is
                // stored but triggers a choice among GPS and network fixes only.
                mLastLocation = location;
                handleLocationUpdate();
            }
        };

        public AndroidLocationListener(final String provider) {
            mProvider = provider;
        }

        /**
         * Returns false when the provider is disabled, permission is denied or the provider is
         * unknown; callers here ignore the result.
         */
        public boolean startListening() {
            boolean result = true;
            if (!mLocationManager.isProviderEnabled(mProvider)) {
                Log.d(TAG, String.format("Location manager '%s' is not enabled.", mProvider));
                result = false;
            } else {
                try {
                    mLocationManager.requestLocationUpdates(mProvider, MIN_UPDATE_TIME_MILLISECONDS, MIN_UPDATE_DISTANCE_METERS, mListener);
                    // The last known fix seeds an immediate update instead of waiting for the
                    // first reported change.
                    mLastLocation = mLocationManager.getLastKnownLocation(mProvider);
                    if (mLastLocation != null) {
                        handleLocationUpdate();
                    }
                } catch (SecurityException ex) {
                    Log.d(TAG, String.format("Unable to request updates from '%s' location provider due to security restrictions.", mProvider));
                    result = false;
                } catch (IllegalArgumentException ex) {
                    Log.d(TAG, String.format("Location provider '%s' does not exist.", mProvider));
                    result = false;
                }
            }
            return result;
        }

        public void stopListening() {
            // Clearing the fix keeps it out of later choices by handleLocationUpdate.
            mLocationManager.removeUpdates(mListener);
            mLastLocation = null;
        }

        public Location getLocation() {
            return mLastLocation;
        }

        /**
         * A SecurityException leaves the result false, so a provider without permission counts as
         * unavailable.
         */
        public boolean isAvailable() {
            boolean available = false;
            try {
                available = mLocationManager.isProviderEnabled(mProvider);
            } catch (SecurityException e) {
                // Ignore
            }

            return available;
        }
    }

    private class UpdateGpsLocationTask extends AsyncTask<Location, Void, WeatherLocation> {

        @Override
        protected WeatherLocation doInBackground(final Location... params) {
            WeatherLocation result = null;

            // Only the first argument is used; handleLocationUpdate always passes exactly one
            // location.
            final Location location = params[0];
            final double latitude = location.getLatitude();
            final double longitude = location.getLongitude();
            try {
                // On IOException the result stays null and onPostExecute notifies no one.
                result = WeatherManager.getInstance(mContext).getLocationForCoordinates(latitude, longitude, Locale.getDefault());
            } catch (final IOException e) {
                Log.e(TAG, "Exception trying to get weather location for coordinates.", e);
            }

            return result;
        }

        @Override
        protected void onPostExecute(final WeatherLocation result) {
            if (result != null) {
                // Locking the outer instance keeps notification from interleaving with start,
                // stop, add or remove calls.
                synchronized (LocationBasedServicesUtil.this) {
                    for (final CurrentLocationListener listener : mListeners) {
                        try {
                            // Any Throwable is swallowed so one failing listener does not keep the
                            // rest from being called.
                            listener.currentLocationUpdated(result);
                        } catch (Throwable e) {
                            // Do nothing
                        }
                    }
                }
            }
        }
    }
}
