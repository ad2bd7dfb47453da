/*
 * Stands in for a real parser by returning fixed fixtures from WeatherTestUtil, and every method
 * ignores the WeatherResponse it is given, so any input, including null, yields the same results.
 * The public constructor taking a Context matches the getConstructor(Context.class) lookup in
 * WeatherProviderFactory, which is how this class can be created by name from the parser mapping
 * array.
 */
package com.amazon.weather.service.business.parser;

import android.content.Context;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.business.requester.WeatherResponse;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.Arrays;
import java.util.List;

/**
 * Mock implementation of the WeatherParser to be used for testing.
 */
public class MockWeatherParser implements WeatherParser{

    /**
     * Constructor
     * @param context service context
     */
    public MockWeatherParser(Context context) {
        //no op
    }

    @Override
    public List<WeatherLocationInfo> parseRawAutoCompleteLocationInfos(WeatherResponse response) {
        // Arrays.asList returns a fixed-size list backed by the shared array, so callers that add
        // or remove entries get UnsupportedOperationException.
        return Arrays.asList(WeatherTestUtil.LOCATION_INFOS);
    }

    @Override
    public CurrentConditions parseRawCurrentConditions(WeatherResponse response) {
        return WeatherTestUtil.getInstance().getTestCurrentConditions();
    }

    @Override
    public DailyForecast parseRawDailyForecast(WeatherResponse response) {
        // The length is fixed at ten days whatever the response holds.
        return WeatherTestUtil.getInstance().getTestDailyForecast(WeatherManager.DailyForecastLength.TEN_DAYS);
    }

    @Override
    public List<WeatherLocationInfo> parseRawFreeTextLocationInfos(WeatherResponse response) {
        return Arrays.asList(WeatherTestUtil.LOCATION_INFOS);
    }

    @Override
    public HourlyForecast parseRawHourlyForecast(WeatherResponse response) {
        // The length is fixed at twenty-four hours.
        return WeatherTestUtil.getInstance().getTestHourlyForecast(WeatherManager.HourlyForecastLength.TWENTYFOUR_HOURS);
    }

    @Override
    public WeatherLocation parseRawLocationForCoordinates(WeatherResponse response) {
        return WeatherTestUtil.getInstance().getTestWeatherLocation();
    }

    @Override
    public WeatherLocation parseRawLocationForLocationInfo(WeatherResponse response) {
        // Returns the same fixture as the coordinates lookup.
        return WeatherTestUtil.getInstance().getTestWeatherLocation();
    }

    @Override
    public WeatherImages parseRawRadarImages(WeatherResponse response) {
        return WeatherTestUtil.getInstance().getTestRadarImages(WeatherManager.ImageSize.SQUARE_480);
    }

    @Override
    public WeatherImages parseRawSatelliteImages(WeatherResponse response) {
        // Satellite images come from the radar image fixture at the SQUARE_480 size, the same call
        // that the radar method makes.
        return WeatherTestUtil.getInstance().getTestRadarImages(WeatherManager.ImageSize.SQUARE_480);
    }

    @Override
    public WeatherPhotos parseRawWeatherPhotos(WeatherResponse response) {
        return WeatherTestUtil.getInstance().getTestWeatherPhotos();
    }

}
