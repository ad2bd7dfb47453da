package com.amazon.weather.util;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

/**
 * Class for interfacing with the Metrics Framework for the Weather application. This singleton
 * uses PROGRAM_NAME when talking to the Metrics Framework.
 */
public class MetricsUtil {

    // This is just the application name
    private static final String PROGRAM_NAME = "Weather";

    /**
     * Created eagerly. setInstance and reset replace it, and getInstance returns whatever was set
     * last.
     */
    private static MetricsUtil mMetricsUtilSingleton = new MetricsUtil();

    /**
     *  This class talks directly to the metrics framework.
     */
    private MetricsUtil() {
        // Do Nothing.
    }

    /**
     * Sets metrics util instance. This is used only to set the stub for unit testing.
     */
    public static void setInstance(final MetricsUtil metricsUtil) {
        mMetricsUtilSingleton = metricsUtil;
    }

    /**
     * Replaces the metrics util instance with a new one. This is used only for unit testing.
     */
    public static void reset() {
        mMetricsUtilSingleton = new MetricsUtil();
    }

    /**
     * Gets the MetricsUtil instance.
     * @return MetricsUtil singleton instance.
     */
    public static MetricsUtil getInstance() {
        return mMetricsUtilSingleton;
    }

    /**
     * Create a single metric event for use by Weather.
     * @param context to get metric factory to create metric event
     * @param callingMethodName The method name to associate the event with
     * @return The created metric event
     */
    public MetricEvent createMetricEvent(final Context context,
                                         final String callingMethodName) {
        // The factory is looked up again on every call; nothing is cached.
        final MetricsFactory factory = getMetricsFactory(context);

        // Unlike incrementCounterAndRecord, this returns a concurrent event without recording it;
        // the caller passes it to recordMetricEvent.
        return factory.createConcurrentMetricEvent(PROGRAM_NAME, callingMethodName);
    }

    /**
     * Record the passed in metric event.
     * @param context to get metric factory to record metric event
     * @param metricEvent The metric event to record
     */
    public void recordMetricEvent(final Context context,
                                         final MetricEvent metricEvent) {
        final MetricsFactory factory = getMetricsFactory(context);
        factory.record(metricEvent);
    }

    /**
     * Simple use case for incrementing a counter and
     * recording a metric at the same time.
     * @param context to get metric factory to create metric event
     * @param callingMethodName The method name to associate the event with
     * @param counterToIncrement The counter to increment
     */
    public void incrementCounterAndRecord(final Context context,
                                          final String callingMethodName,
                                          final String counterToIncrement) {
        final MetricsFactory factory = getMetricsFactory(context);
        // A fresh event is created per call, incremented by exactly 1.0 and recorded at once, so
        // every call yields its own record.
        final MetricEvent metricEvent =
            factory.createMetricEvent(PROGRAM_NAME, callingMethodName);
        // Increment by 1.0
        metricEvent.incrementCounter(counterToIncrement, 1.0);
        factory.record(metricEvent);
    }

    private MetricsFactory getMetricsFactory(final Context context) {
        // The named system service is cast to MetricsFactory. When it returns null, the
        // AndroidMetricsFactoryImpl singleton is used instead.
        MetricsFactory factory =
            (MetricsFactory) context.getSystemService("com.amazon.client.metrics.api");

        // If the system service is not available, fall back to the standard AndroidMetricsFactoryImpl.
        if (factory == null) {
            factory = AndroidMetricsFactoryImpl.getInstance(context);
        }

        return factory;
    }
}
