/*
 * Builds made-up weather for demo mode: current conditions, an hourly forecast and a daily
 * forecast for a WeatherLocation, each stamped with the current time and a cache expiry one minute
 * later. Each public getDemo method turns the location's time zone and coordinates into a calendar
 * and hands it, once per point, to a private create method. That method fills one data point from
 * the fixed demo ranges and from random draws made through WeatherTestUtil. Day or night is worked
 * out from sunrise and sunset at the location, and it picks which of the two condition sets a
 * current or hourly point draws from. A single shared instance is reached through getInstance and
 * can be swapped with setInstance or rebuilt with reset.
 */
package com.amazon.weather.service.util;

import android.content.Context;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Precipitation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.util.SunriseSunsetUtils;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * The demomode for weather
 */
public class WeatherDemoUtil {

	/**
	 * Each getDemo result expires one minute, 60000 ms, after it is built, so demo data that is
	 * rebuilt on expiry gets fresh random draws every minute.
	 */
	private static final long DEMO_CURRENT_CONDITIONS_TTL_MILLIS = TimeUnit.MILLISECONDS
			.convert(1, TimeUnit.MINUTES);
	private static final long DEMO_HOURLY_FORECAST_TTL_MILLIS = TimeUnit.MILLISECONDS
			.convert(1, TimeUnit.MINUTES);
	private static final long DEMO_DAILY_FORECAST_TTL_MILLIS = TimeUnit.MILLISECONDS
			.convert(1, TimeUnit.MINUTES);

	/**
	 * Low and high come out as 60 minus and plus 10, giving 50°F and 70°F. getTemperature,
	 * getLowTemperature and getHighTemperature bound their values by them; the random spread of
	 * 10 in getLowTemperature and getHighTemperature is written there.
	 */
	private static final double DEMO_NOMINAL_TEMPERATURE_F = 60.0;
	private static final double DEMO_LOW_TEMPERATURE_F = DEMO_NOMINAL_TEMPERATURE_F - 10.0;
	private static final double DEMO_HIGH_TEMPERATURE_F = DEMO_NOMINAL_TEMPERATURE_F + 10.0;

	/**
	 * Share of the actual temperature used as the bottom of the real-feel range in
	 * getRealFeelTemperature.
	 */
	private static final double DEMO_MIN_REAL_FEEL_FRACTION = 0.95;
	/**
	 * Hour at which getTemperature reaches the 70°F high; earlier hours climb linearly from 50°F
	 * at midnight and later hours fall back toward 50°F.
	 */
	private static final int DEMO_PEAK_TEMPERATURE_HOUR_OF_DAY = 14;

	/**
	 * The humidity, UV index, wind and precipitation bounds below are passed unchanged to the
	 * WeatherTestUtil draws for every current and hourly point; the precipitation range is used
	 * only when the drawn condition is rainy.
	 */
	private static final double DEMO_MIN_HUMIDITY_PERCENT = 60.0;
	private static final double DEMO_MAX_HUMIDITY_PERCENT = 80.0;

	private static final int DEMO_MIN_UV_INDEX = 0;
	private static final int DEMO_MAX_UV_INDEX = 4;

	private static final double DEMO_MIN_WIND_MILES_PER_HOUR = 0;
	private static final double DEMO_MAX_WIND_MILES_PER_HOUR = 15.0;

	private static final double DEMO_MIN_PRECIPITATION_INCHES = 0;
	private static final double DEMO_MAX_PRECIPITATION_INCHES = 1.0;

	/**
	 * Created eagerly; getInstance returns whatever this field, setInstance or reset last stored.
	 */
	private static WeatherDemoUtil sInstance = new WeatherDemoUtil();

	/**
	 * Candidates for points judged to be day, and for every daily point's day condition; CLOUDY,
	 * DREARY_OVERCAST, FOG, SHOWERS and RAIN are in both sets, so they can be drawn at any hour.
	 */
	public static Set<Condition> DEMO_DAY_CONDITIONS = EnumSet.of(
			Condition.DAY_MOSTLY_SUNNY, Condition.DAY_PARTLY_SUNNY,
			Condition.DAY_INTERMITTENT_CLOUDS, Condition.DAY_MOSTLY_CLOUDY,
			Condition.CLOUDY, Condition.DREARY_OVERCAST, Condition.FOG,
			Condition.SHOWERS, Condition.DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
			Condition.DAY_PARTLY_SUNNY_WITH_SHOWERS, Condition.RAIN);
	/**
	 * Candidates for points judged to be night, and for every daily point's night condition.
	 */
	public static Set<Condition> DEMO_NIGHT_CONDITIONS = EnumSet.of(
			Condition.CLOUDY, Condition.DREARY_OVERCAST, Condition.FOG,
			Condition.SHOWERS, Condition.RAIN, Condition.NIGHT_MOSTLY_CLEAR,
			Condition.NIGHT_PARTLY_CLOUDY,
			Condition.NIGHT_INTERMITTENT_CLOUDS,
			Condition.NIGHT_HAZY_MOONLIGHT, Condition.NIGHT_MOSTLY_CLOUDY,
			Condition.NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
			Condition.NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS);

	/**
	 * Private, so new instances are made only inside this class, as the field initializer and
	 * reset do.
	 */
	private WeatherDemoUtil() {
	}

	public static WeatherDemoUtil getInstance() {

		return sInstance;
	}

	/**
	 * Replaces the instance returned by getInstance until the next setInstance or reset call.
	 */
	public static void setInstance(WeatherDemoUtil util) {
		sInstance = util;
	}

	/**
	 * 
	 * Resets the singleton
	 */
	public static void reset() {

		sInstance = new WeatherDemoUtil();
	}

	/**
	 * Clock time since local midnight in timeZone, in milliseconds; 13:45:30.250 gives 13×3600000
	 * + 45×60000 + 30×1000 + 250 = 49530250.
	 */
	private long getMillisecondOfDay(TimeZone timeZone, Date date) {

		Calendar cal = new GregorianCalendar(timeZone);

		cal.setTime(date);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);
		int millisecond = cal.get(Calendar.MILLISECOND);

		long millisecondOfDay = TimeUnit.MILLISECONDS.convert(hour,
				TimeUnit.HOURS)
				+ TimeUnit.MILLISECONDS.convert(minute, TimeUnit.MINUTES)
				+ TimeUnit.MILLISECONDS.convert(second, TimeUnit.SECONDS)
				+ millisecond;

		return millisecondOfDay;
	}

	/**
	 * Compares only the clock time of day, so sunrise and sunset for cal's date are reduced to
	 * their times as well. Both bounds are inclusive, so the exact sunrise and sunset moments
	 * count as day, as does a day without either.
	 */
	private boolean isDayTime(double latitude, double longitude,
			Calendar cal) {

		TimeZone timeZone = cal.getTimeZone();
		Date date = cal.getTime();

		long millisecondOfDay = getMillisecondOfDay(timeZone, date);

		// Both bounds are rebuilt on cal's own local date, so they belong to the same day as the
		// time being tested.
		Date sunriseDate = getSunrise(latitude, longitude, cal);
		Date sunsetDate = getSunset(latitude, longitude, cal);

		// Where the sun neither rises nor sets that day there is no window to compare with, and
		// the point counts as day.
		if (sunriseDate == null || sunsetDate == null) {
			return true;
		}

		long sunriseMillisecondOfDay = getMillisecondOfDay(timeZone,
				sunriseDate);

		long sunsetMillisecondOfDay = getMillisecondOfDay(timeZone, sunsetDate);

		boolean isDayTime = millisecondOfDay >= sunriseMillisecondOfDay
				&& millisecondOfDay <= sunsetMillisecondOfDay;

		return isDayTime;
	}

	/**
	 * Sunrise on cal's local date: the transition minute is counted from local midnight and
	 * rounded up to a whole minute, so 412.3 becomes 413 minutes and sunrise lands at 06:53. A
	 * negative minute yields null, which isDayTime treats as day and the daily point leaves unset.
	 */
	private Date getSunrise(double latitude, double longitude, Calendar cal) {

		Date sunriseDate = null;

		TimeZone timeZone = cal.getTimeZone();

		double sunTransitionMinute = SunriseSunsetUtils.getSunTransitionMinute(
				latitude, longitude, timeZone, true);

		if (!(sunTransitionMinute < 0)) {

			// A fresh calendar in the same zone, set to hour, minute and second zero on cal's
			// year, month and day, marks the local midnight that the transition minute is counted
			// from.
			Calendar midnightCal = new GregorianCalendar(cal.getTimeZone());
			midnightCal.set(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);

			Date midnightDate = midnightCal.getTime();

			long sunTransitionMilliseconds = TimeUnit.MILLISECONDS.convert(
					(long) Math.ceil(sunTransitionMinute), TimeUnit.MINUTES);

			sunriseDate = new Date(midnightDate.getTime()
					+ sunTransitionMilliseconds);
		}

		return sunriseDate;
	}

	/**
	 * Mirrors getSunrise but rounds the minute down, so 1100.7 becomes 1100 minutes and sunset
	 * lands at 18:20; together the two roundings keep the window inside the computed transition
	 * minutes.
	 */
	private Date getSunset(double latitude, double longitude, Calendar cal) {

		Date sunsetDate = null;

		TimeZone timeZone = cal.getTimeZone();

		double sunTransitionMinute = SunriseSunsetUtils.getSunTransitionMinute(
				latitude, longitude, timeZone, false);

		if (!(sunTransitionMinute < 0)) {
			Calendar midnightCal = new GregorianCalendar(cal.getTimeZone());
			midnightCal.set(cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DATE), 0, 0, 0);

			Date midnightDate = midnightCal.getTime();

			long sunTransitionMilliseconds = TimeUnit.MILLISECONDS.convert(
					(long) Math.floor(sunTransitionMinute), TimeUnit.MINUTES);

			sunsetDate = new Date(midnightDate.getTime()
					+ sunTransitionMilliseconds);
		}

		return sunsetDate;
	}

	/**
	 * Temperature comes from the hour alone, in a tent shape: hours 0 through 14 add hour/14 of
	 * the 20°F span to 50°F, and later hours add (24 − hour)/14. Hour 7 gives 60°F, hour 14 gives
	 * 70°F, hour 15 gives 50 + 9/14×20 ≈ 62.9°F and hour 23 gives about 51.4°F. Minutes are
	 * ignored.
	 */
	private Temperature getTemperature(Calendar cal) {

		int hourOfDay = cal.get(Calendar.HOUR_OF_DAY);

		double denominator;
		if (hourOfDay >= 0 && hourOfDay <= DEMO_PEAK_TEMPERATURE_HOUR_OF_DAY) {
			denominator = hourOfDay;
		} else {
			denominator = (24 - hourOfDay);
		}

		// Span from low to high, 20°F.
		double range = DEMO_HIGH_TEMPERATURE_F - DEMO_LOW_TEMPERATURE_F;
		double ratio = denominator / DEMO_PEAK_TEMPERATURE_HOUR_OF_DAY;
		double offset = ratio * range;

		double value = DEMO_LOW_TEMPERATURE_F + (offset);

		return new Temperature(value, Units.FAHRENHEIT);
	}

	/**
	 * Draws through WeatherTestUtil in the input's units, between DEMO_MIN_REAL_FEEL_FRACTION of
	 * the value and the value itself; at 60°F the result lies between 57°F and 60°F.
	 */
	private Temperature getRealFeelTemperature(Temperature temp) {
		Temperature realFeelTemp = WeatherTestUtil.getInstance()
				.getRandomTemperature(temp.getValue()
						* DEMO_MIN_REAL_FEEL_FRACTION, temp.getValue(),
						temp.getUnits());

		return realFeelTemp;
	}

	/**
	 * Makes a new random draw on every call, so each daily point gets its own low.
	 */
	private Temperature getLowTemperature() {
		Temperature nominal = new Temperature(DEMO_NOMINAL_TEMPERATURE_F,
				Units.FAHRENHEIT);

		Temperature low = WeatherTestUtil.getInstance()
				.getRandomLowTemperature(nominal, 10.0, DEMO_LOW_TEMPERATURE_F);

		return low;
	}

	private Temperature getHighTemperature() {
		Temperature nominal = new Temperature(DEMO_NOMINAL_TEMPERATURE_F,
				Units.FAHRENHEIT);

		Temperature high = WeatherTestUtil.getInstance()
				.getRandomHighTemperature(nominal, 10.0, DEMO_HIGH_TEMPERATURE_F);

		return high;
	}

	/**
	 * Fills one current point for cal's instant: day or night from the sun times, a random
	 * condition from the matching set with its description resolved through context, the
	 * hour-shaped temperature, and random humidity, UV index, wind and precipitation.
	 */
	private CurrentConditionsDataPoint createCurrentConditionsDataPoint(
			Context context, double latitude, double longitude, Calendar cal) {

		CurrentConditionsDataPoint point = new CurrentConditionsDataPoint();

		point.setWeatherTime(cal.getTime());

		//
		// determine condition data
		//

		boolean isDayTime = isDayTime(latitude, longitude, cal);

		point.setIsDayTime(isDayTime);

		Set<Condition> candidates;
		if (isDayTime) {
			candidates = DEMO_DAY_CONDITIONS;
		} else {
			candidates = DEMO_NIGHT_CONDITIONS;
		}

		Condition condition = WeatherTestUtil.getInstance().getRandomCondition(
				candidates);

		String description = condition.getDescription(context);

		point.setCondition(condition);
		point.setDescription(description);

		//
		// determine other data
		//

		Temperature temp = getTemperature(cal);

		point.setTemperature(temp);

		Temperature realFeelTemp = getRealFeelTemperature(temp);

		point.setRealFeelTemperature(realFeelTemp);

		point.setHumidity(WeatherTestUtil.getInstance().getRandomHumidity(
				DEMO_MIN_HUMIDITY_PERCENT, DEMO_MAX_HUMIDITY_PERCENT));

		point.setUvIndex(WeatherTestUtil.getInstance().getRandomUvIndex(
				DEMO_MIN_UV_INDEX, DEMO_MAX_UV_INDEX));

		point.setWind(WeatherTestUtil.getInstance().getRandomWind(
				DEMO_MIN_WIND_MILES_PER_HOUR, DEMO_MAX_WIND_MILES_PER_HOUR,
				Units.MILES_PER_HOUR));

		// Only conditions in Condition.RAINY_CONDITIONS get a random amount in the 0 to 1 inch
		// range; every other condition records exactly zero inches, so a dry condition never shows
		// rain.
		if (Condition.RAINY_CONDITIONS.contains(condition)) {
			point.setPrecipitation(WeatherTestUtil.getInstance()
					.getRandomPrecipitation(DEMO_MIN_PRECIPITATION_INCHES,
							DEMO_MAX_PRECIPITATION_INCHES, Units.INCH));
		} else {
			point.setPrecipitation(new Precipitation(0, Units.INCH));
		}

		return point;
	}

	/**
	 * Snapshot of the present moment at the location; the calendar uses the location's time zone,
	 * so hour of day, sunrise and sunset are read in local time, and cacheTime equals the weather
	 * time.
	 */
	public CurrentConditions getDemoCurrentConditions(Context context,
			WeatherLocation weatherLocation) {

		Date weatherTime = new Date();
		Date cacheTime = weatherTime;
		Date cacheExpiration = new Date(weatherTime.getTime()
				+ DEMO_CURRENT_CONDITIONS_TTL_MILLIS);

		GregorianCalendar cal = new GregorianCalendar(
				weatherLocation.getTimeZone());
		cal.setTime(weatherTime);

		double latitude = weatherLocation.getCoordinates().getLatitude();
		double longitude = weatherLocation.getCoordinates().getLongitude();

		CurrentConditionsDataPoint point = createCurrentConditionsDataPoint(context, latitude,
				longitude, cal); 

		CurrentConditions conds = new CurrentConditions(point, cacheTime,
				cacheExpiration);

		return conds;
	}

	/**
	 * Same steps as createCurrentConditionsDataPoint, except that the day flag is not stored on
	 * the point and the amount goes into rain precipitation.
	 */
	private HourlyForecastDataPoint createHourlyForecastDataPoint(
			Context context, double latitude, double longitude, Calendar cal) {

		HourlyForecastDataPoint point = new HourlyForecastDataPoint();

		point.setWeatherTime(cal.getTime());

		//
		// determine condition data
		//

		Set<Condition> candidates;

		boolean isDayTime = isDayTime(latitude, longitude, cal);

		if (isDayTime) {
			candidates = DEMO_DAY_CONDITIONS;
		} else {
			candidates = DEMO_NIGHT_CONDITIONS;
		}

		Condition condition = WeatherTestUtil.getInstance().getRandomCondition(
				candidates);

		String description = condition.getDescription(context);

		point.setCondition(condition);
		point.setDescription(description);

		//
		// determine other data
		//

		Temperature temp = getTemperature(cal);

		point.setTemperature(temp);

		Temperature realFeelTemp = getRealFeelTemperature(temp);

		point.setRealFeelTemperature(realFeelTemp);

		point.setHumidity(WeatherTestUtil.getInstance().getRandomHumidity(
				DEMO_MIN_HUMIDITY_PERCENT, DEMO_MAX_HUMIDITY_PERCENT));

		point.setUvIndex(WeatherTestUtil.getInstance().getRandomUvIndex(
				DEMO_MIN_UV_INDEX, DEMO_MAX_UV_INDEX));

		point.setWind(WeatherTestUtil.getInstance().getRandomWind(
				DEMO_MIN_WIND_MILES_PER_HOUR, DEMO_MAX_WIND_MILES_PER_HOUR,
				Units.MILES_PER_HOUR));

		if (Condition.RAINY_CONDITIONS.contains(condition)) {
			point.setRainPrecipitation(WeatherTestUtil.getInstance()
					.getRandomPrecipitation(DEMO_MIN_PRECIPITATION_INCHES,
							DEMO_MAX_PRECIPITATION_INCHES, Units.INCH));
		} else {
			point.setRainPrecipitation(new Precipitation(0, Units.INCH));
		}

		return point;
	}

	/**
	 * Builds hourCount points one hour apart starting at now, so a count of 3 gives now, now+1h
	 * and now+2h; zero or a negative count gives an empty list. All points share one cacheTime and
	 * one expiry.
	 */
	public HourlyForecast getDemoHourlyForecast(Context context,
			WeatherLocation weatherLocation, int hourCount) {

		Date weatherTime = new Date();
		Date cacheTime = weatherTime;
		Date cacheExpiration = new Date(weatherTime.getTime()
				+ DEMO_HOURLY_FORECAST_TTL_MILLIS);

		GregorianCalendar cal = new GregorianCalendar(
				weatherLocation.getTimeZone());

		List<HourlyForecastDataPoint> points = new ArrayList<HourlyForecastDataPoint>();

		for (int hour = 0; hour < hourCount; hour++) {

			long hourMilliseconds = TimeUnit.MILLISECONDS.convert(hour,
					TimeUnit.HOURS);
			Date hourDate = new Date(weatherTime.getTime() + hourMilliseconds);

			// The single calendar is moved to each hour before use; each point keeps its own Date
			// from cal.getTime(), so reusing cal does not move earlier points.
			cal.setTime(hourDate);
			double latitude = weatherLocation.getCoordinates().getLatitude();
			double longitude = weatherLocation.getCoordinates().getLongitude();

			HourlyForecastDataPoint point = createHourlyForecastDataPoint(context,
					latitude, longitude, cal); 

			points.add(point);
		}

		HourlyForecast forecast = new HourlyForecast(points, cacheTime,
				cacheExpiration);

		return forecast;
	}

	/**
	 * Unlike the hourly point, no day-or-night test is made here: every daily point gets one day
	 * condition from DEMO_DAY_CONDITIONS and one night condition from DEMO_NIGHT_CONDITIONS. The
	 * icon, short and long description fields of each get the same text.
	 */
	private DailyForecastDataPoint createDailyForecastDataPoint(
			Context context, double latitude, double longitude, Calendar cal) {

		DailyForecastDataPoint point = new DailyForecastDataPoint();

		point.setWeatherTime(cal.getTime());

		//
		// determine sun rise and set data
		//

		// A day without sunrise or sunset leaves that time unset, which reads back as null.
		Date sunriseDate = getSunrise(latitude, longitude, cal);
		if (sunriseDate != null) {
			point.setSunRiseTime(sunriseDate);
		}

		Date sunsetDate = getSunset(latitude, longitude, cal);
		if (sunsetDate != null) {
			point.setSunSetTime(sunsetDate);
		}

		//
		// determine condition data
		//

		Condition dayTimeCondition = WeatherTestUtil.getInstance()
				.getRandomCondition(DEMO_DAY_CONDITIONS);

		point.setDayCondition(dayTimeCondition);

		point.setDayIconDescription(dayTimeCondition.getDescription(context));
		point.setDayShortDescription(dayTimeCondition.getDescription(context));
		point.setDayLongDescription(dayTimeCondition.getDescription(context));

		Condition nightTimeCondition = WeatherTestUtil.getInstance()
				.getRandomCondition(DEMO_NIGHT_CONDITIONS);

		point.setNightCondition(nightTimeCondition);

		point.setNightIconDescription(nightTimeCondition
				.getDescription(context));
		point.setNightShortDescription(nightTimeCondition
				.getDescription(context));
		point.setNightLongDescription(nightTimeCondition
				.getDescription(context));

		//
		// determine other data
		//

		Temperature lowTempData = getLowTemperature();

		point.setLowTemperature(lowTempData);

		Temperature highTempData = getHighTemperature();

		point.setHighTemperature(highTempData);

		return point;
	}

	/**
	 * Builds dayCount points starting at now, each 24 hours of elapsed time after the last; zero
	 * or a negative count gives an empty list. Across a daylight-saving change, the local clock
	 * time of later points shifts by an hour.
	 */
	public DailyForecast getDemoDailyForecast(Context context,
			WeatherLocation weatherLocation, int dayCount) {

		Date weatherTime = new Date();
		Date cacheTime = weatherTime;
		Date cacheExpiration = new Date(weatherTime.getTime()
				+ DEMO_DAILY_FORECAST_TTL_MILLIS);

		GregorianCalendar cal = new GregorianCalendar(
				weatherLocation.getTimeZone());

		List<DailyForecastDataPoint> points = new ArrayList<DailyForecastDataPoint>();

		for (int day = 0; day < dayCount; day++) {

			long dayMilliseconds = TimeUnit.MILLISECONDS.convert(day,
					TimeUnit.DAYS);
			Date dayDate = new Date(weatherTime.getTime() + dayMilliseconds);

			cal.setTime(dayDate);
			double latitude = weatherLocation.getCoordinates().getLatitude();
			double longitude = weatherLocation.getCoordinates().getLongitude();

			DailyForecastDataPoint point = createDailyForecastDataPoint(context,
					latitude, longitude, cal);

			points.add(point);
		}

		DailyForecast forecast = new DailyForecast(points, cacheTime,
				cacheExpiration);

		return forecast;
	}

}
