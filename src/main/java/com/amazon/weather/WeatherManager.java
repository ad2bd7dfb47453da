package com.amazon.weather;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.weather.cache.WeatherDataCache;
import com.amazon.weather.cache.WeatherDataCacheKey;
import com.amazon.weather.cache.WeatherDataFileCache;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.GeoCoordinates;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.IWeatherService;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DemoManagerUtil;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * {@code WeatherManager} provides an API that can be used to look up places by name and to retrieve weather data for
 * specific places.<br/>
 *
 * These APIs must be invoked using a background thread, not the UI thread. They will delegate the work to an IWeatherService.
 *
 */
public class WeatherManager {
    /**
     * Tag for every log line written by this class.
     */
    private static final String TAG = WeatherManager.class.getSimpleName();
    /**
     * Probed in this order when binding; the first package that resolves the bind action is used
     * and the rest are not tried.
     */
    private static final String[] WEATHER_SERVICE_PACKAGE_NAMES = new String[] {
        "com.amazon.weather",
        "com.amazon.weather.tv",
        "com.amazon.weather.service",
    };

    /**
     * Only bounds each single wait in getWeatherService. The loop waits again until a connection
     * callback clears mConnecting, so the timeout leads to another log line and another wait, not
     * to a failure.
     */
    private static final long WAIT_TIMEOUT_MILLISECONDS =
            TimeUnit.MILLISECONDS.convert(30, TimeUnit.SECONDS);

    private static final String CURRENT_CONDITIONS_CACHE_FILE_NAME =
            "weathermanager_current_conditions.cache";
    private static final String HOURLY_FORECAST_CACHE_FILE_NAME =
            "weathermanager_hourly_forecast.cache";
    private static final String DAILY_FORECAST_CACHE_FILE_NAME =
            "weathermanager_daily_forecast.cache";

    private static final String WEATHER_SERVICE_BIND_ACTION =
            "com.amazon.weather.intent.action.BIND_SERVICE";

    /**
     * Coordinate lookups within this distance of the last resolved point, with the same locale,
     * reuse the remembered location instead of calling the service.
     */
    private static final float MAX_LOCATION_MATCH_DISTANCE_METERS = 500;

    /**
     * Process-wide instance. Tests can replace it through setInstance or clear it through reset.
     */
    private static WeatherManager sInstance;

    private final Context mContext;
    private final WeatherDataCache<WeatherDataCacheKey, CurrentConditions> mCurrentConditionsCache;
    private final WeatherDataCache<WeatherDataCacheKey, HourlyForecast> mHourlyForecastCache;
    private final WeatherDataCache<WeatherDataCacheKey, DailyForecast> mDailyForecastCache;
    private WeatherServiceConnection mConnection;
    private boolean mConnecting;
    private IWeatherService mService;

    private Locale mPrevWeatherLocationLocale;
    private GeoCoordinates mPrevWeatherLocationCoordinates;
    /**
     * Remembered result of the last successful coordinate lookup. The three fields are read and
     * written together under this object's monitor.
     */
    private WeatherLocation mPrevWeatherLocation;

    /**
     * Lazily creates the shared manager, which holds the application context, so passing an
     * Activity does not keep that Activity alive.
     */
    public static synchronized WeatherManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WeatherManager(context);
        }

        return sInstance;
    }

    public static void setInstance(WeatherManager instance) {
        sInstance = instance;
    }

    public static void reset() {
        sInstance = null;
    }
    private WeatherManager(Context context) {
        this.mContext = context.getApplicationContext();
        this.mCurrentConditionsCache = WeatherDataFileCache.createWeatherDataCache(getCurrentConditionsCachePath(context));
        this.mHourlyForecastCache = WeatherDataFileCache.createWeatherDataCache(getHourlyForecastCachePath(this.mContext));
        this.mDailyForecastCache = WeatherDataFileCache.createWeatherDataCache(getDailyForecastCachePath(this.mContext));
    }

    /**
     * Test constructor. It injects the caches and keeps the given context as is, without switching
     * to the application context.
     */
    WeatherManager(Context context, WeatherDataCache<WeatherDataCacheKey, CurrentConditions> currentConditionsCache, WeatherDataCache<WeatherDataCacheKey, HourlyForecast> hourlyForecastCache, WeatherDataCache<WeatherDataCacheKey, DailyForecast> dailyForecastCache) {
        this.mContext = context;
        this.mCurrentConditionsCache = currentConditionsCache;
        this.mHourlyForecastCache = hourlyForecastCache;
        this.mDailyForecastCache = dailyForecastCache;
    }

    /**
     * Binds to the first package that hosts the weather service and blocks until a connection
     * callback arrives. The callbacks take this same monitor, and wait() releases it so they can
     * run. Returns null if bindService reports failure, because mConnecting is then false and the
     * loop is skipped. Callers treat null as "no service". Throws IllegalStateException when no
     * listed package resolves the action, and the public methods rethrow it as IOException.
     */
    private synchronized IWeatherService getWeatherService() {
        if (mService == null) {
            mConnecting = true;
            // A fresh connection object is created on every bind attempt, including a rebind after
            // a disconnect has cleared mService.
            mConnection = new WeatherServiceConnection();

            PackageManager pm = this.mContext.getPackageManager();
            Intent intent = null;
             for (String packageName : WEATHER_SERVICE_PACKAGE_NAMES) {
                 intent = new Intent(WEATHER_SERVICE_BIND_ACTION);
                 intent.setPackage(packageName);
                 List<ResolveInfo> intentResolutions = pm.queryIntentServices(intent, 0);
                 if (intentResolutions != null && !intentResolutions.isEmpty()) {
                     Log.d(TAG, "Binding to WeatherClientService hosted in package '" +
                             packageName + "'.");
                     break;
                 } else {
                     Log.d(TAG, "No WeatherClientService hosted in package '" +
                             packageName + "'.");
                     // Cleared so that a loop which finds no match leaves intent null, and the
                     // check below can throw.
                     intent = null;
                 }
            }
            if (intent == null) {
                throw new IllegalStateException("No WeatherClientService available.");
            }
            // A false return means no connection will ever be reported, so the wait loop is
            // skipped.
            mConnecting = this.mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
            while (mConnecting) {
                Log.d(TAG, "Waiting for device weather service.");
                try {
                    // NOTE: There is a risk this thread will be awakened during the wait
                    // for a spurious reason and then go back to sleep at most
                    // WAIT_TIMEOUT_MILLISECONDS.
                    this.wait(WAIT_TIMEOUT_MILLISECONDS);
                } catch (InterruptedException e) {
                    throw new IllegalStateException("Wait for device weather service interrupted.");
                }
            }
        }
        // Null here if the service disconnected before connecting, or if binding failed.
        return mService;
    }

    /**
     * Returns a list of {@link WeatherLocationInfo} objects based on place names matching the provided search
     * term.
     * @param searchTerm Text to search directly on\against provider.
     * @param locale Locale for which the search text should be matched (lookup) and data returned for
     * @return A list of WeatherLocationInfo objects; empty if searchTerm is empty or no service is available.
     */
    public List<WeatherLocationInfo> getAutoCompleteLocationInfos(String searchTerm, Locale locale) throws IOException {
        // Binding blocks, and ServiceConnection callbacks are delivered on the main thread by
        // default, so waiting there would never wake.
        assertNotMainThread();

        List<WeatherLocationInfo> ret;

        // Null or empty search text returns an empty list without binding to the service.
        if (TextUtils.isEmpty(searchTerm)) {
            ret = Collections.emptyList();
        } else {
            try {
                IWeatherService service = getWeatherService();
                if (service != null) {
                    // A null locale is sent to the service as the default locale's string form.
                    String localeStr = locale != null ? locale.toString() : Locale.getDefault().toString();
                    ret = service.getAutoCompleteLocationInfos(searchTerm, localeStr);
                } else {
                    ret = Collections.emptyList();
                }
            } catch (Exception e) {
                // Every failure, including "no service available" from getWeatherService, reaches
                // the caller as IOException carrying only the message.
                throw new IOException(e.getMessage());
            }
        }

        return ret;
    }


    /**
     * Convert the provided {@link WeatherLocationInfo} into a fully formed {@link WeatherLocation} object. The {@link
     * WeatherLocation} object contains additional details of the physical address of the location and the precise
     * coordinates (latitude and longitude).
     */
    public WeatherLocation getLocationForLocationInfo(WeatherLocationInfo location, Locale locale) throws IOException {
        assertNotMainThread();

        // Stays null if no service is bound.
        WeatherLocation ret = null;

        if (location == null) {
            throw new IllegalArgumentException("Location info can not be null.");
        }

        try {
            IWeatherService service = getWeatherService();
            if (service != null) {
                String localeStr = locale != null ? locale.toString() : Locale.getDefault().toString();
                ret = service.getLocationForLocationInfo(location, localeStr);
            }
        } catch (Exception e) {
            throw new IOException(e.getMessage());
        }

        return ret;
    }

    /**
     * Returns a weather location by given geo coordinates (latitude, longitude)
     */
    public WeatherLocation getLocationForCoordinates(double latitude, double longitude, Locale locale) throws IOException {
        assertNotMainThread();

        WeatherLocation ret = null;

        // Range checks are inclusive, so ±90 and ±180 are accepted.
        if ((latitude < -90.0) || (latitude > 90.0)) {
            throw new IllegalArgumentException(String.format(
                    "Latitude value %f outside of valid range -90..+90.", latitude));
        }

        if ((longitude < -180.0) || (longitude > 180.0)) {
            throw new IllegalArgumentException(String.format(
                    "Longitude value %f outside of valid range -180..+180.", longitude));
        }

        GeoCoordinates coordinates = new GeoCoordinates(latitude, longitude);

        // Checks the remembered lookup under the monitor. A null locale never matches, because it
        // is remembered as null and a null remembered locale always forces a new lookup. Example:
        // the same locale and a point 300 m away returns the remembered location, while a point
        // 600 m away calls the service.
        synchronized (this) {
            if ((mPrevWeatherLocationLocale == null) ||
                    (!mPrevWeatherLocationLocale.equals(locale)) ||
                    (mPrevWeatherLocation == null) ||
                    (mPrevWeatherLocationCoordinates == null)) {
                Log.i(TAG, "New weather location lookup - no cached location.");
            } else {
                double distance = mPrevWeatherLocationCoordinates.getDistanceTo(coordinates);
                if (distance <= MAX_LOCATION_MATCH_DISTANCE_METERS) {
                    Log.d(TAG, String.format("Returning cached weather location lookup as it is " +
                            "only %2.1fm from requested location.", distance));
                    ret = mPrevWeatherLocation;
                } else {
                    Log.i(TAG, String.format("New weather location lookup - cached location is " +
                            "too far (%2.1fm) from requested location.", distance));
                }
            }
        }

        // The service call runs outside the monitor, so concurrent callers may each query the
        // service. The last one to finish becomes the remembered lookup.
        if (ret == null) {
            try {
                IWeatherService service = getWeatherService();
                if (service != null) {
                    String localeStr = locale != null ? locale.toString() : Locale.getDefault()
                            .toString();
                    ret = service.getLocationForCoordinates(latitude, longitude, localeStr);
                    // Only non-null results are remembered, so a failed lookup keeps the previous
                    // entry.
                    if (ret != null) {
                        synchronized (this) {
                            mPrevWeatherLocationLocale = locale;
                            mPrevWeatherLocationCoordinates = coordinates;
                            mPrevWeatherLocation = ret;
                        }
                    }
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Returns the current weather data for the provided location.
     */
    public CurrentConditions getCurrentConditions(WeatherLocation location, Locale locale) throws IOException {
        // Serves the cached value unless it is missing or expired. Refreshes only when the device
        // is connected or in demo mode. When offline, an expired value is still returned, and null
        // is returned if nothing is cached.
        assertNotMainThread();

        CurrentConditions ret = getCurrentConditionsPassive(location, locale);
        if ((ret == null || ret.isExpired()) &&
            (ConnectionUtil.getInstance().isConnected(mContext) ||
            DemoManagerUtil.getInstance().isDemo(mContext))) {
            try {
                IWeatherService service = getWeatherService();
                if (service != null) {
                    String localeStr =
                            locale != null ? locale.toString() : Locale.getDefault().toString();
                    CurrentConditions data = service.getCurrentConditions(location, localeStr);
                    // A null response leaves both the cached value and the returned value
                    // unchanged.
                    if (data != null) {
                        ret = data;
                        // The cache keeps a null locale as the default locale, where the passive
                        // read looks it up.
                        mCurrentConditionsCache.put(location, locale, ret);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Returns a previously cached value if exists and is valid regardless of its freshness.
     * If you need a data that is as fresh as possible please use
     * {@link #getCurrentConditions(WeatherLocation, Locale)}.
     */
    public CurrentConditions getCurrentConditionsPassive(WeatherLocation location, Locale locale) {

        if (location == null) {
            throw new IllegalArgumentException("Location can not be null.");
        }

        return mCurrentConditionsCache.get(location, (locale != null) ? locale : Locale.getDefault());
    }

    /**
     * Returns the next 12 hours of weather data for the provided location, if available. If it is after dark when this
     * data is actually requested, the forecast data may include forecasts for the hours after midnight. Clients should
     * not expect the forecast to start at midnight for "today", but rather should use the GMT start hour (assuming
     * <code>forecast.date.gmt</code> is the same day as <code>currentConditions.date.gmt</code>) in the returned data
     * to determine the index at which today begins.
     */
    public HourlyForecast getHourlyForecast(WeatherLocation location, Locale locale, HourlyForecastLength length) throws IOException {
        // Same refresh policy as getCurrentConditions. Length is passed to the service as hours,
        // for example TWELVE_HOURS becomes 12.
        assertNotMainThread();

        HourlyForecast ret = getHourlyForecastPassive(location, locale, length);

        if ((ret == null || ret.isExpired()) &&
                (ConnectionUtil.getInstance().isConnected(mContext) ||
                DemoManagerUtil.getInstance().isDemo(mContext))) {
            try {
                IWeatherService service = getWeatherService();
                if (service != null) {
                    String localeStr =
                            locale != null ? locale.toString() : Locale.getDefault().toString();
                    HourlyForecast data =
                            service.getHourlyForecast(location, localeStr, length.toInt());
                    if (data != null) {
                        ret = data;
                        mHourlyForecastCache.put(location, locale, ret);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Returns a previously cached hourly value if exists and is valid regardless of its freshness.
     * If you need a data that is as fresh as possible please use
     * {@link #getHourlyForecast(WeatherLocation, Locale, HourlyForecastLength)}.
     */
    public HourlyForecast getHourlyForecastPassive(WeatherLocation location, Locale locale,
            HourlyForecastLength length) {
        if (location == null) {
            throw new IllegalArgumentException("Location can not be null.");
        }

        if (length == null) {
            throw new IllegalArgumentException("Forecast length can not be null.");
        }

        return mHourlyForecastCache.get(location, (locale != null) ? locale : Locale.getDefault());
    }

    /**
     * Returns the daily forecast for the provided location, if available, refreshing it from the service
     * when the cached value is missing or expired.
     */
    public DailyForecast getDailyForecast(WeatherLocation location, Locale locale, DailyForecastLength length) throws IOException {
        // Same refresh policy as getCurrentConditions. Length is passed to the service as days,
        // for example TEN_DAYS becomes 10.
        assertNotMainThread();

        DailyForecast ret = getDailyForecastPassive(location, locale, length);

        if ((ret == null || ret.isExpired()) &&
                (ConnectionUtil.getInstance().isConnected(mContext) ||
                DemoManagerUtil.getInstance().isDemo(mContext))) {
            try {
                IWeatherService service = getWeatherService();
                if (service != null) {
                    String localeStr =
                            locale != null ? locale.toString() : Locale.getDefault().toString();
                    DailyForecast data = service.getDailyForecast(location, localeStr, length.toInt());
                    if (data != null) {
                        ret = data;
                        mDailyForecastCache.put(location, locale, ret);
                    }
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Returns a previously cached value if exists and is valid regardless of its freshness.
     * If you need a data that is as fresh as possible please use
     * {@link #getDailyForecast(WeatherLocation, Locale, DailyForecastLength)}.
     */
    public DailyForecast getDailyForecastPassive(WeatherLocation location, Locale locale,
            DailyForecastLength length) {

        if (location == null) {
            throw new IllegalArgumentException("Location can not be null.");
        }

        if (length == null) {
            throw new IllegalArgumentException("Forecast length can not be null.");
        }

        return mDailyForecastCache.get(location, (locale != null) ? locale : Locale.getDefault());
    }

    /**
     * Returns the weather photos for the provided location, if available. Photos are not cached
     * here; the service keeps them while they are fresh.
     */
    public WeatherPhotos getWeatherPhotos(WeatherLocation location, Locale locale) throws IOException {
        assertNotMainThread();

        if (location == null) {
            throw new IllegalArgumentException("Location can not be null.");
        }

        WeatherPhotos ret = null;
        if (ConnectionUtil.getInstance().isConnected(mContext) ||
                DemoManagerUtil.getInstance().isDemo(mContext)) {
            try {
                IWeatherService service = getWeatherService();
                if (service != null) {
                    String localeStr =
                            locale != null ? locale.toString() : Locale.getDefault().toString();
                    ret = service.getWeatherPhotos(location, localeStr);
                }
            } catch (Exception e) {
                throw new IOException(e.getMessage());
            }
        }

        return ret;
    }

    /**
     * Compares loopers, so any thread without the main looper passes, including threads with no
     * looper at all.
     */
    private void assertNotMainThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(this.getClass().getSimpleName()
                    + " APIs must not be called on the main thread.");
        }
    }

    /**
     * Both callbacks clear mConnecting and call notifyAll under the manager's monitor. This
     * releases the thread blocked in getWeatherService. A disconnect clears mService, so the next
     * call binds again.
     */
    private class WeatherServiceConnection implements ServiceConnection {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            synchronized (WeatherManager.this) {
                Log.d(TAG, "Connected to device weather service.");
                mConnecting = false;
                mService = IWeatherService.Stub.asInterface(service);
                WeatherManager.this.notifyAll();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (WeatherManager.this) {
                Log.d(TAG, "Disconnected from device weather service.");
                mConnecting = false;
                mService = null;
                WeatherManager.this.notifyAll();
            }
        }
    }

    /**
     * Describes the number of days of daily forecasted weather data expected.
     */
    public enum DailyForecastLength {
        TEN_DAYS;

        /**
         * Number of forecast days sent to the service. The -1 branch is reachable only if a
         * constant is added without a case.
         */
        public int toInt() {
            int result;
            switch (this) {
                case TEN_DAYS:
                    result = 10;
                    break;
                default:
                    result = -1;
            }
            return result;
        }

        /**
         * Overload that takes a day count rather than the constant name. 10 maps to TEN_DAYS, and
         * any other value throws.
         */
        public static DailyForecastLength valueOf(int length) {
            DailyForecastLength result;
            switch (length) {
                case 10:
                    result = DailyForecastLength.TEN_DAYS;
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Unsupported daily forecast length %d.", length));
            }
            return result;
        }
    }

    /**
     * Describes the number of hours of hourly forecasted weather data expected.
     */
    public enum HourlyForecastLength {
        TWELVE_HOURS,
        TWENTYFOUR_HOURS;

        /**
         * Number of forecast hours sent to the service. The -1 branch is reachable only if a
         * constant is added without a case.
         */
        public int toInt() {
            int result;
            switch (this) {
                case TWELVE_HOURS:
                    result = 12;
                    break;
                case TWENTYFOUR_HOURS:
                    result = 24;
                    break;
                default:
                    result = -1;
            }
            return result;
        }

        /**
         * Overload that takes an hour count. 12 maps to TWELVE_HOURS, 24 to TWENTYFOUR_HOURS, and
         * any other value throws.
         */
        public static HourlyForecastLength valueOf(int length) {
            HourlyForecastLength result;
            switch (length) {
                case 12:
                    result = HourlyForecastLength.TWELVE_HOURS;
                    break;
                case 24:
                    result = HourlyForecastLength.TWENTYFOUR_HOURS;
                    break;
                default:
                    throw new IllegalArgumentException(String.format("Unsupported hourly forecast length %d.", length));
            }
            return result;
        }
    }

    /**
     * Sizes of the radar and satellite images, by their pixel resolution.
     */
    public enum ImageSize {
        SQUARE_480("480x480");

        private final String mResolution;

        ImageSize(String resolution) {
            mResolution = resolution;
        }

        /**
         * The resolution as width x height, for example 480x480.
         */
        public String getResolution() {
            return mResolution;
        }
    }

    private static final File getCurrentConditionsCachePath(Context context) {
        return new File(context.getCacheDir(), CURRENT_CONDITIONS_CACHE_FILE_NAME);
    }

    private static final File getHourlyForecastCachePath(Context context) {
        return new File(context.getCacheDir(), HOURLY_FORECAST_CACHE_FILE_NAME);
    }

    private static final File getDailyForecastCachePath(Context context) {
        return new File(context.getCacheDir(), DAILY_FORECAST_CACHE_FILE_NAME);
    }

    /**
     * Test hook. A non-null service makes getWeatherService return it without binding.
     */
    void setService(IWeatherService service) {
        mService = service;
    }
}
