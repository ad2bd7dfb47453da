/*
 * Implements the button delegate with the platform outline, tint and elevation APIs. The button
 * creates it from a field initializer, so this constructor runs before the button's constructor
 * applies color, diameter and elevation from its attributes. It stores color, diameter and
 * elevation, and reports the diameter as both minimum sizes. It also switches between two themed
 * layered backgrounds whose backdrop layer is tinted with the circle color.
 */
package amazon.fluid.widget;

import amazon.fluid.R$style;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Outline;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewOutlineProvider;

import com.amazon.weather.R;

/**
 * Lollipop+ delegate. Uses the Lollipop Drawable APIs to apply circle color, as well
 * as hooks to provide for a correct ripple.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class FloatingActionButtonLollipop implements FloatingActionButtonDelegate {

	public FloatingActionButton button;
	public int circleColor;
	public int diameter;
	public float elevation;

	public Drawable lightBackground;
	public Drawable darkBackground;

	public FloatingActionButtonLollipop(FloatingActionButton button) {
		this.button = button;
		// An oval outline over the full view bounds, together with setClipToOutline below, clips
		// the background and any ripple to the circle and shapes the elevation shadow.
		this.button.setOutlineProvider(new ViewOutlineProvider() {
			@Override
			public void getOutline(View view, Outline outline) {
				outline.setOval(0, 0, FloatingActionButtonLollipop.this.button.getWidth(),
						FloatingActionButtonLollipop.this.button.getHeight());
			}
		});

		// CHECKSTYLE:OFF
		Context context = this.button.getContext();
        // CHECKSTYLE:ON
		TypedValue value = new TypedValue();
		final Resources.Theme theme = context.getTheme();
        // Each theme attribute resolves to a drawable resource id; if the theme leaves it unset, a
        // packaged default drawable is used.
        int bgDarkenId = theme.resolveAttribute(R.attr.f_floatingActionButtonRippleDarken, value, true)
                         ? value.resourceId
                         :R.drawable.f_fab_background_darken_dark;
        darkBackground = context.getDrawable(bgDarkenId);
        int bgLightenId = theme.resolveAttribute(R.attr.f_floatingActionButtonRippleLighten, value, true)
                          ? value.resourceId
                          : R.drawable.f_fab_background_lighten_dark;
        lightBackground = context.getDrawable(bgLightenId);
        this.button.setClipToOutline(true);
    }

	@Override
    public void setBackground(Drawable background) {
        button.setBackgroundInternal(background);
    }

	@Override
    public int getCircleColor() {
		return circleColor;
	}

	@Override
    public int getDiameter() {
		return diameter;
	}

	@Override
    public float getElevation() {
		return elevation;
	}

	@Override
    public float getMinHeight() {
		return diameter;
	}

	@Override
    public float getMinWidth() {
		return diameter;
	}

	@Override
    public float getShadowPadding() {
		// We don't handle padding on Lollipop+.
		return 0;
	}

	@Override
    public void setCircleColor(int circleColor) {
	    // Only a changed color does anything; the field starts at 0, so passing 0 before any other
	    // color leaves the background unset.
	    if (circleColor != this.circleColor) {
	        this.circleColor = circleColor;

	        // A light circle color gets the darkening background, any other color gets the
	        // lightening one.
	        Drawable background = R$style.isLightColor(circleColor) ? darkBackground : lightBackground;
	        if (background != null && background instanceof LayerDrawable) {

	            Drawable backdrop = ((LayerDrawable) background).findDrawableByLayerId(R.id.backdrop);
	            if (backdrop != null) {
	                // mutate gives this layer its own state, so the tint does not spread to other
	                // drawables loaded from the same resource.
	                backdrop = backdrop.mutate();
	                backdrop.setTint(circleColor);
	            }

	            // This routes back through the button's delegate to setBackgroundInternal; a
	            // background that is not a LayerDrawable is never applied.
	            button.setBackground(background);
	        }

            button.invalidate();
        }
	}

	@Override
    public void setDiameter(int diameter) {
		// Only stored here; the button requests a layout after this call, and onMeasure reads the
		// value through getMinWidth and getMinHeight.
		this.diameter = diameter;
	}

	@Override
    public void setElevation(float elevation) {
		this.elevation = elevation;
		button.setElevation(this.elevation);
	}

}
