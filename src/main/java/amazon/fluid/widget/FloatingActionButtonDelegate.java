package amazon.fluid.widget;

import android.graphics.drawable.Drawable;

/**
 * Internal delegate for the facaded {@link FloatingActionButton}. The facade calls
 * through this common interface so that different implementations can be plugged in.
 */

public interface FloatingActionButtonDelegate {

    /**
     *  Sets the button's background drawable to the given drawable.
     */
    void setBackground(Drawable background);

    /**
     * Return the currently set circle color.
     */
    int getCircleColor();

    /**
     * Returns the current set diameter.
     */
    int getDiameter();

    /**
     * Returns the currently set elevation for view.
     */
    float getElevation();

    /**
     * Returns the minimum height of the view, based on the current settings.
     */
    float getMinHeight();


    /**
     * Returns the minimum width of the view, based on the current settings.
     */
    float getMinWidth();

    /**
     * Returns the padding in pixels applied to the view around the circle portion
     * of the button.
     */
    float getShadowPadding();

    /**
     * Sets the circle color for this button. Different implementations will differ on
     *  how they apply this color.
     */
    void setCircleColor(int color);

    /**
     * Sets the button's diameter; implementations will handle applying this to the
     *  dimensions accordingly.
     */
    void setDiameter(int diameter);

    /**
     * Sets the elevation for this view. How this is applied will differ based on the
     *  implementation used.
     */
    void setElevation(float elevation);

}
