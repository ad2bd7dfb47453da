/*
 * Drives an image button that shows an icon for the music stream volume and toggles a popup
 * holding a VerticalSeekBar. Seek bar moves are scaled to stream volume, sent to an
 * AsyncVolumeChanger, reported to an optional listener, and reflected in the icon. A
 * system-settings observer and a screen-off receiver, registered on attach and removed on detach,
 * refresh the volume or close the popup after outside changes. Programmatic seek bar updates
 * detach the seek bar listener so they do not feed back into volume changes.
 */
package amazon.fluid.widget;

import amazon.fluid.R$styleable;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.database.ContentObserver;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.amazon.weather.R;

public class VolumeButton extends ImageButton {
    public static final int defaultValue = 0;
    /**
     * Defaults to 900 pixels when the style leaves it unset, and also sets how far above the
     * button the popup is placed.
     */
    public final int popupHeight;
    public AudioManager audioManager;
    /**
     * View whose window hosts the popup; defaults to the button itself.
     */
    public View parentView = this;
    public final VerticalSeekBar seekBar;
    public final Drawable muteIcon;
    public final Drawable lowVolumeIcon;
    public final Drawable mediumVolumeIcon;
    public final Drawable highVolumeIcon;
    public OnVolumeChangedListener volumeChangedListener;
    /**
     * Replaced by a fresh instance each time showPopup runs.
     */
    public AsyncVolumeChanger volumeChanger;
    /**
     * Passed to every AsyncVolumeChanger this button creates.
     */
    public AsyncVolumeChanger.OnVolumeChangeListener volumeChangeListener = new AsyncVolumeChanger.OnVolumeChangeListener() {
    };
    public final PopupWindow popupWindow;
    public View.OnClickListener userClickListener;
    /**
     * Sends a focus event from the seek bar so an active accessibility service announces it; it is
     * posted 200 ms after the popup shows.
     */
    public final Runnable accessibilityAnnouncer = new Runnable() {
        @Override
        public void run() {
            VolumeButton.this.seekBar.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    };
    /**
     * The user's listener runs first, then the popup toggles.
     */
    public final View.OnClickListener clickHandler = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (VolumeButton.this.userClickListener != null) {
                VolumeButton.this.userClickListener.onClick(view);
            }

            if (VolumeButton.this.popupWindow.isShowing()) {
                VolumeButton.this.dismissPopup();
            } else {
                VolumeButton.showPopup(VolumeButton.this);
            }
        }
    };
    public SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean fromUser) {
            // Scales progress to stream volume with integer division. Example: max volume 15, seek
            // max 100, progress 50 gives 750 / 100 = 7.
            int volume = VolumeButton.this.volumeChanger.getMaxVolume() * progress / seekBar.getMax();

            // Recorded before the volume is set, so the settings observer can ignore the change
            // this causes.
            VolumeButton.this.lastUserChangeTime = System.currentTimeMillis();

            VolumeButton.this.volumeChanger.setVolumeAsync(volume);

            if (VolumeButton.this.volumeChangedListener != null) {
                VolumeButton.this.volumeChangedListener.onVolumeChanged(volume);
            }

            VolumeButton.this.updateIcon(volume);
        }

        @Override
        public void onStartTrackingTouch(final SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(final SeekBar seekBar) {
        }
    };
    public final SettingsContentObserver settingsObserver;
    public final IntentFilter screenOffFilter;
    public final ScreenReceiver screenReceiver;
    public AccessibilityManager accessibilityManager;
    /**
     * Time of the last seek bar change, compared against the current time in refreshIfStale.
     */
    public long lastUserChangeTime;

    public VolumeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.f_volumeButtonStyle);

        // The styled attributes are read by index, and the array stays open until the popup
        // background is read.
        TypedArray arr = context.obtainStyledAttributes(attrs, R$styleable.VolumeButton, R.attr.f_volumeButtonStyle, 0);
        this.muteIcon = arr.getDrawable(6);
        this.lowVolumeIcon = arr.getDrawable(4);
        this.mediumVolumeIcon = arr.getDrawable(5);
        this.highVolumeIcon = arr.getDrawable(3);
        this.popupHeight = arr.getDimensionPixelSize(1, 900);

        this.volumeChanger = new AsyncVolumeChanger(context, AudioManager.STREAM_MUSIC, this.volumeChangeListener);
        View layout = View.inflate(context, R.layout.f_volume_slider_popup, null);
        ((ImageView) layout.findViewById(R.id.f_volume_max_indicator)).setImageDrawable(this.highVolumeIcon);
        ImageView muteIndicator = (ImageView) layout.findViewById(R.id.f_volume_mute_indicator);
        muteIndicator.setEnabled(false);
        muteIndicator.setImageDrawable(this.muteIcon);
        // The layout must supply a VerticalSeekBar under this ID, or the cast fails.
        this.seekBar = (VerticalSeekBar) layout.findViewById(R.id.volume_vertical_seekbar);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
        this.popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, this.popupHeight);
        this.popupWindow.setBackgroundDrawable(arr.getDrawable(7));
        int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        updateIcon(volume);
        // Calls super because setOnClickListener here is overridden to only store the caller's
        // listener.
        super.setOnClickListener(this.clickHandler);
        arr.recycle();
        // A Handler made here binds to the constructing thread's looper, so observer callbacks
        // arrive on that thread.
        this.settingsObserver = new VolumeButton.SettingsContentObserver(new Handler());
        this.accessibilityManager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        this.screenOffFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        this.screenReceiver = new VolumeButton.ScreenReceiver();
    }

    public static void showPopup(VolumeButton volumeButton) {
        int[] popupPos = new int[2];
        // When already showing, only the position is updated.
        if (volumeButton.popupWindow.isShowing()) {
            volumeButton.computePopupLocation(popupPos);
            volumeButton.popupWindow.update(popupPos[0], popupPos[1], -1, -1);
        } else {
            volumeButton.popupWindow.setFocusable(true);
            // The popup is shown at 0,0 first, then moved to the location computed from the
            // button.
            volumeButton.popupWindow.showAtLocation(volumeButton.parentView, Gravity.NO_GRAVITY, 0, 0);
            volumeButton.computePopupLocation(popupPos);
            volumeButton.popupWindow.update(popupPos[0], popupPos[1], -1, -1);
        }
        // Syncs the slider to the current volume without firing seekBarListener.
        volumeButton.setSeekBarProgress(volumeButton.volumeToProgress(volumeButton.getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC)));

        // The replaced changer's thread is quit, so each button keeps one.
        volumeButton.volumeChanger.release();
        volumeButton.volumeChanger = new AsyncVolumeChanger(volumeButton.getContext(), AudioManager.STREAM_MUSIC, volumeButton.volumeChangeListener);

        if (volumeButton.accessibilityManager.isEnabled()) {
            // Dropping a pending announcement first keeps quick re-openings to a single
            // announcement.
            volumeButton.removeCallbacks(volumeButton.accessibilityAnnouncer);
            volumeButton.postDelayed(volumeButton.accessibilityAnnouncer, 200L);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resyncs the slider and icon with any change made while detached.
        int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        setSeekBarProgress(volumeToProgress(volume));
        updateIcon(volume);
        Context context = this.getContext().getApplicationContext();
        if (context != null) {
            // Registers on the application context, the same context onDetachedFromWindow
            // unregisters from.
            context.registerReceiver(this.screenReceiver, this.screenOffFilter);
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                // Removing before adding keeps repeated attaches from registering the observer
                // twice.
                contentResolver.unregisterContentObserver(this.settingsObserver);
                // Observes all system settings and their descendants, so any change there, not
                // only volume, triggers a refresh.
                contentResolver.registerContentObserver(Settings.System.CONTENT_URI, true, this.settingsObserver);
            }
        }
    }

    public static void applySeekBarProgress(VolumeButton volumeButton, int i) {
        volumeButton.setSeekBarProgress(i);
    }

    public class SettingsContentObserver extends ContentObserver {
        public SettingsContentObserver(Handler handler) {
            super(handler);
        }

        /**
         * Example: the user moves the slider at time t; a settings change at t + 300 ms is
         * ignored, and one at t + 1500 ms closes the popup and reloads the volume.
         */
        public final void refreshIfStale() {
            long currentMillis = System.currentTimeMillis();
            // Skip the refresh while the seek bar was changed within the last second.
            if ((currentMillis - lastUserChangeTime) > 1000) {
                dismissPopup();
                refreshVolume();
            }
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            this.refreshIfStale();
        }

        @Override
        @TargetApi(16)
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            this.refreshIfStale();
        }
    }

    /**
     * Fetched lazily and cached for later calls.
     */
    private AudioManager getAudioManager() {
        if (this.audioManager == null) {
            this.audioManager = (AudioManager) this.getContext().getSystemService(Context.AUDIO_SERVICE);
        }

        return this.audioManager;
    }

    /**
     * The listener is detached around the update so code-driven progress does not set the volume
     * or notify listeners.
     */
    private void setSeekBarProgress(int i) {
        this.seekBar.setOnSeekBarChangeListener(null);
        this.seekBar.setProgress(i);
        this.seekBar.setOnSeekBarChangeListener(this.seekBarListener);
    }

    public void dismissPopup() {
        if (this.popupWindow.isShowing()) {
            this.popupWindow.dismiss();
        }
    }

    public void computePopupLocation(int[] dims) {
        int offset;
        // Starts from the button's top-left corner on screen.
        this.getLocationOnScreen(dims);

        // Need to update the layout because we should measure the content view to get it's width.
        popupWindow.getContentView().getRootView().measure(View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.UNSPECIFIED));

        // When the content sits in a FrameLayout, it is centred and stretched to the popup's
        // height.
        if (popupWindow.getContentView().getParent() instanceof FrameLayout) {
            popupWindow.getContentView().setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        }

        // Centres the popup horizontally on the button. Example: button width 100, popup width 60
        // gives offset 20; a button at 300,1000 with height 900 yields 320,100.
        offset = (this.getWidth() - popupWindow.getContentView().getRootView().getMeasuredWidth()) / 2;

        dims[0] += offset;
        // Places the popup's top one popup height above the button's top.
        dims[1] -= this.popupHeight;
    }

    public void refreshVolume() {
        int volume = getAudioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
        setSeekBarProgress(volumeToProgress(volume));
        updateIcon(volume);
    }

    public final void updateIcon(int volume) {
        // Splits the range into thirds. Example: max 15 gives step 5, so 0 is mute, 1 to 4 low, 5
        // to 9 medium and 10 to 15 high. A max below 3 gives step 0, so any nonzero volume shows
        // the high icon.
        int step = this.volumeChanger.getMaxVolume() / 3;
        setImageDrawable(volume == 0 ? this.muteIcon : (volume < step ? this.lowVolumeIcon : (volume < step * 2 ? this.mediumVolumeIcon : this.highVolumeIcon)));
    }

    public final int volumeToProgress(final int volume) {
        // Inverse scaling of seekBarListener. Example: seek max 100, volume 7, max volume 15 gives
        // 700 / 15 = 46.
        return this.seekBar.getMax() * volume / this.volumeChanger.getMaxVolume();
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Context context = this.getContext().getApplicationContext();
        if (context != null) {
            // Mirrors the registrations made in onAttachedToWindow.
            context.unregisterReceiver(this.screenReceiver);
            ContentResolver contentResolver = context.getContentResolver();
            if (contentResolver != null) {
                contentResolver.unregisterContentObserver(this.settingsObserver);
            }
        }

    }

    @Override
    public void setOnClickListener(View.OnClickListener clickListener) {
        // Only stores the listener; clickHandler calls it before toggling the popup.
        this.userClickListener = clickListener;
    }

    public void setOnVolumeChangedListener(OnVolumeChangedListener volumeChangedListener) {
        this.volumeChangedListener = volumeChangedListener;
    }

    public void setParentView(View parentView) {
        // Changes the view whose window hosts the popup on the next show.
        this.parentView = parentView;
    }

    public static interface OnVolumeChangedListener {
        void onVolumeChanged(int volume);
    }

    public class ScreenReceiver extends BroadcastReceiver {
        private ScreenReceiver() {
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            String action = intent.getAction();
            // The filter only admits screen-off, but the action is still checked before dismissing
            // an open popup.
            if (action.equals(Intent.ACTION_SCREEN_OFF) && VolumeButton.this.popupWindow.isShowing()) {
                VolumeButton.this.dismissPopup();
            }

        }
    }
}
