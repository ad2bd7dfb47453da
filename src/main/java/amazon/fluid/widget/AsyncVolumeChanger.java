package amazon.fluid.widget;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sets the system volume of a stream on a background thread and reports
 * the result to a listener on the main thread.
 * The volume passed to {@link AudioManager#setStreamVolume} is integral;
 * this class does not bypass that restriction.
 */
public class AsyncVolumeChanger {
    public final AudioManager audioManager;

    /**
     * Atomic because it is written on the background thread and read from other threads.
     */
    public final AtomicInteger maxVolume = new AtomicInteger(0);

    public final HandlerThread runnableThread;
    public final Handler callbackHandler;
    public final Handler mainHandler;
    public final int streamType;
    public final VolumeChangedRunnable volumeChangedRunnable;
    public final SetVolumeRunnable setVolumeRunnable;

    public OnVolumeChangeListener volumeChangeListener;

    public AsyncVolumeChanger(final Context context,
                              final int streamType, OnVolumeChangeListener listener) {
        // Each instance starts its own background looper thread for volume calls; release quits it.
        runnableThread = new HandlerThread("AsyncVolumeChanger.CallbackHandler",
                Process.THREAD_PRIORITY_BACKGROUND);
        runnableThread.start();
        callbackHandler = new Handler(runnableThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.streamType = streamType;
        // Read once here so getMaxVolume has a value before the first set; it is refreshed after
        // every set.
        maxVolume.set(audioManager.getStreamMaxVolume(streamType));
        volumeChangedRunnable = new VolumeChangedRunnable();
        setVolumeRunnable = new SetVolumeRunnable();
        volumeChangeListener = listener;
    }

    /**
     * Quits the background thread once a pending set has run; call it when this changer is
     * replaced or no longer used.
     */
    public void release() {
        runnableThread.quitSafely();
    }

    public int getMaxVolume() {
        return maxVolume.get();
    }

    /**
     * Call this method to initiate changing the device volume
     * @param volume A value between 0 and {@link #getMaxVolume()}
     */
    public void setVolumeAsync(final int volume) {
        // Dropping a pending set coalesces rapid calls, so only the latest volume is applied if
        // the thread has not run yet.
        callbackHandler.removeCallbacks(setVolumeRunnable);
        setVolumeRunnable.volume = volume;
        callbackHandler.post(setVolumeRunnable);
    }

    /**
     * Interface definition to receive volume updates on the main thread
     */
    public static interface OnVolumeChangeListener {
        /**
         * @param newVolume     The volume that was requested.
         * @param currentVolume The stream volume after the request was applied.
         */
        void onVolumeChanged(int newVolume, int currentVolume);
    }

    /**
     * Runnable to report the volume change on the main thread
     */
    public class VolumeChangedRunnable implements Runnable {
        public int newVolume;
        public int currentVolume;

        @Override
        public void run() {
            // The listener may be null, and it can change between the background check and this
            // run, so it is checked again.
            if (volumeChangeListener != null) {
                volumeChangeListener.onVolumeChanged(newVolume, currentVolume);
            }
        }
    }

    /**
     * Runnable to set volume on the callback thread
     */
    public class SetVolumeRunnable implements Runnable {
        public int volume;

        @Override
        public void run() {
            // Read once, so the report names the volume applied even if a new one is requested now.
            final int volume = this.volume;
            // This should happen on non-UI thread
            audioManager.setStreamVolume(streamType, volume, 0);

            // The maximum is re-read after each set.
            maxVolume.set(audioManager.getStreamMaxVolume(streamType));
            int currentVolume = audioManager.getStreamVolume(streamType);

            // Send update to main thread
            if (volumeChangeListener != null) {
                // Results are coalesced the same way, so at most one report is pending on the main
                // thread, carrying the latest values.
                mainHandler.removeCallbacks(volumeChangedRunnable);
                volumeChangedRunnable.newVolume = volume;
                volumeChangedRunnable.currentVolume = currentVolume;
                mainHandler.post(volumeChangedRunnable);
            }
        }
    }
}
