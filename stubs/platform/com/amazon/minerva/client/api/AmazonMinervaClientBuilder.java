/*
 * Stand-in for the Minerva metrics client's builder (com.amazon.minerva.client.api): the client it
 * builds writes each event to the log, as there is no Minerva service on this host.
 */
package com.amazon.minerva.client.api;

import android.content.Context;
import android.util.Log;

public class AmazonMinervaClientBuilder {
    private String mRegion;

    private AmazonMinervaClientBuilder() {
    }

    public static AmazonMinervaClientBuilder standard(Context context) {
        return new AmazonMinervaClientBuilder();
    }

    public AmazonMinervaClientBuilder withRegion(String region) {
        mRegion = region;
        return this;
    }

    public AmazonMinerva build() {
        final String region = mRegion;
        return new AmazonMinerva() {
            @Override
            public void record(MetricEvent event) {
                Log.i("Minerva", region + " record " + event);
            }
        };
    }
}
