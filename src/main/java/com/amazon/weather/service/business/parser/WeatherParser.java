package com.amazon.weather.service.business.parser;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.business.requester.WeatherResponse;

import java.util.List;

/**
 * Interface that all weather providers must implement. The WeatherParser parses raw weather
 * data and processes it into usable objects.
 */
public interface WeatherParser {

    /**
     * Parses the list of locations that match an auto-completion string.
     *
     * @param rawWeatherData raw WeatherResponse for the auto completed locations
     * @return List of WeatherLocationInfo matches to the search string
     */
    List<WeatherLocationInfo> parseRawAutoCompleteLocationInfos(WeatherResponse rawWeatherData);

    /**
     * Returns the CurrentConditions object for a given WeatherLocation
     * @param rawWeatherData raw WeatherResponse for the current conditions
     * @return CurrentConditions object
     */
    CurrentConditions parseRawCurrentConditions(WeatherResponse rawWeatherData);

    /**
     * Returns the daily forecast for a given WeatherLocation
     * @param rawWeatherData raw WeatherResponse for the daily forecast
     * @return DailyForecast object
     */
    DailyForecast parseRawDailyForecast(WeatherResponse rawWeatherData);

    /**
     * Parses the list of locations that best match a user-typed string as a location.
     *
     * @param rawWeatherData raw WeatherResponse for the free text locations
     * @return List of WeatherLocationInfo that best matches the search string
     */
    List<WeatherLocationInfo> parseRawFreeTextLocationInfos(WeatherResponse rawWeatherData);

    /**
     * Returns a list of hourly forecasts for a given WeatherLocation
     * @param rawWeatherData raw WeatherResponse for the hourly forecast
     * @return HourlyForecast object
     */
    HourlyForecast parseRawHourlyForecast(WeatherResponse rawWeatherData);

    /**
     * Use this method to get the location at a latitude and longitude pair
     *
     * @param rawWeatherData raw WeatherResponse for the location based on coordinates
     * @return WeatherLocation of the given coordinates
     */
    WeatherLocation parseRawLocationForCoordinates(WeatherResponse rawWeatherData);

    /**
     * Use this method to get the location identified by a WeatherLocationInfo object
     *
     * @param rawWeatherData raw WeatherResponse for the location based on the WeatherLocationInfo object
     * @return WeatherLocation of the given WeatherLocationInfo
     */
    WeatherLocation parseRawLocationForLocationInfo(WeatherResponse rawWeatherData);

    /**
     * Get the radar image for a given WeatherLocation
     *
     * @param rawWeatherData raw WeatherResponse of the radar image
     * @return WeatherImages List of ImageURLs and DateStrings.
     * Each WeatherImage is a single image URL with a corresponding time string.
     */
    WeatherImages parseRawRadarImages(WeatherResponse rawWeatherData);

    /**
     * Get the satellite image for a given WeatherLocation
     * @param rawWeatherData raw WeatherResponse of the satellite image
     * @return WeatherImages List of ImageURLs and DateStrings.
     * Each WeatherImage is a single image URL with a corresponding time string.
     */
    WeatherImages parseRawSatelliteImages(WeatherResponse rawWeatherData);

    /**
     * Get a set of photos for a given WeatherLocation
     *
     * @param rawWeatherData raw WeatherResponse of the photos
     * @return WeatherPhotos List of ImageURLs for portrait and landscape photo formats
     */
    WeatherPhotos parseRawWeatherPhotos(WeatherResponse rawWeatherData);
}
