package com.amazon.weather.service.business;

import android.content.Context;
import android.util.Log;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.cache.WeatherDataCache;
import com.amazon.weather.cache.WeatherDataCacheKey;
import com.amazon.weather.cache.WeatherDataFileCache;
import com.amazon.weather.cache.WeatherImageCacheKey;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.business.parser.WeatherParser;
import com.amazon.weather.service.business.requester.WeatherRequester;
import com.amazon.weather.service.business.requester.WeatherResponse;
import com.amazon.weather.service.cache.WeatherLocationCache;
import com.amazon.weather.service.exception.WeatherParserException;
import com.amazon.weather.service.exception.WeatherRetrievalException;
import com.amazon.weather.service.util.MetricsUtil;
import com.amazon.weather.service.util.WeatherDemoUtil;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DemoManagerUtil;

import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * This class acts as a proxy interface to retrieve weather forecast, radar and other data
 * from weather providers.
 */
public class DataRetriever {
    
    /**
     * Name of the metric source used by metric events related to this class.
     * The metric source by default is the name of the class.
     */
    private static final String METRIC_SOURCE_NAME = DataRetriever.class.getSimpleName();
    
    /**
     * Metric event counters/timers.
     */
    private static final String METRIC_GET_CURRENT_CONDITIONS = "getCurrentConditions";
    /**
     * Each name is the operation prefix plus a suffix. For example, "getCurrentConditions" plus
     * ".Timer" gives "getCurrentConditions.Timer". The other operations use the same suffix set.
     */
    private static final String METRIC_GET_CURRENT_CONDITIONS_TIMER = METRIC_GET_CURRENT_CONDITIONS + ".Timer";
    private static final String METRIC_GET_CURRENT_CONDITIONS_SUCCESS = METRIC_GET_CURRENT_CONDITIONS + ".Success";
    private static final String METRIC_GET_CURRENT_CONDITIONS_RETRIEVAL_EXCEPTION = METRIC_GET_CURRENT_CONDITIONS + ".RetrievalException";
    private static final String METRIC_GET_CURRENT_CONDITIONS_PARSE_EXCEPTION = METRIC_GET_CURRENT_CONDITIONS + ".ParseException";
    private static final String METRIC_GET_CURRENT_CONDITIONS_EXCEPTION = METRIC_GET_CURRENT_CONDITIONS + ".Exception";
    private static final String METRIC_GET_CURRENT_CONDITIONS_CACHE_HIT = METRIC_GET_CURRENT_CONDITIONS + ".CacheHitAndNotExpired";
    private static final String METRIC_GET_CURRENT_CONDITIONS_CACHE_MISS = METRIC_GET_CURRENT_CONDITIONS + ".CacheMissOrStale";
    
    private static final String METRIC_GET_HOURLY_FORECAST = "getHourlyForecast";
    private static final String METRIC_GET_HOURLY_FORECAST_TIMER = METRIC_GET_HOURLY_FORECAST + ".Timer";
    private static final String METRIC_GET_HOURLY_FORECAST_SUCCESS = METRIC_GET_HOURLY_FORECAST + ".Success";
    private static final String METRIC_GET_HOURLY_FORECAST_RETRIEVAL_EXCEPTION = METRIC_GET_HOURLY_FORECAST + ".RetrievalException";
    private static final String METRIC_GET_HOURLY_FORECAST_PARSE_EXCEPTION = METRIC_GET_HOURLY_FORECAST + ".ParseException";
    private static final String METRIC_GET_HOURLY_FORECAST_EXCEPTION = METRIC_GET_HOURLY_FORECAST + ".Exception";
    private static final String METRIC_GET_HOURLY_FORECAST_CACHE_HIT = METRIC_GET_HOURLY_FORECAST + ".CacheHitAndNotExpired";
    private static final String METRIC_GET_HOURLY_FORECAST_CACHE_MISS = METRIC_GET_HOURLY_FORECAST + ".CacheMissOrStale";
    
    private static final String METRIC_GET_DAILY_FORECAST = "getDailyForecast";
    private static final String METRIC_GET_DAILY_FORECAST_TIMER = METRIC_GET_DAILY_FORECAST + ".Timer";
    private static final String METRIC_GET_DAILY_FORECAST_SUCCESS = METRIC_GET_DAILY_FORECAST + ".Success";
    private static final String METRIC_GET_DAILY_FORECAST_RETRIEVAL_EXCEPTION = METRIC_GET_DAILY_FORECAST + ".RetrievalException";
    private static final String METRIC_GET_DAILY_FORECAST_PARSE_EXCEPTION = METRIC_GET_DAILY_FORECAST + ".ParseException";
    private static final String METRIC_GET_DAILY_FORECAST_EXCEPTION = METRIC_GET_DAILY_FORECAST + ".Exception";
    private static final String METRIC_GET_DAILY_FORECAST_CACHE_HIT = METRIC_GET_DAILY_FORECAST + ".CacheHitAndNotExpired";
    private static final String METRIC_GET_DAILY_FORECAST_CACHE_MISS = METRIC_GET_DAILY_FORECAST + ".CacheMissOrStale";
    
    private static final String METRIC_GET_RADAR_IMAGES = "getRadarImages";
    private static final String METRIC_GET_RADAR_IMAGES_TIMER = METRIC_GET_RADAR_IMAGES + ".Timer";
    private static final String METRIC_GET_RADAR_IMAGES_SUCCESS = METRIC_GET_RADAR_IMAGES + ".Success";
    private static final String METRIC_GET_RADAR_IMAGES_RETRIEVAL_EXCEPTION = METRIC_GET_RADAR_IMAGES + ".RetrievalException";
    private static final String METRIC_GET_RADAR_IMAGES_PARSE_EXCEPTION = METRIC_GET_RADAR_IMAGES + ".ParseException";
    private static final String METRIC_GET_RADAR_IMAGES_EXCEPTION = METRIC_GET_RADAR_IMAGES + ".Exception";
    private static final String METRIC_GET_RADAR_IMAGES_CACHE_HIT = METRIC_GET_RADAR_IMAGES + ".CacheHitAndNotExpired";
    private static final String METRIC_GET_RADAR_IMAGES_CACHE_MISS = METRIC_GET_RADAR_IMAGES + ".CacheMissOrStale";
    
    private static final String METRIC_GET_SATELLITE_IMAGES = "getSatelliteImages";
    private static final String METRIC_GET_SATELLITE_IMAGES_TIMER = METRIC_GET_SATELLITE_IMAGES + ".Timer";
    private static final String METRIC_GET_SATELLITE_IMAGES_SUCCESS = METRIC_GET_SATELLITE_IMAGES + ".Success";
    private static final String METRIC_GET_SATELLITE_IMAGES_RETRIEVAL_EXCEPTION = METRIC_GET_SATELLITE_IMAGES + ".RetrievalException";
    private static final String METRIC_GET_SATELLITE_IMAGES_PARSE_EXCEPTION = METRIC_GET_SATELLITE_IMAGES + ".ParseException";
    private static final String METRIC_GET_SATELLITE_IMAGES_EXCEPTION = METRIC_GET_SATELLITE_IMAGES + ".Exception";
    private static final String METRIC_GET_SATELLITE_IMAGES_CACHE_HIT = METRIC_GET_SATELLITE_IMAGES + ".CacheHitAndNotExpired";
    private static final String METRIC_GET_SATELLITE_IMAGES_CACHE_MISS = METRIC_GET_SATELLITE_IMAGES + ".CacheMissOrStale";
    
    private static final String METRIC_GET_PHOTOS = "getWeatherPhotos";
    private static final String METRIC_GET_PHOTOS_TIMER = METRIC_GET_PHOTOS + ".Timer";
    private static final String METRIC_GET_PHOTOS_SUCCESS = METRIC_GET_PHOTOS + ".Success";
    private static final String METRIC_GET_PHOTOS_RETRIEVAL_EXCEPTION = METRIC_GET_PHOTOS + ".RetrievalException";
    private static final String METRIC_GET_PHOTOS_PARSE_EXCEPTION = METRIC_GET_PHOTOS + ".ParseException";
    private static final String METRIC_GET_PHOTOS_EXCEPTION = METRIC_GET_PHOTOS + ".Exception";
    private static final String METRIC_GET_PHOTOS_CACHE_HIT = METRIC_GET_PHOTOS + ".CacheHitAndNotExpired";
    private static final String METRIC_GET_PHOTOS_CACHE_MISS = METRIC_GET_PHOTOS + ".CacheMissOrStale";
    
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES = "getLocationForCoordinates";
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_TIMER = METRIC_GET_LOCATION_FOR_COORDINATES + ".Timer";
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_SUCCESS = METRIC_GET_LOCATION_FOR_COORDINATES + ".Success";
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_RETRIEVAL_EXCEPTION = METRIC_GET_LOCATION_FOR_COORDINATES + ".RetrievalException";
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_PARSE_EXCEPTION = METRIC_GET_LOCATION_FOR_COORDINATES + ".ParseException";
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_EXCEPTION = METRIC_GET_LOCATION_FOR_COORDINATES + ".Exception";
    /**
     * These two lack the "AndNotExpired" and "OrStale" wording because the coordinates lookup
     * checks no expiry.
     */
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_CACHE_HIT = METRIC_GET_LOCATION_FOR_COORDINATES + ".CacheHit";
    private static final String METRIC_GET_LOCATION_FOR_COORDINATES_CACHE_MISS = METRIC_GET_LOCATION_FOR_COORDINATES + ".CacheMiss";
    
    /**
     * This lookup has no cache, so it defines no cache hit or miss counters.
     */
    private static final String METRIC_GET_LOCATION_FOR_LOCATION_INFO = "getLocationForLocationInfo";
    private static final String METRIC_GET_LOCATION_FOR_LOCATION_INFO_TIMER = METRIC_GET_LOCATION_FOR_LOCATION_INFO + ".Timer";
    private static final String METRIC_GET_LOCATION_FOR_LOCATION_INFO_SUCCESS = METRIC_GET_LOCATION_FOR_LOCATION_INFO + ".Success";
    private static final String METRIC_GET_LOCATION_FOR_LOCATION_INFO_RETRIEVAL_EXCEPTION = METRIC_GET_LOCATION_FOR_LOCATION_INFO + ".RetrievalException";
    private static final String METRIC_GET_LOCATION_FOR_LOCATION_INFO_PARSE_EXCEPTION = METRIC_GET_LOCATION_FOR_LOCATION_INFO + ".ParseException";
    private static final String METRIC_GET_LOCATION_FOR_LOCATION_INFO_EXCEPTION = METRIC_GET_LOCATION_FOR_LOCATION_INFO + ".Exception";
    
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS = "getAutoCompleteLocationInfos";
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_TIMER = METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS + ".Timer";
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_SUCCESS = METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS + ".Success";
    /**
     * The constant name says null or empty, and both cases are counted under it, but the emitted
     * suffix is ".EmptyResult".
     */
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_NULL_OR_EMPTY_RESULT = METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS + ".EmptyResult";
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_RETRIEVAL_EXCEPTION = METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS + ".RetrievalException";
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_PARSE_EXCEPTION = METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS + ".ParseException";
    private static final String METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_EXCEPTION = METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS + ".Exception";
    
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS = "getFreeTextLocationInfos";
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS_TIMER = METRIC_GET_FREE_TEXT_LOCATION_INFOS + ".Timer";
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS_SUCCESS = METRIC_GET_FREE_TEXT_LOCATION_INFOS + ".Success";
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS_NULL_OR_EMPTY_RESULT = METRIC_GET_FREE_TEXT_LOCATION_INFOS + ".EmptyResult";
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS_RETRIEVAL_EXCEPTION = METRIC_GET_FREE_TEXT_LOCATION_INFOS + ".RetrievalException";
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS_PARSE_EXCEPTION = METRIC_GET_FREE_TEXT_LOCATION_INFOS + ".ParseException";
    private static final String METRIC_GET_FREE_TEXT_LOCATION_INFOS_EXCEPTION = METRIC_GET_FREE_TEXT_LOCATION_INFOS + ".Exception";
    
    
    
    /**
     * Tag for this class used when logging to logcat.
     */
    private static final String TAG = DataRetriever.class.getSimpleName();
    
    /**
     * Each data type has its own file, so the caches never share an entry. Renaming a file means
     * data written under the old name is no longer read.
     */
    private static final String CURRENT_CONDITIONS_CACHE_FILE_NAME = "weather_current_conditions.cache";
    private static final String HOURLY_FORECAST_CACHE_FILE_NAME = "weather_hourly_forecast.cache";
    private static final String DAILY_FORECAST_CACHE_FILE_NAME = "weather_daily_forecast.cache";
    private static final String RADAR_IMAGES_CACHE_FILE_NAME = "weathermanager_radar_images.cache";
    private static final String SATELLITE_IMAGES_CACHE_FILE_NAME = "weathermanager_satellite_images.cache";
    private static final String PHOTOS_CACHE_FILE_NAME = "weathermanager_photos.cache";
    
    /**
     * Interface to the weather requester.
     */
    private final WeatherRequester mWeatherRequester;
    
    /**
     * Interface to the weather parser.
     */
    private final WeatherParser mWeatherParser;
    
    /**
     * Current conditions cache.
     */
    private final WeatherDataCache<WeatherDataCacheKey, CurrentConditions> mCurrentConditionsCache;
    
    /**
     * Hourly forecast cache.
     */
    private final WeatherDataCache<WeatherDataCacheKey, HourlyForecast> mHourlyForecastCache;
    
    /**
     * Daily forecast cache.
     */
    private final WeatherDataCache<WeatherDataCacheKey, DailyForecast> mDailyForecastCache;
    
    /**
     * GPS location cache.
     */
    private final WeatherLocationCache mGpsLocationCache;
    
    /**
     * Interface to the context for access to framework service related services.
     */
    private final Context mContext;
    
    /**
     * Radar images cache.
     */
    private final WeatherDataCache<WeatherImageCacheKey, WeatherImages> mRadarImagesCache;

    /**
     * Satellite images cache.
     */
    private final WeatherDataCache<WeatherImageCacheKey, WeatherImages> mSatelliteImagesCache;
    
    /**
     * Photos cache.
     */
    private final WeatherDataCache<WeatherDataCacheKey, WeatherPhotos> mPhotosCache;
    
    /**
     * Data retriever constructor.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @param weatherRequester Interface to the weather requester.
     * @param weatherParser Interface to the weather parser.
     * @param currentConditionsCache Current conditions cache.
     * @param hourlyForecastCache Hourly forecast cache.
     * @param dailyForecastCache Daily forecast cache.
     * @param photosCache Photos cache.
     * @param radarImagesCache Radar images cache.
     * @param satelliteImagesCache Satellite images cache.
     */
    public DataRetriever(final Context context,
                         final WeatherRequester weatherRequester,
                         final WeatherParser weatherParser,
                         final WeatherDataCache<WeatherDataCacheKey, CurrentConditions> currentConditionsCache,
                         final WeatherDataCache<WeatherDataCacheKey, HourlyForecast> hourlyForecastCache,
                         final WeatherDataCache<WeatherDataCacheKey, DailyForecast> dailyForecastCache,
                         final WeatherDataCache<WeatherDataCacheKey, WeatherPhotos> photosCache,
                         final WeatherDataCache<WeatherImageCacheKey, WeatherImages> radarImagesCache,
                         final WeatherDataCache<WeatherImageCacheKey, WeatherImages> satelliteImagesCache) {
        mContext = context;
        mWeatherRequester = weatherRequester;
        mWeatherParser = weatherParser;
        mCurrentConditionsCache = currentConditionsCache;
        mHourlyForecastCache = hourlyForecastCache;
        mDailyForecastCache = dailyForecastCache;
        mPhotosCache = photosCache;
        mRadarImagesCache = radarImagesCache;
        mSatelliteImagesCache = satelliteImagesCache;
        // The GPS location cache is always created here rather than injected, so it starts empty
        // and lives only as long as this instance.
        mGpsLocationCache = new WeatherLocationCache();
    }
    
    public DataRetriever(final Context context, final String providerId) {
        mContext = context;
        // Requester and parser are built from the same providerId, so each response is parsed by
        // the parser of the provider that produced it.
        mWeatherRequester = WeatherProviderFactory.getInstance().createWeatherRequester(context, providerId);
        mWeatherParser = WeatherProviderFactory.getInstance().createWeatherParser(context, providerId);
        // The cache file names are constants independent of providerId, so retrievers built for
        // different providers read and write the same files in the cache directory.
        mCurrentConditionsCache = WeatherDataFileCache.createWeatherDataCache(getCurrentConditionsCachePath(context));
        mHourlyForecastCache = WeatherDataFileCache.createWeatherDataCache(getHourlyForecastCachePath(context));
        mDailyForecastCache = WeatherDataFileCache.createWeatherDataCache(getDailyForecastCachePath(context));
        mPhotosCache = WeatherDataFileCache.createWeatherDataCache(getPhotosCachePath(context));
        mRadarImagesCache = WeatherDataFileCache.createWeatherDataCache(getRadarImagesCachePath(context));
        mSatelliteImagesCache = WeatherDataFileCache.createWeatherDataCache(getSatelliteImagesCachePath(context));
        mGpsLocationCache = new WeatherLocationCache();
    }
    
    /**
     * Builds the path for the cache file for current conditions cached object.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @return The path of the data file cache.
     */
    private static final File getCurrentConditionsCachePath(final Context context) {
        // getCacheDir is the app's private cache directory, which the system may clear when
        // storage runs low. A missing file here is therefore an expected state for the file cache.
        final File dataCacheFile = new File(context.getCacheDir(), CURRENT_CONDITIONS_CACHE_FILE_NAME);
        return dataCacheFile;
    }
    
    /**
     * Builds the path for the cache file for daily forecast cached object.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @return The path of the data file cache.
     */
    private static final File getDailyForecastCachePath(final Context context) {
        final File dataCacheFile = new File(context.getCacheDir(), DAILY_FORECAST_CACHE_FILE_NAME);
        return dataCacheFile;
    }
    
    /**
     * Builds the path for the cache file for hourly forecast cached object.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @return The path of the data file cache.
     */
    private static final File getHourlyForecastCachePath(final Context context) {
        final File dataCacheFile = new File(context.getCacheDir(), HOURLY_FORECAST_CACHE_FILE_NAME);
        return dataCacheFile;
    }
    
    /**
     * Builds the path for the cache file for photos cached object.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @return The path of the data file cache.
     */
    private static final File getPhotosCachePath(final Context context) {
        final File dataCacheFile = new File(context.getCacheDir(), PHOTOS_CACHE_FILE_NAME);
        return dataCacheFile;
    }
    
    /**
     * Builds the path for the cache file for radar images cached object.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @return The path of the data file cache.
     */
    private static final File getRadarImagesCachePath(final Context context) {
        final File dataCacheFile = new File(context.getCacheDir(), RADAR_IMAGES_CACHE_FILE_NAME);
        return dataCacheFile;
    }
    
    /**
     * Builds the path for the cache file for satellite images cached object.
     * 
     * @param context Interface to the context for access to framework service related services.
     * @return The path of the data file cache.
     */
    private static final File getSatelliteImagesCachePath(final Context context) {
        final File dataCacheFile = new File(context.getCacheDir(), SATELLITE_IMAGES_CACHE_FILE_NAME);
        return dataCacheFile;
    }
    
    /**
     * Returns a list of {@link WeatherLocationInfo} objects that correspond to search results
     * given a query text (auto-complete).
     * 
     * @param queryText The text to use in the search query.
     * @param locale The locale to be used for the search.
     * @return A list of {@link WeatherLocationInfo} objects that correspond to search results
     * given a query text (auto-complete).
     */
    public List<WeatherLocationInfo> getAutoCompleteLocationInfos(final String queryText, final Locale locale) {
        // This starts as an immutable empty list. When online, the value is replaced by whatever
        // the parser returns, which may be null.
        List<WeatherLocationInfo> autoCompleteLocationInfos = Collections.emptyList();
        
        // Check the network connectivity
        if (!ConnectionUtil.getInstance().isConnected(mContext)) {
            // Offline, an empty list is returned and no metric event is created at all. Online,
            // the parser may still return null, so callers must handle both null and an empty
            // list.
            return autoCompleteLocationInfos;
        }
        
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // The timer starts before the try, so if startTimer itself throws, no catch or finally
        // runs and no event is recorded.
        metricEvent.startTimer(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
        try {
            
            final WeatherResponse weatherResponse = mWeatherRequester.getRawAutoCompleteLocationInfos(queryText, locale);
            autoCompleteLocationInfos = mWeatherParser.parseRawAutoCompleteLocationInfos(weatherResponse);
            
            // One counter covers both null and empty results. Its emitted suffix is
            // ".EmptyResult".
            if ((null == autoCompleteLocationInfos) || (autoCompleteLocationInfos.isEmpty())) {
                metricEvent.addCounter(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_NULL_OR_EMPTY_RESULT, 1);
            }
            
            metricEvent.stopTimer(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            // Success here means no exception was thrown. It is counted even when the list is null
            // or empty.
            metricEvent.addCounter(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            // This logs the query text and locale, so every failed lookup puts the user's search
            // text into logcat.
            Log.e(TAG, String.format("Failed to retrieve auto-complete location info for query:'%s' locale:'%s'.", queryText, locale.toString()), e);
            // The started timer is discarded so failed calls do not enter the latency figures. The
            // exception is then rethrown after the failure counter is added.
            metricEvent.removeTimer(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, String.format("Failed to parse auto-complete location info for query:'%s' locale:'%s'.", queryText, locale.toString()), e);
            metricEvent.removeTimer(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            // Only runtime exceptions other than the two caught above reach this clause. Those two
            // are rethrown without a throws clause, so they are unchecked. They must stay caught
            // before this broader clause, which Java would otherwise reject as unreachable, and so
            // they are never counted under ".Exception".
            metricEvent.removeTimer(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_GET_AUTO_COMPLETE_LOCATION_INFOS_EXCEPTION, 1);
            throw e;
        } finally {
            // This runs on every path past the connectivity check, including rethrows, so each
            // such call records exactly one event.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return autoCompleteLocationInfos;
    }
    
    /**
     * Returns a {@link CurrentConditions} data structure populated with current conditions.
     * 
     * @param location The location to be used for the retrieved forecast.
     * @param locale The locale to be used for the retrieved forecast.
     * @return A {@link CurrentConditions} data structure populated with current conditions.
     */
    public CurrentConditions getCurrentConditions(final WeatherLocation location, final Locale locale) {
        CurrentConditions currentConditions = null;
        
        // Each call gets its own event, recorded once in finally, so counters from separate calls
        // are never merged here.
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        try {
            // Here the timer starts inside the try, so it spans the cache lookup as well as any
            // network fetch, and cache hits are timed too.
            metricEvent.startTimer(METRIC_GET_CURRENT_CONDITIONS_TIMER);
            
            // Entries are kept per location and locale. The same location asked for in another
            // locale is a separate entry and may miss.
            final WeatherDataCacheKey key = new WeatherDataCacheKey(location, locale);
            
            // The cache is read before any connectivity check, so an unexpired entry is served
            // while offline as well.
            currentConditions = mCurrentConditionsCache.get(key);
            if ((null != currentConditions) && (!currentConditions.isExpired())) {
                metricEvent.addCounter(METRIC_GET_CURRENT_CONDITIONS_CACHE_HIT, 1);
            } else {
                metricEvent.addCounter(METRIC_GET_CURRENT_CONDITIONS_CACHE_MISS, 1);
                // Offline and not in demo mode, neither branch runs, so the expired cached value,
                // or null if there was none, is returned. Demo data is used only when offline and
                // is never written to the cache.
                if (ConnectionUtil.getInstance().isConnected(mContext)) {
                    final WeatherResponse weatherResponse = mWeatherRequester.getRawCurrentConditions(location, locale);
                    final CurrentConditions tempCurrentConditions = mWeatherParser.parseRawCurrentConditions(weatherResponse);
                    // A null parse result leaves currentConditions holding what the cache
                    // returned, so an expired cached value is handed back rather than null. Only a
                    // non-null result replaces the cache entry.
                    if (null != tempCurrentConditions) {
                        currentConditions = tempCurrentConditions;
                        mCurrentConditionsCache.put(key, currentConditions);
                    }
                } else if (DemoManagerUtil.getInstance().isDemo(mContext)) {
                    currentConditions = WeatherDemoUtil.getInstance().getDemoCurrentConditions(mContext, location);
                }
            }
            
            // On a cache hit this stops the timer right after the lookup, so the figures mix fast
            // hits with network fetches. The hit and miss counters separate the two.
            metricEvent.stopTimer(METRIC_GET_CURRENT_CONDITIONS_TIMER);
            // Success means no exception was thrown. It is counted even when the result is null
            // because the device was offline with nothing cached.
            metricEvent.addCounter(METRIC_GET_CURRENT_CONDITIONS_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve current conditions data.", e);
            metricEvent.removeTimer(METRIC_GET_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_GET_CURRENT_CONDITIONS_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse current conditions data.", e);
            metricEvent.removeTimer(METRIC_GET_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_GET_CURRENT_CONDITIONS_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_GET_CURRENT_CONDITIONS_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return currentConditions;
    }
    
    /**
     * Returns a {@link DailyForecast} data structure populated with the number of data points
     * specified.
     * 
     * @param location The location to be used for the retrieved forecast.
     * @param locale The locale to be used for the retrieved forecast.
     * @param numDataPoints The number of data points to return.
     * @return A {@link DailyForecast} data structure populated with the number of data points
     * specified.
     */
    public DailyForecast getDailyForecast(final WeatherLocation location, final Locale locale, final int numDataPoints) {
        DailyForecast dailyForecast = null;
        
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        try {
            // The timer covers the cache read, the size check and any network fetch.
            metricEvent.startTimer(METRIC_GET_DAILY_FORECAST_TIMER);
            
            final WeatherDataCacheKey key = new WeatherDataCacheKey(location, locale);
            
            dailyForecast = mDailyForecastCache.get(key);
            if (null != dailyForecast) {
                // The cache key holds only location and locale, not the count, so an entry fetched
                // for a different number of data points counts as a miss. For example, a cached
                // 5-point forecast asked for with numDataPoints 10 is dropped here. When online,
                // the new 10-point result then overwrites the entry under the same key, and a
                // later request for 5 misses again.
                if (dailyForecast.getDataPoints().size() != numDataPoints) {
                    dailyForecast = null;
                }
            }
            
            // Expiry is checked only after the size check, so a size mismatch counts as a miss
            // whether or not the entry had expired.
            if ((null != dailyForecast) && (!dailyForecast.isExpired())) {
                metricEvent.addCounter(METRIC_GET_DAILY_FORECAST_CACHE_HIT, 1);
            } else {
                metricEvent.addCounter(METRIC_GET_DAILY_FORECAST_CACHE_MISS, 1);
                if (ConnectionUtil.getInstance().isConnected(mContext)) {
                    final WeatherResponse weatherResponse = mWeatherRequester.getRawDailyForecast(location, locale, numDataPoints);
                    final DailyForecast tempDailyForecast = mWeatherParser.parseRawDailyForecast(weatherResponse);
                    // As with current conditions, a null parse result keeps any cached, possibly
                    // expired, forecast of the right size as the return value.
                    if (null != tempDailyForecast) {
                        dailyForecast = tempDailyForecast;
                        mDailyForecastCache.put(key, dailyForecast);
                    }
                } else if (DemoManagerUtil.getInstance().isDemo(mContext)) {
                    // The demo forecast is built for the requested count and, like all demo data
                    // here, is not cached.
                    dailyForecast = WeatherDemoUtil.getInstance().getDemoDailyForecast(mContext, location, numDataPoints);
                }
            }
            
            metricEvent.stopTimer(METRIC_GET_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_DAILY_FORECAST_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve daily forecast data.", e);
            metricEvent.removeTimer(METRIC_GET_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_DAILY_FORECAST_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse daily forecast data.", e);
            metricEvent.removeTimer(METRIC_GET_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_DAILY_FORECAST_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_DAILY_FORECAST_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return dailyForecast;
    }
    
    /**
     * Returns a list of {@link WeatherLocationInfo} objects that correspond to search results
     * given a query text (free-text).
     * 
     * @param queryText The text to use in the search query.
     * @param locale The locale to be used for the search.
     * @return A list of {@link WeatherLocationInfo} objects that correspond to search results
     * given a query text (free-text).
     */
    public List<WeatherLocationInfo> getFreeTextLocationInfos(final String queryText, final Locale locale) {
        List<WeatherLocationInfo> freeTextLocationInfos = Collections.emptyList();
        
        // Check the network connectivity
        if (!ConnectionUtil.getInstance().isConnected(mContext)) {
            // Offline, an empty list is returned with no metric event. Online, the parser may
            // return null instead.
            return freeTextLocationInfos;
        }
        
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // The timer starts only after connectivity is confirmed, and outside the try, as in
        // auto-complete.
        metricEvent.startTimer(METRIC_GET_FREE_TEXT_LOCATION_INFOS_TIMER);
        try {
            final WeatherResponse weatherResponse = mWeatherRequester.getRawFreeTextLocationInfos(queryText, locale);
            freeTextLocationInfos = mWeatherParser.parseRawFreeTextLocationInfos(weatherResponse);
            
            // One counter covers both null and empty results.
            if ((null == freeTextLocationInfos) || (freeTextLocationInfos.isEmpty())) {
                metricEvent.addCounter(METRIC_GET_FREE_TEXT_LOCATION_INFOS_NULL_OR_EMPTY_RESULT, 1);
            }
            
            metricEvent.stopTimer(METRIC_GET_FREE_TEXT_LOCATION_INFOS_TIMER);
            // Success is counted even for an empty or null result.
            metricEvent.addCounter(METRIC_GET_FREE_TEXT_LOCATION_INFOS_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            // Same as auto-complete: the failing query text and locale are written to logcat.
            Log.e(TAG, String.format("Failed to retrieve free text location info for query:'%s' locale:'%s'.", queryText, locale.toString()), e);
            metricEvent.removeTimer(METRIC_GET_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_GET_FREE_TEXT_LOCATION_INFOS_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, String.format("Failed to parse free text location info for query:'%s' locale:'%s'.", queryText, locale.toString()), e);
            metricEvent.removeTimer(METRIC_GET_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_GET_FREE_TEXT_LOCATION_INFOS_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_GET_FREE_TEXT_LOCATION_INFOS_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return freeTextLocationInfos;
    }
    
    /**
     * Returns a {@link HourlyForecast} data structure populated with the number of data points
     * specified.
     * 
     * @param location The location to be used for the retrieved forecast.
     * @param locale The locale to be used for the retrieved forecast.
     * @param numDataPoints The number of data points to return.
     * @return A {@link HourlyForecast} data structure populated with the number of data points
     * specified.
     */
    public HourlyForecast getHourlyForecast(final WeatherLocation location, final Locale locale, final int numDataPoints) {
        HourlyForecast hourlyForecast = null;
        
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        try {
            // The timer covers the cache read, the size check and any network fetch.
            metricEvent.startTimer(METRIC_GET_HOURLY_FORECAST_TIMER);
            
            final WeatherDataCacheKey key = new WeatherDataCacheKey(location, locale);
            
            hourlyForecast = mHourlyForecastCache.get(key);
            if (null != hourlyForecast) {
                // Same rule as the daily forecast: the key ignores numDataPoints, so a cached
                // forecast whose size differs from the request (say 24 cached, 12 asked) is
                // discarded. When online it is replaced under the same key. When offline outside
                // demo mode the caller gets null, even though data was cached.
                if (hourlyForecast.getDataPoints().size() != numDataPoints) {
                    hourlyForecast = null;
                }
            }
            
            if ((null != hourlyForecast) && (!hourlyForecast.isExpired())) {
                // Expiry is checked only after the size check, as in the daily forecast.
                metricEvent.addCounter(METRIC_GET_HOURLY_FORECAST_CACHE_HIT, 1);
            } else {
                metricEvent.addCounter(METRIC_GET_HOURLY_FORECAST_CACHE_MISS, 1);
                if (ConnectionUtil.getInstance().isConnected(mContext)) {
                    final WeatherResponse weatherResponse = mWeatherRequester.getRawHourlyForecast(location, locale, numDataPoints);
                    final HourlyForecast tempHourlyForecast = mWeatherParser.parseRawHourlyForecast(weatherResponse);
                    if (null != tempHourlyForecast) {
                        hourlyForecast = tempHourlyForecast;
                        mHourlyForecastCache.put(key, hourlyForecast);
                    }
                } else if (DemoManagerUtil.getInstance().isDemo(mContext)) {
                    // The demo forecast is built for the requested count and is not cached.
                    hourlyForecast = WeatherDemoUtil.getInstance().getDemoHourlyForecast(mContext, location, numDataPoints);
                }
            }
            
            metricEvent.stopTimer(METRIC_GET_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_HOURLY_FORECAST_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve hourly forecast data.", e);
            metricEvent.removeTimer(METRIC_GET_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_HOURLY_FORECAST_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse hourly forecast data.", e);
            metricEvent.removeTimer(METRIC_GET_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_HOURLY_FORECAST_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_GET_HOURLY_FORECAST_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return hourlyForecast;
    }

    /**
     * Returns a location that corresponds to the provided geographic coordinates.
     * 
     * @param latitude The latitude in degrees.
     * @param longitude The longitude in degrees.
     * @param locale The locale to be used for the retrieved location.
     * @return A location that corresponds to the provided geographic coordinates.
     */
    public WeatherLocation getLocationForCoordinates(final double latitude, final double longitude, final Locale locale) {
        // This stays null when offline with nothing cached, or when the parser returns null.
        WeatherLocation weatherLocation = null;
        
        // No timer is started yet. It begins only on the network path below.
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        try {
            // Check the GPS location cache
            final WeatherLocation cachedWeatherLocation = mGpsLocationCache.get(latitude, longitude, locale);
            // There is no expiry check here, unlike the other caches. A cached location is reused
            // for as long as the GPS cache keeps it.
            if (null != cachedWeatherLocation) {
                metricEvent.addCounter(METRIC_GET_LOCATION_FOR_COORDINATES_CACHE_HIT, 1);
                weatherLocation = cachedWeatherLocation;
            } else {
                metricEvent.addCounter(METRIC_GET_LOCATION_FOR_COORDINATES_CACHE_MISS, 1);
                
                // Check the network connectivity
                if (!ConnectionUtil.getInstance().isConnected(mContext)) {
                    // This return still passes through finally, so the event is recorded with only
                    // the cache-miss counter. No timer has been started yet and no success is
                    // counted.
                    return weatherLocation;
                }
                
                // The timer starts only after a cache miss and a passed connectivity check, so it
                // measures the network lookup alone. A cache hit records neither a timer nor a
                // success counter.
                metricEvent.startTimer(METRIC_GET_LOCATION_FOR_COORDINATES_TIMER);
                
                // The coordinates and locale go to the provider exactly as given; nothing here
                // rounds them, so the GPS cache decides which nearby coordinates count as the same
                // entry.
                final WeatherResponse weatherResponse = mWeatherRequester.getRawLocationForCoordinates(latitude, longitude, locale);
                weatherLocation = mWeatherParser.parseRawLocationForCoordinates(weatherResponse);
                
                // Put the retrieved WeatherLocation in the cache
                if (null != weatherLocation) {
                    // Null results are not cached, so the next call for the same coordinates and
                    // locale goes to the network again.
                    mGpsLocationCache.put(latitude, longitude, locale, weatherLocation);
                }

                metricEvent.stopTimer(METRIC_GET_LOCATION_FOR_COORDINATES_TIMER);
                metricEvent.addCounter(METRIC_GET_LOCATION_FOR_COORDINATES_SUCCESS, 1);
            }
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve location for coordinates data.", e);
            metricEvent.removeTimer(METRIC_GET_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_COORDINATES_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse location for coordinates data.", e);
            metricEvent.removeTimer(METRIC_GET_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_COORDINATES_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_COORDINATES_EXCEPTION, 1);
            throw e;
        } finally {
            // This also runs after the offline early return above, so a miss while offline still
            // records one event.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return weatherLocation;
    }
    
    /**
     * Returns a location that corresponds to the provided location info.
     * 
     * @param locationInfo The location info object used to get the corresponding weather location object to.
     * @param locale The locale to be used for the retrieved location.
     * @return A location that corresponds to the provided location info.
     */
    public WeatherLocation getLocationForLocationInfo(final WeatherLocationInfo locationInfo, final Locale locale) {
        WeatherLocation weatherLocation = null;
        
        // Check the network connectivity
        if (!ConnectionUtil.getInstance().isConnected(mContext)) {
            // There is no cache and no metric event on this path, so offline this method always
            // returns null.
            return weatherLocation;
        }
        
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // The timer starts only after connectivity is confirmed, so offline calls add nothing to
        // the latency figures.
        metricEvent.startTimer(METRIC_GET_LOCATION_FOR_LOCATION_INFO_TIMER);
        try {
            final WeatherResponse weatherResponse = mWeatherRequester.getRawLocationForLocationInfo(locationInfo, locale);
            // The result may be null. Nothing is cached for location-info lookups, so every online
            // call goes to the network.
            weatherLocation = mWeatherParser.parseRawLocationForLocationInfo(weatherResponse);
            
            metricEvent.stopTimer(METRIC_GET_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_LOCATION_INFO_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve location for location name data.", e);
            metricEvent.removeTimer(METRIC_GET_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_LOCATION_INFO_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse location for location name data.", e);
            metricEvent.removeTimer(METRIC_GET_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_LOCATION_INFO_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_GET_LOCATION_FOR_LOCATION_INFO_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return weatherLocation;
    }
    
    /**
     * Returns a {@link WeatherImages} object with the radar images for the given location.
     * 
     * @param location The location to be used for the retrieved images.
     * @param locale The locale to be used for the retrieved images.
     * @param imageSize The size of the radar images to be returned.
     * @return A {@link WeatherImages} object with the radar images for the given location.
     */
    public WeatherImages getRadarImages(final WeatherLocation location, final Locale locale, final WeatherManager.ImageSize imageSize) {
        WeatherImages radarImages = null;
        
        // A fresh event is made per call, so concurrent calls never share counters or timers.
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        try {
            metricEvent.startTimer(METRIC_GET_RADAR_IMAGES_TIMER);
            
            // Unlike the forecast keys, this key includes the image size, so each size for the
            // same location and locale is cached separately. Changing the size does not evict the
            // other sizes.
            final WeatherImageCacheKey key = new WeatherImageCacheKey(location, locale, imageSize);
            
            radarImages = mRadarImagesCache.get(key);
            // Expired images are not discarded here. They stay as the return value unless a fresh
            // non-null result replaces them.
            if ((null != radarImages) && (!radarImages.isExpired())) {
                metricEvent.addCounter(METRIC_GET_RADAR_IMAGES_CACHE_HIT, 1);
            } else {
                metricEvent.addCounter(METRIC_GET_RADAR_IMAGES_CACHE_MISS, 1);
                if (ConnectionUtil.getInstance().isConnected(mContext)) {
                    final WeatherResponse weatherResponse = mWeatherRequester.getRawRadarImages(location, locale, imageSize);
                    final WeatherImages tempWeatherImages = mWeatherParser.parseRawRadarImages(weatherResponse);
                    // A null parse result keeps the expired cached images, if any, as the return
                    // value. Radar has no demo fallback, so offline with nothing cached yields
                    // null.
                    if (null != tempWeatherImages) {
                        radarImages = tempWeatherImages;
                        mRadarImagesCache.put(key, radarImages);
                    }
                }
            }
            
            metricEvent.stopTimer(METRIC_GET_RADAR_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_RADAR_IMAGES_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve radar data.", e);
            metricEvent.removeTimer(METRIC_GET_RADAR_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_RADAR_IMAGES_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse radar data.", e);
            metricEvent.removeTimer(METRIC_GET_RADAR_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_RADAR_IMAGES_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_RADAR_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_RADAR_IMAGES_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return radarImages;
    }
    
    /**
     * Returns a {@link WeatherImages} object with the satellite images for the given location.
     * 
     * @param location The location to be used for the retrieved images.
     * @param locale The locale to be used for the retrieved images.
     * @param imageSize The size of the satellite images to be returned.
     * @return A {@link WeatherImages} object with the satellite images for the given location.
     */
    public WeatherImages getSatelliteImages(final WeatherLocation location, final Locale locale, final WeatherManager.ImageSize imageSize) {
        WeatherImages satelliteImages = null;
        
        // The timer spans the cache lookup as well as any fetch, as with radar.
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        try {
            metricEvent.startTimer(METRIC_GET_SATELLITE_IMAGES_TIMER);
            
            final WeatherImageCacheKey key = new WeatherImageCacheKey(location, locale, imageSize);
            
            satelliteImages = mSatelliteImagesCache.get(key);
            if ((null != satelliteImages) && (!satelliteImages.isExpired())) {
                metricEvent.addCounter(METRIC_GET_SATELLITE_IMAGES_CACHE_HIT, 1);
            } else {
                metricEvent.addCounter(METRIC_GET_SATELLITE_IMAGES_CACHE_MISS, 1);
                if (ConnectionUtil.getInstance().isConnected(mContext)) {
                    final WeatherResponse weatherResponse = mWeatherRequester.getRawSatelliteImages(location, locale, imageSize);
                    final WeatherImages tempWeatherImages = mWeatherParser.parseRawSatelliteImages(weatherResponse);
                    // As with radar, a null parse result keeps any expired cached images, and
                    // there is no demo fallback when offline.
                    if (null != tempWeatherImages) {
                        satelliteImages = tempWeatherImages;
                        mSatelliteImagesCache.put(key, satelliteImages);
                    }
                }
            }
            
            metricEvent.stopTimer(METRIC_GET_SATELLITE_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_SATELLITE_IMAGES_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve satellite data.", e);
            metricEvent.removeTimer(METRIC_GET_SATELLITE_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_SATELLITE_IMAGES_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse satellite data.", e);
            metricEvent.removeTimer(METRIC_GET_SATELLITE_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_SATELLITE_IMAGES_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_SATELLITE_IMAGES_TIMER);
            metricEvent.addCounter(METRIC_GET_SATELLITE_IMAGES_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return satelliteImages;
    }
    
    /**
     * Returns the {@link WeatherParser} used to parse weather responses.
     * 
     * @return The {@link WeatherParser} used to parse weather responses.
     */
    public WeatherParser getWeatherParser() {
        // This returns the same parser used by every call on this instance.
        return mWeatherParser;
    }
    
    /**
     * Returns the weather-related photos for a given location, from the cache when they are
     * still valid, otherwise retrieved anew.
     * 
     * @param location The location for which to return weather-related photos.
     * @param locale The locale to be used for the retrieved photos if a retrieval is needed.
     * @return The weather-related photos for a given location.
     */
    public WeatherPhotos getWeatherPhotos(final WeatherLocation location, final Locale locale) {
        WeatherPhotos photos = null;
        
        final MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // The timer starts inside the try and covers the cache lookup, so photo cache hits are
        // timed too.
        try {
            metricEvent.startTimer(METRIC_GET_PHOTOS_TIMER);
            
            final WeatherDataCacheKey key = new WeatherDataCacheKey(location, locale);
            
            photos = mPhotosCache.get(key);
            // Expired photos are not discarded here. They stay as the return value unless a fresh
            // non-null result replaces them.
            if ((null != photos) && (!photos.isExpired())) {
                metricEvent.addCounter(METRIC_GET_PHOTOS_CACHE_HIT, 1);
            } else {
                metricEvent.addCounter(METRIC_GET_PHOTOS_CACHE_MISS, 1);
                if (ConnectionUtil.getInstance().isConnected(mContext)) {
                    // Only the photo metadata goes through the parser here. The cache entry is
                    // whatever WeatherPhotos object the parser returns.
                    final WeatherResponse weatherResponse = mWeatherRequester.getRawWeatherPhotos(location, locale);
                    final WeatherPhotos tempPhotos = mWeatherParser.parseRawWeatherPhotos(weatherResponse);
                    // A null parse result keeps any expired cached photos. Photos have no demo
                    // fallback, so offline with nothing cached yields null.
                    if (null != tempPhotos) {
                        photos = tempPhotos;
                        mPhotosCache.put(key, photos);
                    }
                }
            }
            
            metricEvent.stopTimer(METRIC_GET_PHOTOS_TIMER);
            metricEvent.addCounter(METRIC_GET_PHOTOS_SUCCESS, 1);
        } catch (final WeatherRetrievalException e) {
            Log.e(TAG, "Failed to retrieve photo data.", e);
            metricEvent.removeTimer(METRIC_GET_PHOTOS_TIMER);
            metricEvent.addCounter(METRIC_GET_PHOTOS_RETRIEVAL_EXCEPTION, 1);
            throw e;
        } catch (final WeatherParserException e) {
            Log.e(TAG, "Failed to parse photo data.", e);
            metricEvent.removeTimer(METRIC_GET_PHOTOS_TIMER);
            metricEvent.addCounter(METRIC_GET_PHOTOS_PARSE_EXCEPTION, 1);
            throw e;
        } catch (final RuntimeException e) {
            metricEvent.removeTimer(METRIC_GET_PHOTOS_TIMER);
            metricEvent.addCounter(METRIC_GET_PHOTOS_EXCEPTION, 1);
            throw e;
        } finally {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        
        return photos;
    }
    
    /**
     * Returns the {@link WeatherRequester} used to access weather data.
     * 
     * @return The {@link WeatherRequester} used to access weather data.
     */
    public WeatherRequester getWeatherRequester() {
        // This returns the same requester used by every call on this instance.
        return mWeatherRequester;
    }
}
