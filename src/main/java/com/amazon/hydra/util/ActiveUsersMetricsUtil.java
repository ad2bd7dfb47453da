package com.amazon.hydra.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.util.Log;

import com.amazon.client.metrics.AndroidMetricsFactoryImpl;
import com.amazon.client.metrics.MetricEvent;
import com.amazon.client.metrics.MetricsFactory;

import java.util.concurrent.TimeUnit;

/**
 * Helper class to log active user metrics by time interval. This class provides a static singleton
 * instance that must be called to log active user metrics in user usable code paths. To override
 * the active user calculation based on time interval, use the setInstance method in the test.
 */
public class ActiveUsersMetricsUtil {
    private static final String TAG = ActiveUsersMetricsUtil.class.getSimpleName();
    private static final String METRIC_SOURCE_NAME = ActiveUsersMetricsUtil.class.getSimpleName();
    private static final String METRIC_ACTIVE_DAILY_USER = "active_daily_user";
    private static final String METRIC_ACTIVE_WEEKLY_USER = "active_weekly_user";
    private static final String METRIC_ACTIVE_MONTHLY_USER = "active_monthly_user";
    private static final String METRIC_ACTIVE_YEARLY_USER = "active_yearly_user";

    private static final String KEY_ACTIVE_DAILY_USER_TIME = "active_daily_user_time";
    private static final String KEY_ACTIVE_WEEKLY_USER_TIME = "active_weekly_user_time";
    private static final String KEY_ACTIVE_MONTHLY_USER_TIME = "active_monthly_user_time";
    private static final String KEY_ACTIVE_YEARLY_USER_TIME = "active_yearly_user_time";

    /**
     * The duration of time between the log checks.
     */
    private static final long HOUR_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
    /**
     * Months are taken as 30 days and years as 365, e.g. the monthly window is 30 * 86,400,000 =
     * 2,592,000,000 ms.
     */
    private static final long DAY_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
    private static final long WEEK_IN_MILLIS = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
    private static final long MONTH_IN_MILLIS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS);
    private static final long YEAR_IN_MILLIS = TimeUnit.MILLISECONDS.convert(365, TimeUnit.DAYS);

    /**
     * The singleton instance of the util.
     */
    private static ActiveUsersMetricsUtil sInstance = new ActiveUsersMetricsUtil();

    /**
     * The time the last check was performed.
     */
    private long mLastLogCheckTime = 0;

    /**
     * Zero marks "never checked", so the first call in a process always proceeds.
     */
    private static final long INVALID_LOG_TIME = 0;

    /**
     * Runnable used by the AsyncTask thread for performing checks of active users.
     */
    private LogActiveUserMetricsRunnable mRunnable;

    /**
     * Private constructor.
     */
    private ActiveUsersMetricsUtil() {
    }

    /**
     * In test code, a mock instance can be set, which then will override the current instance.
     *
     * @param util a util instance that has been mocked or subclass of this base util
     */
    public static void setInstance(final ActiveUsersMetricsUtil util) {
        sInstance = util;
    }
    /**
     * You must use this API to reset the sInstance in {link #setInstance(ActiveUsersMetricsUtil)}
     * so that your test goes back to normal configuration (i.e. not using your mock instance).
     */
    public static void reset() {
        sInstance = new ActiveUsersMetricsUtil();
    }

    /**
     * @return the singleton instance of the util. Or if setInstance has been called, the instance
     * that was passed into setInstance.
     */
    public static ActiveUsersMetricsUtil getInstance() {
        return sInstance;
    }

    /**
     * Logs active user metrics.
     *
     * @param context the context to use to create the MetricEvent and MetricsFactory,
     *                should NOT be null.
     */
    public void logActiveUserMetrics(final Context context) {

        // elapsedRealtime counts from boot and ignores wall-clock changes, so setting the clock
        // cannot bypass the hourly throttle. The throttle lives in memory and restarts with the
        // process.
        final long checkTime = SystemClock.elapsedRealtime();

        // Example: last check at 1,000,000 ms and now 4,000,000 ms gives 3,000,000 < 3,600,000, so
        // the call returns.
        if (mLastLogCheckTime != INVALID_LOG_TIME && checkTime - mLastLogCheckTime < HOUR_IN_MILLIS) {
            // already checked within the last hour
            return;
        }

        // One runnable is created and reused. It keeps the application context from the first
        // call's context.
        if (mRunnable == null) {
            mRunnable = new LogActiveUserMetricsRunnable(context);
        }

        // Set before the task is queued, so the hour counts from dispatch even if the task later
        // fails.
        mLastLogCheckTime = checkTime;
        AsyncTask.THREAD_POOL_EXECUTOR.execute(mRunnable);
    }

    /**
     * {@link Runnable} used to check active user metrics since they should not be performed
     * on the UI thread.
     */
    private static class LogActiveUserMetricsRunnable implements Runnable {

        private final Context mContext;
        private MetricEvent mMetricEvent;
        private MetricsFactory mMetricsFactory;

        /**
         * Constructor for a new LogActiveUserMetricsRunnable; the application context of the
         * given context is kept.
         *
         * @param context the context to reference
         */
        public LogActiveUserMetricsRunnable(final Context context) {
            // The application context is kept so the runnable never holds an Activity.
            mContext = context.getApplicationContext();
        }

        @Override
        public void run() {

            final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);

            try {
                // Wall-clock time is used here because the stored timestamps must stay comparable
                // across reboots, which elapsedRealtime would not.
                final long checkTime = System.currentTimeMillis();

                // Each interval is judged independently. Any that are due add a counter to the
                // same single event.
                updateMetric(sp, KEY_ACTIVE_DAILY_USER_TIME, DAY_IN_MILLIS, METRIC_ACTIVE_DAILY_USER, checkTime);
                updateMetric(sp, KEY_ACTIVE_WEEKLY_USER_TIME, WEEK_IN_MILLIS, METRIC_ACTIVE_WEEKLY_USER, checkTime);
                updateMetric(sp, KEY_ACTIVE_MONTHLY_USER_TIME, MONTH_IN_MILLIS, METRIC_ACTIVE_MONTHLY_USER, checkTime);
                updateMetric(sp, KEY_ACTIVE_YEARLY_USER_TIME, YEAR_IN_MILLIS, METRIC_ACTIVE_YEARLY_USER, checkTime);

            } finally {

                // Records in finally so counters already incremented are still sent if a later
                // update throws. Nothing is recorded when no interval was due, because the factory
                // is only created on the first increment.
                if (mMetricsFactory != null && mMetricEvent != null) {
                    mMetricsFactory.record(mMetricEvent);
                }
                // The runnable is reused for later checks, each of which starts a new event.
                mMetricsFactory = null;
                mMetricEvent = null;
            }
        }

        /**
         * Checks if a metric should be updated by comparing with the last time that metric was
         * written; if it has been long enough, it will increment the metric by 1, as well as
         * update the last time written for that metric.
         *
         * @param sp {@link android.content.SharedPreferences} to read & update last time written
         * @param prefKey key used to read & update last time written from shared preferences
         * @param intervalMillis time interval in ms required between metric writes
         * @param metricKey key of metric to increment
         * @param checkTime the current time in ms
         */
        private void updateMetric(final SharedPreferences sp, final String prefKey,
                                  final long intervalMillis, final String metricKey,
                                  final long checkTime) {
            boolean shouldIncrementMetric;
            boolean shouldUpdateMetricTime;

            // A missing key defaults to exactly one interval ago, so a fresh install counts at
            // once. Example, daily: now - (now - 86,400,000) = 86,400,000, which is not <
            // 86,400,000.
            final long lastUpdateTime = sp.getLong(prefKey, checkTime - intervalMillis);

            // A stored time in the future is reset to now without counting, so the next increment
            // waits a full interval from now.
            if (lastUpdateTime > checkTime) {
                // system time was moved back: don't increment the metric but update the
                // last refresh time
                shouldIncrementMetric = false;
                shouldUpdateMetricTime = true;
                Log.d(TAG, String.format("[%s] system time change detected", metricKey));
            } else if (checkTime - lastUpdateTime < intervalMillis) {
                // interval not yet elapsed, don't update the metrics nor timestamp
                shouldIncrementMetric = false;
                shouldUpdateMetricTime = false;
                Log.d(TAG, String.format("[%s] no update - %d ms elapsed (interval:%d ms)",
                        metricKey, checkTime - lastUpdateTime, intervalMillis));
            } else {
                // time to increment
                shouldIncrementMetric = true;
                shouldUpdateMetricTime = true;
                Log.d(TAG, String.format("[%s] incrementing - %d ms elapsed (interval:%d ms)",
                        metricKey, checkTime - lastUpdateTime, intervalMillis));
            }

            if (shouldIncrementMetric) {
                // Factory and event are created together, so a non-null factory implies a non-null
                // event.
                if (mMetricsFactory == null) {
                    mMetricsFactory = getMetricsFactory(mContext);
                    final String programName = mContext.getPackageName();
                    mMetricEvent = mMetricsFactory.createMetricEvent(programName, METRIC_SOURCE_NAME);
                }
                mMetricEvent.incrementCounter(metricKey, 1);
            }

            if (shouldUpdateMetricTime) {
                // commit writes synchronously, which is acceptable here because this runs on a
                // pool thread.
                sp.edit().putLong(prefKey, checkTime).commit();
            }
        }

        /**
         * @param context the context to use to get the metrics factory
         * @return a metrics factory
         */
        private MetricsFactory getMetricsFactory(final Context context) {
            // Prefers the metrics system service and falls back to the library singleton when that
            // service is absent.
            MetricsFactory factory = (MetricsFactory)
                    context.getSystemService("com.amazon.client.metrics.api");
            if (factory == null) {
                factory = AndroidMetricsFactoryImpl.getInstance(context);
            }
            return factory;
        }

    }
}
