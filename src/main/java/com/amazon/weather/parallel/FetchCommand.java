/*
 * Common type that lets FetchExecutor run any weather lookup through its Runnable.
 */
package com.amazon.weather.parallel;

public interface FetchCommand {
    public Runnable getRunnable();
}
