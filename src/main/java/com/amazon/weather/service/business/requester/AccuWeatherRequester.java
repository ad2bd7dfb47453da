/*
 * Fetches raw responses from the weather API for location search, location lookup, current
 * conditions, hourly and daily forecasts, photos, and radar or satellite imagery. Each public
 * getRaw method builds a URL with its package-private builder, which adds the instance's API key
 * and a language code from getLanguageCode. It then passes the URL to doAccuWeatherCall with a
 * metric prefix and a default cache lifetime. doAccuWeatherCall runs the HTTP GET with retries,
 * records counters and timers into two metric events, and wraps the body in a WeatherResponse
 * whose expiry comes from getExpireTime. Every getRaw method turns a null or empty result into a
 * WeatherRetrievalException, and the API key, retry limit, shared HTTP context and Wi-Fi lock are
 * instance state read by every call.
 */
package com.amazon.weather.service.business.requester;

import android.content.Context;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.service.R;
import com.amazon.weather.service.exception.WeatherRetrievalException;
import com.amazon.weather.service.util.MetricsUtil;
import com.amazon.weather.service.util.WebRequestUtil;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.ArcusUtil;
import com.jillesvangurp.geo.GeoHashUtils;

import java.io.IOException;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.protocol.SyncBasicHttpContext;

/**
 * This class is responsible for requesting data from AccuWeather.
 */
public class AccuWeatherRequester implements WeatherRequester {

    /**
     * Source name of every metric event created here; the per-connection event appends a dot and
     * the current connection name to it.
     */
    static final String METRIC_SOURCE_NAME = AccuWeatherRequester.class.getSimpleName();
    /**
     * Metric prefixes, one per getRaw method; each is joined with a suffix below, e.g.
     * "getRawCurrentConditions" plus ".Retry" gives the counter "getRawCurrentConditions.Retry".
     */
    static final String METRIC_PREFIX_GET_AUTO_COMPLETE_LOCATION_INFOS = "getRawAutoCompleteLocationInfos";
    static final String METRIC_PREFIX_GET_FREE_TEXT_LOCATION_INFOS = "getRawFreeTextLocationInfos";
    static final String METRIC_PREFIX_GET_LOCATION_FOR_LOCATION_INFO = "getRawLocationForLocationInfo";
    static final String METRIC_PREFIX_GET_LOCATION_FOR_COORDINATES = "getRawLocationForCoordinates";
    static final String METRIC_PREFIX_GET_CURRENT_CONDITIONS = "getRawCurrentConditions";
    static final String METRIC_PREFIX_GET_HOURLY_FORECAST = "getRawHourlyWeatherForecast";
    static final String METRIC_PREFIX_GET_DAILY_FORECAST = "getRawDailyWeatherForecast";
    static final String METRIC_PREFIX_GET_WEATHER_PHOTOS = "getRawWeatherPhotos";
    static final String METRIC_PREFIX_GET_RADAR_IMAGES = "getRawRadarImages";
    static final String METRIC_PREFIX_GET_SATELLITE_IMAGES = "getRawSatelliteImages";
    /**
     * The timer suffix names the per-attempt request timer; the other suffixes name counters for
     * the outcome of one attempt.
     */
    static final String METRIC_SUFFIX_TIMER = ".Timer";
    static final String METRIC_SUFFIX_SUCCESS = ".Success";
    static final String METRIC_SUFFIX_RETRY = ".Retry";
    static final String METRIC_SUFFIX_INVALID_RESULT = ".InvalidResult";
    static final String METRIC_SUFFIX_BAD_STATUS = ".BadStatus";
    static final String METRIC_SUFFIX_NO_CONNECTION = ".NoConnection";
    static final String METRIC_SUFFIX_EXCEPTION = ".Exception";
    static final String METRIC_SUFFIX_IOEXCEPTION = ".IOException";
    /**
     * Used only by getRawLocationForCoordinates, which appends a further dot and a geohash after
     * it.
     */
    static final String METRIC_SUFFIX_NO_GEOMAPPING = ".NoGeoMapping";
    // Keys for getting dcp values
    private static final String DCP_KEY_ACCUWEATHER_API_KEY = "accuweather_apikey";
    /**
     * These settings are read once, in the constructor; afterwards only the API key and retry
     * limit can change, through their setters.
     */
    private static final String DCP_KEY_ACCUWEATHER_MAX_REQUEST_RETRIES_KEY = "accuweather_max_request_retries";
    private static final String DCP_KEY_ACCUWEATHER_REPORT_GEOMAPPING_FAILURES = "accuweather_report_geomapping_failures";
    private static final String DCP_KEY_ACCUWEATHER_GEOMAPPING_FAILURE_HASH_LENGTH = "accuweather_geomapping_failure_hash_length";
    /**
     * Marks that no status line was read, because the response or its status line was null; such
     * attempts skip the bad-status branch and reach the empty-content check.
     */
    private static final int INVALID_HTTP_STATUS = -1;
    /**
     * Default lifetimes that getExpireTime uses when either date from the response is unavailable:
     * one hour for location searches, lookups and photos, five minutes for current conditions,
     * thirty for forecasts, fifteen for imagery.
     */
    private static final long DEFAULT_AUTOCOMPLETE_TTL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    private static final long DEFAULT_LOCATION_TTL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);;
    private static final long DEFAULT_CURRENT_CONDITIONS_TTL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(5,
            TimeUnit.MINUTES);
    private static final long DEFAULT_HOURLY_CONDITIONS_TTL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(30,
            TimeUnit.MINUTES);
    private static final long DEFAULT_DAILY_CONDITIONS_TTL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(30,
            TimeUnit.MINUTES);
    private static final long DEFAULT_IMAGES_TTL_MILLISECONDS = TimeUnit.MILLISECONDS.convert(15,
            TimeUnit.MINUTES);
    /**
     * Full class name, passed when creating the Wi-Fi lock; TAG below is the simple name used for
     * logging.
     */
    private static final String WIFI_LOCK_TAG = AccuWeatherRequester.class.getName();
    private static final String TAG = AccuWeatherRequester.class.getSimpleName();
    /**
     * Locale strings, in Locale.toString form, whose language code must also carry the country;
     * filled once from a resource array.
     */
    private final Set<String> mExtendedLocales;
    private final Context mContext;
    /**
     * Put into every URL as a query parameter and masked in error logs; replaceable through
     * setAccuWeatherApiKey.
     */
    private String mAccuWeatherApiKey;
    /**
     * Number of extra attempts after the first failure; a value of 2 allows up to three requests
     * per call.
     */
    private int mMaxRequestRetries;
    /**
     * Created lazily by the first doAccuWeatherCall and shared by all later calls on this
     * instance.
     */
    private WifiManager.WifiLock mWifiLock;
    /**
     * One context shared by every request of this instance, so attributes one request stores in it
     * are visible to the next.
     */
    private HttpContext mHttpContext;
    /**
     * When true, a failed coordinate lookup also records a counter named after the geohash of the
     * coordinates.
     */
    private boolean mReportGeomappingFailures;
    /**
     * Geohash precision in characters; a shorter hash names a larger cell, so failures from nearby
     * points fall under one counter.
     */
    private int mGeomappingFailureGeohashLength;

    /**
     * Constructs a new AccuWeatherRequester .
     * 
     * @param context
     *            application context
     */
    public AccuWeatherRequester(final Context context) {
        mContext = context;
        // SyncBasicHttpContext synchronizes attribute access, which matters because this single
        // context is shared by calls that may run concurrently.
        mHttpContext = new SyncBasicHttpContext(new BasicHttpContext());
        // Each setting is looked up by key through ArcusUtil, with the bundled resource value
        // passed along as the default.
        mAccuWeatherApiKey = ArcusUtil.getInstance().getRemoteStringValue(mContext, DCP_KEY_ACCUWEATHER_API_KEY,
                mContext.getString(R.string.accuweather_apikey_amazon));
        mMaxRequestRetries = ArcusUtil.getInstance().getRemoteIntValue(mContext,
                DCP_KEY_ACCUWEATHER_MAX_REQUEST_RETRIES_KEY,
                mContext.getResources().getInteger(R.integer.default_max_request_retries));
        mReportGeomappingFailures = ArcusUtil.getInstance().getRemoteBooleanValue(mContext,
                DCP_KEY_ACCUWEATHER_REPORT_GEOMAPPING_FAILURES,
                mContext.getResources().getBoolean(R.bool.default_report_geomapping_failures));
        mGeomappingFailureGeohashLength = ArcusUtil.getInstance().getRemoteIntValue(mContext,
                DCP_KEY_ACCUWEATHER_GEOMAPPING_FAILURE_HASH_LENGTH,
                mContext.getResources().getInteger(R.integer.default_geomapping_failure_hash_length));

        // Held as a set because getLanguageCode tests membership each time a URL is built.
        final String[] extendedLocaleStrings = context.getResources().getStringArray(R.array.accuweather_extended_locales);
        mExtendedLocales = new HashSet<String>(Arrays.asList(extendedLocaleStrings));
    }

    @Override
    public Locale getFallbackLocale() {
        // Locale.ENGLISH has a language but no country, so getLanguageCode maps it to "en"; if
        // "en" itself were listed as an extended locale, the empty country would make it throw.
        return Locale.ENGLISH;
    }

    /**
     * Performs the GET for url, retrying failures up to mMaxRequestRetries times, and returns a
     * WeatherResponse for a non-empty body or null for an empty or missing one. An exception while
     * connected, or any non-200 status, is retried. An exception while disconnected, or running
     * out of retries, throws WeatherRetrievalException. dataDescription appears only in log and
     * exception messages.
     */
    private WeatherResponse doAccuWeatherCall(final String url, final String metricPrefix,
            final long defaultTimeToLiveMilliseconds, final String dataDescription) throws WeatherRetrievalException {
        // Both events receive the same outcomes, one plain and one whose source includes the
        // connection type at call time, so results can be split by connection; each is recorded
        // once in the finally block, so counters add up over all attempts.
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        final MetricEvent connectionTypeMetricEvent = MetricsUtil.getInstance().createMetricEvent(mContext,
                METRIC_SOURCE_NAME + "." + ConnectionUtil.getInstance().getCurrentConnectionName(mContext));
        // Counts failed attempts only; a success returns before it is read again.
        int attempts = 0;
        String responseContent = null;

        // Created under the instance lock so concurrent first calls build a single lock; if the
        // Wi-Fi service is unavailable, mWifiLock stays null and null is passed to the request.
        synchronized (this) {
            if (mWifiLock == null) {
                final WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(
                        Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    mWifiLock = wifiManager.createWifiLock(WIFI_LOCK_TAG);
                }
            }
        }

        try {
            boolean doAttempt = true;

            while (doAttempt) {
                // Cleared each pass so the loop ends unless a failure branch asks for another
                // attempt.
                doAttempt = false;
                // A fresh client per attempt; it is closed in the finally below before the outcome
                // is examined, so the body is read inside the try.
                final HttpClient client = WebRequestUtil.getInstance().createHttpClient(mContext);
                HttpResponse response = null;

                // Started for every attempt, then removed on failure or stopped on success, so the
                // recorded duration covers only the successful attempt.
                startCallMetricTimers(metricEvent, connectionTypeMetricEvent, metricPrefix, METRIC_SUFFIX_TIMER);

                // Reset per attempt so an earlier failure cannot leak into the checks below.
                Exception caughtException = null;
                int status = INVALID_HTTP_STATUS;
                String reasonPhrase = null;

                try {
                    response = WebRequestUtil.getInstance().makeHttpGetRequest(mContext, client, mHttpContext, url,
                            mWifiLock, true);

                    // A null response or null status line leaves status at INVALID_HTTP_STATUS and
                    // reasonPhrase null.
                    final StatusLine statusLine = response != null ? response.getStatusLine() : null;
                    if (statusLine != null) {
                        status = statusLine.getStatusCode();
                        reasonPhrase = statusLine.getReasonPhrase();

                        // Fills an empty reason so the bad-status message reads, e.g., "Bad HTTP
                        // status 503 (Unknown)".
                        if (TextUtils.isEmpty(reasonPhrase)) {
                            reasonPhrase = "Unknown";
                        }
                    }

                    // Reading the body inside the try means a failure while reading it counts as a
                    // caught exception and is retried like a failed request.
                    responseContent = (response != null) ? WebRequestUtil.getInstance().getHttpResponseContent(response)
                            : null;
                } catch (final Exception e) {
                    // Any exception, not just IOException, is caught here and classified below.
                    caughtException = e;
                } finally {
                    // Only an AndroidHttpClient is closed explicitly; other client types are left
                    // as they are.
                    if (client instanceof AndroidHttpClient) {
                        ((AndroidHttpClient) client).close();
                    }
                }

                // Decision order: an exception first, then a status other than 200, then the body;
                // a status still at INVALID_HTTP_STATUS with no exception falls through to the
                // empty-content check.
                if (caughtException != null) {
                    removeCallMetricTimers(metricEvent, connectionTypeMetricEvent, metricPrefix, METRIC_SUFFIX_TIMER);
                    // Connectivity is checked after the failure; a disconnected device is counted
                    // as NoConnection and never retried.
                    final boolean isConnected = ConnectionUtil.getInstance().isConnected(mContext);

                    if (!isConnected) {
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_NO_CONNECTION);
                    } else if (caughtException instanceof IOException) {
                        // Adds the exception's simple name, e.g. a SocketTimeoutException during a
                        // daily forecast gives
                        // "getRawDailyWeatherForecast.IOException_SocketTimeoutException".
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_IOEXCEPTION, "_" + caughtException.getClass().getSimpleName());
                    } else {
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_EXCEPTION, "_" + caughtException.getClass().getSimpleName());
                    }

                    final String logMessage = String.format("%s caught while requesting %s (connected:%b)",
                            caughtException.getClass().getSimpleName(), dataDescription, isConnected);

                    // With mMaxRequestRetries = 2, failures raise attempts to 1 and 2 and retry,
                    // and the third failure makes it 3 and throws, so at most three requests are
                    // made; with 0, the first failure throws.
                    attempts++;

                    if (isConnected && attempts <= mMaxRequestRetries) {
                        Log.d(TAG, String.format("%s - retry %d of %d", logMessage, attempts, mMaxRequestRetries));
                        doAttempt = true;
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_RETRY);
                    } else {
                        if (isConnected) {
                            // Connected but out of retries, so log the request URL with the key masked
                            Log.e(TAG, String.format("%s - url:[%s]", logMessage, obfuscateAccuWeatherUrl(url)));
                        }

                        // The caught exception is kept as the cause so callers can inspect it.
                        throw new WeatherRetrievalException(logMessage, caughtException);
                    }
                } else if (status != INVALID_HTTP_STATUS && status != HttpStatus.SC_OK) {
                    // Any status other than 200, including other 2xx codes, is treated as a
                    // failure, and it is retried without a connectivity check because a status
                    // shows the server answered.
                    removeCallMetricTimers(metricEvent, connectionTypeMetricEvent, metricPrefix, METRIC_SUFFIX_TIMER);
                    // For example, a 404 during an hourly forecast adds
                    // "getRawHourlyWeatherForecast.BadStatus" and
                    // "getRawHourlyWeatherForecast.BadStatus_404" to the general event, and only
                    // the _404 counter to the connection event.
                    incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                            METRIC_SUFFIX_BAD_STATUS, "_" + status);
                    final String logMessage = String.format("Bad HTTP status %d (%s) returned when requesting %s",
                            status, reasonPhrase, dataDescription);

                    attempts++;

                    if (attempts <= mMaxRequestRetries) {
                        Log.d(TAG, String.format("%s - retry %d of %d", logMessage, attempts, mMaxRequestRetries));
                        doAttempt = true;
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_RETRY);
                    } else {
                        Log.e(TAG, String.format("%s - url:[%s]", logMessage, obfuscateAccuWeatherUrl(url)));
                        throw new WeatherRetrievalException(logMessage);
                    }
                } else {
                    // Reached with status 200 or with no status at all; an empty or null body is
                    // not retried and returns null, which every getRaw caller turns into an
                    // exception.
                    if (TextUtils.isEmpty(responseContent)) {
                        removeCallMetricTimers(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_TIMER);
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_INVALID_RESULT);

                        return null;
                    } else {
                        // The timer stops before the response dates are read, so it covers the
                        // request and body only.
                        stopCallMetricTimers(metricEvent, connectionTypeMetricEvent, metricPrefix, METRIC_SUFFIX_TIMER);
                        incrementCallMetricCounters(metricEvent, connectionTypeMetricEvent, metricPrefix,
                                METRIC_SUFFIX_SUCCESS);

                        // A failure reading either date is logged and leaves the value null, so
                        // getExpireTime falls back to the default lifetime instead of failing the
                        // call.
                        Date fetchTime = null;
                        try {
                            fetchTime = WebRequestUtil.getInstance().getHttpResponseDate(response);
                        } catch (final IOException e) {
                            Log.e(TAG, "Failed to retrieve fetch time from HTTP response");
                        }

                        Date expireTime = null;
                        try {
                            expireTime = WebRequestUtil.getInstance().getHttpResponseExpiresDate(response);
                        } catch (final IOException e) {
                            Log.e(TAG, "Failed to retrieve expire time from HTTP response");
                        }

                        // The fetch time stored in the response comes from the device clock, not
                        // from the response.
                        final Date mobileFetchTime = new Date();
                        final Date mobileExpireTime = getExpireTime(mobileFetchTime, fetchTime, expireTime,
                                defaultTimeToLiveMilliseconds);
                        final WeatherResponse weatherResponse = new WeatherResponse(responseContent, mobileFetchTime,
                                mobileExpireTime);

                        return weatherResponse;
                    }
                }
            }
        } finally {
            // Runs on every exit: a return, a WeatherRetrievalException, or any runtime exception
            // from logging or metrics.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
            MetricsUtil.getInstance().recordMetricEvent(mContext, connectionTypeMetricEvent);
        }

        return null;
    }

    /**
     * Returns a non-empty response or throws; the search text becomes the query parameter of the
     * autocomplete URL, with the one-hour autocomplete lifetime.
     */
    @Override
    public WeatherResponse getRawAutoCompleteLocationInfos(final String partialLocationName, final Locale locale)
            throws WeatherRetrievalException {
        final String autoCompleteUrl = getAutoCompleteLocationInfosUrl(mContext, partialLocationName, mAccuWeatherApiKey,
                locale);
        final WeatherResponse response = doAccuWeatherCall(autoCompleteUrl,
                METRIC_PREFIX_GET_AUTO_COMPLETE_LOCATION_INFOS, DEFAULT_AUTOCOMPLETE_TTL_MILLISECONDS,
                "autocomplete location names");

        // doAccuWeatherCall returns null for an empty body; this check turns that into an
        // exception so callers never receive empty content.
        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "autocomplete location names"));
        }

        return response;
    }

    /**
     * Same flow as the autocomplete call, but against the free-text search URL template.
     */
    @Override
    public WeatherResponse getRawFreeTextLocationInfos(final String partialLocationName, final Locale locale)
            throws WeatherRetrievalException {
        final String freeTextUrl = getFreeTextLocationInfosUrl(mContext, partialLocationName, mAccuWeatherApiKey, locale);
        final WeatherResponse response = doAccuWeatherCall(freeTextUrl,
                METRIC_PREFIX_GET_FREE_TEXT_LOCATION_INFOS, DEFAULT_AUTOCOMPLETE_TTL_MILLISECONDS,
                "free text location names");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "free text location names"));
        }

        return response;
    }

    /**
     * Fetches the location record for the provider location id held in locationInfo, with the
     * one-hour location lifetime.
     */
    @Override
    public WeatherResponse getRawLocationForLocationInfo(final WeatherLocationInfo locationInfo, final Locale locale)
            throws WeatherRetrievalException {
        final String locationForLocationInfoUrl = getLocationForLocationInfoUrl(mContext, locationInfo, mAccuWeatherApiKey,
                locale);
        final WeatherResponse response = doAccuWeatherCall(locationForLocationInfoUrl,
                METRIC_PREFIX_GET_LOCATION_FOR_LOCATION_INFO, DEFAULT_LOCATION_TTL_MILLISECONDS,
                "location for location info");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "location for location info"));
        }

        return response;
    }

    /**
     * An empty result here means the coordinates mapped to no location, which is also reported per
     * area when mReportGeomappingFailures is set.
     */
    @Override
    public WeatherResponse getRawLocationForCoordinates(final double latitude, final double longitude,
            final Locale locale) throws WeatherRetrievalException {
        final String locationForCoordinatesUrl = getLocationForCoordinatesUrl(mContext, latitude, longitude,
                mAccuWeatherApiKey, locale);
        final WeatherResponse response = doAccuWeatherCall(locationForCoordinatesUrl,
                METRIC_PREFIX_GET_LOCATION_FOR_COORDINATES, DEFAULT_LOCATION_TTL_MILLISECONDS, "location for coordinates");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            if (mReportGeomappingFailures) {
                // With a length of 5, the counter becomes
                // "getRawLocationForCoordinates.NoGeoMapping." followed by a five-character hash,
                // shared by every point in that cell; it is recorded at once through MetricsUtil,
                // apart from the call's own two events.
                final String geohash = GeoHashUtils.encode(latitude, longitude, mGeomappingFailureGeohashLength);
                MetricsUtil.getInstance().incrementCounterAndRecord(mContext, METRIC_SOURCE_NAME,
                        METRIC_PREFIX_GET_LOCATION_FOR_COORDINATES + METRIC_SUFFIX_NO_GEOMAPPING + "." + geohash);
            }

            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "location for coordinates"));
        }

        return response;
    }

    /**
     * Current conditions use the shortest default lifetime, five minutes.
     */
    @Override
    public WeatherResponse getRawCurrentConditions(final WeatherLocation location, final Locale locale)
            throws WeatherRetrievalException {
        final String currentConditionsForLocationUrl = getCurrentConditionsUrl(mContext, location, mAccuWeatherApiKey,
                locale);
        final WeatherResponse response = doAccuWeatherCall(currentConditionsForLocationUrl,
                METRIC_PREFIX_GET_CURRENT_CONDITIONS, DEFAULT_CURRENT_CONDITIONS_TTL_MILLISECONDS, "current conditions");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "current conditions"));
        }

        return response;
    }

    /**
     * length must be 1, 12 or 24; any other value makes the URL builder throw
     * IllegalArgumentException before a request is made.
     */
    @Override
    public WeatherResponse getRawHourlyForecast(final WeatherLocation location, final Locale locale, final int length)
            throws WeatherRetrievalException {
        final String currentConditionsForLocationUrl = getHourlyForecastUrl(mContext, location, mAccuWeatherApiKey, locale,
                length);
        final WeatherResponse response = doAccuWeatherCall(currentConditionsForLocationUrl,
                METRIC_PREFIX_GET_HOURLY_FORECAST, DEFAULT_HOURLY_CONDITIONS_TTL_MILLISECONDS, "hourly forecast");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "hourly forecast"));
        }

        return response;
    }

    /**
     * length must be 1, 5 or 10; any other value throws IllegalArgumentException from the URL
     * builder before a request is made.
     */
    @Override
    public WeatherResponse getRawDailyForecast(final WeatherLocation location, final Locale locale, final int length)
            throws WeatherRetrievalException {
        final String currentConditionsForLocationUrl = getDailyForecastUrl(mContext, location, mAccuWeatherApiKey, locale,
                length);
        final WeatherResponse response = doAccuWeatherCall(currentConditionsForLocationUrl,
                METRIC_PREFIX_GET_DAILY_FORECAST, DEFAULT_DAILY_CONDITIONS_TTL_MILLISECONDS, "daily forecast");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "daily forecast"));
        }

        return response;
    }

    /**
     * Uses the location-record URL with the photos parameter, and the one-hour location lifetime
     * rather than a lifetime of its own.
     */
    @Override
    public WeatherResponse getRawWeatherPhotos(final WeatherLocation location, final Locale locale)
            throws WeatherRetrievalException {
        final String weatherPhotosUrl = getWeatherPhotosUrl(mContext, location, mAccuWeatherApiKey, locale);
        final WeatherResponse response = doAccuWeatherCall(weatherPhotosUrl, METRIC_PREFIX_GET_WEATHER_PHOTOS,
                DEFAULT_LOCATION_TTL_MILLISECONDS, "weather photos");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "weather photos"));
        }

        return response;
    }

    /**
     * imageSize selects the resolution path segment of the imagery URL; responses get the
     * fifteen-minute imagery lifetime.
     */
    @Override
    public WeatherResponse getRawRadarImages(final WeatherLocation location, final Locale locale,
            final WeatherManager.ImageSize imageSize) throws WeatherRetrievalException {
        final String imageryUrl = getImageryUrl(mContext, location, mAccuWeatherApiKey, locale, imageSize);
        final WeatherResponse response = doAccuWeatherCall(imageryUrl, METRIC_PREFIX_GET_RADAR_IMAGES,
                DEFAULT_IMAGES_TTL_MILLISECONDS, "radar images");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "radar images"));
        }

        return response;
    }

    /**
     * Counted under its own satellite prefix and description although the request URL is built
     * exactly as for radar.
     */
    @Override
    public WeatherResponse getRawSatelliteImages(final WeatherLocation location, final Locale locale,
            final WeatherManager.ImageSize imageSize) throws WeatherRetrievalException {
        // Radar and satellite images come from the same imagery call; the parser picks the set.
        final String imageryUrl = getImageryUrl(mContext, location, mAccuWeatherApiKey, locale, imageSize);
        final WeatherResponse response = doAccuWeatherCall(imageryUrl, METRIC_PREFIX_GET_SATELLITE_IMAGES,
                DEFAULT_IMAGES_TTL_MILLISECONDS, "satellite images");

        if ((response == null) || TextUtils.isEmpty(response.getContent())) {
            throw new WeatherRetrievalException(String.format("Null or empty data returned when requesting %s",
                    "satellite images"));
        }

        return response;
    }

    /**
     * Maps a locale to a language code to use in an AccuWeather call.
     * 
     * @param locale
     *            the locale
     * @return the language code
     */
    /* package */String getLanguageCode(final Locale locale) {
        // Look in the list of languages that aren't supported by default
        final String language = locale.getLanguage();
        // A locale with no language cannot be mapped and throws IllegalArgumentException; so does
        // an extended locale that lacks a country.
        if (TextUtils.isEmpty(language)) {
            throw new IllegalArgumentException(String.format("Locale '%s' does not represent a valid language.",
                    locale.toString()));
        }
        // Membership is tested on Locale.toString, e.g. language fr with country CA gives "fr_CA".
        // A listed locale yields the resource-formatted language and country, and any other yields
        // the bare language, e.g. "fr".
        if (mExtendedLocales.contains(locale.toString())) {
            final String country = locale.getCountry();
            if (TextUtils.isEmpty(country)) {
                throw new IllegalArgumentException(String.format("Locale '%s' does not represent a valid language.",
                        locale.toString()));
            }
            return mContext.getString(R.string.accuweather_locale_format, language, country);
        } else {
            return language;
        }
    }

    /* package */static String getAccuWeatherEndpoint(final Context context) {
        // Host name read from resources and substituted into each URL template below.
        return context.getString(R.string.accuweather_hostname_production);
    }

    /* package */String getAutoCompleteLocationInfosUrl(final Context context, final String partialLocationName,
            final String accuWeatherApiKey, final Locale locale) {
        // getLanguageCode runs first, so an unmappable locale throws before any URL is built.
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        // Parameter names come from resources, and appendQueryParameter percent-encodes values, so
        // a partial name such as "New York" is sent encoded.
        final Uri uri = Uri.parse(context.getString(R.string.accuweather_autocomplete_url, accuWeatherEndpoint))
                .buildUpon().appendQueryParameter(context.getString(R.string.accuweather_key_query), partialLocationName)
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode).build();
        return uri.toString();
    }

    /* package */String getFreeTextLocationInfosUrl(final Context context, final String partialLocationName,
            final String accuWeatherApiKey, final Locale locale) {
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        // Same parameters as the autocomplete URL; only the template differs.
        final Uri uri = Uri.parse(context.getString(R.string.accuweather_freetext_url, accuWeatherEndpoint))
                .buildUpon().appendQueryParameter(context.getString(R.string.accuweather_key_query), partialLocationName)
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode).build();
        return uri.toString();
    }

    /* package */String getLocationForLocationInfoUrl(final Context context, final WeatherLocationInfo weatherLocationInfo,
            final String accuWeatherApiKey, final Locale locale) {
        // The provider id and the JSON suffix are joined into one path segment.
        String accuWeatherCode = weatherLocationInfo.getProviderLocationId();
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        // Adds the details parameter set to true after the key and language.
        final Uri uri = Uri
                .parse(context.getString(R.string.accuweather_location_data_url, accuWeatherEndpoint)).buildUpon()
                .appendPath(accuWeatherCode + context.getString(R.string.accuweather_format_json))
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode)
                .appendQueryParameter(context.getString(R.string.accuweather_key_details), Boolean.toString(true)).build();
        return uri.toString();
    }

    /* package */String getLocationForCoordinatesUrl(final Context context, final double latitude, final double longitude,
            final String accuWeatherApiKey, final Locale locale) {
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        // Coordinates are joined as "latitude,longitude" via String.valueOf, e.g. 47.6 and -122.3
        // give "47.6,-122.3", and encoding turns the comma into %2C.
        final Uri uri = Uri
                .parse(context.getString(R.string.accuweather_coordinate_data_url, accuWeatherEndpoint)).buildUpon()
                .appendQueryParameter(context.getString(R.string.accuweather_key_query),
                        String.valueOf(latitude) + "," + String.valueOf(longitude))
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode)
                .appendQueryParameter(context.getString(R.string.accuweather_key_details), Boolean.toString(true)).build();
        return uri.toString();
    }

    /* package */String getCurrentConditionsUrl(final Context context, final WeatherLocation location,
            final String accuWeatherApiKey, final Locale locale) {
        // location.getInfo() must be non-null; its provider id selects the location in the path.
        String accuWeatherCode = location.getInfo().getProviderLocationId();
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        final Uri uri = Uri
                .parse(context.getString(R.string.accuweather_currentconditions_data_url, accuWeatherEndpoint)).buildUpon()
                .appendPath(accuWeatherCode + context.getString(R.string.accuweather_format_json))
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode)
                .appendQueryParameter(context.getString(R.string.accuweather_key_details), Boolean.toString(true)).build();
        return uri.toString();
    }

    /* package */String getHourlyForecastUrl(final Context context, final WeatherLocation location,
            final String accuWeatherApiKey, final Locale locale, final int length) {
        String accuWeatherCode = location.getInfo().getProviderLocationId();
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint;

        // The switch lists the accepted lengths; e.g. 12 builds the hourly segment, then "12" plus
        // the hour suffix, then the id plus the JSON suffix.
        switch (length) {
        case 1:
        case 12:
        case 24:
            accuWeatherEndpoint = getAccuWeatherEndpoint(context);
            // Forecast URLs also set the metric parameter to true, which the other URLs do not.
            final Uri uri = Uri.parse(context.getString(R.string.accuweather_forecast_data_url, accuWeatherEndpoint))
                    .buildUpon().appendPath(context.getString(R.string.accuweather_hourly))
                    .appendPath(Integer.toString(length) + context.getString(R.string.accuweather_hour))
                    .appendPath(accuWeatherCode + context.getString(R.string.accuweather_format_json))
                    .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                    .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode)
                    .appendQueryParameter(context.getString(R.string.accuweather_key_details), Boolean.toString(true))
                    .appendQueryParameter(context.getString(R.string.accuweather_key_metric), Boolean.toString(true))
                    .build();
            return uri.toString();
        default:
            throw new IllegalArgumentException("Unsupported hourly forecast length: " + length);
        }
    }

    /* package */String getDailyForecastUrl(final Context context, final WeatherLocation location,
            final String accuWeatherApiKey, final Locale locale, final int length) {
        String accuWeatherCode = location.getInfo().getProviderLocationId();
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint;

        // Accepted lengths are 1, 5 and 10; the count is joined to the day suffix as its own path
        // segment.
        switch (length) {
        case 1:
        case 5:
        case 10:
            accuWeatherEndpoint = getAccuWeatherEndpoint(context);
            final Uri uri = Uri.parse(context.getString(R.string.accuweather_forecast_data_url, accuWeatherEndpoint))
                    .buildUpon().appendPath(context.getString(R.string.accuweather_daily))
                    .appendPath(Integer.toString(length) + context.getString(R.string.accuweather_day))
                    .appendPath(accuWeatherCode + context.getString(R.string.accuweather_format_json))
                    .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                    .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode)
                    .appendQueryParameter(context.getString(R.string.accuweather_key_details), Boolean.toString(true))
                    .appendQueryParameter(context.getString(R.string.accuweather_key_metric), Boolean.toString(true))
                    .build();
            return uri.toString();
        default:
            throw new IllegalArgumentException("Unsupported daily forecast length: " + length);
        }
    }

    /* package */String getWeatherPhotosUrl(final Context context, final WeatherLocation location,
            final String accuWeatherApiKey, final Locale locale) {
        // The location call by key, asked to include the location's photos.
        String accuWeatherCode = location.getInfo().getProviderLocationId();
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        // Same template and id segment as getLocationForLocationInfoUrl, but sets the photos
        // parameter instead of details.
        final Uri uri = Uri
                .parse(context.getString(R.string.accuweather_location_data_url, accuWeatherEndpoint)).buildUpon()
                .appendPath(accuWeatherCode + context.getString(R.string.accuweather_format_json))
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode)
                .appendQueryParameter(context.getString(R.string.accuweather_key_photos), Boolean.toString(true)).build();
        return uri.toString();
    }

    /* package */String getImageryUrl(final Context context, final WeatherLocation location,
            final String accuWeatherApiKey, final Locale locale, final WeatherManager.ImageSize imageSize) {
        // The path is the image resolution, then the location id.
        String accuWeatherCode = location.getInfo().getProviderLocationId();
        String languageCode = getLanguageCode(locale);
        String accuWeatherEndpoint = getAccuWeatherEndpoint(context);

        // The id is appended without the JSON suffix, after the resolution segment from imageSize.
        final Uri uri = Uri
                .parse(context.getString(R.string.accuweather_imagery_data_url, accuWeatherEndpoint)).buildUpon()
                .appendPath(imageSize.getResolution())
                .appendPath(accuWeatherCode)
                .appendQueryParameter(context.getString(R.string.accuweather_key_apikey), accuWeatherApiKey)
                .appendQueryParameter(context.getString(R.string.accuweather_key_language), languageCode).build();
        return uri.toString();
    }

    /* package */static Date getExpireTime(final Date mobileFetchTime, final Date fetchTime, final Date expireTime,
            final long defaultTimeToLiveMilliseconds) {
        // Carries the response's freshness window over to the device clock: the lifetime is the
        // expiry date minus the response date, added to mobileFetchTime, so a difference between
        // server and device clocks does not shift the expiry.
        final Date mobileExpireTime;

        // If either response date is missing, the default lifetime runs from mobileFetchTime.
        if ((fetchTime == null) || (expireTime == null)) {
            mobileExpireTime = new Date(mobileFetchTime.getTime() + defaultTimeToLiveMilliseconds);
        } else {
            // For example, a response date of 10:00:00 and an expiry of 10:15:00 give 900000 ms,
            // so a fetch at device time 10:02:30 expires at 10:17:30.
            final long timeToLiveMilliseconds = expireTime.getTime() - fetchTime.getTime();
            mobileExpireTime = new Date(mobileFetchTime.getTime() + timeToLiveMilliseconds);
        }

        return mobileExpireTime;
    }

    private String obfuscateAccuWeatherUrl(final String url) {
        // A char array of the key's length holds only NUL characters, and each one is replaced by
        // '*', so a 32-character key becomes 32 asterisks.
        final String obfuscatedApiKey = new String(new char[mAccuWeatherApiKey.length()]).replace('\0', '*');
        // Every occurrence of the key in the URL is masked; the result is used only in error logs.
        final String anonymizedUrl = url.replace(mAccuWeatherApiKey, obfuscatedApiKey);

        return anonymizedUrl;
    }

    /**
     * Adds one to the same counter name on both events.
     */
    private void incrementCallMetricCounters(final MetricEvent metricEvent,
            final MetricEvent connectionTypeMetricEvent, final String metricPrefix, final String metricSuffix) {
        metricEvent.addCounter(metricPrefix + metricSuffix, 1);
        connectionTypeMetricEvent.addCounter(metricPrefix + metricSuffix, 1);
    }

    /**
     * Makes three additions: the general event gets the base counter and the detailed one, and the
     * connection event gets only the detailed one.
     */
    private void incrementCallMetricCounters(final MetricEvent metricEvent,
            final MetricEvent connectionTypeMetricEvent, final String metricPrefix, final String metricSuffix,
            final String auxiliaryMetricSuffix) {
        metricEvent.addCounter(metricPrefix + metricSuffix, 1);
        metricEvent.addCounter(metricPrefix + metricSuffix + auxiliaryMetricSuffix, 1);
        connectionTypeMetricEvent.addCounter(metricPrefix + metricSuffix + auxiliaryMetricSuffix, 1);
    }

    /**
     * Starts the same timer name on both events; on every attempt it is paired with either a stop
     * or a remove.
     */
    private void startCallMetricTimers(final MetricEvent metricEvent, final MetricEvent connectionTypeMetricEvent,
            final String metricPrefix, final String metricSuffix) {
        metricEvent.startTimer(metricPrefix + metricSuffix);
        connectionTypeMetricEvent.startTimer(metricPrefix + metricSuffix);
    }

    private void stopCallMetricTimers(final MetricEvent metricEvent, final MetricEvent connectionTypeMetricEvent,
            final String metricPrefix, final String metricSuffix) {
        // Stopping keeps the measured duration in both events for recording.
        metricEvent.stopTimer(metricPrefix + metricSuffix);
        connectionTypeMetricEvent.stopTimer(metricPrefix + metricSuffix);
    }

    private void removeCallMetricTimers(final MetricEvent metricEvent, final MetricEvent connectionTypeMetricEvent,
            final String metricPrefix, final String metricSuffix) {
        // Discards the running timer so a failed attempt leaves no duration in either event.
        metricEvent.removeTimer(metricPrefix + metricSuffix);
        connectionTypeMetricEvent.removeTimer(metricPrefix + metricSuffix);
    }

    /* package */void setHttpContext(final HttpContext httpContext) {
        // Replaces the shared context for all later requests on this instance.
        mHttpContext = httpContext;
    }

    public void setAccuWeatherApiKey(final String accuWeatherApiKey) {
        // Affects URLs built afterwards and the masking done in error logs.
        mAccuWeatherApiKey = accuWeatherApiKey;
    }

    public void setMaxRequestRetries(final int maxRequestRetries) {
        // Read at each failed attempt, so the new limit governs the retry checks that follow.
        mMaxRequestRetries = maxRequestRetries;
    }

    public void setWifiLock(final WifiManager.WifiLock wifiLock) {
        // Replaces the lazily created lock; a non-null lock set here stops doAccuWeatherCall from
        // creating its own.
        mWifiLock = wifiLock;
    }

}
