package com.amazon.weather;

public final class Manifest
{

    /**
     * This class contains permission-related constants for APIs in the
     * com.amazon.weather package.
     */
    public static final class permission
    {
        /**
         * Each value must exactly match a permission name declared in the app manifest.
         */
        public static final java.lang.String ACCESS_WEATHER_PREFERENCES = "com.amazon.weather.permission.ACCESS_WEATHER_PREFERENCES";

        public static final java.lang.String RECEIVE_WEATHER_DATA = "com.amazon.weather.permission.RECEIVE_WEATHER_DATA";

    }


}
