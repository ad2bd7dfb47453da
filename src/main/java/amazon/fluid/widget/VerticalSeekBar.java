/*
 * Turns the standard horizontal SeekBar into a vertical one by swapping width and height wherever
 * the framework measures or sizes it. Drawing is rotated so the minimum sits at the bottom. Touch
 * Y and the up and down d-pad keys are mapped to progress in the same bottom-to-top direction.
 * Every progress change and every draw also moves the background hotspot to the thumb's position.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {

    /**
     * Set only while onDraw runs its resize and hotspot steps, so drawable invalidations raised by
     * them do not request another redraw.
     */
    public boolean drawing;

    public VerticalSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs, android.R.attr.seekBarStyle);

    }

    /**
     * Padding left and right is used along the height because the horizontal padding becomes
     * vertical after rotation. Example: height 200, both paddings 10 give 180; progress 25 of 100
     * gives hotY 180 - 45 + 10 = 145; width 40 gives bounds 125 to 165.
     */
    public final void updateHotspot() {
        int newWidth = getWidth();
        int newHeight = getHeight();

        float radius = newWidth / 2.0F;
        int paddingRight = getPaddingRight();
        int padding = getPaddingLeft() + paddingRight;
        int availableHeight = newHeight - padding;

        Drawable background = getBackground();
        if (background != null) {
            float hotY = availableHeight - (float) getProgress() / getMax() * availableHeight + paddingRight;
            background.setHotspotBounds(0, (int) (hotY - radius), newWidth, (int) (hotY + radius));
        }
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        if (!drawing) {
            super.invalidateDrawable(drawable);
        }
    }

    @Override public void onDraw(Canvas c) {
        int width = getWidth();
        int height = getHeight();

        try {
            drawing = true;
            // Re-sends the current size each frame so the superclass track layout matches the
            // swapped dimensions.
            onSizeChanged(width, height, width, height);
            updateHotspot();
        } finally {
            drawing = false;
        }

        // Rotating by -90 and shifting by the height maps the horizontal track onto the view with
        // its start at the bottom.
        c.rotate(-90);
        c.translate(-height, 0);

        super.onDraw(c);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        int progress = getProgress();
        boolean keyUp = (keyCode == KeyEvent.KEYCODE_DPAD_UP);
        boolean keyDown = (keyCode == KeyEvent.KEYCODE_DPAD_DOWN);
        if (isEnabled()) {
            // Down at 0 or up at max is left unhandled and returns false; keys other than up and
            // down also return false without reaching the superclass.
            if (!keyDown || progress != 0) {
                if (!keyUp || progress != getMax()) {
                    if (keyUp || keyDown) {
                        // One key press moves a tenth of the range: max 100 steps by 10, and any
                        // max below 10 gives 0, so the key is consumed without change.
                        int interval = getMax() / 10;
                        setProgress(progress + (keyDown ? interval * -1 : interval));

                        handled = true;
                    }
                }
            }
        }

        return handled;
    }

    @Override
    public synchronized void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(heightMeasureSpec, widthMeasureSpec); // swap the direction respective the display
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth()); // flip X,Y on the terms of measurements to change the direction
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes swapped sizes so the superclass lays out its track along what is visually the
        // height.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }

        int progress;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // No break: a press also sets progress at once, like a move.
                setPressed(true);
            case MotionEvent.ACTION_MOVE:
                // Top maps to max, bottom to 0. Example: max 100, height 200, y 50 gives 100 - 25
                // = 75. A touch outside the view yields a value beyond the range.
                progress = getMax() - (int) (getMax() * event.getY() / getHeight());
                setProgress(progress);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // No break: falls into default, which does nothing more.
                setPressed(false);
            default:
                break;
        }
        // Every event is consumed while enabled, including unlisted actions.
        return true;
    }

    /**
     * Keeps the hotspot under the thumb after every progress change, whether from touch, keys or
     * code.
     */
    @Override public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        updateHotspot();
    }
}
