/*
 * Stand-in for the device's metrics service client (com.amazon.client.metrics), which the
 * platform supplies on a device: the members the app calls, nothing more.
 */
package com.amazon.client.metrics;

public interface MetricsFactory {

    MetricEvent createMetricEvent(String program, String source);

    MetricEvent createConcurrentMetricEvent(String program, String source);

    void record(MetricEvent event);
}
