package com.amazon.weather.util;

import android.os.Looper;

public class ThreadUtil {

    /**
     * Throw an exception if we're on the main thread.
     */
    public static void assertNotMainThread() {
        // A thread without a looper gets null here, which never equals the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Can't make this call from main thread!");
        }
    }

}
