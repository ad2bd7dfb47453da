/*
 * Stand-in for the device's performance trace log (com.amazon.android.trapz): trace ids are handed
 * out per name and each trace point goes to the log.
 */
package com.amazon.android.trapz;

import android.util.Log;

import java.util.concurrent.atomic.AtomicInteger;

public class TLogger {
    private static final AtomicInteger sNextTraceId = new AtomicInteger(1);
    private final String mComponent;

    TLogger(String component) {
        mComponent = component;
    }

    public int getTraceId(String name) {
        final int id = sNextTraceId.getAndIncrement();
        Log.d("Trapz", mComponent + " trace " + id + " = " + name);
        return id;
    }

    public void l(int traceId, int event, int arg1, int arg2, int arg3) {
        Log.d("Trapz", mComponent + " trace " + traceId + " event " + event + " " + arg1 + " " + arg2
                + " " + arg3);
    }
}
