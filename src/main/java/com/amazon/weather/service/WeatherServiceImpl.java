/*
 * Serves weather queries by turning each call's locale string into a Locale, fetching through a
 * shared DataRetriever and returning its data objects. Location search and current conditions fan
 * out to short-lived thread pools. Their runnables store a result or an exception, which the
 * calling thread reads back after waiting up to a timeout set in resources. Current conditions are
 * fetched together with a daily forecast so they can be corrected for daytime and expiration
 * before they are returned. Every service method turns any failure into an IllegalStateException
 * with a short message, which is the form in which errors reach the caller.
 */
package com.amazon.weather.service;

import android.content.Context;
import android.os.RemoteException;
import android.text.TextUtils;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.business.DataRetriever;
import com.amazon.weather.service.exception.WeatherParserException;
import com.amazon.weather.service.exception.WeatherRetrievalException;
import com.amazon.weather.service.util.DaytimeCorrectionUtil;
import com.amazon.weather.service.util.MetricsUtil;
import com.amazon.weather.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * State is set once in a constructor and only read afterwards. The DataRetriever is the one object
 * that concurrent calls and worker threads share.
 */
public class WeatherServiceImpl extends IWeatherService.Stub {

    /**
     * Source name under which the daytime-correction counter is recorded.
     */
    private static final String METRIC_SOURCE_NAME = WeatherServiceImpl.class.getSimpleName();
    private static final String METRIC_DAYTIME_CORRECTION = "DaytimeCorrection";

    private static final int DAYTIME_CORRECTION_HOURLY_FORECAST_LENGTH = 12;
    /**
     * Number of days requested in the companion daily forecast. That forecast only feeds the
     * daytime and expiration corrections and is never returned.
     */
    private static final int DAYTIME_CORRECTION_DAILY_FORECAST_LENGTH = 10;

    /**
     * Kept only for recording metrics.
     */
    private final Context mContext;

    /**
     * Shared by every call and every worker runnable, which invoke it from several threads at
     * once.
     */
    private final DataRetriever mDataRetriever;

    /**
     * Both timeouts are read once from integer resources. Each one bounds the total wait on a
     * pool, not each single request.
     */
    private final long mAutoCompleteTimeoutMillis;
    private final long mCurrentConditionsTimeoutMillis;

    /**
     * Locale the requester falls back to. It may be null, in which case location search runs only
     * in the desired locale.
     */
    private final Locale mFallbackLocale;

    /**
     * Builds its own DataRetriever for the named provider, then reads the fallback locale from it
     * and both timeouts from resources.
     */
    public WeatherServiceImpl(final Context context, final String serviceProviderName) {
        mDataRetriever = new DataRetriever(context, serviceProviderName);
        mFallbackLocale = mDataRetriever.getWeatherRequester().getFallbackLocale();
        mAutoCompleteTimeoutMillis =
                context.getResources().getInteger(R.integer.autocomplete_timeout_millis);
        mCurrentConditionsTimeoutMillis =
                context.getResources().getInteger(R.integer.current_conditions_timeout_millis);
        mContext = context;
    }

    /**
     * Same setup as the public constructor, but with a DataRetriever supplied from within the
     * package.
     */
    WeatherServiceImpl(final Context context, final DataRetriever dataRetriever) {
        mDataRetriever = dataRetriever;
        mFallbackLocale = mDataRetriever.getWeatherRequester().getFallbackLocale();
        mAutoCompleteTimeoutMillis =
                context.getResources().getInteger(R.integer.autocomplete_timeout_millis);
        mCurrentConditionsTimeoutMillis =
                context.getResources().getInteger(R.integer.current_conditions_timeout_millis);
        mContext = context;
    }

    /**
     * Runs autocomplete and free-text searches in parallel and merges them into one list without
     * duplicate ids. The list is ordered by search first, then by each search's own result order.
     */
    @Override
    public List<WeatherLocationInfo> getAutoCompleteLocationInfos(final String locationSearch,
            final String desiredLocaleString) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            // create and queue up location search Runnables
            final List<AbstractLocationSearchRunnable> searchRunnables = new ArrayList<AbstractLocationSearchRunnable>();
            // The desired-locale autocomplete is queued first, so its entries win when ids
            // collide.
            searchRunnables.add(new LocationAutoCompleteRunnable(locationSearch, desiredLocale));

            // fallback locale autocomplete if different from desired locale
            if (mFallbackLocale != null && !mFallbackLocale.equals(desiredLocale)) {
                // The locales are compared in full, so en_GB against an en_US fallback still adds
                // a second autocomplete search.
                searchRunnables
                        .add(new LocationAutoCompleteRunnable(locationSearch, mFallbackLocale));
            }

            searchRunnables.add(new LocationFreeTextRunnable(locationSearch, desiredLocale));

            // fallback locale free text if different language than desired
            if (mFallbackLocale != null
                    && !mFallbackLocale.getLanguage().equals(desiredLocale.getLanguage())) {
                // Only the language is compared here. With en_GB desired and an en_US fallback
                // this search is skipped, giving three searches; with fr_FR desired it is added,
                // giving four.
                searchRunnables.add(new LocationFreeTextRunnable(locationSearch, mFallbackLocale));
            }

            // One thread per search, so all two to four searches run at once and the wait is
            // bounded by the slowest.
            final ExecutorService executor = Executors.newFixedThreadPool(searchRunnables.size());
            for (AbstractLocationSearchRunnable searchRunnable : searchRunnables) {
                executor.submit(searchRunnable);
            }
            // shutdown only stops new submissions. The queued searches still run, and shutdown is
            // what lets awaitTermination report completion.
            executor.shutdown();

            // store all non-duplicated results
            final Map<String, WeatherLocationInfo> locationMap = new LinkedHashMap<String, WeatherLocationInfo>();

            // wait for the search to complete
            final boolean terminated = executor.awaitTermination(mAutoCompleteTimeoutMillis,
                    TimeUnit.MILLISECONDS);
            // On timeout the searches are left running and their results are discarded. The
            // generic catch below turns the TimeoutException into an IllegalStateException.
            if (!terminated) {
                throw new TimeoutException("Timed out waiting for location search to complete.");
            }
            // getResults rethrows a search's stored exception, so any single failed search fails
            // the whole call even if the others succeeded.
            for (AbstractLocationSearchRunnable searchRunnable : searchRunnables) {
                final List<WeatherLocationInfo> results = searchRunnable.getResults();
                for (WeatherLocationInfo info : results) {
                    final String locationId = info.getProviderLocationId();
                    // The first occurrence of a provider location id wins. LinkedHashMap keeps
                    // insertion order, so later duplicates from fallback or free-text searches are
                    // dropped.
                    if (!locationMap.containsKey(locationId)) {
                        locationMap.put(locationId, info);
                    }
                }
            }

            return new ArrayList<WeatherLocationInfo>(locationMap.values());
        } catch (final WeatherRetrievalException wre) {
            // Binder carries an IllegalStateException and its message back to a remote caller.
            // Only the message survives; the original exception is not attached.
            throw new IllegalStateException(
                    "Failed to retrieve auto-complete location names data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse auto-complete location names data.");
        } catch (final Throwable t) {
            // Covers timeouts, interruption and exceptions rethrown from a worker that are neither
            // retrieval nor parse failures. The class's simple name is used alone when there is no
            // message, and is joined with the message otherwise, e.g. "TimeoutException - Timed
            // out waiting for location search to complete."
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Resolves a chosen search result to a full location in the desired locale. It is one
     * retriever call with the shared error mapping.
     */
    @Override
    public WeatherLocation getLocationForLocationInfo(WeatherLocationInfo locationInfo,
            String desiredLocaleString) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            return mDataRetriever.getLocationForLocationInfo(locationInfo, desiredLocale);
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve location for location name data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse location for location name data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Looks up the location at the given coordinates in the desired locale, with no extra
     * processing.
     */
    @Override
    public WeatherLocation getLocationForCoordinates(double latitude, double longitude,
            String desiredLocaleString) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            return mDataRetriever.getLocationForCoordinates(latitude, longitude, desiredLocale);
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve location for coordinates data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse location for coordinates data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Fetches current conditions and a short daily forecast in parallel, then uses the forecast to
     * correct the conditions before returning them.
     */
    @Override
    public CurrentConditions getCurrentConditions(final WeatherLocation location,
            final String desiredLocaleString) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            // create and queue up data retrieval Runnables
            final CurrentConditionsRunnable currentRunnable = new CurrentConditionsRunnable(
                    location, desiredLocale);
            // Always requests DAYTIME_CORRECTION_DAILY_FORECAST_LENGTH days, whatever the caller's
            // own forecast settings are.
            final DailyForecastRunnable dailyRunnable = new DailyForecastRunnable(location,
                    desiredLocale, DAYTIME_CORRECTION_DAILY_FORECAST_LENGTH);

            // Exactly two threads, so both requests run at once and the wait is bounded by the
            // slower one.
            final ExecutorService executor = Executors.newFixedThreadPool(2);
            executor.submit(currentRunnable);
            executor.submit(dailyRunnable);
            executor.shutdown();

            // wait for daytime data to complete
            final boolean terminated = executor.awaitTermination(mCurrentConditionsTimeoutMillis,
                    TimeUnit.MILLISECONDS);
            // Both results are needed, so a forecast that times out fails the call even when the
            // current conditions arrived.
            if (!terminated) {
                throw new TimeoutException("Timed out waiting for query to complete.");
            }

            // apply daytime correction if necessary
            final CurrentConditions current = currentRunnable.getResult();
            // Each getResult rethrows its worker's exception here, so a failed forecast also fails
            // this call.
            final DailyForecast daily = dailyRunnable.getResult();

            // Starts as the raw conditions and is replaced by each correction that applies.
            CurrentConditions result = current;
            // The metric is recorded before the correction runs, so it still counts a correction
            // whose step then throws.
            if (DaytimeCorrectionUtil.getInstance().isDaytimeCorrectionNecessary(current, daily)) {

                // record metric before applying correction
                MetricsUtil.getInstance().incrementCounterAndRecord(mContext, METRIC_SOURCE_NAME,
                        METRIC_DAYTIME_CORRECTION);

                result = DaytimeCorrectionUtil.getInstance().getDaytimeCorrectedCurrentConditions(
                        current, daily);
            }

            // The need for this correction is judged on the uncorrected conditions, but it is
            // applied to result, so both corrections can stack.
            if (DaytimeCorrectionUtil.getInstance().isExpirationCorrectionNecessary(current, daily)) {

                result = DaytimeCorrectionUtil.getInstance()
                        .getExpirationCorrectedCurrentConditions(result, daily);

            }

            // Holds the raw conditions when neither check fires.
            return result;
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve current conditions data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse current conditions data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Turns the caller's length code into a period count through WeatherManager's enum, then
     * delegates. Any exception from that lookup reaches the generic catch like any other.
     */
    @Override
    public HourlyForecast getHourlyForecast(final WeatherLocation location,
            final String desiredLocaleString, final int lengthEnumVal) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            // interpret the length enum value as a request length
            final int lengthToUse = WeatherManager.HourlyForecastLength.valueOf(lengthEnumVal).toInt();

            return mDataRetriever.getHourlyForecast(location, desiredLocale, lengthToUse);
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve hourly forecast data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse hourly forecast data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Same flow as getHourlyForecast, using the daily length codes.
     */
    @Override
    public DailyForecast getDailyForecast(final WeatherLocation location,
            final String desiredLocaleString, final int lengthEnumVal) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            // interpret the length enum value as a request length
            final int lengthToUse = WeatherManager.DailyForecastLength.valueOf(lengthEnumVal).toInt();

            // Unlike getCurrentConditions, this uses the length the caller asked for.
            return mDataRetriever.getDailyForecast(location, desiredLocale, lengthToUse);
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve daily forecast data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse daily forecast data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Fetches photos for the location in the desired locale with one retriever call.
     */
    @Override
    public WeatherPhotos getWeatherPhotos(final WeatherLocation location,
            final String desiredLocaleString) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            return mDataRetriever.getWeatherPhotos(location, desiredLocale);
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve weather photos data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse weather photos data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Radar images at the named size. A name that matches no constant fails in the lookup and is
     * reported through the generic catch.
     */
    @Override
    public WeatherImages getRadarImages(final WeatherLocation location,
            final String desiredLocaleString, final String size) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            // the image size comes as the name of its enum value
            return mDataRetriever.getRadarImages(location, desiredLocale,
                    WeatherManager.ImageSize.valueOf(size));
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve radar images data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse radar images data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Same flow as getRadarImages, for satellite imagery.
     */
    @Override
    public WeatherImages getSatelliteImages(final WeatherLocation location,
            final String desiredLocaleString, final String size) throws RemoteException {
        try {
            final Locale desiredLocale = LocaleUtil.getInstance().createLocaleFromString(
                    desiredLocaleString);

            // the image size comes as the name of its enum value
            return mDataRetriever.getSatelliteImages(location, desiredLocale,
                    WeatherManager.ImageSize.valueOf(size));
        } catch (final WeatherRetrievalException wre) {
            throw new IllegalStateException("Failed to retrieve satellite images data.");
        } catch (final WeatherParserException wpe) {
            throw new IllegalStateException("Failed to parse satellite images data.");
        } catch (final Throwable t) {
            if (TextUtils.isEmpty(t.getMessage())) {
                throw new IllegalStateException(t.getClass().getSimpleName());
            } else {
                throw new IllegalStateException(String.format("%s - %s", t.getClass()
                        .getSimpleName(), t.getMessage()));
            }
        }
    }

    /**
     * Base for searches run on the pool. run fills mInfos or mException on the worker thread, and
     * the calling thread reads getResults only after the pool has terminated.
     */
    private abstract class AbstractLocationSearchRunnable implements Runnable {

        protected final String mQuery;
        protected final Locale mLocale;

        /**
         * Starts as an empty list, so a search that stores nothing adds nothing to the merge.
         */
        protected List<WeatherLocationInfo> mInfos;
        /**
         * Captured rather than thrown, because submit would hold a thrown exception in a Future
         * that this class discards.
         */
        protected Exception mException;

        public AbstractLocationSearchRunnable(String query, Locale locale) {
            mQuery = query;
            mLocale = locale;
            mInfos = Collections.emptyList();
        }

        /**
         * Rethrows the worker's exception unchanged, so its type still selects the matching catch
         * in the calling method.
         */
        public List<WeatherLocationInfo> getResults() throws Exception {
            if (mException != null) {
                throw mException;
            }

            return mInfos;
        }
    }

    /**
     * Same capture-and-rethrow scheme as the search base, for a single weather data object.
     */
    private abstract class AbstractQueryRunnable<T extends AbstractWeatherData<?>> implements
            Runnable {

        protected final WeatherLocation mLocation;
        protected final Locale mLocale;

        /**
         * Null until run succeeds.
         */
        protected T mInfo;
        protected Exception mException;

        public AbstractQueryRunnable(WeatherLocation location, Locale locale) {
            mLocation = location;
            mLocale = locale;
        }

        public T getResult() throws Exception {
            if (mException != null) {
                throw mException;
            }

            return mInfo;
        }
    }

    /**
     * Searches by autocomplete of the query text.
     */
    private class LocationAutoCompleteRunnable extends AbstractLocationSearchRunnable {

        public LocationAutoCompleteRunnable(String query, Locale locale) {
            super(query, locale);
        }

        @Override
        public void run() {
            try {
                mInfos = mDataRetriever.getAutoCompleteLocationInfos(mQuery, mLocale);
            } catch (Exception e) {
                // The exception is stored for getResults, and mInfos keeps its empty default.
                mException = e;
            }
        }
    }

    /**
     * Searches by free-text match, with the same capture scheme.
     */
    private class LocationFreeTextRunnable extends AbstractLocationSearchRunnable {

        public LocationFreeTextRunnable(String query, Locale locale) {
            super(query, locale);
        }

        @Override
        public void run() {
            try {
                mInfos = mDataRetriever.getFreeTextLocationInfos(mQuery, mLocale);
            } catch (Exception e) {
                mException = e;
            }
        }
    }

    /**
     * Fetches current conditions on a pool thread.
     */
    private class CurrentConditionsRunnable extends AbstractQueryRunnable<CurrentConditions> {

        public CurrentConditionsRunnable(WeatherLocation location, Locale locale) {
            super(location, locale);
        }

        @Override
        public void run() {
            try {
                mInfo = mDataRetriever.getCurrentConditions(mLocation, mLocale);
            } catch (Exception e) {
                mException = e;
            }
        }
    }

    private class DailyForecastRunnable extends AbstractQueryRunnable<DailyForecast> {

        /**
         * Number of days requested. The only shown use passes
         * DAYTIME_CORRECTION_DAILY_FORECAST_LENGTH.
         */
        private final int mLength;

        public DailyForecastRunnable(WeatherLocation location, Locale locale, int length) {
            super(location, locale);
            mLength = length;
        }

        @Override
        public void run() {
            try {
                // On failure mInfo stays null, and getResult throws the stored exception instead.
                mInfo = mDataRetriever.getDailyForecast(mLocation, mLocale, mLength);
            } catch (Exception e) {
                mException = e;
            }
        }
    }
}
