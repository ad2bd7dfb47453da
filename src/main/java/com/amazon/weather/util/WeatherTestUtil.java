/*
 * Builds random but plausible weather test data for a weather app: four fixed sample places,
 * measurements drawn from fixed ranges, and whole current-condition, hourly, daily, radar-image
 * and photo result objects. The small getRandom* methods draw single values from one shared Random
 * and feed the private getTest* helpers, which fix the ranges and units; the data-point builders
 * call those helpers, and the forecast and image builders loop over the builders to fill lists.
 * Every assembled result is stamped with the current time as its fetch time and an expiry within
 * one hour of it. The class is an eagerly created singleton, and a static helper reads an Android
 * raw resource into one string.
 */
package com.amazon.weather.util;

import android.content.Context;
import android.net.Uri;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * For testing.
 */
public class WeatherTestUtil {

    /**
     * The four info records, coordinate sets and time zones are listed in the same place order, so
     * index i of LOCATION_INFOS, LOCATION_COORDINATES and LOCATIONS always refers to the same
     * place.
     */
    public static WeatherLocationInfo CUPERTINO_LOCATION_INFO = new WeatherLocationInfo(
            WeatherProvider.ACCUWEATHER, "332094", "Cupertino", "CA",
            "California", "US", "United States");
    public static WeatherLocationInfo PARIS_LOCATION_INFO = new WeatherLocationInfo(
            WeatherProvider.ACCUWEATHER, "623", "Paris", "J",
            "Paris", "FR", "France");
    public static WeatherLocationInfo SEATTLE_LOCATION_INFO = new WeatherLocationInfo(
            WeatherProvider.ACCUWEATHER, "351409", "Seattle", "WA",
            "Washington", "US", "United States");
    public static WeatherLocationInfo VANCOUVER_LOCATION_INFO = new WeatherLocationInfo(
            WeatherProvider.ACCUWEATHER, "53286", "Vancouver", "BC",
            "British Columbia", "CA", "Canada");
    /**
     * These info fields are not final; the LOCATIONS entries capture whatever objects they held at
     * class load, so reassigning one later does not change LOCATIONS.
     */
    public static WeatherLocationInfo[] LOCATION_INFOS = {
        CUPERTINO_LOCATION_INFO,
        PARIS_LOCATION_INFO,
        SEATTLE_LOCATION_INFO,
        VANCOUVER_LOCATION_INFO,
    };

    /**
     * The first two values are latitude and longitude in decimal degrees, with west longitudes
     * negative.
     */
    public static final GeoCoordinates CUPERTINO_COORDINATES =
            new GeoCoordinates(37.3175, -122.0419, 74.0);
    public static final GeoCoordinates PARIS_COORDINATES =
            new GeoCoordinates(48.86, 2.35, 33.0);
    public static final GeoCoordinates SEATTLE_COORDINATES =
            new GeoCoordinates(47.6097, -122.3331, 40.0);
    public static final GeoCoordinates VANCOUVER_COORDINATES =
            new GeoCoordinates(49.24, -123.12, 10.0);
    /**
     * Kept in the same order as LOCATION_INFOS so an index picks matching entries across the
     * arrays.
     */
    public static final GeoCoordinates[] LOCATION_COORDINATES = {
        CUPERTINO_COORDINATES,
        PARIS_COORDINATES,
        SEATTLE_COORDINATES,
        VANCOUVER_COORDINATES,
    };

    public static final TimeZone CUPERTINO_TIMEZONE =
            TimeZone.getTimeZone("America/Los_Angeles");
    public static final TimeZone PARIS_TIMEZONE =
            TimeZone.getTimeZone("Europe/Paris");
    /**
     * Seattle uses the same zone ID as Cupertino, so the two share one zone.
     */
    public static final TimeZone SEATTLE_TIMEZONE =
            TimeZone.getTimeZone("America/Los_Angeles");
    public static final TimeZone VANCOUVER_TIMEZONE =
            TimeZone.getTimeZone("America/Vancouver");

    /**
     * Each location joins the info, coordinates and zone of one place.
     */
    public static final WeatherLocation CUPERTINO_LOCATION =
            new WeatherLocation(CUPERTINO_LOCATION_INFO, CUPERTINO_COORDINATES,
                    CUPERTINO_TIMEZONE);
    public static final WeatherLocation PARIS_LOCATION =
            new WeatherLocation(PARIS_LOCATION_INFO, PARIS_COORDINATES,
                    PARIS_TIMEZONE);
    public static final WeatherLocation SEATTLE_LOCATION =
            new WeatherLocation(SEATTLE_LOCATION_INFO, SEATTLE_COORDINATES,
                    SEATTLE_TIMEZONE);
    public static final WeatherLocation VANCOUVER_LOCATION =
            new WeatherLocation(VANCOUVER_LOCATION_INFO, VANCOUVER_COORDINATES,
                    VANCOUVER_TIMEZONE);
    public static final WeatherLocation[] LOCATIONS = {
        CUPERTINO_LOCATION,
        PARIS_LOCATION,
        SEATTLE_LOCATION,
        VANCOUVER_LOCATION,
    };

    /**
     * One hour is 3,600,000 ms and fits in an int, which the int casts passed to Random.nextInt
     * below rely on; one day is 86,400,000 ms.
     */
    private static final long ONE_HOUR_IN_MILLISECONDS =
            TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    private static final long ONE_DAY_IN_MILLISECONDS =
            TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);

    /**
     * Sixteen points listed clockwise from north in 22.5 degree steps, so index i is centred on i
     * * 22.5 degrees.
     */
    private static final String[] COMPASS_POINTS = {
            "N", "NNE", "NE", "ENE",
            "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW",
            "W", "WNW", "NW", "NNW" };

    /**
     * Random wind directions fall in [0, 360); 360 is also the modulus used to fold any angle into
     * that range.
     */
    private static final double DIRECTION_MIN_DEGREES = 0.0;
    private static final double DIRECTION_MAX_DEGREES = 360.0;

    /**
     * Daily highs and lows are each pushed up to this far from a shared nominal temperature, so a
     * day's high and low differ by less than 40 degrees.
     */
    private static final double TEMPERATURE_MAX_HIGH_LOW_DELTA_FAHRENHEIT = 20.0;

    /**
     * Number of radar images and of photos built per result; the URL format takes a category name
     * and this index.
     */
    private static final int TEST_IMAGE_COUNT = 4;
    private static final String TEST_IMAGE_URL_FORMAT = "http://images.test/%s/%d.png";

    /**
     * System property key whose value is the platform line separator.
     */
    private static final String LINE_SEPARATOR_PROPERTY = "line.separator";

    /**
     * Ranges used by the private getTest* helpers; since the draws scale nextDouble, which is
     * below 1, each double maximum is never reached.
     */
    private static final double TEST_TEMPERATURE_MIN_FAHRENHEIT = -30.0;
    private static final double TEST_TEMPERATURE_MAX_FAHRENHEIT = 110.0;
    private static final double TEST_HUMIDITY_MIN_PERCENT = 0.0;
    private static final double TEST_HUMIDITY_MAX_PERCENT = 100.0;
    private static final double TEST_PRECIPITATION_MIN_INCHES = 0.0;
    private static final double TEST_PRECIPITATION_MAX_INCHES = 12.0;
    private static final int TEST_UV_INDEX_MIN = 0;
    private static final int TEST_UV_INDEX_MAX = 11;
    private static final double TEST_WIND_MIN_MILES_PER_HOUR = 0.0;
    private static final double TEST_WIND_MAX_MILES_PER_HOUR = 15.0;

    // Singleton

    private static WeatherTestUtil sInstance = new WeatherTestUtil();

    /**
     * Returns the singleton instance of {@link WeatherTestUtil}.
     * @return The singleton instance of {@link WeatherTestUtil}.
     */
    public static WeatherTestUtil getInstance() {
        // The instance is created when the class loads, so every caller gets the same object and
        // shares its mRand.
        return sInstance;
    }

    /**
     * Private so no other instance can be made.
     */
    private WeatherTestUtil() {
    }

    /**
     * Get a random set of coordinates.
     * @return A random set of coordinates.
     */
    public GeoCoordinates getTestCoordinates() {
        // Uses a fresh Random per call rather than mRand; nextInt(length) gives an index from 0 to
        // length - 1.
        Random rand = new Random();
        int index = rand.nextInt(LOCATION_COORDINATES.length);
        return LOCATION_COORDINATES[index];
    }

    /**
     * Get a random test location info.
     * @return A random test location info.
     */
    public WeatherLocationInfo getTestWeatherLocationInfo() {
        Random rand = new Random();
        int index = rand.nextInt(LOCATION_INFOS.length);
        return LOCATION_INFOS[index];
    }

    /**
     * Get a random test location.
     * @return A random test location.
     */
    public WeatherLocation getTestWeatherLocation() {
        Random rand = new Random();
        int index = rand.nextInt(LOCATIONS.length);
        return LOCATIONS[index];
    }

    /**
     * Shared by all instance random methods below; the location pickers above do not use it.
     */
    private final Random mRand = new Random();

    // Random condition, any condition that's not UNKNOWN.
    public Condition getRandomCondition() {
        // The starting value only initialises the variable; the loop keeps drawing until it gets a
        // constant other than UNKNOWN.
        Condition condition = Condition.UNKNOWN;
        final Condition[] values = Condition.values();
        do {
            int idx = mRand.nextInt(values.length);
            condition = values[idx];
        } while (condition == Condition.UNKNOWN);

        return condition;
    }


    /**
     * Picks one element with equal odds; an empty collection makes nextInt(0) throw
     * IllegalArgumentException. A List is indexed directly, anything else is walked with its
     * iterator, so idx 2 skips two elements and returns the third, and the pick follows that
     * collection's iteration order.
     */
    public Condition getRandomCondition(final Collection<Condition> conditions) {
        Condition condition = null;
        int idx = mRand.nextInt(conditions.size());

        if (conditions instanceof List<?>) {
            condition = ((List<Condition>) conditions).get(idx);
        } else {
            Iterator<Condition> itr = conditions.iterator();
            for (int ii = 0; ii < idx; ++ii) {
                itr.next();
            }
            condition = itr.next();
        }

        return condition;
    }

    /**
     * Draws only from the day condition set, which the daily forecast uses for its day half.
     */
    public Condition getRandomDayCondition() {
        return getRandomCondition(Condition.DAY_CONDITIONS);
    }

    /**
     * Draws only from the night condition set, which the daily forecast uses for its night half.
     */
    public Condition getRandomNightCondition() {
        return getRandomCondition(Condition.NIGHT_CONDITIONS);
    }

    /**
     * Returns a random humidity value, from the minimum inclusive up to the maximum
     * exclusive.
     * @param minPercent The minimum percent humidity.
     * @param maxPercent The maximum percent humidity.
     * @return A random humidity value, in percent.
     */
    public double getRandomHumidity(final double minPercent, final double maxPercent) {
        // Scales a uniform draw in [0, 1) into the range; min 20, max 80 and a draw of 0.5 give
        // 50.
        final double humidity = minPercent + (maxPercent - minPercent) * mRand.nextDouble();
        return humidity;
    }

    /**
     * Returns a random uv index value, from the minimum inclusive up to the maximum
     * exclusive.
     * @param minIndex The minimum UV index.
     * @param maxIndex The maximum UV index.
     * @return A random uv index value
     */
    public int getRandomUvIndex(final int minIndex, final int maxIndex) {
        // nextInt(max - min) gives 0 up to max - min - 1, then shifts by min; with 0 and 11 the
        // result is 0 to 10. Equal bounds make nextInt throw IllegalArgumentException, as its
        // bound must be positive.
        return mRand.nextInt(maxIndex - minIndex) + minIndex;
    }

    public Precipitation getRandomPrecipitation(final double min, final double max,
            final Units units) {
        // Same scaling as humidity, with the value tagged with the given units.
        final double precondValue = min + (max - min) * mRand.nextDouble();
        return new Precipitation(precondValue, units);
    }

    public Temperature getRandomTemperature(final double min, final double max, final Units units) {
        final double tempValue = min + (max - min) * mRand.nextDouble();
        return new Temperature(tempValue, units);
    }

    public Temperature getRandomHighTemperature(final Temperature nominal,
            final double maxDelta, final double max) {
        // The offset is in [0, maxDelta) and the result is capped at max, so nominal 100, delta
        // 20, max 110 and an offset of 15 give 110 rather than 115. Units are taken from nominal,
        // so max must be in those units.
        final double diff = maxDelta * mRand.nextDouble();
        final double highTemp = Math.min(nominal.getValue() + diff, max);
        return new Temperature(highTemp, nominal.getUnits());
    }

    public Temperature getRandomLowTemperature(final Temperature nominal,
            final double maxDelta, final double min) {
        // Mirror of the high case: the offset is subtracted and the result is floored at min, so
        // nominal -20 with an offset of 15 and min -30 gives -30.
        final double diff = maxDelta * mRand.nextDouble();
        final double lowTemp = Math.max(nominal.getValue() - diff, min);
        return new Temperature(lowTemp, nominal.getUnits());
    }

    public Wind getRandomWind(final double minSpeed, final double maxSpeed, final Units units) {
        // Speed and direction are drawn independently; the abbreviation is derived from the drawn
        // direction so the two always agree.
        final double speedValue = minSpeed + (maxSpeed - minSpeed) * mRand.nextDouble();
        final double directionValue = DIRECTION_MIN_DEGREES +
                (DIRECTION_MAX_DEGREES - DIRECTION_MIN_DEGREES) * mRand.nextDouble();
        final String directionAbbrev = getDirectionAbbreviation(directionValue);
        return new Wind(speedValue, units, directionValue, directionAbbrev);
    }

    public String getDirectionAbbreviation(final double direction) {
        // Java's % keeps the dividend's sign, so -30 gives -30 and the next step adds 360 to give
        // 330; 725 gives 5.
        double specifier = direction % DIRECTION_MAX_DEGREES;
        specifier = specifier < DIRECTION_MIN_DEGREES ?
                specifier + DIRECTION_MAX_DEGREES : specifier;
        // Each compass point covers a 22.5 degree sector (360 / 16) centred on that point, so the
        // value is rounded and 16 wraps to 0; 350 degrees gives 350 / 22.5 = 15.6, index 16 or 0,
        // "N", and 11 degrees gives "N".
        final int pointIdx = (int) Math.round(specifier / (DIRECTION_MAX_DEGREES / (double) COMPASS_POINTS.length))
                % COMPASS_POINTS.length;
        return COMPASS_POINTS[pointIdx];
    }
    /**
     * Returns a random percent humidity value.
     * @return A random humidity level
     */
    private double getTestHumidity() {
        // Full 0 to 100 range, with 100 itself never drawn.
        return getRandomHumidity(TEST_HUMIDITY_MIN_PERCENT, TEST_HUMIDITY_MAX_PERCENT);
    }

    /**
     * Returns a random uv index value.
     * @return A random uv index.
     */
    private int getTestUvIndex() {
        // The upper bound is exclusive, so test UV indexes run from 0 to 10.
        return getRandomUvIndex(TEST_UV_INDEX_MIN, TEST_UV_INDEX_MAX);
    }

    /**
     * Returns a random precipitation value, in inches.
     * @return A random precipitation value.
     */
    private Precipitation getTestPrecipitation() {
        // Inches, from 0 up to but not including 12.
        return getRandomPrecipitation(TEST_PRECIPITATION_MIN_INCHES,
                TEST_PRECIPITATION_MAX_INCHES, Units.INCH);
    }

    /**
     * Returns a random temperature value, in Fahrenheit.
     * @return A random temperature value.
     */
    private Temperature getTestTemperature() {
        // Fahrenheit, from -30 up to but not including 110.
        return getRandomTemperature(TEST_TEMPERATURE_MIN_FAHRENHEIT,
                TEST_TEMPERATURE_MAX_FAHRENHEIT, Units.FAHRENHEIT);
    }

    /**
     * Returns a random high temperature value, in Fahrenheit.
     * @return A random high temperature value.
     */
    private Temperature getTestHighTemperature(final Temperature nominal) {
        // At most 20 degrees above the nominal and never above 110.
        return getRandomHighTemperature(nominal, TEMPERATURE_MAX_HIGH_LOW_DELTA_FAHRENHEIT,
                TEST_TEMPERATURE_MAX_FAHRENHEIT);
    }

    /**
     * Returns a random low temperature value, in Fahrenheit.
     * @return A random low temperature value.
     */
    private Temperature getTestLowTemperature(final Temperature nominal) {
        // At most 20 degrees below the nominal and never below -30.
        return getRandomLowTemperature(nominal, TEMPERATURE_MAX_HIGH_LOW_DELTA_FAHRENHEIT,
                TEST_TEMPERATURE_MIN_FAHRENHEIT);
    }

    /**
     * Returns a random wind value, in miles per hour.
     * @return A random wind value.
     */
    private Wind getTestWind() {
        // Miles per hour, from 0 up to but not including 15, with a random direction.
        return getRandomWind(TEST_WIND_MIN_MILES_PER_HOUR,
                TEST_WIND_MAX_MILES_PER_HOUR, Units.MILES_PER_HOUR);
    }

    /**
     * Every measurement is drawn independently, so the real-feel and actual temperatures are
     * unrelated; the description is the condition's toString text.
     */
    public CurrentConditionsDataPoint getRandomCurrentConditionsDataPoint(final Date weatherTime) {
        final CurrentConditionsDataPoint dataPoint = new CurrentConditionsDataPoint();
        dataPoint.setWeatherTime(weatherTime);

        final Condition condition = getRandomCondition();
        dataPoint.setCondition(condition);
        dataPoint.setDescription(condition.toString());
        dataPoint.setHumidity(getTestHumidity());
        dataPoint.setRealFeelTemperature(getTestTemperature());
        dataPoint.setTemperature(getTestTemperature());
        dataPoint.setUvIndex(getTestUvIndex());
        dataPoint.setWind(getTestWind());
        dataPoint.setPrecipitation(getTestPrecipitation());

        return dataPoint;
    }

    /**
     * Get a test set of current conditions data.
     */
    public CurrentConditions getTestCurrentConditions() {
        // Expiry falls anywhere within the hour after the fetch, while the weather time is exactly
        // one hour after it, so the weather time is always later than the expiry.
        final Date fetchTime = new Date();
        final Date expireTime = new Date(fetchTime.getTime() +
                mRand.nextInt((int) ONE_HOUR_IN_MILLISECONDS));
        final Date weatherTime = new Date(fetchTime.getTime() + ONE_HOUR_IN_MILLISECONDS);

        final CurrentConditionsDataPoint dataPoint = getRandomCurrentConditionsDataPoint(weatherTime);
        final CurrentConditions conditions =
                new CurrentConditions(dataPoint, fetchTime, expireTime);
        return conditions;
    }


    public HourlyForecastDataPoint getTestHourlyForecastDataPoint(final Date weatherTime) {
        // Ice, rain, snow and total precipitation are drawn independently, so the total need not
        // equal the sum of the other three.
        final HourlyForecastDataPoint dataPoint = new HourlyForecastDataPoint();
        dataPoint.setWeatherTime(weatherTime);

        final Condition condition = getRandomCondition();
        dataPoint.setCondition(condition);
        dataPoint.setDescription(condition.toString());
        dataPoint.setHumidity(getTestHumidity());
        dataPoint.setIcePrecipitation(getTestPrecipitation());
        dataPoint.setRainPrecipitation(getTestPrecipitation());
        dataPoint.setRealFeelTemperature(getTestTemperature());
        dataPoint.setSnowPrecipitation(getTestPrecipitation());
        dataPoint.setTemperature(getTestTemperature());
        dataPoint.setTotalPrecipitation(getTestPrecipitation());
        dataPoint.setUvIndex(getTestUvIndex());
        dataPoint.setWind(getTestWind());

        return dataPoint;
    }


    public HourlyForecast getTestHourlyForecast(
            final WeatherManager.HourlyForecastLength forecastLength) {
        // The first point falls up to an hour before the fetch and later points follow one hour
        // apart; with a length of 3 and a 20 minute offset the times are fetch - 20 min, + 40 min
        // and + 1 h 40 min.
        final Date fetchTime = new Date();
        final Date expireTime = new Date(fetchTime.getTime() + ONE_HOUR_IN_MILLISECONDS);
        long weatherTimeMillis = fetchTime.getTime() - mRand.nextInt((int) ONE_HOUR_IN_MILLISECONDS);
        final List<HourlyForecastDataPoint> dataPoints = new ArrayList<HourlyForecastDataPoint>();

        final long step = ONE_HOUR_IN_MILLISECONDS;
        // toInt sets the number of points; zero or a negative value leaves the list empty.
        for (int ii = 0, len = forecastLength.toInt(); ii < len; ++ii) {
            Date weatherTime = new Date(weatherTimeMillis);
            HourlyForecastDataPoint dataPoint = getTestHourlyForecastDataPoint(weatherTime);
            dataPoints.add(dataPoint);
            weatherTimeMillis += step;
        }

        final HourlyForecast hourlyForecast =
                new HourlyForecast(dataPoints, fetchTime, expireTime);
        return hourlyForecast;
    }


    /**
     * Unlike the other builders, the day and night halves draw from the separate day and night
     * condition sets, and one condition's toString fills all three descriptions of its half.
     */
    public DailyForecastDataPoint getTestDailyForecastDataPoint(final Date weatherTime) {
        final DailyForecastDataPoint dataPoint = new DailyForecastDataPoint();
        dataPoint.setWeatherTime(weatherTime);
        final Condition dayCondition = getRandomDayCondition();
        dataPoint.setDayCondition(dayCondition);
        dataPoint.setDayIconDescription(dayCondition.toString());
        dataPoint.setDayLongDescription(dayCondition.toString());
        dataPoint.setDayShortDescription(dayCondition.toString());

        // High and low are built around one shared nominal temperature, so the high is always at
        // least the low.
        final Temperature temperature = getTestTemperature();
        dataPoint.setHighTemperature(getTestHighTemperature(temperature));
        dataPoint.setLowTemperature(getTestLowTemperature(temperature));

        // Moon and sun times use today's date in the default time zone at fixed hours (moon 1:00
        // to 11:00, sun 6:00 to 18:00), not the weatherTime, so every point in a forecast gets the
        // same times.
        final Date now = new Date();
        Date riseDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 1, 0);
        Date setDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 11, 0);
        dataPoint.setMoonRiseTime(riseDate);
        dataPoint.setMoonSetTime(setDate);

        final Condition nightCondition = getRandomNightCondition();
        dataPoint.setNightCondition(nightCondition);
        dataPoint.setNightIconDescription(nightCondition.toString());
        dataPoint.setNightLongDescription(nightCondition.toString());
        dataPoint.setNightShortDescription(nightCondition.toString());

        // The rise and set variables are reused for the sun times; new Date objects are made, so
        // the moon times already set keep their values.
        riseDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 6, 0);
        setDate = new Date(now.getYear(), now.getMonth(), now.getDate(), 18, 0);
        dataPoint.setSunRiseTime(riseDate);
        dataPoint.setSunSetTime(setDate);

        return dataPoint;

    }


    public DailyForecast getTestDailyForecast(final WeatherManager.DailyForecastLength forecastLength) {
        final Date fetchTime = new Date();
        final Date expireTime = new Date(fetchTime.getTime() + ONE_HOUR_IN_MILLISECONDS);
        // Same start as the hourly forecast, up to an hour before the fetch, but points are one
        // day apart.
        long weatherTimeMillis = fetchTime.getTime() - mRand.nextInt((int) ONE_HOUR_IN_MILLISECONDS);
        final List<DailyForecastDataPoint> dataPoints = new ArrayList<DailyForecastDataPoint>();

        final long step = ONE_DAY_IN_MILLISECONDS;
        for (int ii = 0, len = forecastLength.toInt(); ii < len; ++ii) {
            Date weatherTime = new Date(weatherTimeMillis);
            DailyForecastDataPoint dataPoint = getTestDailyForecastDataPoint(weatherTime);
            dataPoints.add(dataPoint);
            weatherTimeMillis += step;
        }

        final DailyForecast dailyForecast =
                new DailyForecast(dataPoints, fetchTime, expireTime);
        return dailyForecast;
    }


    /**
     * Get a test set of radar images: one an hour, ending at the fetch time.
     */
    public WeatherImages getTestRadarImages(final WeatherManager.ImageSize imageSize) {
        final Date fetchTime = new Date();
        final Date expireTime = new Date(fetchTime.getTime() + ONE_HOUR_IN_MILLISECONDS);
        // The resolution is split on "x", so "640x480" gives width 640 and height 480; a part that
        // is not a number makes parseInt throw NumberFormatException.
        final String[] size = imageSize.getResolution().split("x");
        final List<WeatherImage> images = new ArrayList<WeatherImage>();

        for (int ii = 0; ii < TEST_IMAGE_COUNT; ++ii) {
            // Oldest first: index 0 is three hours before the fetch and the last index falls
            // exactly on it.
            final Date imageTime = new Date(fetchTime.getTime()
                    - (TEST_IMAGE_COUNT - 1 - ii) * ONE_HOUR_IN_MILLISECONDS);
            // Each image gets a fake link from the radar category and its index.
            final Uri link = Uri.parse(String.format(TEST_IMAGE_URL_FORMAT, "radar", ii));
            images.add(new WeatherImage(imageTime, link, Integer.parseInt(size[0]),
                    Integer.parseInt(size[1])));
        }

        return new WeatherImages(images, fetchTime, expireTime, imageSize);
    }

    /**
     * Get a test set of weather photos.
     */
    public WeatherPhotos getTestWeatherPhotos() {
        final Date fetchTime = new Date();
        final Date expireTime = new Date(fetchTime.getTime() + ONE_HOUR_IN_MILLISECONDS);
        final List<WeatherPhoto> photos = new ArrayList<WeatherPhoto>();

        for (int ii = 0; ii < TEST_IMAGE_COUNT; ++ii) {
            final Uri portrait = Uri.parse(String.format(TEST_IMAGE_URL_FORMAT, "portrait", ii));
            final Uri landscape = Uri.parse(String.format(TEST_IMAGE_URL_FORMAT, "landscape", ii));
            // The same portrait link fills all five portrait slots and the same landscape link all
            // five landscape slots, followed by a fixed text value and a random condition's text.
            photos.add(new WeatherPhoto(portrait, portrait, portrait, portrait, portrait,
                    landscape, landscape, landscape, landscape, landscape, "test",
                    getRandomCondition().toString()));
        }

        return new WeatherPhotos(photos, fetchTime, expireTime);
    }


    /**
     * Reads line by line and appends the platform separator after every line, including the last,
     * so line endings are normalised and any non-empty result ends with a separator. The reader
     * uses the platform default charset; a missing resource or read error is thrown to the caller.
     */
    public static String parseRawResourceIntoString(Context context, int resId) throws  IOException {
        StringBuilder body = new StringBuilder();
        InputStream in = null;
        InputStreamReader reader = null;
        BufferedReader bufferedReader = null;
        try {
            in = context.getResources().openRawResource(resId);
            reader = new InputStreamReader(in);
            bufferedReader = new BufferedReader(reader);
            String res = null;
            while (null != (res = bufferedReader.readLine())) {
                body.append(res).append(System.getProperty(LINE_SEPARATOR_PROPERTY));
            }
        } finally {
            // Each close sits in its own try with its error ignored, so a failing close neither
            // skips the later ones nor hides an exception from the read loop.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ioe) {}
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException ioe) {}
            }
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ioe) {}
            }
        }
        return body.toString();
    }
}
