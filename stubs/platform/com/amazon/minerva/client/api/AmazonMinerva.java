/*
 * Stand-in for the Minerva metrics client (com.amazon.minerva.client.api), which has no service on
 * this host: the members the app calls.
 */
package com.amazon.minerva.client.api;

public interface AmazonMinerva {

    void record(MetricEvent event);
}
