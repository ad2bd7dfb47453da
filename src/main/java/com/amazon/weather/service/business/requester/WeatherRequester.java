package com.amazon.weather.service.business.requester;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;

import java.util.Locale;

/**
 * Allows setting up custom weather requesters.
 *
 */
public interface WeatherRequester {
    /**
     * @return The fallback/default/original locale of the weather requester. Not all locales may
     * be supported and this value may differ by Weather Requester customization.
     */
    Locale getFallbackLocale();

    /**
     * @param freetextQuery the location string
     * @param locale the locale of the query
     * @return the raw data for autocomplete location infos
     */
    WeatherResponse getRawAutoCompleteLocationInfos(String freetextQuery, Locale locale);

    /**
     * @param location the location to retrieve weather for
     * @param locale the locale of the query
     * @return the raw data for current conditions
     */
    WeatherResponse getRawCurrentConditions(WeatherLocation location, Locale locale);

    /**
     * @param location the location to retrieve weather for
     * @param locale the locale of the query
     * @param numDays the number of days of forecast to return
     * @return the raw data for daily forecast
     */
    WeatherResponse getRawDailyForecast(WeatherLocation location, Locale locale, int numDays);

    /**
     * @param freetextQuery the location string
     * @param locale the locale of the query
     * @return the raw data for free text location infos
     */
    WeatherResponse getRawFreeTextLocationInfos(String freetextQuery, Locale locale);

    /**
     * @param location the location to retrieve weather for
     * @param locale the locale of the query
     * @param numHours the number of hours of forecast to return
     * @return the raw data for hourly forecast
     */
    WeatherResponse getRawHourlyForecast(WeatherLocation location, Locale locale, int numHours);

    /**
     * @param latitude the geo-spacial latitude coordinate, as a double, from 90 to -90
     * @param longitude the geo-spacial longitude coordinate, as a double, from -180 to 180
     * @param locale the locale of the query
     * @return the raw data for a location
     */
    WeatherResponse getRawLocationForCoordinates(double latitude, double longitude, Locale locale);

    /**
     * @param location the previously-resolved location info to retrieve weather for
     * @param locale the locale of the query
     * @return the raw data for a location
     */
    WeatherResponse getRawLocationForLocationInfo(WeatherLocationInfo location, Locale locale);

    /**
     * @param location the location to retrieve weather for
     * @param locale the locale of the query
     * @param imageSize the size of the image
     * @return the raw data for radar images
     */
    WeatherResponse getRawRadarImages(WeatherLocation location, Locale locale, WeatherManager.ImageSize imageSize);

    /**
     * @param location the location to retrieve weather for
     * @param locale the locale of the query
     * @param imageSize the size of the image
     * @return the raw data for satellite images
     */
    WeatherResponse getRawSatelliteImages(WeatherLocation location, Locale locale, WeatherManager.ImageSize imageSize);

    /**
     * @param location the location to retrieve weather for
     * @param locale the locale of the query
     * @return the raw data for weather photos
     */
    WeatherResponse getRawWeatherPhotos(WeatherLocation location, Locale locale);
}
