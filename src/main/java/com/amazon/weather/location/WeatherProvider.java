package com.amazon.weather.location;

/**
 * Enumeration for weather data providers.
 * This is mainly used to ensure that a WeatherLocationInfo
 * is only used with the correct provider (where the info is applicable)
 * 
 *
 */
public enum WeatherProvider {
	/** Default value for all unsupported data providers. */
	UNKNOWN,
	
	/** Data from AccuWeather. */
	ACCUWEATHER,

	/** Data from an Amazon data source. */
	AMAZON,
}
