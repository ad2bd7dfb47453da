/*
 * Keeps one process-wide, in-memory JSON copy of a remote configuration and schedules the jobs
 * that refresh it. The constructor hands initialization to a one-thread executor. That task builds
 * the remote configuration manager from the bundled default asset, adds the device attributes,
 * opens the current configuration, marks the manager initialized and notifies listeners. The typed
 * getters and sync first call assertInit. It waits up to ten seconds for that task, and if the
 * task fails or times out it falls back to the bundled default or to an empty object. A sync that
 * changes the configuration applies it on the same executor thread, then finishes the job and
 * notifies listeners. The scheduling methods register one-off and daily periodic jobs that
 * ArcusSyncService runs.
 */
package com.amazon.weather.arcus;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.text.format.DateUtils;
import android.util.Log;

import com.amazonaws.mobileconnectors.remoteconfiguration.Attributes;
import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;
import com.amazonaws.mobileconnectors.remoteconfiguration.ConfigurationSyncCallback;
import com.amazonaws.mobileconnectors.remoteconfiguration.RemoteConfigurationManager;
import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Arcus Manager gives access to the Remote Configuration Manager.
 * It keeps an in memory version of the configuration
 * and schedules the jobs that sync it.
 */
public class ArcusManager {

    private static final boolean DEBUG = true;
    /**
     * Set once by getInstance under the class lock and never cleared, so a single manager serves
     * the whole process.
     */
    private static ArcusManager INSTANCE;
    private static final String TAG = "Weather:ArcusManager";

    /**
     * Attribute keys under which getDefaultAttributes adds device type, product name and serial to
     * the remote manager's attributes.
     */
    private static final String DEVICE_TYPE_ATTR_KEY = "DeviceType";
    private static final String DEVICE_CODE_NAME_ATTR_KEY = "DeviceCodeName";
    private static final String DEVICE_DSN_ATTR_KEY = "DSN";

    public static final String ARCUS_MANAGER_THREAD_NAME = "WeatherServiceArcusManagerThread";

    /**
     * Copy-on-write lets a listener remove itself from inside onChanged while the executor is
     * iterating the set. A listener added twice is held once.
     */
    private final Set<Listener> mListeners = new CopyOnWriteArraySet<Listener>();

    private final Context mContext;
    private final String mAppConfigId;
    private final String mDefaultConfigName;
    private final String mDeviceType;
    /**
     * A single thread runs initialization, synced configuration updates and immediate listener
     * callbacks one at a time, in the order they were submitted.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r);
            thread.setName(ARCUS_MANAGER_THREAD_NAME);
            return thread;
        }
    });
    /**
     * Becomes true only after mCurrentConfig holds the opened configuration. It stays false if the
     * init task throws, even when assertInit later loads the default.
     */
    private boolean mIsInitialized = false;
    /**
     * Written by the init task, the sync callback and assertInit's fallback, and read by the
     * getters. It is null until one of those writes it.
     */
    private JSONObject mCurrentConfig;
    private RemoteConfigurationManager mRemoteConfigManager;

    /**
     * Completes normally when initialization succeeds and exceptionally when it throws; assertInit
     * waits on it.
     */
    private Future<?> mFuture;
    private final long mArcusSyncIntervalMs;

    private ArcusManager(final Context context) {
        // Only the application context is kept, so the long-lived singleton does not hold on to a
        // service or receiver context.
        mContext = Objects.requireNonNull(context).getApplicationContext();
        mAppConfigId =
                "arn:aws:remote-config:us-west-2:000000000000:appConfig:APP_CONFIG_ID_PLACEHOLDER";
        mDefaultConfigName = "arcus_default_config.json";
        // Sync period of 24 hours. schedulePeriodicSync also matches pending jobs on it.
        mArcusSyncIntervalMs = DateUtils.DAY_IN_MILLIS;
        mDeviceType = "";

        // Initialization runs off the caller's thread. Callers learn that it finished through
        // listeners, isInitialized or the blocking assertInit.
        mFuture = mExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    RemoteConfigurationManager.Builder builder =
                            new RemoteConfigurationManager.Builder(mContext, mAppConfigId);
                    // If the asset is missing or unreadable, getDefaultConfig throws and the whole
                    // init task fails before the manager is created.
                    String defaultConfig = new DefaultConfigurationProvider().getDefaultConfig(
                            mContext, mDefaultConfigName, mDeviceType);
                    builder.setDefaultConfiguration(new JSONObject(defaultConfig));
                    mRemoteConfigManager = builder.createOrGet();

                    // The attribute map is copied into the manager's own attribute set one entry
                    // at a time. Only the keys are logged, not the values.
                    HashMap<String, String> attributes = new HashMap<>();
                    attributes.putAll(getDefaultAttributes());
                    Attributes attrs = mRemoteConfigManager.getAttributes();
                    for (String attrKey : attributes.keySet()) {
                        String attrValue = attributes.get(attrKey);
                        attrs.addAttribute(attrKey, attrValue);
                        Log.i(TAG, "Adding Attribute: " + attrKey);
                    }
                    Configuration config = mRemoteConfigManager.openConfiguration();
                    // The cast assumes openConfiguration returns a ConfigurationImpl. Any other
                    // type throws ClassCastException, which fails initialization like any other
                    // exception.
                    mCurrentConfig = ((ConfigurationImpl) config).asJsonObject();
                    // The flag is set before listeners run. A listener that calls a getter then
                    // takes assertInit's fast path instead of waiting on mFuture from the
                    // executor's own thread.
                    mIsInitialized = true;
                    for (Listener listener : mListeners) {
                        listener.onChanged();
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Received exception when initializing Arcus RemoteConfigurationManager", e);
                    // Rethrown so that mFuture fails and assertInit falls back to the default.
                    throw new IllegalStateException(e);
                }
            }
        });
    }

    /**
     * Runs one remote sync for a job and always ends it with jobFinished. The flag passed is true,
     * asking for a retry, when there is no manager or the sync fails. It is false when the
     * configuration changed, was unchanged or the sync was throttled.
     */
    public void sync(final JobService jobService, final JobParameters jobParams) {
        // After this call mRemoteConfigManager is still null if initialization failed or timed out
        // before builder.createOrGet returned.
        assertInit();
        // Without a remote configuration manager there is nothing to sync; the job is retried.
        if (mRemoteConfigManager == null) {
            Log.e(TAG, "Arcus is not initialized; the sync is retried later");
            jobService.jobFinished(jobParams, true);
            return;
        }
        Log.i(TAG, "Performing Arcus Sync!!!");
        mRemoteConfigManager.sync(
                new ConfigurationSyncCallback() {
                    @Override
                    public void onConfigurationModified(final Configuration configuration) {
                        Log.i(TAG, "Arcus Configuration was modified");
                        // The new configuration is applied on the executor thread, so it is
                        // ordered after initialization. The job is finished before listeners are
                        // told of the change.
                        mExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                mCurrentConfig = ((ConfigurationImpl) configuration).asJsonObject();

                                jobService.jobFinished(jobParams, false);
                                for (Listener listener : mListeners) {
                                    listener.onChanged();
                                }
                            }
                        });
                    }

                    @Override
                    public void onConfigurationUnmodified(Configuration configuration) {
                        Log.i(TAG, "Arcus Configuration was not modified");
                        jobService.jobFinished(jobParams, false);
                    }

                    @Override
                    public void onFailure(Exception e) {
                        Log.e(TAG, "Received exception e when trying to sync with Arcus", e);
                        jobService.jobFinished(jobParams, true);
                    }

                    @Override
                    public void onThrottle(long time) {
                        Log.i(TAG, "Throttled during Arcus Sync for " + time + " milliseconds");
                        // A throttled sync is not retried by this job; a later scheduled run syncs
                        // again.
                        jobService.jobFinished(jobParams, false);
                    }
                }
        );
    }

    /**
     * Assert that we have successfully initialized, waiting up to 10 seconds for the
     * initialization to finish.
     */
    private void assertInit() {
        // Once initialized, this returns at once without touching mFuture.
        if (!isInitialized()) {
            try {
                // This throws on timeout, interruption or a failed initialization. The bundled
                // default is then loaded, but only if no configuration has been set yet.
                mFuture.get(10, TimeUnit.SECONDS);
            } catch (Exception e) {
                // For example, a missing default asset makes the init task throw, so mFuture.get
                // throws ExecutionException and control reaches here. A timeout after ten seconds
                // lands here too.
                Log.e(TAG, "AssertInit failed with exception: " + e);
                // use the bundled default config to continue
                if (mCurrentConfig == null) {
                    try {
                        mCurrentConfig = new JSONObject(new DefaultConfigurationProvider().
                                getDefaultConfig(mContext, mDefaultConfigName, mDeviceType));
                        Log.i(TAG, "Using the default configuration for Arcus");
                    } catch (Exception inner) {
                        Log.e(TAG, "Received exception when reading DefaultConfiguration:", inner);
                        // An empty configuration makes every getter return its default value.
                        mCurrentConfig = new JSONObject();
                    }
                }
            }
        }
    }

    /**
     * Rebuilt on every call from mDeviceType and the Build fields; it is only called once, during
     * initialization.
     */
    private Map<String, String> getDefaultAttributes() {
        Map<String, String> attributes = new HashMap<>();
        attributes.put(DEVICE_TYPE_ATTR_KEY, mDeviceType);
        attributes.put(DEVICE_CODE_NAME_ATTR_KEY, getDeviceCodeNameAttr());
        attributes.put(DEVICE_DSN_ATTR_KEY, getDsnAttr());
        return attributes;
    }

    private String getDsnAttr() {
        return Build.SERIAL;
    }

    private String getDeviceCodeNameAttr() {
        return Build.PRODUCT;
    }

    /**
     * Synchronized so that concurrent first calls create a single manager. The context passed on
     * later calls is ignored.
     */
    public static synchronized ArcusManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ArcusManager(context);
        }
        return INSTANCE;
    }

    /**
     * Registers a listener for configuration changes.
     *
     * <p>When this manager is initialized, the listener
     * is invoked immediately.</p>
     */
    public void addListener(final Listener listener) {
        mListeners.add(Objects.requireNonNull(listener));

        // The listener is called on the executor thread, not the caller's. Any configuration
        // update already queued there therefore runs first.
        if (mIsInitialized) {
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    listener.onChanged();
                }
            });
        }
    }

    /**
     * Returns a boolean value at key, returning defaultValue if no value exists.
     */
    public boolean getBoolean(final String key, final boolean defaultValue) {
        assertInit();
        // After assertInit, mCurrentConfig is non-null. A missing key or a value that cannot be
        // read as a boolean yields defaultValue.
        return mCurrentConfig.optBoolean(key, defaultValue);
    }

    /**
     * Returns an int value at key, returning defaultValue if no value exists.
     */
    public int getInt(final String key, final int defaultValue) {
        assertInit();
        // optInt coerces numbers and numeric strings. For example, 2.9 gives 2 and "7" gives 7;
        // anything else gives defaultValue.
        return mCurrentConfig.optInt(key, defaultValue);
    }

    /**
     * Returns a JSONObject at key.
     */
    public JSONObject getJSONObject(final String key) {
        assertInit();
        // There is no default here: a missing key or a non-object value returns null.
        return mCurrentConfig.optJSONObject(key);
    }

    /**
     * Returns a long value at key, returning defaultValue if no value exists.
     */
    public long getLong(final String key, final long defaultValue) {
        assertInit();
        return mCurrentConfig.optLong(key, defaultValue);
    }

    /**
     * Returns a String value at key, returning defaultValue if no value exists.
     */
    public String getString(final String key, final String defaultValue) {
        assertInit();
        // A non-string value comes back in its string form, so 5 becomes "5". Only a missing key
        // gives defaultValue.
        return mCurrentConfig.optString(key, defaultValue);
    }

    /**
     * Returns true if this configuration manager is initialized and ready to use.
     */
    public boolean isInitialized() {
        // Does not wait or trigger the assertInit fallback. It returns false until the init task
        // has succeeded.
        return mIsInitialized;
    }

    /**
     * Unregisters a listener for configuration changes.
     */
    public void removeListener(final Listener listener) {
        mListeners.remove(Objects.requireNonNull(listener));
    }

    /**
     * The one-off job ID is hashed from a different string than the periodic job's ID. Scheduling
     * again with the same ID replaces a pending one-off job. The job runs once any network is
     * available.
     */
    public void scheduleOneOffSync() {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);
        JobInfo jobInfo = new JobInfo.Builder((mAppConfigId + "ONE_OFF").hashCode(),
                new ComponentName(mContext, ArcusSyncService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .build();
        int result = scheduler.schedule(jobInfo);

        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.i(TAG, "Arcus one-off sync job was scheduled successfully");
        } else {
            Log.e(TAG, "Unable to schedule Arcus one-off sync job. Result: " + result);
        }
    }

    /**
     * Skips scheduling when a pending job has both the periodic ID and the current interval. For
     * example, if the interval became 12 hours, the existing 24-hour job would not match and would
     * be replaced. The new job is persisted, so it survives reboots.
     */
    public void schedulePeriodicSync() {
        JobScheduler scheduler = (JobScheduler) mContext.getSystemService(
                Context.JOB_SCHEDULER_SERVICE);

        // If there is already an existing job, quit
        List<JobInfo> pendingJobs = scheduler.getAllPendingJobs();
        for (JobInfo job : pendingJobs) {
            if (job.getId() == mAppConfigId.hashCode()
                    && (job.getIntervalMillis() == mArcusSyncIntervalMs)) {
                Log.i(TAG, "Found an Arcus sync job. Not scheduling one");
                return;
            }
        }

        JobInfo jobInfo = new JobInfo.Builder(mAppConfigId.hashCode(),
                new ComponentName(mContext, ArcusSyncService.class))
                .setPeriodic(mArcusSyncIntervalMs)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPersisted(true)
                .build();
        // Clears a pending job with the same ID but a different interval before the new one is
        // scheduled.
        scheduler.cancel(mAppConfigId.hashCode());
        int result = scheduler.schedule(jobInfo);

        if (result == JobScheduler.RESULT_SUCCESS) {
            Log.i(TAG, "Arcus periodic sync job was scheduled successfully");
        } else {
            Log.e(TAG, "Unable to schedule Arcus periodic sync job. Result: " + result);
        }
    }

    /**
     * Listens for configuration changes of this manager.
     */
    public interface Listener {
        /**
         * Called when the configuration is loaded or updated.
         */
        void onChanged();
    }
}
