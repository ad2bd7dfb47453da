/*
 * A ToggleGroup with a fixed pair of ToggleButtons, one for all items and one for downloaded items
 * only. The constructor inflates both, places "all" at index 0 and "downloaded" at index 1, and
 * installs its own checked-change listener. setOnToggleListener stores the caller's listener, and
 * each add and remove method overridden here throws, so the pair cannot be changed through them.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ToggleButton;

import com.amazon.weather.R;

/**
 * Toggles between All Items vs. Downloaded processing.
 */
public class DownloadedToggle extends ToggleGroup {
    /** Listener for {@link DownloadedToggle}. */
    public interface OnToggleListener {
        /**
         * Called when the value is changed.
         *
         * @param toggle       The widget whose value is changed.
         * @param isDownloaded Whether or not only downloaded items should be on.
         */
        void onToggleChanged(DownloadedToggle toggle, boolean isDownloaded);
    }

    /**
     * Set only through setOnToggleListener; null until then.
     */
    public OnToggleListener toggleListener;

    public ToggleButton downloadedOnlyToggle;
    public ToggleButton allToggle;

    public DownloadedToggle(final Context context, final AttributeSet attrs) {
        super(context, attrs, R.attr.f_downloadedToggleStyle);

        LayoutInflater inflater = LayoutInflater.from(getContext());

        // Inflating with this group as parent but not attached gives each button layout params
        // from its XML, which are then passed to addView below.
        allToggle = (ToggleButton) inflater.inflate(R.layout.f_downloaded_toggle_all, this, false);
        downloadedOnlyToggle = (ToggleButton) inflater.inflate(R.layout.f_downloaded_toggle_downloaded, this, false);

        // Calls the superclass form directly, since each addView overload in this class throws.
        super.addView(allToggle, 0, allToggle.getLayoutParams());
        super.addView(downloadedOnlyToggle, 1, downloadedOnlyToggle.getLayoutParams());

        // Field initializers run before this constructor body, so checkedChangeListener is already
        // set here.
        setOnCheckedChangeListener(checkedChangeListener);
    }

    public ToggleGroup.OnCheckedChangeListener checkedChangeListener = new ToggleGroup.OnCheckedChangeListener() {
    };

    /**
     * Registers the toggle listener.
     *
     * @param listener The listener to keep
     */
    public void setOnToggleListener(OnToggleListener listener) {
        toggleListener = listener;
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Accessibility services are told this class's name rather than ToggleGroup's.
        event.setClassName(DownloadedToggle.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        // Matches the class name given to accessibility events above.
        info.setClassName(DownloadedToggle.class.getName());
    }

    // Override the following methods to prevent adding or removing children.
    @Override
    public void addView(View child) {
        // Each addView overload throws, so the group keeps exactly the two buttons set up in the
        // constructor.
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    @Override
    public void addView(View child, int index) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    @Override
    public void addView(View child, int width, int height) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        throw new UnsupportedOperationException("DownloadedToggle does not support adding views.");
    }

    @Override
    public void removeAllViews() {
        // Removal throws as well, so allToggle and downloadedOnlyToggle stay attached and keep
        // pointing at the children at indexes 0 and 1.
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void removeAllViewsInLayout() {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void removeView(View view) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void removeViewAt(int index) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void removeViewInLayout(View view) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void removeViews(int start, int count) {
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }

    @Override
    public void removeViewsInLayout(int start, int count) {
        // The InLayout and range variants are blocked too, so none of the removal calls here can
        // drop a button.
        throw new UnsupportedOperationException("DownloadedToggle does not support removing views.");
    }
}
