/*
 * Keeps cached weather data fresh for a list of locations and tells listeners when a location's
 * fetch finishes. While active, a pass on the handler's thread reads each location's cached data
 * through WeatherManager and starts a background task for each expired location. It then reposts
 * itself for the earliest upcoming expiry, held between a minimum and a maximum interval. Each
 * task runs fetch commands through FetchExecutor on a fixed-size pool, then on the main thread
 * clears its slot in the per-location task array and notifies listeners. Locations and listeners
 * can be changed only while stopped, and every mutating public method throws unless called on the
 * main thread.
 */
package com.amazon.weather;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.parallel.CurrentConditionsCommand;
import com.amazon.weather.parallel.DailyForecastCommand;
import com.amazon.weather.parallel.FetchCommand;
import com.amazon.weather.parallel.FetchExecutor;
import com.amazon.weather.parallel.HourlyForecastCommand;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class WeatherUpdater {

    /**
     * The kinds of weather data an updater fetches.
     */
    public enum UpdateRequest {
        /**
         * Each constant decides whether doInBackground adds the matching fetch command for a
         * location.
         */
        CURRENT_CONDITIONS,
        HOURLY_FORECAST,
        DAILY_FORECAST
    }

    /**
     * Called on the main thread from onPostExecute, once per listener, for each task that finished
     * without being cancelled or replaced.
     */
    public interface WeatherUpdateListener {
        void weatherUpdated(
                int locationIndex,
                WeatherLocation location,
                CurrentConditions currentConditions,
                HourlyForecast hourlyForecast,
                DailyForecast dailyForecast);
    }

    private static final String TAG = WeatherUpdater.class.getSimpleName();
    /**
     * Debug builds log real location names; other builds log only "Location #" plus the list
     * index.
     */
    private static final boolean IS_DEBUG_BUILD =
        Build.TYPE.equals("eng") || Build.TYPE.equals("userdebug");

    /**
     * Used by the single-argument constructor.
     */
    private static final WeatherManager.HourlyForecastLength
        DEFAULT_HOURLY_FORECAST_LENGTH = WeatherManager.HourlyForecastLength.TWELVE_HOURS;
    private static final WeatherManager.DailyForecastLength
        DEFAULT_DAILY_FORECAST_LENGTH = WeatherManager.DailyForecastLength.TEN_DAYS;

    private final Context mContext;
    /**
     * A fixed pool sized to mMaxConcurrentUpdateTasks, so at most that many location fetches run
     * at once; any further tasks queue.
     */
    private final Executor mExecutor;

    /**
     * Read from resources in the constructor; the two intervals are given there in seconds and
     * stored in milliseconds.
     */
    private int mMaxConcurrentUpdateTasks;
    private long mMinUpdateIntervalMillis;
    private long mMaxUpdateIntervalMillis;

    /**
     * A copy of the caller's set, so later changes to that set do not affect which kinds are
     * fetched.
     */
    private final EnumSet<UpdateRequest> mUpdateRequests;

    private WeatherManager.HourlyForecastLength mHourlyForecastLength =
        DEFAULT_HOURLY_FORECAST_LENGTH;
    private WeatherManager.DailyForecastLength mDailyForecastLength =
        DEFAULT_DAILY_FORECAST_LENGTH;

    /**
     * Only ever cleared and refilled in place, so the view returned by getLocations follows later
     * setLocations calls.
     */
    private List<WeatherLocation> mLocations = new ArrayList<WeatherLocation>();
    /**
     * Indexed in step with mLocations. A non-null slot marks a fetch in flight for that location,
     * which blocks a second one. It starts empty because mLocations is empty here.
     */
    private UpdateWeatherDataTask[] mLocationUpdateTasks = new UpdateWeatherDataTask[mLocations.size()];
    private boolean mActive;
    /**
     * The no-argument Handler binds to the Looper of the thread constructing the updater, and each
     * scheduling pass runs there.
     */
    private Handler mHandler = new Handler();
    /**
     * Adding a listener twice has no effect. Iteration in onPostExecute walks a snapshot of the
     * set.
     */
    private Set<WeatherUpdateListener> mListeners = new CopyOnWriteArraySet<WeatherUpdateListener>();

    /**
     * Each run performs a scheduling pass, which posts this runnable again, forming the periodic
     * loop that stop breaks by removing it.
     */
    private Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            scheduleUpdateTasks();
        }
    };

    public WeatherUpdater(
            Context context,
            WeatherManager.HourlyForecastLength hourlyForecastLength,
            WeatherManager.DailyForecastLength dailyForecastLength) {
        // Fetches all three kinds of data.
        this(context, EnumSet.allOf(UpdateRequest.class), hourlyForecastLength, dailyForecastLength);
    }

    /**
     * An updater that fetches only the requested kinds of weather data.
     */
    public WeatherUpdater(
            Context context,
            EnumSet<UpdateRequest> updateRequests,
            WeatherManager.HourlyForecastLength hourlyForecastLength,
            WeatherManager.DailyForecastLength dailyForecastLength) {
        // Only the application context is kept, so the updater does not hold on to the caller's
        // context.
        mContext = context.getApplicationContext();
        mUpdateRequests = EnumSet.copyOf(updateRequests);
        mHourlyForecastLength = hourlyForecastLength;
        mDailyForecastLength = dailyForecastLength;
        // For example, a resource value of 300 seconds becomes 300000 milliseconds.
        mMinUpdateIntervalMillis = TimeUnit.MILLISECONDS.convert(context.getResources().getInteger(
                com.amazon.weather.common.R.integer.weather_updater_min_update_interval_seconds), TimeUnit.SECONDS);
        mMaxUpdateIntervalMillis = TimeUnit.MILLISECONDS.convert(context.getResources().getInteger(
                com.amazon.weather.common.R.integer.weather_updater_max_update_interval_seconds), TimeUnit.SECONDS);
        mMaxConcurrentUpdateTasks = context.getResources().getInteger(
                com.amazon.weather.common.R.integer.weather_updater_max_concurrent_update_tasks);
        // newFixedThreadPool throws IllegalArgumentException if the configured count is zero or
        // negative.
        mExecutor = Executors.newFixedThreadPool(mMaxConcurrentUpdateTasks);
    }

    public WeatherUpdater(Context context) {
        this(context, DEFAULT_HOURLY_FORECAST_LENGTH, DEFAULT_DAILY_FORECAST_LENGTH);
    }

    /**
     * Replaces the location list; throws while active.
     */
    public void setLocations(List<WeatherLocation> locations) {
        assertMainThread();

        // Prevent the locations from being changed if actively updating.
        if (mActive) {
            throw new IllegalStateException(
                    "List of locations can not be modified while actively updating.");
        }

        mLocations.clear();
        mLocations.addAll(locations);
        // The new array forgets every earlier task. A task still running from before then fails
        // the identity check in onPostExecute and notifies no one.
        mLocationUpdateTasks = new UpdateWeatherDataTask[mLocations.size()];
    }

    public List<WeatherLocation> getLocations() {
        return Collections.unmodifiableList(mLocations);
    }

    /**
     * No-op when already active or when there are no locations. Otherwise the first pass runs
     * immediately rather than after a delay.
     */
    public void start() {
        assertMainThread();

        // Ignore subsequent calls to #start() if already active or if no locations.
        if (mActive || mLocations.isEmpty()) {
            return;
        }

        Log.d(TAG, String.format(
                "Starting automatic update of weather data for %d locations.",
                mLocations.size()));
        mActive = true;
        scheduleUpdateTasks();
    }

    /**
     * No-op when not active.
     */
    public void stop() {
        assertMainThread();

        // Ignore subsequent calls to #stop() if already not active.
        if (!mActive) {
            return;
        }

        Log.d(TAG, String.format(
                "Stopping automatic update of weather data for %d locations.",
                mLocations.size()));
        // Removes the pending pass and cancels in-flight tasks before the flag drops, so no
        // further pass or listener call follows.
        cancelUpdateTasks();

        mActive = false;
    }

    /**
     * Works whether or not the updater is active. It starts a fetch only if the location's data
     * has expired and no task is already in flight for it. It never reschedules the periodic pass.
     */
    public void requestUpdate(WeatherLocation location) {
        assertMainThread();

        // Ignore requests to update a location that is not in the list.
        // N.B. Not disabled to allow use when not actively updating.
        int index = mLocations.indexOf(location);
        // indexOf compares by equals, so with duplicate entries the first matching index is used.
        if (index < 0 || index >= mLocations.size()) {
            Log.e(TAG, "Ignoring request to update a location that is not in the list.");
            return;
        }

        long now = System.currentTimeMillis();
        if (isWeatherDataExpired(index, location)) {
            if (mLocationUpdateTasks[index] == null) {
                Log.d(TAG, String.format(
                        "Requesting weather data update for %s.",
                        formatLocationNameForLogging(index, location)));
                mLocationUpdateTasks[index] = new UpdateWeatherDataTask(mContext, location);
                mLocationUpdateTasks[index].executeOnExecutor(mExecutor);
            } else {
                Log.d(TAG, String.format(
                        "Ignoring repeat request of weather data update for %s.",
                        formatLocationNameForLogging(index, location)));
            }
        }
    }

    public boolean isActive() {
        return mActive;
    }

    /**
     * Worked example with a 60 s minimum and a 3600 s maximum, and TTLs of 30 s, expired and 5000
     * s: the expired location gets a task; the next check is min(30 s, 5000 s) = 30 s, raised to
     * 60 s by the minimum.
     */
    private void scheduleUpdateTasks() {
        // When performing an update, figure out when the next check should be scheduled to take
        // place. Scheduling conditions are based on TTL of weather data (i.e. when it expires and
        // can be refreshed with a remote fetch). The next scheduled check will occur at the earliest
        // time a data item expires (with a limit on minimum time between checks). This ensures that
        // we will only attempt a remote fetch when it is absolutely necessary to do so.

        long now = System.currentTimeMillis();
        long nextUpdateIntervalMillis = Long.MAX_VALUE;
        for (int i = 0, l = mLocations.size(); i < l; i++) {
            WeatherLocation location = mLocations.get(i);
            // The expiration is now itself when any kind of data is missing, so missing data
            // counts as expired here.
            long timeToLive = getWeatherDataExpiration(now, i, location) - now;
            if (timeToLive <= 0) {
                if (mLocationUpdateTasks[i] == null) {
                    Log.d(TAG, String.format(
                            "Requesting weather data update for %s.",
                            formatLocationNameForLogging(i, location)));
                    mLocationUpdateTasks[i] = new UpdateWeatherDataTask(mContext, location);
                    mLocationUpdateTasks[i].executeOnExecutor(mExecutor);
                } else {
                    Log.d(TAG, String.format(
                            "Ignoring repeat request of weather data update for %s.",
                            formatLocationNameForLogging(i, location)));
                }
            } else {
                // Only locations that are not yet expired affect the delay, including those with a
                // task already in flight.
                nextUpdateIntervalMillis = Math.min(nextUpdateIntervalMillis, timeToLive);
            }
        }

        // Every location was expired, so no TTL was found; retry after the minimum interval.
        if (nextUpdateIntervalMillis == Long.MAX_VALUE) {
            nextUpdateIntervalMillis = mMinUpdateIntervalMillis;
        }
        nextUpdateIntervalMillis = Math.max(nextUpdateIntervalMillis, mMinUpdateIntervalMillis);
        nextUpdateIntervalMillis = Math.min(nextUpdateIntervalMillis, mMaxUpdateIntervalMillis);
        Log.d(TAG, String.format(
                "Scheduling next check for weather updates to take place in [%s].",
                formatTimeDuration(nextUpdateIntervalMillis)));
        // Removing first keeps at most one pass pending, even when start or a previous pass
        // already posted one.
        mHandler.removeCallbacks(mUpdateRunnable);
        mHandler.postDelayed(mUpdateRunnable, nextUpdateIntervalMillis);
    }

    /**
     * Shares its expiry rule with scheduleUpdateTasks, so a requested update and a scheduled one
     * agree on what counts as expired.
     */
    private boolean isWeatherDataExpired(int index, WeatherLocation location) {
        long now = System.currentTimeMillis();
        long expiration = getWeatherDataExpiration(now, index, location);
        return (expiration - now) <= 0;
    }

    /**
     * Returns the earliest expire time among the three cached kinds, or now if any kind is
     * missing. All three kinds are checked whatever mUpdateRequests holds, using the default
     * locale and the configured forecast lengths.
     */
    private long getWeatherDataExpiration(
            long now,
            int index,
            WeatherLocation location) {
        Locale locale = Locale.getDefault();
        CurrentConditions currentConditions =
            WeatherManager.getInstance(mContext).getCurrentConditionsPassive(location, locale);
        HourlyForecast hourlyForecast =
            WeatherManager.getInstance(mContext).getHourlyForecastPassive(location, locale,
                    mHourlyForecastLength);
        DailyForecast dailyForecast =
            WeatherManager.getInstance(mContext).getDailyForecastPassive(location, locale,
                    mDailyForecastLength);
        Log.d(TAG, String.format(
                "Checking weather data TTL for %s - " +
                "current:[%s] hourly:[%s] daily:[%s].",
                formatLocationNameForLogging(index, location),
                formatWeatherDataTimeToLive(now, currentConditions),
                formatWeatherDataTimeToLive(now, hourlyForecast),
                formatWeatherDataTimeToLive(now, dailyForecast)));

        return ((currentConditions == null) || (hourlyForecast == null) || (dailyForecast == null))
                ? now
                : Math.min(
                    currentConditions.getExpireTime().getTime(),
                    Math.min(hourlyForecast.getExpireTime().getTime(),
                             dailyForecast.getExpireTime().getTime()));
    }

    /**
     * Slots are nulled after cancel(true), so cancelled tasks find no matching slot in onCancelled
     * and fresh requests can start new tasks.
     */
    private void cancelUpdateTasks() {
        mHandler.removeCallbacks(mUpdateRunnable);
        for (UpdateWeatherDataTask task : mLocationUpdateTasks) {
            if (task != null) {
                task.cancel(true);
            }
        }
        Arrays.fill(mLocationUpdateTasks, null);
    }

    public void addListener(WeatherUpdateListener listener) {
        assertMainThread();

        // Prevent the listener from being added if actively updating.
        if (mActive) {
            throw new IllegalStateException(
                    "Listener can not be added while actively updating.");
        }

        mListeners.add(listener);
    }

    public void removeListener(WeatherUpdateListener listener) {
        assertMainThread();

        // Prevent the listener from being removed if actively updating.
        if (mActive) {
            throw new IllegalStateException(
                    "Listener can not be removed while actively updating.");
        }

        mListeners.remove(listener);
    }

    /**
     * Compares the calling thread's Looper with the main Looper; a thread without a Looper also
     * fails.
     */
    private void assertMainThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException(
                    getClass().getSimpleName() + " APIs must only be called from the main thread.");
        }
    }

    private String formatLocationNameForLogging(int index, WeatherLocation location) {
        return IS_DEBUG_BUILD ? location.getInfo().getName() : ("Location #" + index);
    }

    /**
     * Minutes are not wrapped into hours. For example, 125042 ms gives "02:05.042", two hours
     * gives "120:00.000", and -1500 ms gives "-00:01.500".
     */
    private String formatTimeDuration(long durationMillis) {
        boolean negative = durationMillis < 0;
        if (negative) {
            durationMillis = -durationMillis;
        }

        return String.format(
                "%s%02d:%02d.%03d",
                negative ? "-" : "",
                TimeUnit.MILLISECONDS.toMinutes(durationMillis),
                TimeUnit.MILLISECONDS.toSeconds(durationMillis) % TimeUnit.MINUTES.toSeconds(1),
                durationMillis % TimeUnit.SECONDS.toMillis(1));
    }

    /**
     * Gives "none" for absent data, "expired" once the expire time is at or before now, and
     * otherwise the remaining time.
     */
    private String formatWeatherDataTimeToLive(final long now, final AbstractWeatherData<?> data) {
        if (data == null) {
            return "none";
        } else {
            long timeToLive = data.getExpireTime().getTime() - now;
            return ((timeToLive <= 0) ? "expired" : formatTimeDuration(timeToLive));
        }
    }

    /**
     * Fetches one location's data off the main thread, then reports back to the updater's task
     * array and listeners on the main thread.
     */
    private class UpdateWeatherDataTask extends AsyncTask<Void, Void, Void> {
        private final Context mContext;
        private final WeatherLocation mLocation;
        private CurrentConditions mCurrentConditions;
        private HourlyForecast mHourlyForecast;
        private DailyForecast mDailyForecast;

        public UpdateWeatherDataTask(Context context, WeatherLocation location) {
            mContext = context;
            mLocation = location;
        }

        /**
         * All three commands are built, but only the requested ones are passed to FetchExecutor.
         * Results are still read from all three afterwards.
         */
        @Override
        protected Void doInBackground(Void... params) {
            CurrentConditionsCommand currentConditionsCommand =
                new CurrentConditionsCommand(mContext, mLocation, Locale.getDefault());
            HourlyForecastCommand hourlyForecastCommand =
                new HourlyForecastCommand(mContext, mLocation, Locale.getDefault(),
                        mHourlyForecastLength);
            DailyForecastCommand dailyForecastCommand =
                new DailyForecastCommand(mContext, mLocation, Locale.getDefault(),
                        mDailyForecastLength);

            List<FetchCommand> commands = new ArrayList<FetchCommand>();
            if (mUpdateRequests.contains(UpdateRequest.CURRENT_CONDITIONS)) {
                commands.add(currentConditionsCommand);
            }
            if (mUpdateRequests.contains(UpdateRequest.HOURLY_FORECAST)) {
                commands.add(hourlyForecastCommand);
            }
            if (mUpdateRequests.contains(UpdateRequest.DAILY_FORECAST)) {
                commands.add(dailyForecastCommand);
            }

            try {
                // Blocks this pool thread until the fetch returns. An interrupt, such as one from
                // cancel(true), is logged, and the results are still read below.
                FetchExecutor.getInstance().fetch(commands.toArray(new FetchCommand[commands.size()]));
            } catch (InterruptedException ex) {
                Log.e(TAG, String.format("Failed to update weather data for %s.",
                            formatLocationNameForLogging(mLocations.indexOf(mLocation), mLocation)),
                      ex);
            }

            mCurrentConditions = currentConditionsCommand.getCurrentConditions();
            mHourlyForecast = hourlyForecastCommand.getHourlyForecast();
            mDailyForecast = dailyForecastCommand.getDailyForecast();

            return null;
        }

        @Override
        protected void onCancelled(Void results) {
            int index = mLocations.indexOf(mLocation);
            if (index != -1 &&
                index < mLocationUpdateTasks.length &&
                mLocationUpdateTasks[index] == this) {
                mLocationUpdateTasks[index] = null;
            }
        }

        @Override
        protected void onPostExecute(Void results) {
            // The index is looked up again because the list may have been replaced while fetching.
            // The identity check drops results from tasks that were superseded or orphaned.
            int index = mLocations.indexOf(mLocation);
            if (index != -1 &&
                index < mLocationUpdateTasks.length &&
                mLocationUpdateTasks[index] == this) {
                Log.d(TAG, String.format(
                        "Finished updating weather data for %s.",
                        formatLocationNameForLogging(index, mLocation)));
                mLocationUpdateTasks[index] = null;
                // Each listener's exception is logged and swallowed, so a failing listener does
                // not stop the others from being notified.
                for (WeatherUpdateListener listener : mListeners) {
                    try {
                        listener.weatherUpdated(
                                index,
                                mLocation,
                                mCurrentConditions,
                                mHourlyForecast,
                                mDailyForecast);
                    } catch (Exception ex) {
                        Log.e(TAG, String.format("Error occurred during %s callback.",
                                    listener.getClass().getSimpleName()), ex);
                    }
                }
            }
        }
    }
}
