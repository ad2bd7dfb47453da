package com.amazon.weather.service.util;

import android.content.Context;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricsFactory;
import com.amazon.minerva.client.api.AmazonMinerva;
import com.amazon.minerva.client.api.AmazonMinervaClientBuilder;
import com.amazon.minerva.client.api.MetricEvent;

/**
 * Class that helps us send metrics with a simple interface.
 */
public class MetricsUtil {
	private static final String TAG = MetricsUtil.class.getSimpleName();
	
	private static MetricsUtil sMetricsUtilSingleton = new MetricsUtil();
	/** Program name for metrics */
	private static final String PROGRAM_NAME = "WeatherClientService";
	public static final long ONE = 1L;
	public static final String MINERVA_ENGAGEMENT_GROUP_ID = "YOUR_MINERVA_GROUP_ID";
    public static final String MINERVA_ENGAGEMENT_SCHEMA_ID = "YOUR_MINERVA_SCHEMA_ID";
    public static final int MINERVA_SAMPLING_RATE = 100;
    public static final String METRICS_KEYS_SOURCE_METHOD = "sourceMethod";
    public static final String METRICS_KEYS_METRIC_NAME = "metricName";
    public static final String METRICS_KEYS_COUNT = "count";
    public static final String METRICS_AWS_REGION = "us-east-1";
    private static com.amazon.minerva.client.api.AmazonMinerva sMinervaClient;

	private MetricsUtil() {
		// singleton; use getInstance()
	}

	public static MetricsUtil getInstance() {
		return sMetricsUtilSingleton;
	}
	
	/**
	 * Gets the metrics factory to use from the application context
     *
	 * @param context Application context
	 * @return Metrics factory to use
	 */
	private MetricsFactory getMetricsFactory(Context context) {
        // Looked up by service name; the cast assumes whatever is registered under that name is a
        // MetricsFactory.
        MetricsFactory metricsFactory = (MetricsFactory) context
                .getSystemService("com.amazon.client.metrics.api");
        
        if(metricsFactory == null) {
            // only create fallback if factory not set via system service
            metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
        }
        return metricsFactory;
    }

	/**
	 * Creates a concurrent metric event
	 * @param context Application context
	 * @param sourceMethod Source method name
	 * @return The created metric event
	 */
	public com.amazon.client.metrics.MetricEvent createMetricEvent(Context context, String sourceMethod) {
		// The event is not recorded here; pass it to recordMetricEvent when it is complete.
		return getMetricsFactory(context).createConcurrentMetricEvent(PROGRAM_NAME, sourceMethod);
	}
	
	/**
	 * Increment the count of the metric and records it
	 * @param context Application context
	 * @param sourceMethod Source method name
	 * @param metric Name of the metric 
	 */
	public void incrementCounterAndRecord(Context context, String sourceMethod, String metric) {
		MetricsFactory metricsFactory = getMetricsFactory(context);
		com.amazon.client.metrics.MetricEvent metricEvent = 
				metricsFactory.createMetricEvent(PROGRAM_NAME, sourceMethod);
		// Each call builds a fresh event, so it carries a count of 1 and is recorded at once.
		metricEvent.incrementCounter(metric, 1.0d);
		metricsFactory.record(metricEvent);
	}
	
	/**
	 * Record the metric to the underlying metrics framework
	 * @param context Application context
	 * @param evt The MetricEvent to record
	 */
	public void recordMetricEvent(Context context, com.amazon.client.metrics.MetricEvent evt) {
		MetricsFactory metricsFactory = getMetricsFactory(context);
		metricsFactory.record(evt);
	}
	
	/**
     * Gets the Amazon Minerva client, creating it on first use
     *
     * @param context Application context
     * @return {@link AmazonMinerva} - the initialized Minerva client
     */
     private static AmazonMinerva getMinervaClient(Context context) {
         // Built once on first use and reused; the context passed on later calls is ignored, and
         // reset() does not clear it.
         if (sMinervaClient == null) {
         	sMinervaClient = AmazonMinervaClientBuilder.standard(context)
	                .withRegion(METRICS_AWS_REGION)
	                .build();   
         }
         return sMinervaClient;
     }
     
	/**
	 * Record the metric to the Minerva metrics framework
	 * @param context Application context
	 * @param sourceMethod Source method name
	 * @param metricName Name of the metric
	 * @param count Count
	 */
	public static void recordMinervaMetric(Context context, String sourceMethod, String metricName, long count) {
        // Static and independent of the singleton, so setInstance and reset have no effect on this
        // path.
        MetricEvent event = new MetricEvent(MINERVA_ENGAGEMENT_GROUP_ID, MINERVA_ENGAGEMENT_SCHEMA_ID, MINERVA_SAMPLING_RATE);
        event.addString(METRICS_KEYS_SOURCE_METHOD, sourceMethod);
        event.addString(METRICS_KEYS_METRIC_NAME, metricName);
        event.addLong(METRICS_KEYS_COUNT, count);
        
        getMinervaClient(context).record(event);
	}
	

	/**
	 * resets the MetricsUtil
	 */
	public static void reset() {
		// Only the instance is replaced; the cached Minerva client is kept.
		sMetricsUtilSingleton = new MetricsUtil();
	}
	
	/**
	 * Set the singleton instance
	 * @param metricsUtil The MetricsUtil to use
	 */
	public static void setInstance(MetricsUtil metricsUtil) {
		// getInstance returns whatever is set here, including null.
		sMetricsUtilSingleton = metricsUtil;
	}
}
