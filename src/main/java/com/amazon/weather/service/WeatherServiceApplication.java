/*
 * Initializes the ArcusUtil manager with the application context at process start, before the
 * service is created.
 */
package com.amazon.weather.service;

import android.app.Application;

import com.amazon.weather.util.ArcusUtil;

public class WeatherServiceApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        
		ArcusUtil.initArcusManager(getApplicationContext());
    }
}
