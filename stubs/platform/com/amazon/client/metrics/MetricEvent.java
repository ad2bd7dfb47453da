/*
 * Stand-in for the device metrics service's event (com.amazon.client.metrics): named counters and
 * timers, gathered until the event is recorded.
 */
package com.amazon.client.metrics;

import android.os.SystemClock;

import java.util.LinkedHashMap;
import java.util.Map;

public class MetricEvent {
    private final String mProgram;
    private final String mSource;
    private final Map<String, Double> mCounters = new LinkedHashMap<String, Double>();
    private final Map<String, Long> mTimerStarts = new LinkedHashMap<String, Long>();
    private final Map<String, Long> mTimers = new LinkedHashMap<String, Long>();

    public MetricEvent(String program, String source) {
        mProgram = program;
        mSource = source;
    }

    public synchronized void addCounter(String name, double value) {
        final Double current = mCounters.get(name);
        mCounters.put(name, current == null ? value : current + value);
    }

    public void incrementCounter(String name, double value) {
        addCounter(name, value);
    }

    public synchronized void startTimer(String name) {
        mTimerStarts.put(name, SystemClock.elapsedRealtime());
    }

    public synchronized void stopTimer(String name) {
        final Long start = mTimerStarts.remove(name);
        if (start != null) {
            mTimers.put(name, SystemClock.elapsedRealtime() - start);
        }
    }

    public synchronized void removeTimer(String name) {
        mTimerStarts.remove(name);
        mTimers.remove(name);
    }

    @Override
    public synchronized String toString() {
        return mProgram + "/" + mSource + " counters=" + mCounters + " timers=" + mTimers;
    }
}
