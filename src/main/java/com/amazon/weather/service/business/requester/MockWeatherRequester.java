/*
 * Implements WeatherRequester without any network access: every query method ignores its arguments
 * and returns a WeatherResponse holding a fixed descriptive string. Each call reads the current
 * time as its fetch time, then sets the expiry exactly ten minutes after that same Date, so both
 * timestamps in one response agree. The calls share no state, so they can run in any order.
 */
package com.amazon.weather.service.business.requester;

import android.content.Context;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;

import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * A mock {@link WeatherRequester} that returns fixed placeholder data.
 *
 */
public class MockWeatherRequester implements WeatherRequester {
    /**
     * @param context {@link android.content.Context}, currently unused
     */
    public MockWeatherRequester(Context context) {
        // Nothing to do yet
    }

    /**
     * @param fetchTime the weather data fetch time
     * @return A mock freshness time ten minutes after the fetch time
     */
    private Date getMockExpireTime(Date fetchTime) {
        // Converts 10 minutes to 600000 ms and adds that to the fetch time's epoch milliseconds;
        // for example, a fetch at 1000 ms expires at 601000 ms.
        long expireTime = TimeUnit.MILLISECONDS.convert(10, TimeUnit.MINUTES)
                + fetchTime.getTime();

        return new Date(expireTime);
    }

    /**
     * @return A mock fetch time based on the current time
     */
    private Date getMockFetchTime() {
        // A new Date is read on each call, so responses from separate calls carry different fetch
        // times.
        return new Date();
    }

    @Override
    public Locale getFallbackLocale() {
        // Always English, whatever locale the query methods receive; those locale arguments are
        // never read here.
        return Locale.ENGLISH;
    }

    @Override
    public WeatherResponse getRawAutoCompleteLocationInfos(String queryPrefix, Locale locale) {
        // The fetch time is captured once and handed to getMockExpireTime, so the expiry comes
        // from the same instant rather than a second clock read.
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw locations for auto-complete data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawCurrentConditions(WeatherLocation location, Locale locale) {
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw current conditions data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawDailyForecast(WeatherLocation location, Locale locale, int numDays) {
        // numDays is not read, so the payload is the same for any count, including zero or
        // negative.
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw daily forecast data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawFreeTextLocationInfos(String freetextQuery, Locale locale) {
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw locations for free text data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawHourlyForecast(WeatherLocation location, Locale locale, int numHours) {
        // numHours is not read either; any value yields this same response.
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw hourly forecast data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawLocationForCoordinates(double latitude, double longitude,
            Locale locale) {
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw location data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawLocationForLocationInfo(WeatherLocationInfo location, Locale locale) {
        Date fetchTime = getMockFetchTime();

        // Both location lookups return the identical payload string, so their results cannot be
        // told apart by content.
        return new WeatherResponse("raw location data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawRadarImages(WeatherLocation location, Locale locale,
            WeatherManager.ImageSize imageSize) {
        Date fetchTime = getMockFetchTime();

        // imageSize is ignored, so radar and satellite payloads do not vary with the requested
        // size.
        return new WeatherResponse("raw radar data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawSatelliteImages(WeatherLocation location, Locale locale,
            WeatherManager.ImageSize imageSize) {
        Date fetchTime = getMockFetchTime();

        return new WeatherResponse("raw satellite data", fetchTime,
                getMockExpireTime(fetchTime));
    }

    @Override
    public WeatherResponse getRawWeatherPhotos(WeatherLocation location, Locale locale) {
        Date fetchTime = getMockFetchTime();

        // Same fetch-then-expiry steps as the other query methods; only the payload string
        // differs.
        return new WeatherResponse("raw photo data", fetchTime,
                getMockExpireTime(fetchTime));
    }
}
