/*
 * Stores itself in a static field when constructed. Six seconds after onCreate, it records a
 * metric event that counts the user's saved weather locations through MetricsUtil.
 */
package com.amazon.weather;

import android.app.Application;
import android.os.Handler;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.util.MetricsUtil;

import java.util.concurrent.TimeUnit;

public class AmazonWeatherApplication extends Application {

    private static final String METRIC_SOURCE_NAME = AmazonWeatherApplication.class.getName();

    private static final String METRIC_USER_LOCATION_COUNT = "UserLocationCount";

    private static final long LOG_STARTUP_METRICS_DELAY_MILLIS =
            TimeUnit.MILLISECONDS.convert(6, TimeUnit.SECONDS);

    /**
     * Set by the constructor, so it stays null until the process creates its Application;
     * protected so subclasses can cast it in their own getInstance.
     */
    protected static AmazonWeatherApplication sInstance;

    public AmazonWeatherApplication() {
        sInstance = this;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Handler handler = new Handler();
        // Handler() binds to the calling thread's looper, which in onCreate is the main thread, so
        // logStartupMetrics runs there 6000 ms later.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                logStartupMetrics();
            }
        }, LOG_STARTUP_METRICS_DELAY_MILLIS);
    }

    private void logStartupMetrics() {
        // log location metrics
        int userLocationCount = WeatherLocationManager.getInstance().getUserLocations().size();
        MetricEvent metricEvent = MetricsUtil.getInstance().createMetricEvent(this,
                METRIC_SOURCE_NAME);
        // The count is taken when the delayed task runs, not when the application is created.
        metricEvent.addCounter(METRIC_USER_LOCATION_COUNT, userLocationCount);
        MetricsUtil.getInstance().recordMetricEvent(this, metricEvent);
    }

    public static AmazonWeatherApplication getInstance() {
        return sInstance;
    }
}
