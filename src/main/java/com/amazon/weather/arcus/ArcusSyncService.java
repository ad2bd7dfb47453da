package com.amazon.weather.arcus;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.util.Log;

public class ArcusSyncService extends JobService {

    private static final String TAG = "Weather:ArcusSyncService";

    /**
     * This flag is written on the manager's thread inside onChanged and read by onStopJob on the
     * service's main thread.
     */
    private volatile boolean mIsReady = false;
    private ArcusManager mArcusManager;
    private ArcusManager.Listener mListener;

    @Override
    public boolean onStartJob(JobParameters params) {
        Log.i(TAG, "OnStartJob");
        mArcusManager = ArcusManager.getInstance(getApplicationContext());
        mListener = new ArcusManager.Listener() {
            @Override
            public void onChanged() {
                // Once we've reached here, Arcus is initialized and the configuration
                // is available to be synced

                // Remove this listener as the sync only needs to run once per job
                mArcusManager.removeListener(mListener);
                mArcusManager.sync(ArcusSyncService.this, params);
                mIsReady = true;
            }
        };
        mArcusManager.addListener(mListener);
        // True keeps the job running until sync calls jobFinished.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        Log.i(TAG, "OnStopJob");
        // Once sync has started, its own callbacks finish the job. A stop before that point drops
        // the listener and asks for a reschedule.
        if (!mIsReady) {
            // Clean up the listener if we haven't synced
            mArcusManager.removeListener(mListener);
        }
        // Reschedule if this job is still not ready
        return !mIsReady;
    }
}
