package com.amazon.weather.preferences;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.weather.AmazonWeatherApplication;
import com.amazon.weather.R;
import com.amazon.weather.location.GeoCoordinates;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherProvider;
import com.amazon.weather.util.DemoManagerUtil;
import com.amazon.weather.util.LocationBasedServicesUtil;
import com.amazon.weather.util.MetricsUtil;
import com.amazon.weather.util.SerializationUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Manages the user location data.  Manages data persistence and sequential change listeners.
 */
public class WeatherLocationManager {

    /**
     * Metric names are a base plus a suffix. For example, this base with ".Success" reports
     * "getUserLocations.Success". Changing a base renames every counter built from it.
     */
    private static final String METRIC_GET_USER_LOCATIONS = "getUserLocations";
    private static final String METRIC_GET_USER_LOCATIONS_SUCCESS =
            METRIC_GET_USER_LOCATIONS + ".Success";
    private static final String METRIC_GET_USER_LOCATIONS_IO_EXCEPTION =
            METRIC_GET_USER_LOCATIONS + ".IOException";
    private static final String METRIC_GET_USER_LOCATIONS_CLASS_EXCEPTION =
            METRIC_GET_USER_LOCATIONS + ".ClassException";

    private static final String METRIC_SET_USER_LOCATIONS = "setUserLocations";
    private static final String METRIC_SET_USER_LOCATIONS_SUCCESS =
            METRIC_SET_USER_LOCATIONS + ".Success";
    private static final String METRIC_SET_USER_LOCATIONS_IO_EXCEPTION =
            METRIC_SET_USER_LOCATIONS + ".IOException";

    /**
     * The reported base is the string shown here, not the constant's name.
     */
    private static final String METRIC_GET_LAST_GPS_LOCATION = "getLastKnownLocation";
    private static final String METRIC_GET_LAST_GPS_LOCATION_CACHE_HIT =
            METRIC_GET_LAST_GPS_LOCATION + ".CacheHit";
    private static final String METRIC_GET_LAST_GPS_LOCATION_CACHE_MISS =
             METRIC_GET_LAST_GPS_LOCATION + ".CacheMiss";
    private static final String METRIC_GET_LAST_GPS_LOCATION_IO_EXCEPTION =
            METRIC_GET_LAST_GPS_LOCATION + ".IOException";
    private static final String METRIC_GET_LAST_GPS_LOCATION_CLASS_EXCEPTION =
            METRIC_GET_LAST_GPS_LOCATION + ".ClassException";

    private static final String METRIC_SET_LAST_GPS_LOCATION = "setLastKnownLocation";
    private static final String METRIC_SET_LAST_GPS_LOCATION_SUCCESS =
            METRIC_SET_LAST_GPS_LOCATION + ".Success";
    private static final String METRIC_SET_LAST_GPS_LOCATION_IO_EXCEPTION =
            METRIC_SET_LAST_GPS_LOCATION + ".IOException";

    private static final String METRIC_GET_SELECTED_LOCATION = "getSelectedLocation";
    private static final String METRIC_GET_SELECTED_LOCATION_SUCCESS =
            METRIC_GET_SELECTED_LOCATION + ".Success";
    private static final String METRIC_GET_SELECTED_LOCATION_IO_EXCEPTION =
            METRIC_GET_SELECTED_LOCATION + ".IOException";
    private static final String METRIC_GET_SELECTED_LOCATION_CLASS_EXCEPTION =
            METRIC_GET_SELECTED_LOCATION + ".ClassException";

    private static final String METRIC_SET_SELECTED_LOCATION = "setSelectedLocation";
    private static final String METRIC_SET_SELECTED_LOCATION_SUCCESS =
            METRIC_SET_SELECTED_LOCATION + ".Success";
    private static final String METRIC_SET_SELECTED_LOCATION_IO_EXCEPTION =
            METRIC_SET_SELECTED_LOCATION + ".IOException";

    private static final String TAG = WeatherLocationManager.class.getSimpleName();

    /**
     * Singleton instance; can be replaced through {@link #setInstance(WeatherLocationManager)}
     */
    private static WeatherLocationManager sInstance = new WeatherLocationManager();

    /**
     * Interface for classes implementing weather location changes. Methods that are part of this
     * interface are called either when a user adds/removes a new location, on a current
     * location update or when a new location is selected.
     */
    public interface WeatherLocationListener {

        /**
         * Will be called when one or more user locations from user location list are added.
         *
         * @param userLocations List of user added locations
         */
        void userLocationsAdded(Collection<WeatherLocation> userLocations);

        /**
         * Will be called when one or more user locations are removed from user location list
         *
         * @param userLocations List of removed user locations
         */
        void userLocationsRemoved(Collection<WeatherLocation> userLocations);

        /**
         * Will be called when a new selected location is set
         */
        void locationSelected(WeatherLocation weatherLocation);

        /**
         * Will be called when the current location of the user changes
         */
        void currentLocationUpdated(WeatherLocation weatherLocation);
    }

    /**
     * A copy-on-write set lets a listener add or remove listeners during a notification without
     * ConcurrentModificationException. Registering the same listener twice keeps a single entry.
     */
    private Set<WeatherLocationManager.WeatherLocationListener> mListeners =
            new CopyOnWriteArraySet<>();

    //Stores the user locations
    private List<WeatherLocation> mUserLocations;

    //Stores current GPS location
    private WeatherLocation mGpsLocation;

    //Stores current selected location
    private WeatherLocation mSelectedLocation;

    private WeatherLocation mDemoLocation;

    private Locale mDemoLocationLocale;

    private final Context mContext;

    private BackupManager mBackupManager;

    /**
     * @param locationDataStorageUtil The util that will be used to get and save user locations
     * Replaces the singleton instance
     */
    public static void setInstance(
            final WeatherLocationManager locationDataStorageUtil) {
        // Whatever is passed, including null, is returned by getInstance from then on.
        sInstance = locationDataStorageUtil;
    }

    /**
     * Replaces the singleton instance with a newly created one
     */
    public static void reset() {
        // The new instance starts with empty caches and no listeners and reloads state from
        // preferences on demand. Listeners of the old instance are not carried over.
        sInstance = new WeatherLocationManager();
    }

    /**
     * Constructor for WeatherLocationManager
     */
    private WeatherLocationManager() {
        // The application context is held rather than a caller's context, so the singleton does
        // not keep any activity alive. The application instance must exist before the first
        // construction.
        mContext = AmazonWeatherApplication.getInstance().getApplicationContext();

        //Set up the backup manager so that we will be able to backup all user settings
        mBackupManager  = new BackupManager(mContext);

        //Get gps location updates if there's any
        LocationBasedServicesUtil.getInstance(mContext).addLocationChangeListener(
                mCurrentLocationListener);
    }

    private final LocationBasedServicesUtil.CurrentLocationListener
            mCurrentLocationListener = new LocationBasedServicesUtil.CurrentLocationListener() {
        @Override
        public void currentLocationUpdated(final WeatherLocation weatherLocation) {
            // Location service updates go through setGpsLocation, so they are persisted, and
            // listeners hear of them only when the location changes.
            setGpsLocation(weatherLocation);
        }
    };

    /**
     * @return Singleton instance for the users location manager
     */
    public static WeatherLocationManager getInstance() {
        return sInstance;
    }

    /**
     * Adds a listener to WeatherLocationListener. It will be called when the user adds or removes a
     * new location, when current location changes or when a new location is selected.
     *
     * @param listener {@link WeatherLocationListener}
     */
    public void addListener(final WeatherLocationManager.WeatherLocationListener listener) {
        // Adding a listener that is already registered has no effect.
        mListeners.add(listener);
    }

    /**
     * Removes a listener to WeatherLocationListener.
     *
     * @param listener {@link WeatherLocationListener}
     */
    public void removeListener(final WeatherLocationManager.WeatherLocationListener listener) {
        mListeners.remove(listener);
    }

    /**
     * @return List of {@link WeatherLocation} with user added locations
     */
    public List<WeatherLocation> getLocations() {
        // A copy is taken so that inserting the GPS location below never changes the cached user
        // list. It also keeps add() from failing on the immutable demo list.
        List<WeatherLocation> locations = new ArrayList<>(getUserLocations());

        //If we have current gps location, add it in the beginning
        WeatherLocation currentLocation = getGpsLocation();
        if (currentLocation != null) {

            //Remove current location from the list if it exists, we will add it in the beginning
            int index = locations.indexOf(currentLocation);
            if (index != -1) {
                locations.remove(index);
            }

            locations.add(0, currentLocation);
        }

        return locations;
    }

    /**
     * @return List of {@link WeatherLocation} 'user' added locations
     */
    public List<WeatherLocation> getUserLocations() {
        if (mUserLocations == null) {
            mUserLocations = getUserLocationsFromSharedPreferences(mContext);
        }
        if (mUserLocations.isEmpty()
                && getGpsLocation() == null
                && DemoManagerUtil.getInstance().isDemo(mContext)) {
            // The demo location is returned only when nothing is saved, no GPS location is
            // available and the device is in demo mode. It is never added to mUserLocations or
            // persisted. The singleton list is immutable. In every other case the cached list
            // itself is returned, not a copy.
            return Collections.singletonList(getDemoLocation());
        }

        return mUserLocations;
    }

    /**
     * @return a location corresponding to the demo mode location
     */
    private synchronized WeatherLocation getDemoLocation() {
        Locale locale = Locale.getDefault();
        // The demo location is built from localized string resources, so it is cached per default
        // locale and rebuilt after a locale change. Both fields change together under the method's
        // lock.
        if (!locale.equals(mDemoLocationLocale)) {
            mDemoLocation = null;
        }
        if (mDemoLocation == null) {
            Resources resources = mContext.getResources();
            WeatherLocationInfo demoLocationInfo = new WeatherLocationInfo(
                    WeatherProvider.ACCUWEATHER,
                    resources.getString(R.string.demo_location_id),
                    resources.getString(R.string.demo_location_name),
                    resources.getString(R.string.demo_location_admin_area_id),
                    resources.getString(R.string.demo_location_admin_area_name),
                    resources.getString(R.string.demo_location_country_id),
                    resources.getString(R.string.demo_location_country_name)
            );
            GeoCoordinates demoCoordinates = new GeoCoordinates(
                    Double.valueOf(resources.getString(R.string.demo_location_latitude)),
                    Double.valueOf(resources.getString(R.string.demo_location_longitude)),
                    Double.valueOf(resources.getString(R.string.demo_location_elevation))
            );
            // TimeZone.getTimeZone returns GMT for an unrecognised id instead of failing.
            TimeZone demoTimeZone = TimeZone.getTimeZone(
                    resources.getString(R.string.demo_location_time_zone)
            );
            mDemoLocation = new WeatherLocation(demoLocationInfo,demoCoordinates, demoTimeZone);
            mDemoLocationLocale = locale;
        }
        return mDemoLocation;
    }

    /**
     * @return a List of {@link WeatherLocation} of default locations
     */
    private List<WeatherLocation> getDefaultLocations() {
        List<WeatherLocation> defaultWeatherLocations = new ArrayList<>();
        for (WeatherLocationResources weatherLocation : WeatherLocationResources.values()) {
            // Enum declaration order is the order in which defaults are appended. Each call builds
            // new objects, which addUserLocations compares by equals.
            defaultWeatherLocations.add(convertToWeatherLocation(weatherLocation));
        }
        return defaultWeatherLocations;
    }

    /**
     * Converts a {@link WeatherLocationResources} into {@link WeatherLocation}
     * @param weatherLocation the {@link WeatherLocationResources} to convert into a
     * {@link WeatherLocation}
     * @return {@link WeatherLocation} - the {@link WeatherLocationResources} converted into
     * {@link WeatherLocation}
     */
    private WeatherLocation convertToWeatherLocation(
            final WeatherLocationResources weatherLocation) {
        Resources resources = mContext.getResources();
        WeatherLocationInfo weatherLocationInfo = new WeatherLocationInfo(
                WeatherProvider.ACCUWEATHER,
                resources.getString(weatherLocation.getLocationIdRes()),
                resources.getString(weatherLocation.getLocationNameRes()),
                resources.getString(weatherLocation.getAdminAreaIdRes()),
                resources.getString(weatherLocation.getAdminAreaNameRes()),
                resources.getString(weatherLocation.getCountryIdRes()),
                resources.getString(weatherLocation.getCountryNameRes())
        );
        GeoCoordinates defaultCoordinates = new GeoCoordinates(
                Double.valueOf(resources.getString(weatherLocation.getLatitudeRes())),
                Double.valueOf(resources.getString(weatherLocation.getLongitudeRes())),
                Double.valueOf(resources.getString(weatherLocation.getElevationRes()))
        );
        // An unrecognised time zone id gives GMT rather than an error.
        TimeZone defaultTimeZone = TimeZone.getTimeZone(
                resources.getString(weatherLocation.getTimeZoneRes())
        );

        return new WeatherLocation(weatherLocationInfo, defaultCoordinates, defaultTimeZone);
    }

    /**
     * Adds the default locations to the user locations list
     */
    public void addDefaultLocations() {
        // Defaults already equal to a user location are skipped, and listeners hear only of those
        // actually added.
        addUserLocations(getDefaultLocations());
    }

    /**
     * Adds a new user location to the current list. Will trigger Weather Location listeners
     * for locations added.
     *
     * @param userLocation user location to be added
     */
    public void addUserLocation(final WeatherLocation userLocation) {
        addUserLocations(Arrays.asList(userLocation));
    }

    /**
     * <p>Adds a collection of new user locations to the end of the current list. Will trigger
     * Weather Location listeners for locations added.</p>
     *
     * <p>If no location is added don't trigger the listeners.</p>
     *
     * @param userLocations user locations to be added
     */
    public void addUserLocations(final Collection<WeatherLocation> userLocations) {
        // A null collection is rejected. An empty one is a no-op.
        if (userLocations == null) {
            throw new IllegalArgumentException("User location can not be null.");
        }

        if (mUserLocations == null) {
            mUserLocations = getUserLocationsFromSharedPreferences(mContext);
        }

        // Passing the current size makes this an append.
        addUserLocations(userLocations, mUserLocations.size());
    }

    /**
     * <p>Adds a collection of new user locations to the current list. Will trigger Weather Location
     * listeners for locations added.</p>
     *
     * <p>If no location is added don't trigger the listeners.</p>
     *
     * @param userLocations user locations to be added
     * @param index position where the new locations will be added
     */
    public void addUserLocations(final Collection<WeatherLocation> userLocations, final int index) {
        if (userLocations == null) {
            throw new IllegalArgumentException("User location can not be null.");
        }

        if (mUserLocations == null) {
            mUserLocations = getUserLocationsFromSharedPreferences(mContext);
        }

        List<WeatherLocation> addedLocations = new ArrayList<>();

        // position advances only for entries actually inserted, so new entries keep their input
        // order and skipped duplicates leave no gap. For example, with [A, B] and input [C, A, D]
        // at index 1 the list becomes [A, C, D, B] and listeners receive [C, D]. An input
        // repeating an element inserts it once, because contains sees the first copy. index must
        // lie in 0..size, or List.add(int, E) throws IndexOutOfBoundsException.
        int position = index;
        for (WeatherLocation userLocation : userLocations) {
            if (!mUserLocations.contains(userLocation)) {
                mUserLocations.add(position++, userLocation);
                addedLocations.add(userLocation);
            }
        }

        // The list is saved before listeners run, so a listener that reads preferences sees the
        // new list. apply() updates the in-memory preferences at once and writes to disk later. A
        // throwing listener is skipped so later listeners and the backup request still run. An
        // empty or all-duplicate input saves nothing and notifies no one.
        if (!addedLocations.isEmpty()) {
            saveUserLocationsToSharedPreferences(mContext, mUserLocations);
            for (WeatherLocationManager.WeatherLocationListener listener : mListeners) {
                try {
                    listener.userLocationsAdded(addedLocations);
                } catch (Throwable t) {
                    //Do not break when a listener crashes
                }
            }

            // A backup is requested only when the stored list actually changed.
            mBackupManager.dataChanged();
        }
    }

    /**
     * Removes a location from the current list. Will trigger Weather Location
     * listeners for locations removed.
     *
     * @param userLocation user location to be removed.
     */
    public void removeUserLocation(final WeatherLocation userLocation) {
        removeUserLocations(Arrays.asList(userLocation));
    }

    /**
     * <p>Removes a collection of user locations from the current list. Will trigger Weather
     * Location listeners for locations removed.</p>
     *
     * <p>If no location is removed don't trigger the listeners.</p>
     *
     * @param userLocations user locations to be removed
     */
    public void removeUserLocations(final Collection<WeatherLocation> userLocations) {
        if (userLocations == null) {
            throw new IllegalArgumentException("User location can not be null.");
        }

        if (mUserLocations == null) {
            mUserLocations = getUserLocationsFromSharedPreferences(mContext);
        }

        List<WeatherLocation> removedLocations = new ArrayList<>();
        for (WeatherLocation userLocation : userLocations) {
            // Only the first equal entry is removed for each input element. An input element
            // listed twice is reported once, because the second lookup finds nothing.
            int index = mUserLocations.indexOf(userLocation);
            if (index != -1) {
                removedLocations.add(userLocation);
                mUserLocations.remove(index);
            }
        }

        // Listeners are told of the removal before the selection is cleared, so during the
        // callback getSelectedLocation still returns the removed location.
        if (!removedLocations.isEmpty()) {
            saveUserLocationsToSharedPreferences(mContext, mUserLocations);

            for (WeatherLocationManager.WeatherLocationListener
                    listener : mListeners) {
                try {
                    listener.userLocationsRemoved(removedLocations);
                } catch (Throwable t) {
                    //Do not break when a listener crashes
                }
            }

            //If the removed locations contain current selected location, clear selected location
            WeatherLocation selectedLocation = getSelectedLocation();
            // Clearing the selection here fires no locationSelected event.
            if (removedLocations.contains(selectedLocation)) {
                clearSelectedLocation();
            }

            mBackupManager.dataChanged();
        }
    }

    /**
     * Gets the user's previously saved locations from permanent storage.
     *
     * @param context a {@link Context}
     * @return the previously set user's locations
     */
    List<WeatherLocation> getUserLocationsFromSharedPreferences(final Context context) {
        List<WeatherLocation> locations = new ArrayList<>();
        try {
            final String key = context.getString(R.string.key_user_location_list);
            // The default "" makes a missing key and an empty value both read as no saved
            // locations.
            final String savedUserLocations = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(key, "");

            if (!TextUtils.isEmpty(savedUserLocations)) {
                // The decoded object is cast without checking its element type. Only IOException
                // and ClassNotFoundException are caught. On either one the empty list is returned,
                // so unreadable data looks like no locations, and the next save overwrites it.
                locations = (List<WeatherLocation>) SerializationUtil.getInstance()
                        .decodeSerializableFromString(savedUserLocations);
            } else {
                Log.v(TAG, "No saved user locations.");
            }

            // The success counter is recorded even when no locations were stored.
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_USER_LOCATIONS_SUCCESS);
        } catch (IOException ioe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_USER_LOCATIONS_IO_EXCEPTION);
            Log.e(TAG, "Failed to deserialize saved location.", ioe);
        } catch (ClassNotFoundException cnfe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_USER_LOCATIONS_CLASS_EXCEPTION);
            Log.e(TAG, "Failed to deserialize saved location.", cnfe);
        }
        return locations;
    }

    /**
     * Saves the user's weather locations to permanent storage.
     * @param context a {@link Context}
     * @param locations a List of {@link WeatherLocation} storing the user's weather locations
     */
    void saveUserLocationsToSharedPreferences(final Context context,
                                              final List<WeatherLocation> locations) {
        try {
            String userLocationString = SerializationUtil.getInstance()
                    .encodeSerializableToString(new ArrayList<>(locations));
            final String key = context.getString(R.string.key_user_location_list);
            // The write is asynchronous, but later reads in this process already see the new
            // value.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, userLocationString)
                    .apply();
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_SET_USER_LOCATIONS_SUCCESS);
        } catch (IOException ioe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_SET_USER_LOCATIONS_IO_EXCEPTION);
            Log.e(TAG, String.format("Failed to serialize locations '%s' to string.",
                    locations.toString()), ioe);
        }
    }

    /**
     * Gets the user's current location, if it is available.
     * @return a {@link WeatherLocation}
     */
    public WeatherLocation getGpsLocation() {
        //We will return GPS location only if user enabled 'use location' and location is available
        final WeatherLocation gpsLocation;
        // The result is null while local weather is off or location services are unavailable, even
        // if a location is cached or saved. The cache is kept, so enabling it again restores the
        // value.
        if (isLocalWeatherEnabled() && getLocationServicesAvailable()) {
            if (mGpsLocation == null) {
                mGpsLocation = getGpsLocationFromSharedPreferences(mContext);
            }
            gpsLocation = mGpsLocation;
        } else {
            gpsLocation = null;
        }
        return gpsLocation;
    }

    /**
     * Sets the user's current location and notifies the listeners when it changed
     * @param gpsLocation a {@link WeatherLocation}
     */
    public void setGpsLocation(WeatherLocation gpsLocation) {
        //Do not set a null location, we just ignore it
        if (gpsLocation != null) {
            if (mGpsLocation == null) {
                // The saved value is loaded before comparing, so the first update after a restart
                // that equals the stored location neither rewrites it nor fires listeners.
                mGpsLocation = getGpsLocationFromSharedPreferences(mContext);
            }
            // Listeners are notified even when local weather is disabled or services are
            // unavailable. getGpsLocation applies those checks only when reading.
            if (mGpsLocation == null || !mGpsLocation.equals(gpsLocation)) {
                mGpsLocation = gpsLocation;
                //Save the new GPS location if it is not null
                if (mGpsLocation != null) {
                    // gpsLocation is known to be non-null here, so the saved value always matches
                    // the cache.
                    saveGpsLocationToSharedPreferences(mContext, gpsLocation);
                }

                for (WeatherLocationManager.WeatherLocationListener
                        listener : mListeners) {
                    try {
                        listener.currentLocationUpdated(gpsLocation);
                    } catch (Throwable t) {
                        //Do not break when a listener crashes
                    }
                }
            }
        }
    }

    /**
     * Gets the user's current location from permanent storage.
     *
     * @param context a {@link Context}
     * @return the previously set user's location, if it exists, otherwise null
     */
    WeatherLocation getGpsLocationFromSharedPreferences(final Context context) {
        WeatherLocation location = null;
        try {
            final String key = context.getString(R.string.key_last_gps_location);
            final String lastGpsLocation = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString(key, "");

            // An empty or missing value counts as a cache miss. A decoded value counts as a hit.
            if (!TextUtils.isEmpty(lastGpsLocation)) {
                location = (WeatherLocation) SerializationUtil.getInstance()
                        .decodeSerializableFromString(lastGpsLocation);
                MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                        METRIC_GET_LAST_GPS_LOCATION_CACHE_HIT);
            } else {
                Log.v(TAG, "No saved GPS location.");
                MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                        METRIC_GET_LAST_GPS_LOCATION_CACHE_MISS);
            }
        } catch (IOException ioe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_LAST_GPS_LOCATION_IO_EXCEPTION);
            Log.e(TAG, "Failed to deserialize saved location.", ioe);
        } catch (ClassNotFoundException cnfe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_LAST_GPS_LOCATION_CLASS_EXCEPTION);
            Log.e(TAG, "Failed to deserialize saved location.", cnfe);
        }
        return location;
    }

    /**
     * Saves the user's current weather location to permanent storage.
     * @param context a {@link Context}
     * @param weatherLocation a {@link WeatherLocation} storing the user's current weather location
     */
    void saveGpsLocationToSharedPreferences(final Context context,
                                                    final WeatherLocation weatherLocation) {
        try {
            String locationString = SerializationUtil.getInstance()
                    .encodeSerializableToString(weatherLocation);
            final String key = context.getString(R.string.key_last_gps_location);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, locationString)
                    .apply();

            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_SET_LAST_GPS_LOCATION_SUCCESS);
        } catch (IOException ioe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_SET_LAST_GPS_LOCATION_IO_EXCEPTION);
            Log.e(TAG, "Failed to serialize user's location to string.", ioe);
        }
    }

    /**
     * Returns whether or not location services are available by querying the device for the
     * services' availability
     * @return whether or not location services are available
     */
    public boolean getLocationServicesAvailable() {
        return LocationBasedServicesUtil.getInstance(mContext).isAvailable();
    }

    /**
     * Returns whether or not local weather is enabled, as specified in the user's preferences.
     * @return whether or not local weather is enabled, as specified in the user's preferences
     */
    public boolean isLocalWeatherEnabled() {
        final boolean defaultLocationEnabled =
                mContext.getResources().getBoolean(R.bool.default_local_weather_enable);
        // The resource default applies until the user has stored a value.
        return PreferenceManager.getDefaultSharedPreferences(mContext)
                .getBoolean(mContext.getString(R.string.key_local_weather_enable),
                        defaultLocationEnabled);
    }

    /**
     * Sets the selected weather location to the provided weather location, if it differs from the
     * current selection and is one of the known locations. Will trigger Weather Location listeners
     * for location selected event.
     *
     * @param location weather location the user selected. Can not be null.
     */
    public void setSelectedLocation(final WeatherLocation location) {
        if (location == null) {
            throw new IllegalArgumentException("Selected location can not be null.");
        }

        // The persisted selection is loaded first, so reselecting the stored location is a no-op
        // without a save or event.
        if (mSelectedLocation == null) {
            mSelectedLocation = getSelectedLocationFromSharedPreferences(mContext);
        }

        //Only act if the location differs from the currently selected one
        if (mSelectedLocation == null || !mSelectedLocation.equals(location)) {
            //Only select locations that are in the list of locations
            if (getLocations().contains(location)) {
                mSelectedLocation = location;

                saveSelectedLocationToSharedPreferences(mContext, mSelectedLocation);
                for (WeatherLocationManager.WeatherLocationListener listener : mListeners) {
                    try {
                        listener.locationSelected(mSelectedLocation);
                    } catch (Throwable t) {
                        //Do not break when a listener crashes
                    }
                }
            }
        }
    }

    /**
     * Gets the user selected location to be displayed in the web views and other weather modules.
     *
     * @return a {@link WeatherLocation} previously selected by the user.
     */
    public WeatherLocation getSelectedLocation() {
        // When nothing is stored the field stays null, so every call reads preferences again.
        if (mSelectedLocation == null) {
            mSelectedLocation = getSelectedLocationFromSharedPreferences(mContext);
        }
        return mSelectedLocation;
    }

    /**
     * Gets the user's selected location from permanent storage.
     *
     * @param context a {@link Context}
     * @return the previously set user's selected location, otherwise null if not found
     */
    WeatherLocation getSelectedLocationFromSharedPreferences(final Context context) {
        WeatherLocation location = null;
        try {
            final String key = context.getString(R.string.key_selected_location);
            final String selectedLocation =
                    PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");

            if (!TextUtils.isEmpty(selectedLocation)) {
                location = (WeatherLocation) SerializationUtil.getInstance()
                        .decodeSerializableFromString(selectedLocation);
            } else {
                Log.v(TAG, "No selected location.");
            }

            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_SELECTED_LOCATION_SUCCESS);
        } catch (IOException ioe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_SELECTED_LOCATION_IO_EXCEPTION);
            Log.e(TAG, "Failed to deserialize saved location.", ioe);
        } catch (ClassNotFoundException cnfe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_GET_SELECTED_LOCATION_CLASS_EXCEPTION);
            Log.e(TAG, "Failed to deserialize saved location.", cnfe);
        }
        return location;
    }

    /**
     * Saves the user's selected location to permanent storage.
     * @param context a {@link Context}
     * @param selectedLocation a {@link WeatherLocation} storing the user's selected location
     */
    void saveSelectedLocationToSharedPreferences(final Context context,
                                                 final WeatherLocation selectedLocation) {
        try {
            final String key = context.getString(R.string.key_selected_location);
            String selectedLocationString = SerializationUtil.getInstance()
                    .encodeSerializableToString(selectedLocation);
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(key, selectedLocationString)
                    .apply();
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_SET_SELECTED_LOCATION_SUCCESS);
        } catch (IOException ioe) {
            MetricsUtil.getInstance().incrementCounterAndRecord(context, TAG,
                    METRIC_SET_SELECTED_LOCATION_IO_EXCEPTION);
            Log.e(TAG, "Failed to serialize the selected location to string.", ioe);
        }
    }

    /**
     * Updates the local weather enabled setting to that specified in the parameter.
     * @param enabled whether local weather is enabled
     */
    void setLocalWeatherEnabled(boolean enabled) {
        // Only the preference changes. No listener is notified and no cache is reset.
        // getGpsLocation reads this setting on every call, so the effect is immediate.
        final SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(mContext);
        final SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(mContext.getString(R.string.key_local_weather_enable), enabled);
        edit.apply();
    }

    /**
     * Will remove the selected location from shared preferences
     */
    void clearSelectedLocation() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        final String selectedLocationPreferenceKey =
                mContext.getString(R.string.key_selected_location);
        editor.remove(selectedLocationPreferenceKey);
        editor.apply();

        // The cache is reset along with the preference, so the next read finds nothing stored. No
        // listener is notified.
        mSelectedLocation = null;
    }

    /**
     * Will remove the gps location from shared preferences
     */
    void clearGpsLocation() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        final String gpsLocationPreferenceKey =
                mContext.getString(R.string.key_last_gps_location);
        editor.remove(gpsLocationPreferenceKey);
        editor.apply();

        // Resetting the cache makes the next read consult preferences, which no longer hold a GPS
        // location.
        mGpsLocation = null;
    }

    /**
     * Will remove the user locations from shared preferences
     */
    void clearUserLocations() {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        final String userLocationsPreferenceKey =
                mContext.getString(R.string.key_user_location_list);
        editor.remove(userLocationsPreferenceKey);
        editor.apply();

        // null forces the next access to reload from preferences, which then yields an empty list.
        mUserLocations = null;
    }

    /**
     * Enum that defines all Weather Location default resources.
     */
    private enum WeatherLocationResources {
        /**
         * Every id is a string resource. The latitude, longitude and elevation strings must parse
         * as doubles, or Double.valueOf throws NumberFormatException when the defaults are built.
         */
        SEATTLE(R.string.seattle_location_id,
                R.string.seattle_location_name,
                R.string.seattle_location_admin_area_id,
                R.string.seattle_location_admin_area_name,
                R.string.seattle_location_country_id,
                R.string.seattle_location_country_name,
                R.string.seattle_location_latitude,
                R.string.seattle_location_longitude,
                R.string.seattle_location_elevation,
                R.string.seattle_location_time_zone
        ),
        PARIS(R.string.paris_location_id,
                R.string.paris_location_name,
                R.string.paris_location_admin_area_id,
                R.string.paris_location_admin_area_name,
                R.string.paris_location_country_id,
                R.string.paris_location_country_name,
                R.string.paris_location_latitude,
                R.string.paris_location_longitude,
                R.string.paris_location_elevation,
                R.string.paris_location_time_zone
        ),
        BERLIN(R.string.berlin_location_id,
                R.string.berlin_location_name,
                R.string.berlin_location_admin_area_id,
                R.string.berlin_location_admin_area_name,
                R.string.berlin_location_country_id,
                R.string.berlin_location_country_name,
                R.string.berlin_location_latitude,
                R.string.berlin_location_longitude,
                R.string.berlin_location_elevation,
                R.string.berlin_location_time_zone
        ),
        LONDON(R.string.london_location_id,
                R.string.london_location_name,
                R.string.london_location_admin_area_id,
                R.string.london_location_admin_area_name,
                R.string.london_location_country_id,
                R.string.london_location_country_name,
                R.string.london_location_latitude,
                R.string.london_location_longitude,
                R.string.london_location_elevation,
                R.string.london_location_time_zone
        );

        private final int mLocationId;
        private final int mLocationName;
        private final int mAdminAreaName;
        private final int mAdminAreaId;
        private final int mCountryName;
        private final int mCountryId;
        private final int mLatitude;
        private final int mLongitude;
        private final int mElevation;
        private final int mTimeZone;

        /**
         * Constructor.
         * @param locationId a String resource
         * @param locationName a String resource
         * @param adminAreaId a String resource
         * @param adminAreaName a String resource
         * @param countryId a String resource
         * @param countryName a String resource
         * @param latitude a String resource
         * @param longitude a String resource
         * @param elevation a String resource
         * @param timeZone a String resource
         */
        WeatherLocationResources(final int locationId,
                                 final int locationName,
                                 final int adminAreaId,
                                 final int adminAreaName,
                                 final int countryId,
                                 final int countryName,
                                 final int latitude,
                                 final int longitude,
                                 final int elevation,
                                 final int timeZone) {
            // The constructor takes the id before the name for the admin area and the country.
            // Each getter returns its matching parameter.
            this.mLocationId = locationId;
            this.mLocationName = locationName;
            this.mAdminAreaName = adminAreaName;
            this.mAdminAreaId = adminAreaId;
            this.mCountryName = countryName;
            this.mCountryId = countryId;
            this.mLatitude = latitude;
            this.mLongitude = longitude;
            this.mElevation = elevation;
            this.mTimeZone = timeZone;
        }

        /**
         * Gets the location id.
         * @return a String resource
         */
        public int getLocationIdRes() {
            return mLocationId;
        }

        /**
         * Gets the location name.
         * @return a String resource
         */
        public int getLocationNameRes(){
            return mLocationName;
        }

        /**
         * Gets the admin area id.
         * @return a String resource
         */
        public int getAdminAreaIdRes() {
            return mAdminAreaId;
        }

        /**
         * Gets the admin area name.
         * @return a String resource
         */
        public int getAdminAreaNameRes() {
            return mAdminAreaName;
        }

        /**
         * Gets the country id.
         * @return a String resource
         */
        public int getCountryIdRes() {
            return mCountryId;
        }

        /**
         * Gets the country name.
         * @return a String resource
         */
        public int getCountryNameRes() {
            return mCountryName;
        }

        /**
         * Gets the latitude.
         * @return a String resource
         */
        public int getLatitudeRes() {
            return mLatitude;
        }

        /**
         * Gets the longitude.
         * @return a String resource
         */
        public int getLongitudeRes() {
            return mLongitude;
        }

        /**
         * Gets the elevation.
         * @return a String resource
         */
        public int getElevationRes() {
            return mElevation;
        }

        /**
         * Gets the time zone.
         * @return a String resource
         */
        public int getTimeZoneRes() {
            return mTimeZone;
        }
    }
}
