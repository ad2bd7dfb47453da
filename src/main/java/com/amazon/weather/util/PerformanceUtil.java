package com.amazon.weather.util;

import android.content.Context;

import com.amazon.android.trapz.TLogger;
import com.amazon.android.trapz.TLoggerFactory;

/**
 *  Helper class for access to the tLogger performance framework.
 */
public class PerformanceUtil {
    public static final int TLOG_END = 0;

    public static final String TLOG_COLD_START_NAME = "ColdStart";
    private static final String APP_NAME = "Weather";

    /**
     * Created eagerly. setInstance and reset replace it, and getInstance returns whatever was set
     * last.
     */
    private static PerformanceUtil mPerformanceUtilSingleton = new PerformanceUtil();

    /**
     *  Private constructor for singleton pattern.
     */
    private PerformanceUtil() {
        // Do Nothing.
    }
    /**
     * Sets performance util instance. This is used only to set the stub for unit testing.
     */
    public static void setInstance(final PerformanceUtil performanceUtil) {
        mPerformanceUtilSingleton = performanceUtil;
    }

    /**
     * Replaces the performance util instance with a new one. This is used only for unit testing.
     */
    public static void reset() {
        mPerformanceUtilSingleton = new PerformanceUtil();
    }

    /**
     * Gets the PerformanceUtil instance.
     * @return PerformanceUtil singleton instance.
     */
    public static PerformanceUtil getInstance() {
        return mPerformanceUtilSingleton;
    }

    /**
     * Get the Tlogger to use.
     *
     * @param context
     *            The application context.
     * @return The TLogger
     */
    public TLogger getTLogger(final Context context) {
        // Every logger is obtained under APP_NAME, so all callers share one logger name.
        return TLoggerFactory.getLogger(APP_NAME);
    }
}
