package amazon.fluid.widget;

import amazon.fluid.R$styleable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageButton;

import com.amazon.weather.R;

/**
 * A view whose background is a circle, with an icon drawn in its center.
 *
 * This class represents the public facing facade, while {@link FloatingActionButtonDelegate}
 * classes provide some API invocation interception to allow a common API across multiple
 * implementations.
 */

public class FloatingActionButton extends View {
	/**
	 * 20 pixels, used for icon width and height when the style gives no icon size.
	 */
	private static final int DEFAULT_SIZE=20;
    /**
     * 76 of 255, about 30% opacity. It only lasts until the constructor reads the resource value
     * at the end.
     */
    private static final int DEFAULT_ALPHA = 76;

    public Drawable icon;
    public int iconWidth;
    public int iconHeight;

    public int disabledAlpha = DEFAULT_ALPHA;

    public Rect bounds = new Rect();

    /**
     * Field initializers run after View's constructor returns but before the body below, so the
     * setters called there already have a delegate.
     */
    public FloatingActionButtonDelegate delegate = new FloatingActionButtonLollipop(this);

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.f_floatingActionButtonStyle);
        // Load attributes
        TypedArray a = context.obtainStyledAttributes(attrs, R$styleable.FloatingActionButton,
        		R.attr.f_floatingActionButtonStyle, 0);

        // Indexes are positions in the styleable array, not attribute ids. Reordering that array
        // changes what each call reads.
        setCircleColor(a.getColor(2, Color.LTGRAY));
        // The default of 40 is raw pixels, not dp, because getDimensionPixelSize returns its
        // default unconverted.
        setDiameter(a.getDimensionPixelSize(3, 40));
        setIcon(a.getDrawable(0));
        setEnabled(a.getBoolean(1, true));
        setFloatingActionButtonElevation(a.getDimension(4, 0));
        int width = a.getDimensionPixelSize(6, DEFAULT_SIZE);
        int height = a.getDimensionPixelSize(5, DEFAULT_SIZE);
        // Width and height come from separate attributes, so unlike setIconSize the icon need not
        // be square.
        if (iconWidth != width || iconHeight != height) {
            iconWidth = width;
            iconHeight = height;
            invalidate();
        }

        // Every attribute must be read before recycle; the TypedArray may not be touched
        // afterwards.
        a.recycle();

        // Replaces DEFAULT_ALPHA, so the resource value is what disabled drawing uses.
        disabledAlpha = context.getResources().getInteger(R.integer.f_fab_disabled_alpha);
    }

    /**
     * Returns the currently set circle color.
     */
    public int getCircleColor() {
        return delegate.getCircleColor();
    }

    /**
     * Returns the diameter, in pixels, of the circle portion of the button.
     */
    public int getDiameter() {
        return delegate.getDiameter();
    }

    /**
     * Returns the currently set elevation for this view.
     */
    public float getFloatingActionButtonElevation() {
        return delegate.getElevation();
    }

    /**
     * Gets the icon for this view.
     */
    public Drawable getIcon() {
        return icon;
    }

    /**
     * Returns the padding in pixels applied to the view around the circle portion
     * of the button.
     */
    public float getShadowPadding() {
        return delegate.getShadowPadding();
    }

    @Override
    public void invalidateDrawable(Drawable drawable) {
        // The icon is drawn by hand in onDraw rather than as the background. Its invalidations
        // must redraw this whole view, not go through View's own drawable check.
        if (drawable == icon) {
            invalidate();
        } else {
            super.invalidateDrawable(drawable);
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        if (icon != null) {
            // Integer halves drop odd pixels. For a 40px view with a 21px icon, half is 10, so
            // bounds run from 10 to 30 and the icon is 20 wide.
            int widthHalf = iconWidth / 2;
            int heightHalf = iconHeight / 2;
            bounds.left = getWidth() / 2 - widthHalf;
            bounds.top = getHeight() / 2 - heightHalf;
            bounds.right = getWidth() / 2 + widthHalf;
            bounds.bottom = getHeight() / 2 + heightHalf;

            icon.setBounds(bounds);

            // Alpha is set on every draw, so toggling enabled needs only an invalidate.
            if (!isEnabled()) {
                icon.setAlpha(disabledAlpha);
            } else {
                icon.setAlpha(255);
            }

            icon.draw(canvas);
        }
    }

    @Override
    public void onInitializeAccessibilityEvent(AccessibilityEvent event) {
        super.onInitializeAccessibilityEvent(event);
        // Reported as an ImageButton so accessibility services announce it as a button rather than
        // a plain view.
        event.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        info.setClassName(ImageButton.class.getName());
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored. Size is always the delegate's minimum, even if the parent
        // offers less.
        int widthSize = (int) delegate.getMinWidth();
        int heightSize = (int) delegate.getMinHeight();

        setMeasuredDimension(widthSize, heightSize);
    }

    @Override
    public void onPopulateAccessibilityEvent(AccessibilityEvent event) {
        super.onPopulateAccessibilityEvent(event);
        CharSequence contentDescription = getContentDescription();
        boolean isEmpty = TextUtils.isEmpty(contentDescription);
        // Null or empty descriptions fall back to the default string, so the event always carries
        // text.
        event.getText().add(isEmpty ? getContext().getResources().getString(
                R.string.f_floating_action_button_default_content_description)
                : contentDescription);
    }

    @Override
    public void setBackground(Drawable background) {
        // Public background changes go through the delegate. The delegate applies them via
        // setBackgroundInternal.
        delegate.setBackground(background);
    }

    /**
     * Sets the circle background of the view to the passed in drawable.
     * This bypasses the delegate layer for FAB.
     */
    public void setBackgroundInternal(Drawable drawable) {
        // Calls super so it does not re-enter setBackground and loop through the delegate.
        super.setBackgroundDrawable(drawable);
    }

    /**
     * Sets the circle color for this button. The delegate will take care
     * of applying this color.
     */
    public void setCircleColor(int color) {
        delegate.setCircleColor(color);
    }

    /**
     * Sets the button's diameter; the delegate will take care of applying this to the
     * dimensions.
     */
    public void setDiameter(int diameter) {
        // A layout is requested so the new diameter shows at once.
        delegate.setDiameter(diameter);
        requestLayout();
    }

    /**
     * Sets the elevation for this view. The delegate will take care of applying it.
     */
    public void setFloatingActionButtonElevation(float elevation) {
        delegate.setElevation(elevation);
    }

    /**
     * Set the icon of this button to the drawable of the given resource id.
     */
    public void setIcon(int resId) {
        setIcon(getContext().getResources().getDrawable(resId));
    }

    /**
     * Set the icon of this button to the given drawable.
     */
    public void setIcon(Drawable drawable) {
        // Detach and unschedule the old icon so its animations stop invalidating this view.
        if (icon != null) {
            icon.setCallback(null);
            unscheduleDrawable(icon);
            icon = null;
        }

        if (drawable != null) {
            // mutate() keeps the alpha set in onDraw from changing other drawables loaded from the
            // same resource.
            icon = drawable.mutate();
        }
        // Invalidate even for a null drawable so the old icon disappears.
        invalidate();

        if (icon != null) {
            // The callback is set after assigning icon, so the identity check in
            // invalidateDrawable matches.
            icon.setCallback(this);
        }
    }

    /**
     * Sets a square icon; redraws only when width or height actually changes.
     */
    public void setIconSize(int size) {
        if (iconWidth != size || iconHeight != size) {
            iconWidth = size;
            iconHeight = size;
            invalidate();
        }
    }

}
