/*
 * Places each child at one of nine anchor points in the padded area (left, middle or right across;
 * top, middle or bottom down), offset by its margins. onMeasure sizes the layout to the largest
 * child plus its margins and the padding. It then measures again any child that asks for
 * match_parent along a dimension the parent left unspecified, capped at that size, using
 * matchParentChildren as scratch space that is emptied at the end of each pass. onLayout then
 * turns each child's measured size and anchors into a frame; no child is placed relative to
 * another, so children can overlap. LayoutParams reads its size, margins and anchors either from
 * XML attributes or from a style held in the theme.
 */
package amazon.fluid.widget;

import amazon.fluid.R;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewDebug;
import android.view.ViewGroup;

import java.util.HashSet;

/**
 * A layout that arranges its children according to their anchor location.
 *
 * The attributes in the Layout_Param class will be used to alter the relative
 * positions of sub views.
 */
public class AnchorLayout extends ViewGroup {
    /**
     * Passes a default style attribute of 0, so only the XML attributes and the theme shape this
     * view.
     */
    public AnchorLayout(final Context context, final AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public AnchorLayout(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // Children may draw into the padding area, so a negative margin or a MIDDLE child larger
        // than the content area can show past the padding edge.
        setClipToPadding(false);
        // The layout draws nothing of its own, so the framework can skip its onDraw; clear this
        // flag if custom drawing is added in onDraw.
        setWillNotDraw(true);
    }

    @Override
    public ViewGroup.LayoutParams generateDefaultLayoutParams() {
        // A child added without params gets wrap_content size and is anchored at the top-left
        // corner.
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, LayoutParams.Horizontal.LEFT,
                LayoutParams.Vertical.TOP);
    }

    @Override
    public boolean checkLayoutParams(final ViewGroup.LayoutParams p) {
        // Params of any other class fail this check, so the framework converts them through
        // generateLayoutParams before the casts in onMeasure and onLayout run.
        return p instanceof LayoutParams;
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final ViewGroup.LayoutParams p) {
        // The converted params keep the source's size, while the anchors take their LEFT and TOP
        // field defaults.
        return new LayoutParams(p);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(final AttributeSet attrs) {
        // Used for children inflated from XML inside this layout, so their anchor and margin
        // attributes are read.
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Pressed state shows at once, since this layout does no scrolling of its own.
        return false;
    }

    @Override
    public void onLayout(final boolean changed, final int left, final int top, final int right, final int bottom) {
        final int childCount = getChildCount();
        final int parentLeft = getPaddingLeft();
        // Edges are in this view's own coordinates, which start at 0, so the right edge is the
        // width minus the right padding.
        final int parentRight = right - left - getPaddingRight();

        final int parentTop = getPaddingTop();
        final int parentBottom = bottom - top - getPaddingBottom();

        for (int i = 0; i < childCount; i++) {
            final View child = getChildAt(i);
            // Every child but GONE ones is placed, as onMeasure measures them, so an INVISIBLE
            // child made VISIBLE later shows where it belongs.
            if (child.getVisibility() != GONE) {
                final LayoutParams layoutParams = (LayoutParams) child.getLayoutParams();

                final int width = child.getMeasuredWidth();
                final int height = child.getMeasuredHeight();

                int childLeft;
                int childTop;
                int childRight;
                int childBottom;

                if (layoutParams.horizontal == LayoutParams.Horizontal.LEFT) {
                    childLeft = parentLeft + layoutParams.leftMargin;
                    childRight = childLeft + width;
                } else if (layoutParams.horizontal == LayoutParams.Horizontal.MIDDLE) {
                    // Centers the child in the content area, rounding half up: content 200 wide
                    // with a child of 50 gives 0.5 + 75 = 75.5, cast to 75. Only the margin with
                    // the larger absolute value then shifts it, the left one on a tie; with
                    // leftMargin 10 and rightMargin 20 the right one wins and childLeft becomes
                    // 55.
                    childLeft = (int) (0.5f + (parentRight - parentLeft - width) * 0.5f) + parentLeft;
                    if (Math.abs(layoutParams.leftMargin) >= Math.abs(layoutParams.rightMargin)) {
                        childLeft += layoutParams.leftMargin;
                    } else {
                        childLeft -= layoutParams.rightMargin;
                    }
                    childRight = childLeft + width;
                } else if (layoutParams.horizontal == LayoutParams.Horizontal.RIGHT) {
                    // RIGHT counts from the right edge, so only rightMargin matters here, just as
                    // only leftMargin matters for LEFT.
                    childRight = parentRight - layoutParams.rightMargin;
                    childLeft = childRight - width;
                } else {
                    // Reached only when horizontal is null, as the enum has just these three
                    // values; the public field can be set to null.
                    throw new IllegalArgumentException("No horizontal alignment was set");
                }

                // Vertical placement mirrors the horizontal one, with topMargin in the role of
                // leftMargin and bottomMargin in that of rightMargin.
                if (layoutParams.vertical == LayoutParams.Vertical.MIDDLE) {
                    childTop = (int) (0.5f + (parentBottom - parentTop - height) * 0.5f) + parentTop;
                    if (Math.abs(layoutParams.topMargin) >= Math.abs(layoutParams.bottomMargin)) {
                        childTop += layoutParams.topMargin;
                    } else {
                        childTop -= layoutParams.bottomMargin;
                    }

                    childBottom = childTop + height;
                } else if (layoutParams.vertical == LayoutParams.Vertical.BOTTOM) {
                    childBottom = parentBottom - layoutParams.bottomMargin;
                    childTop = childBottom - height;
                } else if (layoutParams.vertical == LayoutParams.Vertical.TOP) {
                    childTop = parentTop + layoutParams.topMargin;
                    childBottom = childTop + height;
                } else {
                    throw new IllegalArgumentException("No vertical alignment was set");
                }
                // The frame keeps the measured size as it is, even where it runs past the content
                // area.
                child.layout(childLeft, childTop, childRight, childBottom);
            }
        }
    }

    @Override
    public void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        final int count = getChildCount();

        final int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        final int heightMode = MeasureSpec.getMode(heightMeasureSpec);

        int maxWidth = 0;
        int maxHeight = 0;
        int childState = 0;

        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            if (child.getVisibility() != GONE) {
                // Measuring against the incoming specs with no used space lets each child size
                // against the whole content area rather than what siblings took.
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                final LayoutParams p = (LayoutParams) child.getLayoutParams();
                final int nextWidth = child.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                final int nextHeight = child.getMeasuredHeight() + p.topMargin + p.bottomMargin;
                maxWidth = Math.max(maxWidth, nextWidth);
                maxHeight = Math.max(maxHeight, nextHeight);
                // Gathers the children's too-small flags so resolveSizeAndState can report them
                // upward.
                childState |= child.getMeasuredState();
                // A match_parent child cannot fill a size the parent has not chosen yet, so it is
                // noted and measured again once that size is known.
                if ((widthMode == MeasureSpec.UNSPECIFIED && p.width == LayoutParams.MATCH_PARENT)
                        || (heightMode == MeasureSpec.UNSPECIFIED && p.height == LayoutParams.MATCH_PARENT)) {
                    matchParentChildren.add(child);
                }
            }
        }

        // Account for padding too
        maxWidth += getPaddingLeft() + getPaddingRight();
        maxHeight += getPaddingTop() + getPaddingBottom();

        // The result never drops below the minimum given by minWidth or minHeight and the
        // background.
        maxWidth = Math.max(maxWidth, getSuggestedMinimumWidth());
        maxHeight = Math.max(maxHeight, getSuggestedMinimumHeight());

        for (final View child : matchParentChildren) {
            final LayoutParams p = (LayoutParams) child.getLayoutParams();

            // The spec handed over is the final size; measureChildWithMargins takes the padding and
            // the child's margins off it. For example, 300 with margins of 10 and 20 gives 270.
            int nextWidth = MeasureSpec.makeMeasureSpec(maxWidth, MeasureSpec.AT_MOST);
            int nextHeight = MeasureSpec.makeMeasureSpec(maxHeight, MeasureSpec.AT_MOST);

            // This second measure replaces the first result for these children; the parent's own
            // size is not computed again from it.
            measureChildWithMargins(child, nextWidth, 0, nextHeight, 0);
            childState |= child.getMeasuredState();
        }

        // getMeasuredState packs the height flag shifted down by MEASURED_HEIGHT_STATE_SHIFT, so
        // shifting it back lets the height call see it.
        setMeasuredDimension(resolveSizeAndState(maxWidth, widthMeasureSpec, childState),
                             resolveSizeAndState(maxHeight, heightMeasureSpec, childState << MEASURED_HEIGHT_STATE_SHIFT));

        // Emptied after each pass, so the next onMeasure starts with no stale children and the set
        // holds no child references in between.
        matchParentChildren.clear();
    }

    /** This set contains all the views 'match_parent' with unspecified dimensions. **/
    public HashSet<View> matchParentChildren = new HashSet<View>();


    /**
     * Margin params plus one horizontal and one vertical anchor, which stay LEFT and TOP unless an
     * attribute or caller sets them.
     */
    public static class LayoutParams extends MarginLayoutParams {

        public enum Horizontal {
            LEFT, MIDDLE, RIGHT
        }

        public enum Vertical {
            TOP, MIDDLE, BOTTOM
        }

        /**
         * Exported so view-debugging tools show the anchor under the layout category.
         */
        @ViewDebug.ExportedProperty(category = "layout")
        public Vertical vertical = Vertical.TOP;

        @ViewDebug.ExportedProperty(category = "layout")
        public Horizontal horizontal = Horizontal.LEFT;

        public LayoutParams(final Context c, final AttributeSet attrs) {
            // The base constructor reads the standard layout_width and layout_height;
            // readStyledAttributes then sets the size again from this layout's own attributes,
            // defaulting to wrap_content.
            super(c, attrs);
            readStyledAttributes(c, attrs, 0);
        }

        public LayoutParams(final Context c, final AttributeSet attrs, final int style) {
            // The attributes are ignored and null is passed, so size, margins and anchors come
            // only from the style the theme holds at attribute style; 0 gives wrap_content, no
            // margins, LEFT and TOP.
            super(WRAP_CONTENT, WRAP_CONTENT);
            readStyledAttributes(c, null, style);
        }

        public LayoutParams(final ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(final int width, final int height, final Horizontal horizontal, final Vertical vertical) {
            super(width, height);
            this.horizontal = horizontal;
            this.vertical = vertical;
        }

        /**
         * setMarginStart and setMarginEnd need API 17.
         */
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public final void readStyledAttributes(final Context context, final AttributeSet attrs, final int style) {
            // style goes in as the default style attribute, so its value is looked up in the
            // context's theme.
            final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.AnchorLayout_Layout, style, 0);
            try {
                // Indexes 0 to 9 are read, in order, into width, height, the four margins, start,
                // end, horizontal and vertical.
                this.width = ta.getLayoutDimension(0, WRAP_CONTENT);
                this.height = ta.getLayoutDimension(1, WRAP_CONTENT);

                this.leftMargin = ta.getDimensionPixelSize(2, 0);
                this.topMargin = ta.getDimensionPixelSize(3, 0);
                this.rightMargin = ta.getDimensionPixelSize(4, 0);
                this.bottomMargin = ta.getDimensionPixelSize(5, 0);

                // -1 marks an unset start margin, so the side margin read above stays in effect; a
                // value of exactly -1 px is skipped too.
                int start = ta.getDimensionPixelSize(6, -1);
                if (start != -1) {
                    setMarginStart(start);
                }

                int end = ta.getDimensionPixelSize(7, -1);
                if (end != -1) {
                    setMarginEnd(end);
                }

                // The stored integer indexes the enum, so 0, 1 and 2 give LEFT, MIDDLE and RIGHT;
                // any other value throws ArrayIndexOutOfBoundsException.
                this.horizontal = Horizontal.values()[ta.getInt(8, 0)];

                this.vertical = Vertical.values()[ta.getInt(9, 0)];
            }
            finally {
                // Recycled in finally so the TypedArray is returned even when a read throws.
                ta.recycle();
            }
        }
    }
}
