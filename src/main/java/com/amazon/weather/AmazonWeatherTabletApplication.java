/*
 * Narrows the inherited static instance to this tablet type with a cast.
 */
package com.amazon.weather;

public class AmazonWeatherTabletApplication extends AmazonWeatherApplication {

    public static AmazonWeatherTabletApplication getInstance() {
        return (AmazonWeatherTabletApplication) sInstance;
    }
}
