/*
 * Static helpers that link provider location ids with location objects: one wraps an id in a mock
 * info tied to ACCUWEATHER, the other extracts each location's provider id.
 */
package com.amazon.weather.util;

import com.amazon.weather.location.MockWeatherLocationInfo;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherProvider;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {

    public static MockWeatherLocationInfo getWeatherLocationInfoForLocationId(String locationId) {
        return new MockWeatherLocationInfo(WeatherProvider.ACCUWEATHER, locationId);
    }
    
    public static List<String> getLocationIdsFromLocations(List<WeatherLocation> locations) {
        List<String> locationIds = new ArrayList<String>();
        for (WeatherLocation location : locations) {
            // The result keeps the input order, with one id per location.
            locationIds.add(location.getInfo().getProviderLocationId());
        }
        return locationIds;
    }

}
