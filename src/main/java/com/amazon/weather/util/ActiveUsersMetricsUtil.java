/*
 * Counts app use in rolling daily, weekly, 30-day and 365-day windows. logActiveUserMetrics checks
 * at most once an hour of device uptime for each instance, and hands one reused runnable to the
 * AsyncTask thread pool. The runnable compares the wall-clock time with a timestamp for each
 * window kept in the default shared preferences. For each window that has fully passed it
 * increments a counter, and it records all of those counters in one metric event. getInstance
 * returns a static instance that reset and setInstance replace.
 */
package com.amazon.weather.util;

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

public class ActiveUsersMetricsUtil {

  /**
   * Marks that this instance has not yet run a check, so the first call always goes through.
   */
  private static final long INVALID_LOG_TIME = 0;
  private static final String KEY_ACTIVE_DAILY_USER_TIME = "active_daily_user_time";
  private static final String KEY_ACTIVE_WEEKLY_USER_TIME = "active_weekly_user_time";
  private static final String KEY_ACTIVE_MONTHLY_USER_TIME = "active_monthly_user_time";
  private static final String KEY_ACTIVE_YEARLY_USER_TIME = "active_yearly_user_time";
  private static final String METRIC_ACTIVE_DAILY_USER = "active_daily_user";
  private static final String METRIC_ACTIVE_WEEKLY_USER = "active_weekly_user";
  private static final String METRIC_ACTIVE_MONTHLY_USER = "active_monthly_user";
  private static final String METRIC_ACTIVE_YEARLY_USER = "active_yearly_user";
  private static final String METRIC_SOURCE_NAME = ActiveUsersMetricsUtil.class.getSimpleName();
  private static final String TAG = ActiveUsersMetricsUtil.class.getSimpleName();
  private static final long HOUR_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.HOURS);
  private static final long DAY_IN_MILLIS = TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS);
  private static final long WEEK_IN_MILLIS = TimeUnit.MILLISECONDS.convert(7, TimeUnit.DAYS);
  /**
   * Months and years are fixed lengths of 30 and 365 days, so the windows do not follow the
   * calendar.
   */
  private static final long MONTH_IN_MILLIS = TimeUnit.MILLISECONDS.convert(30, TimeUnit.DAYS);
  private static final long YEAR_IN_MILLIS = TimeUnit.MILLISECONDS.convert(365, TimeUnit.DAYS);

  private static ActiveUsersMetricsUtil sInstance;

  private long mLastLogCheckTime = INVALID_LOG_TIME;
  private LogActiveUserMetricsRunnable mRunnable;

  static {
    sInstance = new ActiveUsersMetricsUtil();
  }

  // a private Constructor prevents any other class from instantiating.
  private ActiveUsersMetricsUtil() {}

  public static ActiveUsersMetricsUtil getInstance() {
    return sInstance;
  }

  public static void reset() {
    sInstance = new ActiveUsersMetricsUtil();
  }

  public static void setInstance(ActiveUsersMetricsUtil instance) {
    sInstance = instance;
  }

  public void logActiveUserMetrics(Context context) {
    long now = SystemClock.elapsedRealtime();
    // The hourly throttle uses elapsed realtime, which wall-clock changes do not affect. For
    // example, a call 30 minutes after the last check is skipped, and one 60 minutes after it
    // runs.
    if (mLastLogCheckTime == INVALID_LOG_TIME || (now - mLastLogCheckTime) >= HOUR_IN_MILLIS) {
      // Only the first caller's context is kept, and later contexts are ignored.
      if (mRunnable == null) {
        mRunnable = new LogActiveUserMetricsRunnable(context);
      }
      // The time is stored before the task is queued, so a call within the hour is skipped even if
      // the earlier run has not finished.
      mLastLogCheckTime = now;
      AsyncTask.THREAD_POOL_EXECUTOR.execute(mRunnable);
    }
  }

  public static class LogActiveUserMetricsRunnable implements Runnable {

    private final Context mContext;
    private MetricsFactory mMetricsFactory;
    private MetricEvent mMetricEvent;

    public LogActiveUserMetricsRunnable(Context context) {
      // Keeps the application context because the runnable lives on after the call that created
      // it.
      mContext = context.getApplicationContext();
    }

    private MetricsFactory getMetricsFactory(Context context) {
      // A factory from the system service is used first, and the shared implementation is the
      // fallback.
      MetricsFactory metricsFactory = (MetricsFactory) context.getSystemService("com.amazon.client.metrics.api");
      if(metricsFactory == null) {
        metricsFactory = AndroidMetricsFactoryImpl.getInstance(context);
      }
      return metricsFactory;
    }

    private void updateMetric(SharedPreferences preferences, String key, long period, String metricName, long now) {
      boolean incrementMetric;
      boolean updatePeriodTime;

      // A missing key counts as exactly one period ago, so timeSinceLastPeriod equals period and
      // the first run increments all four counters.
      long prevPeriodLogTime = preferences.getLong(key, now - period);
      // A stored time in the future means the clock moved back. That window restarts from now
      // without being counted.
      if (prevPeriodLogTime > now) {
        Log.d(TAG, String.format("[%s] system time change detected", metricName));
        incrementMetric = false;
        updatePeriodTime = true;
      } else {
        long timeSinceLastPeriod = now - prevPeriodLogTime;
        // The stored time is left as it is, so the window is measured from the last increment
        // rather than the last check.
        if (timeSinceLastPeriod < period) {
          Log.d(TAG, String.format("[%s] no update - %d ms elapsed (interval:%d ms)", metricName, timeSinceLastPeriod, period));
          incrementMetric = false;
          updatePeriodTime = false;
        } else {
          Log.d(TAG, String.format("[%s] incrementing - %d ms elapsed (interval:%d ms)", metricName, timeSinceLastPeriod, period));
          incrementMetric = true;
          updatePeriodTime = true;
        }
      }

      if(incrementMetric) {
        // Created on the first increment of a run, so all of its counters go into one event.
        if (mMetricsFactory == null) {
          mMetricsFactory = getMetricsFactory(mContext);
          String packageName = mContext.getPackageName();
          mMetricEvent = mMetricsFactory.createMetricEvent(packageName, METRIC_SOURCE_NAME);
        }
        mMetricEvent.incrementCounter(metricName, 1);
      }

      if (updatePeriodTime) {
        preferences.edit().putLong(key, now).commit();
      }
    }

    @Override
    public void run() {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);

      try {
        // Wall-clock time is used here because the stored times outlive reboots, and elapsed
        // realtime restarts at zero after one.
        long now = System.currentTimeMillis();
        updateMetric(preferences, KEY_ACTIVE_DAILY_USER_TIME, DAY_IN_MILLIS, METRIC_ACTIVE_DAILY_USER, now);
        updateMetric(preferences, KEY_ACTIVE_WEEKLY_USER_TIME, WEEK_IN_MILLIS, METRIC_ACTIVE_WEEKLY_USER, now);
        updateMetric(preferences, KEY_ACTIVE_MONTHLY_USER_TIME, MONTH_IN_MILLIS, METRIC_ACTIVE_MONTHLY_USER, now);
        updateMetric(preferences, KEY_ACTIVE_YEARLY_USER_TIME, YEAR_IN_MILLIS, METRIC_ACTIVE_YEARLY_USER, now);
      } finally {
        // An event exists only if some window was incremented. Doing this in finally still records
        // the counters from earlier windows if a later update throws.
        if (mMetricsFactory != null && mMetricEvent != null) {
          mMetricsFactory.record(mMetricEvent);
        }
        // The runnable is reused for later checks, each of which starts a new event.
        mMetricsFactory = null;
        mMetricEvent = null;
      }
    }
  }
}
