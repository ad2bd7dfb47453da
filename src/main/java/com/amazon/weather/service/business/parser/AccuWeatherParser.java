/*
 * Turns AccuWeather JSON responses into the app's weather model objects: location search results,
 * a single location with coordinates and time zone, current conditions, hourly and daily
 * forecasts, radar or satellite image sets, and location photos. Each public parse method reads
 * WeatherResponse.getContent() with one shared Jackson ObjectMapper into POJOs from
 * AccuWeatherParserPojos. It calls validate() on them, then copies their fields into model
 * objects, turning icon and unit codes into Condition and Units through the lookup tables in
 * AccuWeatherParserPojos. Every call times itself with a MetricEvent, adds a Success counter or a
 * failure counter, and records the event in a finally block. Any exception is wrapped in a
 * WeatherParserException that carries the cause and the response. The mapper is configured once in
 * the constructor, and every method depends on those settings.
 */
package com.amazon.weather.service.business.parser;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.amazon.client.metrics.MetricEvent;
import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.annotate.JsonAutoDetect;
import org.codehaus.jackson.annotate.JsonMethod;
import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.MapperConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.introspect.AnnotatedField;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.images.WeatherImage;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.GeoCoordinates;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherProvider;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Precipitation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.measurement.Wind;
import com.amazon.weather.photos.WeatherPhoto;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.CurrentConditionsPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.DailyForecastContainerPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.DailyForecastPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.HourlyForecastPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.ImagePojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.ImageSetPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.ImageryPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.LocationPhotosPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.PhotoLinksPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.PhotoPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.LocationInfoPojo;
import com.amazon.weather.service.business.parser.AccuWeatherParserPojos.LocationPojo;
import com.amazon.weather.service.business.requester.WeatherResponse;
import com.amazon.weather.service.exception.WeatherParserException;
import com.amazon.weather.service.util.MetricsUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

/**
 * Concrete implementation of a weather parser for AccuWeather.
 */
public class AccuWeatherParser implements WeatherParser
{

    /**
     * Metric names are the public method name followed by an outcome such as .Timer, .Success,
     * .InvalidResult or an exception type. The location, current-conditions and forecast methods
     * use these fully spelled constants, while the image and photo paths join a base name with the
     * METRIC_SUFFIX_ constants further down.
     */
    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS = "parseRawAutoCompleteLocationInfos";

    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_EXCEPTION =
            "parseRawAutoCompleteLocationInfos.Exception";

    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_IO_EXCEPTION =
            "parseRawAutoCompleteLocationInfos.IOException";

    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_JSON_MAP_EXCEPTION =
            "parseRawAutoCompleteLocationInfos.JsonMappingException";

    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_JSON_PARSE_EXCEPTION =
            "parseRawAutoCompleteLocationInfos.JsonParseException";

    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_SUCCESS =
            "parseRawAutoCompleteLocationInfos.Success";

    private static final String METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER =
            "parseRawAutoCompleteLocationInfos.Timer";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS = "parseRawCurrentConditions";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS_EXCEPTION = "parseRawCurrentConditions.Exception";

    /**
     * The .InvalidResult counters are added only when the decoded data is null or holds no
     * entries, just before the WeatherParserException for empty data is thrown.
     */
    private static final String METRIC_PARSE_CURRENT_CONDITIONS_INVALID_RESULT =
            "parseRawCurrentConditions.InvalidResult";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS_IO_EXCEPTION = "parseRawCurrentConditions.IOException";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS_JSON_MAP_EXCEPTION =
            "parseRawCurrentConditions.JsonMappingException";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS_JSON_PARSE_EXCEPTION =
            "parseRawCurrentConditions.JsonParseException";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS_SUCCESS = "parseRawCurrentConditions.Success";

    private static final String METRIC_PARSE_CURRENT_CONDITIONS_TIMER = "parseRawCurrentConditions.Timer";

    private static final String METRIC_PARSE_DAILY_FORECAST = "parseRawDailyForecast";

    private static final String METRIC_PARSE_DAILY_FORECAST_EXCEPTION = "parseRawDailyForecast.Exception";

    private static final String METRIC_PARSE_DAILY_FORECAST_INVALID_RESULT = "parseRawDailyForecast.InvalidResult";

    private static final String METRIC_PARSE_DAILY_FORECAST_IO_EXCEPTION = "parseRawDailyForecast.IOException";

    private static final String METRIC_PARSE_DAILY_FORECAST_JSON_MAP_EXCEPTION =
            "parseRawDailyForecast.JsonMappingException";

    private static final String METRIC_PARSE_DAILY_FORECAST_JSON_PARSE_EXCEPTION =
            "parseRawDailyForecast.JsonParseException";

    private static final String METRIC_PARSE_DAILY_FORECAST_SUCCESS = "parseRawDailyForecast.Success";

    private static final String METRIC_PARSE_DAILY_FORECAST_TIMER = "parseRawDailyForecast.Timer";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS = "parseRawFreeTextLocationInfos";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_EXCEPTION =
            "parseRawFreeTextLocationInfos.Exception";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_IO_EXCEPTION =
            "parseRawFreeTextLocationInfos.IOException";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_JSON_MAP_EXCEPTION =
            "parseRawFreeTextLocationInfos.JsonMappingException";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_JSON_PARSE_EXCEPTION =
            "parseRawFreeTextLocationInfos.JsonParseException";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_SUCCESS = "parseRawFreeTextLocationInfos.Success";

    private static final String METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER = "parseRawFreeTextLocationInfos.Timer";

    private static final String METRIC_PARSE_HOURLY_FORECAST = "parseRawHourlyForecast";

    private static final String METRIC_PARSE_HOURLY_FORECAST_EXCEPTION = "parseRawHourlyForecast.Exception";

    private static final String METRIC_PARSE_HOURLY_FORECAST_INVALID_RESULT = "parseRawHourlyForecast.InvalidResult";

    private static final String METRIC_PARSE_HOURLY_FORECAST_IO_EXCEPTION = "parseRawHourlyForecast.IOException";

    private static final String METRIC_PARSE_HOURLY_FORECAST_JSON_MAP_EXCEPTION =
            "parseRawHourlyForecast.JsonMappingException";

    private static final String METRIC_PARSE_HOURLY_FORECAST_JSON_PARSE_EXCEPTION =
            "parseRawHourlyForecast.JsonParseException";

    private static final String METRIC_PARSE_HOURLY_FORECAST_SUCCESS = "parseRawHourlyForecast.Success";

    private static final String METRIC_PARSE_HOURLY_FORECAST_TIMER = "parseRawHourlyForecast.Timer";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES = "parseRawLocationForCoordinates";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES_EXCEPTION =
            "parseRawLocationForCoordinates.Exception";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES_IO_EXCEPTION =
            "parseRawLocationForCoordinates.IOException";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES_JSON_MAP_EXCEPTION =
            "parseRawLocationForCoordinates.JsonMappingException";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES_JSON_PARSE_EXCEPTION =
            "parseRawLocationForCoordinates.JsonParseException";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES_SUCCESS = "parseRawLocationForCoordinates.Success";

    private static final String METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER = "parseRawLocationForCoordinates.Timer";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO = "parseRawLocationForLocationInfo";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_EXCEPTION =
            "parseRawLocationForLocationInfo.Exception";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_IO_EXCEPTION =
            "parseRawLocationForLocationInfo.IOException";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_JSON_MAP_EXCEPTION =
            "parseRawLocationForLocationInfo.JsonMappingException";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_JSON_PARSE_EXCEPTION =
            "parseRawLocationForLocationInfo.JsonParseException";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_SUCCESS = "parseRawLocationForLocationInfo.Success";

    private static final String METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER = "parseRawLocationForLocationInfo.Timer";

    private static final String METRIC_PARSE_RADAR_IMAGES = "parseRawRadarImages";

    private static final String METRIC_PARSE_SATELLITE_IMAGES = "parseRawSatelliteImages";

    private static final String METRIC_PARSE_WEATHER_PHOTOS = "parseRawWeatherPhotos";

    /**
     * Suffixes are joined to a base name at run time, e.g. METRIC_PARSE_RADAR_IMAGES +
     * METRIC_SUFFIX_TIMER gives "parseRawRadarImages.Timer". There are no JSON-specific suffixes,
     * so parseRawImages and parseRawWeatherPhotos count Jackson errors under .IOException.
     */
    private static final String METRIC_SUFFIX_EXCEPTION = ".Exception";

    private static final String METRIC_SUFFIX_IO_EXCEPTION = ".IOException";

    private static final String METRIC_SUFFIX_SUCCESS = ".Success";

    private static final String METRIC_SUFFIX_TIMER = ".Timer";

    /**
     * Source name passed to createMetricEvent by every parse method; it is the simple name of this
     * class, so it follows a rename of the class.
     */
    private static final String METRIC_SOURCE_NAME = AccuWeatherParser.class.getSimpleName();

    /*
     * Custom property naming strategy mapping Java field names to JSON names with a capitalized first letter.
     */
    private final PropertyNamingStrategy mPropNamingStrategy = new PropertyNamingStrategy()
    {
        // Only nameForField is overridden, so properties Jackson finds through getters or setters
        // keep its default names. The constructor makes fields of any visibility visible, so the
        // POJO fields are what bind to the JSON keys.
        @Override
        public String nameForField(MapperConfig<?> config, AnnotatedField field, String defaultName)
        {
            // Jackson passes the name derived from the field, e.g. "localizedName", and the
            // returned "LocalizedName" is the JSON key it looks up. An empty name is returned
            // unchanged, because charAt(0) would throw on it.
            if (!defaultName.isEmpty())
            {
                // Only the first character changes. "id" becomes "Id", while a name that already
                // starts with a capital or with a non-letter comes back as it was.
                StringBuilder transformedName = new StringBuilder(defaultName);
                transformedName.setCharAt(0, Character.toUpperCase(transformedName.charAt(0)));
                defaultName = transformedName.toString();
            }
            return defaultName;
        }
    };

    /**
     * Application context used only to create and record the metric events in each parse method.
     */
    private final Context mContext;

    /**
     * Shared by every parse method. It is not final because setObjectMapper can replace it after
     * construction.
     */
    private ObjectMapper mObjectMapper;

    /**
     * Convenience constructor for creating an AccuWeather parser.
     * 
     * @param context
     *            the application context associated with this parser.
     */
    public AccuWeatherParser(final Context context)
    {
        this.mContext = context;
        // Each parser builds its own mapper, and the three settings below decide how every POJO is
        // bound.
        this.mObjectMapper = new ObjectMapper();
        // Lets Jackson bind fields of any visibility, private ones included, so the POJO fields
        // need no getters or setters to be filled.
        this.mObjectMapper.setVisibility(JsonMethod.FIELD, JsonAutoDetect.Visibility.ANY);
        // Properties in the response that have no matching field are skipped instead of failing
        // with a JsonMappingException, so extra keys in a response do not stop parsing.
        this.mObjectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Installs the capitalizing strategy, so a JSON key such as "EnglishName" fills a field
        // named englishName.
        this.mObjectMapper.setPropertyNamingStrategy(mPropNamingStrategy);
    }

    /*
     * Sets the ObjectMapper.
     */
    void setObjectMapper(final ObjectMapper objectMapper)
    {
        // The mapper is used exactly as given. The visibility, unknown-property and naming
        // settings from the constructor are not applied to it, so a mapper without the
        // capitalizing strategy will not match the capitalized JSON keys.
        this.mObjectMapper = objectMapper;
    }

    /*
     * Fetches ObjectMapper.
     */
    ObjectMapper getObjectMapper()
    {
        // Returns the live mapper rather than a copy of its settings, so configuration changed on
        // it affects every later parse call.
        return mObjectMapper;
    }

    /*
     * Fetches PropertyNamingStrategy.
     */
    PropertyNamingStrategy getPropertyNamingStrategy()
    {
        // Returns the strategy instance the constructor installed; it is created once per parser,
        // together with the parser.
        return mPropNamingStrategy;
    }

    /*
     * Translates an AccuWeather icon value to a weather condition enumerated value.
     */
    private static Condition getConditionForAccuWeatherIcon(int iconValue)
    {
        // The icon code indexes straight into ACCUWEATHER_ICON_CONDITION_MAP. A code below zero or
        // at or past the table length, e.g. -1, throws IllegalArgumentException. Each caller
        // reports that under its general Exception handler and wraps it in WeatherParserException.
        if ((iconValue < 0) || (iconValue >= AccuWeatherParserPojos.ACCUWEATHER_ICON_CONDITION_MAP.length))
        {
            throw new IllegalArgumentException(String.format("Unknown AccuWeather icon: %d.", iconValue));
        }
        // The array position is the icon code itself, so the table's order has to follow the codes
        // in the responses.
        return AccuWeatherParserPojos.ACCUWEATHER_ICON_CONDITION_MAP[iconValue];
    }

    /*
     * Translates an AccuWeather unit type value to a units enumerated value.
     */
    private static Units getUnitsForAccuWeatherUnitType(int unitTypeValue)
    {
        // Same rule as for icons: a unit type outside 0 to length minus one throws
        // IllegalArgumentException, which fails the whole parse call that asked for it.
        if ((unitTypeValue < 0) || (unitTypeValue >= AccuWeatherParserPojos.ACCUWEATHER_UNIT_TYPE_UNITS_MAP.length))
        {
            throw new IllegalArgumentException(String.format("Unknown AccuWeather unit type: %d.", unitTypeValue));
        }
        return AccuWeatherParserPojos.ACCUWEATHER_UNIT_TYPE_UNITS_MAP[unitTypeValue];
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.amazon.weather.service.business.parser.WeatherParser#parseRawAutoCompleteLocationInfos(WeatherResponse)
     */
    @Override
    public List<WeatherLocationInfo> parseRawAutoCompleteLocationInfos(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        // One metric event per call. The timer starts before decoding so it covers the whole
        // parse, but it is stopped only on success; every failure handler removes it so no time is
        // recorded for failed calls.
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        metricEvent.startTimer(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER);

        // Results keep the order of the JSON array. An empty array leaves this list empty, and the
        // call still counts as a success and returns it.
        List<WeatherLocationInfo> circaLocations = new LinkedList<WeatherLocationInfo>();
        try
        {
            // The content must be a JSON array of location objects. A single object or malformed
            // text makes readValue throw, and the exception lands in one of the handlers below.
            final LocationInfoPojo[] rawLocationInfos =
                    mObjectMapper.readValue(weatherResponse.getContent(), LocationInfoPojo[].class);

            for (final LocationInfoPojo rawLocationInfo : rawLocationInfos)
            {
                // Runs before the nested administrativeArea and country objects are read. Anything
                // it throws ends the loop, so one bad entry fails the whole call and no partial
                // list is returned.
                rawLocationInfo.validate();
                // TextUtils.isEmpty treats null and "" alike, so a localizedName of "" with
                // englishName "Paris" yields "Paris". The English value is used as it is, even
                // when it is empty as well.
                final String localizedName = (TextUtils.isEmpty(rawLocationInfo.localizedName) ?
                        rawLocationInfo.englishName : rawLocationInfo.localizedName);
                // State and country names apply the same fallback independently, so one result can
                // mix a localized city name with an English state or country name.
                final String stateName = (TextUtils.isEmpty(rawLocationInfo.administrativeArea.localizedName) ?
                        rawLocationInfo.administrativeArea.englishName :
                            rawLocationInfo.administrativeArea.localizedName);
                final String countryName = (TextUtils.isEmpty(rawLocationInfo.country.localizedName) ?
                        rawLocationInfo.country.englishName :
                            rawLocationInfo.country.localizedName);
                // The key and the area and country ids are copied unchanged; only the three
                // display names go through the fallback.
                final WeatherLocationInfo circaLocation = new WeatherLocationInfo(WeatherProvider.ACCUWEATHER,
                        rawLocationInfo.key, localizedName, rawLocationInfo.administrativeArea.id, stateName,
                        rawLocationInfo.country.id, countryName);
                circaLocations.add(circaLocation);
            }

            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            // Jackson's JsonParseException and JsonMappingException both extend IOException, so
            // these two handlers must stay ahead of the IOException handler. In the reverse order
            // the compiler rejects them as unreachable.
            metricEvent.removeTimer(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_JSON_PARSE_EXCEPTION, 1.0);
            // The message names the exception class and includes the WeatherResponse through its
            // string form. The original exception is kept as the cause.
            throw new WeatherParserException(String.format(
                    "%s caught while parsing auto-complete location names - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            // Reached when the text is valid JSON but does not fit LocationInfoPojo[], e.g. an
            // object where an array is expected or text in a numeric field.
            metricEvent.removeTimer(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing auto-complete location names - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing auto-complete location names - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            // Catches every other exception type, such as anything thrown by validate() or a
            // runtime exception while building the results.
            metricEvent.removeTimer(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_AUTO_COMPLETE_LOCATION_INFOS_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing auto-complete location names - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            // Runs after success and after every handler, so each call records exactly one event
            // whether it returns or throws.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        // Reached only on success, because every handler above throws.
        return circaLocations;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawFreeTextLocationInfos(WeatherResponse)
     */
    @Override
    public List<WeatherLocationInfo> parseRawFreeTextLocationInfos(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        // Same decoding and name fallback as parseRawAutoCompleteLocationInfos, with metrics and
        // messages under the free-text names. A change to one mapping needs the same change in the
        // other.
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        metricEvent.startTimer(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER);

        List<WeatherLocationInfo> circaLocations = new LinkedList<WeatherLocationInfo>();
        try
        {
            final LocationInfoPojo[] rawLocationInfos =
                    mObjectMapper.readValue(weatherResponse.getContent(), LocationInfoPojo[].class);

            // Each array entry becomes one WeatherLocationInfo in the same order. A failure on any
            // entry discards the ones already built.
            for (final LocationInfoPojo rawLocationInfo : rawLocationInfos)
            {
                rawLocationInfo.validate();
                final String localizedName = (TextUtils.isEmpty(rawLocationInfo.localizedName) ?
                        rawLocationInfo.englishName : rawLocationInfo.localizedName);
                final String stateName = (TextUtils.isEmpty(rawLocationInfo.administrativeArea.localizedName) ?
                        rawLocationInfo.administrativeArea.englishName :
                            rawLocationInfo.administrativeArea.localizedName);
                final String countryName = (TextUtils.isEmpty(rawLocationInfo.country.localizedName) ?
                        rawLocationInfo.country.englishName :
                            rawLocationInfo.country.localizedName);
                final WeatherLocationInfo circaLocation = new WeatherLocationInfo(WeatherProvider.ACCUWEATHER,
                        rawLocationInfo.key, localizedName, rawLocationInfo.administrativeArea.id, stateName,
                        rawLocationInfo.country.id, countryName);
                circaLocations.add(circaLocation);
            }

            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            // As in the auto-complete method, the JSON-specific handlers precede the IOException
            // handler because both Jackson types extend IOException.
            metricEvent.removeTimer(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_JSON_PARSE_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing free text location names - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            metricEvent.removeTimer(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing free text location names - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing free text location names - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_FREE_TEXT_LOCATION_INFOS_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing free text location names - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            // Recorded in every outcome, after the counter for that outcome has been added.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        return circaLocations;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.amazon.weather.service.business.parser.WeatherParser#parseRawLocationForLocationInfo(WeatherResponse)
     */
    @Override
    public WeatherLocation parseRawLocationForLocationInfo(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        metricEvent.startTimer(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER);

        // Stays null until the whole object is built. Every failure throws, so a null is never
        // returned.
        WeatherLocation circaLocation = null;
        try
        {
            // Here the content is a single JSON object, not an array, so an array response fails
            // with JsonMappingException.
            final LocationPojo rawLocation =
                    mObjectMapper.readValue(weatherResponse.getContent(), LocationPojo.class);
            // Called before the nested administrativeArea, country, geoPosition and timeZone
            // objects are read below.
            rawLocation.validate();
            final String localizedName = (TextUtils.isEmpty(rawLocation.localizedName) ?
                    rawLocation.englishName : rawLocation.localizedName);

            final String stateName = (TextUtils.isEmpty(rawLocation.administrativeArea.localizedName) ?
                    rawLocation.administrativeArea.englishName : rawLocation.administrativeArea.localizedName);
            final String countryName = (TextUtils.isEmpty(rawLocation.country.localizedName) ?
                    rawLocation.country.englishName : rawLocation.country.localizedName);

            final WeatherLocationInfo locationInfo = new WeatherLocationInfo(WeatherProvider.ACCUWEATHER,
                    rawLocation.key, localizedName, rawLocation.administrativeArea.id, stateName,
                    rawLocation.country.id, countryName);
            // Latitude and longitude come straight from geoPosition. For elevation only the metric
            // value is read, and the unit is not passed to GeoCoordinates.
            final GeoCoordinates locationCoordinates = new GeoCoordinates(rawLocation.geoPosition.latitude,
                    rawLocation.geoPosition.longitude, rawLocation.geoPosition.elevation.metric.value);
            // TimeZone.getTimeZone does not throw for an id it does not know; it returns GMT, so
            // an unknown zone name gives a GMT location rather than an error.
            final TimeZone locationTimeZone = TimeZone.getTimeZone(rawLocation.timeZone.name);
            // Joins the display info, coordinates and time zone into the returned location.
            circaLocation = new WeatherLocation(locationInfo, locationCoordinates, locationTimeZone);

            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_JSON_PARSE_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for location name - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for location name - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for location name - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_LOCATION_INFO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for location name - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        return circaLocation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawLocationForCoordinates(WeatherResponse)
     */
    @Override
    public WeatherLocation parseRawLocationForCoordinates(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        // Reads the same LocationPojo shape and builds the same WeatherLocation as
        // parseRawLocationForLocationInfo. Only the metric names and error text differ, so the two
        // mappings need to change together.
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        metricEvent.startTimer(METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER);

        WeatherLocation circaLocation = null;
        try
        {
            final LocationPojo rawLocation =
                    mObjectMapper.readValue(weatherResponse.getContent(), LocationPojo.class);
            // Checked before any nested object is read, as in the location-info method.
            rawLocation.validate();
            final String localizedName = (TextUtils.isEmpty(rawLocation.localizedName) ?
                    rawLocation.englishName : rawLocation.localizedName);

            final String stateName = (TextUtils.isEmpty(rawLocation.administrativeArea.localizedName) ?
                    rawLocation.administrativeArea.englishName : rawLocation.administrativeArea.localizedName);
            final String countryName = (TextUtils.isEmpty(rawLocation.country.localizedName) ?
                    rawLocation.country.englishName : rawLocation.country.localizedName);

            final WeatherLocationInfo locationInfo = new WeatherLocationInfo(WeatherProvider.ACCUWEATHER,
                    rawLocation.key, localizedName, rawLocation.administrativeArea.id, stateName,
                    rawLocation.country.id, countryName);
            // Elevation again takes only the metric value. An unknown time zone name on the next
            // line falls back to GMT.
            final GeoCoordinates locationCoordinates = new GeoCoordinates(rawLocation.geoPosition.latitude,
                    rawLocation.geoPosition.longitude, rawLocation.geoPosition.elevation.metric.value);
            final TimeZone locationTimeZone = TimeZone.getTimeZone(rawLocation.timeZone.name);
            circaLocation = new WeatherLocation(locationInfo, locationCoordinates, locationTimeZone);

            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_COORDINATES_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_COORDINATES_JSON_PARSE_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for coordinates - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_COORDINATES_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for coordinates - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_COORDINATES_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for coordinates - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_LOCATION_FOR_COORDINATES_TIMER);
            metricEvent.addCounter(METRIC_PARSE_LOCATION_FOR_COORDINATES_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing location for coordinates - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        return circaLocation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawCurrentConditions(WeatherResponse)
     */
    @Override
    public CurrentConditions parseRawCurrentConditions(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // Timer for current conditions. The handlers below remove it on failure, so only
        // successful parses record a duration.
        metricEvent.startTimer(METRIC_PARSE_CURRENT_CONDITIONS_TIMER);

        CurrentConditions currentConditions = null;
        try
        {
            // The response is an array even though only one reading is kept below.
            final CurrentConditionsPojo[] rawCurrentConditions =
                    mObjectMapper.readValue(weatherResponse.getContent(), CurrentConditionsPojo[].class);
            // JSON null decodes to null and "[]" to a zero-length array. Both add the
            // InvalidResult counter and throw before anything is mapped.
            if ((rawCurrentConditions == null) || (rawCurrentConditions.length == 0))
            {
                metricEvent.addCounter(METRIC_PARSE_CURRENT_CONDITIONS_INVALID_RESULT, 1.0);
                throw new WeatherParserException(
                        String.format(
                                "Empty data returned when requesting auto-complete location names - data:[%s].",
                                weatherResponse));
            }
            List<CurrentConditionsDataPoint> summaryConditions =
                    new ArrayList<CurrentConditionsDataPoint>();
            // Every entry is validated and converted, so an unknown icon or unit in a later entry
            // still fails the call although only the first entry is returned.
            for (final CurrentConditionsPojo rawCondition : rawCurrentConditions)
            {
                rawCondition.validate();
                final CurrentConditionsDataPoint summaryCondition = new CurrentConditionsDataPoint();
                // An icon code outside the lookup table throws here through
                // getConditionForAccuWeatherIcon.
                summaryCondition.setCondition(getConditionForAccuWeatherIcon(rawCondition.weatherIcon));
                summaryCondition.setDescription(rawCondition.weatherText);
                summaryCondition.setHumidity(rawCondition.relativeHumidity);
                // Real-feel temperature, temperature, wind speed and precipitation all read the
                // metric variant, and each carries the unit decoded from its own unitType.
                summaryCondition.setRealFeelTemperature(new Temperature(rawCondition.realFeelTemperature.metric.value,
                        getUnitsForAccuWeatherUnitType(rawCondition.realFeelTemperature.metric.unitType)));
                summaryCondition.setTemperature(new Temperature(rawCondition.temperature.metric.value,
                        getUnitsForAccuWeatherUnitType(rawCondition.temperature.metric.unitType)));
                summaryCondition.setUvIndex(rawCondition.uvIndex);
                // epochTime is in seconds. Multiplying by 1000L makes the product a long, e.g.
                // 1,500,000,000 s becomes 1,500,000,000,000 ms, which would not fit in an int.
                summaryCondition.setWeatherTime(new Date(rawCondition.epochTime * 1000L));
                // Wind keeps the speed with its unit plus both the numeric degrees and the
                // localized direction text.
                summaryCondition.setWind(new Wind(rawCondition.wind.speed.metric.value, getUnitsForAccuWeatherUnitType(rawCondition.wind.speed.metric.unitType),
                        rawCondition.wind.direction.degrees, rawCondition.wind.direction.localized));
                summaryCondition.setIsDayTime(rawCondition.isDayTime);
                // Precipitation is the one-hour amount from precip1hr, in its metric value and
                // unit.
                summaryCondition.setPrecipitation(new Precipitation(rawCondition.precip1hr.metric.value,
                        getUnitsForAccuWeatherUnitType(rawCondition.precip1hr.metric.unitType)));
                summaryConditions.add(summaryCondition);
            }
            // Only the first data point is kept. Fetch and expiry times come from the
            // WeatherResponse, not from the JSON.
            currentConditions = new CurrentConditions(summaryConditions.get(0), weatherResponse.getFetchTime(),
                    weatherResponse.getExpireTime());
            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_CURRENT_CONDITIONS_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            metricEvent.removeTimer(METRIC_PARSE_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_CURRENT_CONDITIONS_JSON_PARSE_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing current conditions - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            metricEvent.removeTimer(METRIC_PARSE_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_CURRENT_CONDITIONS_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing current conditions - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_CURRENT_CONDITIONS_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing current conditions - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_CURRENT_CONDITIONS_TIMER);
            metricEvent.addCounter(METRIC_PARSE_CURRENT_CONDITIONS_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing current conditions - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            // Records the event for success and failure alike, including the empty-data case.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        return currentConditions;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawHourlyForecast(WeatherResponse)
     */
    @Override
    public HourlyForecast parseRawHourlyForecast(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        metricEvent.startTimer(METRIC_PARSE_HOURLY_FORECAST_TIMER);

        HourlyForecast hourlyForecast = null;
        try
        {
            // Hourly values are read directly as value plus unitType, with no metric sub-object as
            // in current conditions.
            final HourlyForecastPojo[] rawHourlyForecast =
                    mObjectMapper.readValue(weatherResponse.getContent(), HourlyForecastPojo[].class);
            // Null or zero-length arrays take the InvalidResult path, as for current conditions.
            if ((rawHourlyForecast == null) || (rawHourlyForecast.length == 0))
            {
                metricEvent.addCounter(METRIC_PARSE_HOURLY_FORECAST_INVALID_RESULT, 1.0);
                throw new WeatherParserException(
                        String.format(
                                "Empty data returned when requesting auto-complete location names - data:[%s].",
                                weatherResponse));
            }
            // All hours are kept, in the order of the JSON array.
            List<HourlyForecastDataPoint> hourlyForecastDataPoints = new ArrayList<HourlyForecastDataPoint>();
            for (final HourlyForecastPojo rawConditions : rawHourlyForecast)
            {
                rawConditions.validate();
                final HourlyForecastDataPoint forecastDataPoint = new HourlyForecastDataPoint();
                
                forecastDataPoint.setCondition(getConditionForAccuWeatherIcon(rawConditions.weatherIcon));
                // The description is the icon phrase that belongs to the same weatherIcon code.
                forecastDataPoint.setDescription(rawConditions.iconPhrase);
                forecastDataPoint.setHumidity(rawConditions.relativeHumidity);
                
                // Ice, rain, snow and total liquid each become a Precipitation whose unit is
                // decoded from its own unitType, so the four amounts need not share a unit.
                forecastDataPoint.setIcePrecipitation(new Precipitation(rawConditions.ice.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.ice.unitType)));
                forecastDataPoint.setRainPrecipitation(new Precipitation(rawConditions.rain.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.rain.unitType)));
                forecastDataPoint.setRealFeelTemperature(new Temperature(rawConditions.realFeelTemperature.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.realFeelTemperature.unitType)));
                forecastDataPoint.setSnowPrecipitation(new Precipitation(rawConditions.snow.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.snow.unitType)));
                forecastDataPoint.setTemperature(new Temperature(rawConditions.temperature.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.temperature.unitType)));
                forecastDataPoint.setTotalPrecipitation(new Precipitation(rawConditions.totalLiquid.value,
                                getUnitsForAccuWeatherUnitType((rawConditions.totalLiquid.unitType))));
                forecastDataPoint.setUvIndex(rawConditions.uvIndex);
                // epochDateTime is in seconds and becomes milliseconds through long arithmetic, as
                // for current conditions.
                forecastDataPoint.setWeatherTime(new Date(rawConditions.epochDateTime*1000L));
                
                forecastDataPoint.setWind(new Wind(rawConditions.wind.speed.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.wind.speed.unitType),
                        rawConditions.wind.direction.degrees, rawConditions.wind.direction.localized));
                // The total, rain, snow and ice probabilities are copied as read, with no
                // conversion.
                forecastDataPoint.setTotalPrecipitationProbability(rawConditions.precipitationProbability);
                forecastDataPoint.setRainPrecipitationProbability(rawConditions.rainProbability);
                forecastDataPoint.setSnowPrecipitationProbability(rawConditions.snowProbability);
                forecastDataPoint.setIcePrecipitationProbability(rawConditions.iceProbability);
                
                
                hourlyForecastDataPoints.add(forecastDataPoint);
            }
            // Wraps the whole list with the response's fetch and expiry times.
            hourlyForecast = new HourlyForecast(hourlyForecastDataPoints, weatherResponse.getFetchTime(),
                    weatherResponse.getExpireTime());
            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_HOURLY_FORECAST_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            metricEvent.removeTimer(METRIC_PARSE_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_HOURLY_FORECAST_JSON_PARSE_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing hourly forecast - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            metricEvent.removeTimer(METRIC_PARSE_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_HOURLY_FORECAST_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing hourly forecast - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_HOURLY_FORECAST_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing hourly forecast - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_HOURLY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_HOURLY_FORECAST_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing hourly forecast - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        return hourlyForecast;
    }
    
    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawDailyForecast(WeatherResponse)
     */
    @Override
    public DailyForecast parseRawDailyForecast(final WeatherResponse weatherResponse)
            throws WeatherParserException
    {
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        metricEvent.startTimer(METRIC_PARSE_DAILY_FORECAST_TIMER);

        DailyForecast dailyForecast = null;
        try
        {
            // Daily data arrives as an object whose dailyForecasts array holds the days, so the
            // container and the array are both checked.
            final DailyForecastContainerPojo rawDailyForecast =
                    mObjectMapper.readValue(weatherResponse.getContent(), DailyForecastContainerPojo.class);
            // A null container, a missing array or zero days each add the InvalidResult counter
            // and throw.
            if ((rawDailyForecast == null) || (rawDailyForecast.dailyForecasts == null) ||
                    (rawDailyForecast.dailyForecasts.length == 0))
            {
                metricEvent.addCounter(METRIC_PARSE_DAILY_FORECAST_INVALID_RESULT, 1.0);
                throw new WeatherParserException(
                        String.format(
                                "Empty data returned when requesting auto-complete location names - data:[%s].",
                                weatherResponse));
            }
            List<DailyForecastDataPoint> dailyForecastDataPoints = new ArrayList<DailyForecastDataPoint>();
            for (final DailyForecastPojo rawConditions : rawDailyForecast.dailyForecasts)
            {
                rawConditions.validate();
                final DailyForecastDataPoint forecastDataPoint = new DailyForecastDataPoint();
                
                // Day and night each have their own icon, and both go through the same
                // bounds-checked lookup, so either one can fail the call.
                forecastDataPoint.setDayCondition(getConditionForAccuWeatherIcon(rawConditions.day.icon));
                forecastDataPoint.setDayIconDescription(rawConditions.day.iconPhrase);
                // The day and night blocks each give three texts: the icon phrase and a long and a
                // short phrase.
                forecastDataPoint.setDayLongDescription(rawConditions.day.longPhrase);
                forecastDataPoint.setDayShortDescription(rawConditions.day.shortPhrase);
                // High and low temperatures come from temperature.maximum and temperature.minimum,
                // each with its own decoded unit.
                forecastDataPoint.setHighTemperature(new Temperature(rawConditions.temperature.maximum.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.temperature.maximum.unitType)));
                forecastDataPoint.setLowTemperature(new Temperature(rawConditions.temperature.minimum.value,
                        getUnitsForAccuWeatherUnitType(rawConditions.temperature.minimum.unitType)));
                // Moon and sun rise and set times are epoch seconds, turned into Dates by
                // multiplying by 1000L.
                forecastDataPoint.setMoonRiseTime(new Date(rawConditions.moon.epochRise*1000L));
                forecastDataPoint.setMoonSetTime(new Date(rawConditions.moon.epochSet*1000L));
                
                forecastDataPoint.setNightCondition(getConditionForAccuWeatherIcon(rawConditions.night.icon));
                forecastDataPoint.setNightIconDescription(rawConditions.night.iconPhrase);
                forecastDataPoint.setNightLongDescription(rawConditions.night.longPhrase);
                forecastDataPoint.setNightShortDescription(rawConditions.night.shortPhrase);
                
                forecastDataPoint.setSunRiseTime(new Date(rawConditions.sun.epochRise*1000L));
                forecastDataPoint.setSunSetTime(new Date(rawConditions.sun.epochSet*1000L));
                // epochDate gives the day this data point describes, also converted from seconds.
                forecastDataPoint.setWeatherTime(new Date(rawConditions.epochDate*1000L));
                // Moon phase and age are copied unchanged.
                forecastDataPoint.setMoonPhase(rawConditions.moon.phase);
                forecastDataPoint.setMoonAge(rawConditions.moon.age);
                
                dailyForecastDataPoints.add(forecastDataPoint);
            }
            // Wraps every day, in array order, with the response's fetch and expiry times.
            dailyForecast = new DailyForecast(dailyForecastDataPoints, weatherResponse.getFetchTime(),
                    weatherResponse.getExpireTime());
            // Stop timer and add success metric.
            metricEvent.stopTimer(METRIC_PARSE_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_DAILY_FORECAST_SUCCESS, 1.0);
        }
        catch (final JsonParseException jpe)
        {
            metricEvent.removeTimer(METRIC_PARSE_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_DAILY_FORECAST_JSON_PARSE_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing daily forecast - data:[%s].",
                    jpe.getClass().getSimpleName(), weatherResponse), jpe);
        }
        catch (final JsonMappingException jme)
        {
            metricEvent.removeTimer(METRIC_PARSE_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_DAILY_FORECAST_JSON_MAP_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing daily forecast - data:[%s].",
                    jme.getClass().getSimpleName(), weatherResponse), jme);
        }
        catch (final IOException ioe)
        {
            metricEvent.removeTimer(METRIC_PARSE_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_DAILY_FORECAST_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing daily forecast - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_DAILY_FORECAST_TIMER);
            metricEvent.addCounter(METRIC_PARSE_DAILY_FORECAST_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format(
                    "%s caught while parsing daily forecast - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }
        return dailyForecast;
    }
    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawRadarImages(WeatherResponse)
     */
    @Override
    public WeatherImages parseRawRadarImages(final WeatherResponse weatherResponse) throws WeatherParserException
    {
        // true selects the radar set, and the base metric name keeps radar counts apart from
        // satellite counts.
        return parseRawImages(weatherResponse, true, METRIC_PARSE_RADAR_IMAGES);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawSatelliteImages(WeatherResponse)
     */
    @Override
    public WeatherImages parseRawSatelliteImages(final WeatherResponse weatherResponse) throws WeatherParserException
    {
        // false selects the satellite set from the same imagery response shape.
        return parseRawImages(weatherResponse, false, METRIC_PARSE_SATELLITE_IMAGES);
    }

    /*
     * The imagery response holds both the radar and the satellite set; this reads one of them.
     */
    private WeatherImages parseRawImages(final WeatherResponse weatherResponse, final boolean radar,
            final String metricName) throws WeatherParserException
    {
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // The timer name is built from the base name, e.g. "parseRawSatelliteImages.Timer". The
        // same string must be used to stop or remove it.
        metricEvent.startTimer(metricName + METRIC_SUFFIX_TIMER);

        WeatherImages weatherImages = null;
        try
        {
            final ImageryPojo rawImagery = mObjectMapper.readValue(weatherResponse.getContent(), ImageryPojo.class);
            // Validated once, before either set is chosen.
            rawImagery.validate();
            final ImageSetPojo rawImageSet = radar ? rawImagery.radar : rawImagery.satellite;
            // An unknown resolution throws IllegalArgumentException here, which the general
            // handler below reports.
            final WeatherManager.ImageSize imageSize = getImageSizeForResolution(rawImageSet.size);
            // The same size string gives the pixel dimensions: "480x480" splits into "480" and
            // "480", parsed below as the first and second dimension.
            final String[] dimensions = rawImageSet.size.split("x");

            final List<WeatherImage> images = new ArrayList<WeatherImage>();
            // Every image in the set gets the same dimensions, taken from the set's size and not
            // from the image.
            for (final ImagePojo rawImage : rawImageSet.images)
            {
                rawImage.validate();
                // epochDate seconds are multiplied by 1000 to get milliseconds. The url string is
                // turned into a Uri as it is.
                images.add(new WeatherImage(new Date(rawImage.epochDate * 1000), Uri.parse(rawImage.url),
                        Integer.parseInt(dimensions[0]), Integer.parseInt(dimensions[1])));
            }
            // The ImageSize found above is stored with the list and the response's fetch and
            // expiry times.
            weatherImages = new WeatherImages(images, weatherResponse.getFetchTime(), weatherResponse.getExpireTime(),
                    imageSize);

            metricEvent.stopTimer(metricName + METRIC_SUFFIX_TIMER);
            metricEvent.addCounter(metricName + METRIC_SUFFIX_SUCCESS, 1.0);
        }
        catch (final IOException ioe)
        {
            // There are no JSON-specific handlers here. JsonParseException and
            // JsonMappingException are IOExceptions, so they are counted under .IOException.
            metricEvent.removeTimer(metricName + METRIC_SUFFIX_TIMER);
            metricEvent.addCounter(metricName + METRIC_SUFFIX_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format("%s caught while parsing %s - data:[%s].",
                    ioe.getClass().getSimpleName(), radar ? "radar images" : "satellite images", weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            // Covers validation failures, an unknown image size and a NumberFormatException from
            // parsing the dimensions.
            metricEvent.removeTimer(metricName + METRIC_SUFFIX_TIMER);
            metricEvent.addCounter(metricName + METRIC_SUFFIX_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format("%s caught while parsing %s - data:[%s].",
                    ex.getClass().getSimpleName(), radar ? "radar images" : "satellite images", weatherResponse), ex);
        }
        finally
        {
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        return weatherImages;
    }

    /*
     * Translates an image resolution such as "480x480" to its image size.
     */
    private static WeatherManager.ImageSize getImageSizeForResolution(final String resolution)
    {
        // Linear scan of the enum. Matching is exact and case-sensitive, so "480X480" or "
        // 480x480" does not match "480x480".
        for (final WeatherManager.ImageSize imageSize : WeatherManager.ImageSize.values())
        {
            if (imageSize.getResolution().equals(resolution))
            {
                return imageSize;
            }
        }
        // Reached only if no enum value matches, so a parsed image set always has a size that
        // ImageSize lists.
        throw new IllegalArgumentException(String.format("Unknown image size: %s.", resolution));
    }

    /*
     * (non-Javadoc)
     *
     * @see com.amazon.weather.service.business.parser.WeatherParser#parseRawWeatherPhotos(WeatherResponse)
     */
    @Override
    public WeatherPhotos parseRawWeatherPhotos(final WeatherResponse weatherResponse) throws WeatherParserException
    {
        final MetricEvent metricEvent =
                MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_SOURCE_NAME);
        // Timer named "parseRawWeatherPhotos.Timer", built from the base name and suffix.
        metricEvent.startTimer(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_TIMER);

        WeatherPhotos weatherPhotos = null;
        try
        {
            // The outer object is read without a validate() call; only each photo is validated. If
            // photos is null, the loop throws a NullPointerException that the general handler
            // reports.
            final LocationPhotosPojo rawLocation =
                    mObjectMapper.readValue(weatherResponse.getContent(), LocationPhotosPojo.class);
            final List<WeatherPhoto> photos = new ArrayList<WeatherPhoto>();
            // Photos keep their JSON order.
            for (final PhotoPojo rawPhoto : rawLocation.photos)
            {
                rawPhoto.validate();
                // Each photo has a portrait link set and a landscape link set, each with five
                // sizes from small to xxLarge.
                final PhotoLinksPojo portrait = rawPhoto.portraitLink;
                final PhotoLinksPojo landscape = rawPhoto.landscapeLink;
                // The ten URIs go in portrait-then-landscape order, small to xxLarge, followed by
                // source and description; WeatherPhoto reads them by position.
                photos.add(new WeatherPhoto(Uri.parse(portrait.small), Uri.parse(portrait.medium),
                        Uri.parse(portrait.large), Uri.parse(portrait.xLarge), Uri.parse(portrait.xxLarge),
                        Uri.parse(landscape.small), Uri.parse(landscape.medium), Uri.parse(landscape.large),
                        Uri.parse(landscape.xLarge), Uri.parse(landscape.xxLarge), rawPhoto.source,
                        rawPhoto.description));
            }
            // Wraps the list with the response's fetch and expiry times.
            weatherPhotos = new WeatherPhotos(photos, weatherResponse.getFetchTime(), weatherResponse.getExpireTime());

            metricEvent.stopTimer(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_TIMER);
            metricEvent.addCounter(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_SUCCESS, 1.0);
        }
        catch (final IOException ioe)
        {
            // Jackson parse and mapping errors are counted here as IOExceptions, as in
            // parseRawImages.
            metricEvent.removeTimer(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_TIMER);
            metricEvent.addCounter(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_IO_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format("%s caught while parsing weather photos - data:[%s].",
                    ioe.getClass().getSimpleName(), weatherResponse), ioe);
        }
        catch (final Exception ex)
        {
            metricEvent.removeTimer(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_TIMER);
            metricEvent.addCounter(METRIC_PARSE_WEATHER_PHOTOS + METRIC_SUFFIX_EXCEPTION, 1.0);
            throw new WeatherParserException(String.format("%s caught while parsing weather photos - data:[%s].",
                    ex.getClass().getSimpleName(), weatherResponse), ex);
        }
        finally
        {
            // Records the event for every outcome, after the outcome's counter has been added.
            MetricsUtil.getInstance().recordMetricEvent(mContext, metricEvent);
        }

        return weatherPhotos;
    }
}
