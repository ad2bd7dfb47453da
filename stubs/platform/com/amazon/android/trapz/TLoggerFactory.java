/*
 * Stand-in for the device's performance trace log (com.amazon.android.trapz).
 */
package com.amazon.android.trapz;

public class TLoggerFactory {

    public static TLogger getLogger(String component) {
        return new TLogger(component);
    }
}
