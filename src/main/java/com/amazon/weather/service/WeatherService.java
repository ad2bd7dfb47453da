/*
 * Android bound service that records a metrics counter when created and on each bind. onCreate
 * builds a single WeatherServiceImpl from the application context and the configured provider ID,
 * and onBind hands that same instance to every client. The platform always runs onCreate before
 * onBind, so the binder exists by the time it is returned.
 */
package com.amazon.weather.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.amazon.weather.service.util.MetricsUtil;

public class WeatherService extends Service {

    /**
     * Set once in onCreate and shared by all bound clients.
     */
    private WeatherServiceImpl mBinder;
    
    private static final String TAG = WeatherService.class.getSimpleName();
    
    //Metric constants
    private static final String METRIC_SOURCE_NAME = WeatherService.class.getSimpleName();
    private static final String METRIC_CREATE = "WeatherServiceOnCreate";
    private static final String METRIC_BIND = "WeatherServiceOnBind";
    
    public WeatherService(){
    }

    @Override
    public IBinder onBind(Intent intent) {
        MetricsUtil.getInstance().incrementCounterAndRecord(this, METRIC_SOURCE_NAME, METRIC_BIND);
        // Returns one shared binder rather than creating one per bind.
        return mBinder;
    }
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	MetricsUtil.getInstance().incrementCounterAndRecord(this, METRIC_SOURCE_NAME, METRIC_CREATE);
        final Context context = getApplicationContext();
        // ID of the provider whose requester and parser mappings the binder uses
        final String serviceProviderName = getResources().getString(R.string.current_weather_provider);
        
        mBinder = new WeatherServiceImpl(context, serviceProviderName);
    }
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    }


}
