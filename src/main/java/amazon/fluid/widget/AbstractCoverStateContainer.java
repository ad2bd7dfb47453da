/*
 * Shows a cover image with state presenter views anchored over it, and an optional selector
 * drawable drawn on top when the view is interactive. The constructor reads the scale type,
 * rounded-corner settings and container style, builds a themed presentation context, fills the
 * shared badge z-order table once, and adds the cover image centred as the first child. The
 * transaction manager holds the state list and has its pending transactions applied on attach,
 * detach, measure and layout. bindPresenter and unbindPresenter add and remove presenter views as
 * children, and configure sorts the states by badge z-order. Selector state, hotspot, focus and
 * press feedback are forwarded to the selector drawable.
 */
package amazon.fluid.widget;

import amazon.fluid.R$style;
import amazon.fluid.util.MultipleFocusableOnClickListener;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Outline;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewOutlineProvider;
import android.view.ViewParent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.ImageView;

import com.amazon.weather.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

/**
 * Base class for components where the primary inherent state is the cover image.
 * State information is presented as graphical annotations on top of the image.
 */
public abstract class AbstractCoverStateContainer extends AnchorLayout implements StateContainer<ContentStateFactory>, AnchoringDelegate {
    public static final String TAG = AbstractCoverStateContainer.class.getName();
    public static final PresenterCachePolicy defaultCachePolicy = new PresenterCachePolicy();
    /**
     * Static and shared by every instance: it maps each resource id read from the badge array to a
     * 1-based z index, and is filled only by the first constructor that finds it empty.
     */
    public static final SparseIntArray badgeZOrder = new SparseIntArray();

    public final static Comparator<State> zOrderComparator = new Comparator<State>() {
        @Override
        public int compare(State state1, State state2) {
            // SparseIntArray.get returns 0 for a missing key, so a state whose id is not in the
            // table sorts before every listed badge, whose indices start at 1.
            int z1 = badgeZOrder.get(state1.getStateId());
            int z2 = badgeZOrder.get(state2.getStateId());
            return z1 < z2 ? -1 : z1 == z2 ? 0 : 1;
        }
    };

    public final ImageView coverImage;
    public final ContentStateFactory contentStateFactory = new ContentStateFactory();
    public final AbstractStatePresenterFactory presenterFactory;
    /**
     * A theme wrapper over the container style resource, returned to presenters through
     * getPresentationContext.
     */
    public Context presentationContext;
    public final StateTransactionManager<AbstractCoverStateContainer> transactionManager
            = new StateTransactionManager<AbstractCoverStateContainer>(this, this, defaultCachePolicy);

    /**
     * Reused on every measure pass in MATRIX scale mode rather than being reallocated.
     */
    public final Matrix imageMatrix = new Matrix();

    /**
     * Null until ensureSelectorBackground finds the view interactive; every drawable callback
     * below checks for null first.
     */
    public Drawable selectorBackground;
    public float cornerRadius;
    public boolean useRoundedCorners;

    public AbstractCoverStateContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @SuppressLint({"ResourceType", "NewApi"})
    public AbstractCoverStateContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Runs inside the base constructor, so a subclass override sees its own fields still at
        // their default values.
        presenterFactory = createPresenterFactory(context);

        // fill an array with every dynamic attribute
        final int[] attributeIds = new int[]{
                android.R.attr.scaleType,
                R.attr.f_coverStateContainerUseRoundedCorners,
                R.attr.f_coverStateContainerRoundedCornerRadius,
                defStyle
        };
        // obtainStyledAttributes needs the attribute ids in ascending order, so the array is
        // sorted and each index is then found again with binarySearch.
        Arrays.sort(attributeIds);

        // populate a TypedArray with the dynamic attributes
        final TypedArray typedArray = context.obtainStyledAttributes(
                attrs,
                attributeIds,
                defStyle,
                R.style.Widget_Fluid_CoverStateContainer);

        // use a binary search to lookup indices by id, so we can directly use the getXXX calls
        final int stylePos = Arrays.binarySearch(attributeIds, defStyle);
        final int scaleTypePos = Arrays.binarySearch(attributeIds, android.R.attr.scaleType);
        final int useRoundedCornersPos = Arrays.binarySearch(attributeIds, R.attr.f_coverStateContainerUseRoundedCorners);
        final int roundedCornerRadiusPos = Arrays.binarySearch(attributeIds, R.attr.f_coverStateContainerRoundedCornerRadius);

        final int nContainerStyleResId = typedArray.getResourceId(stylePos, -1);
        // -1 means the attribute was not set; any other value is later used as an ordinal into
        // ImageView.ScaleType.values().
        final int nScaleType = typedArray.getInt(scaleTypePos, -1);
        useRoundedCorners = typedArray.getBoolean(useRoundedCornersPos, false);
        // When the attribute is absent, the radius falls back to the library dimension resource.
        cornerRadius = typedArray.getDimension(roundedCornerRadiusPos,
                context.getResources().getDimension(R.dimen.f_cover_state_container_corner_radius));

        typedArray.recycle();

        presentationContext = new ContextThemeWrapper(context, nContainerStyleResId);

        // Only an empty table is filled, so later instances reuse the first load and do not pay
        // for it again.
        if (badgeZOrder.size() == 0) {
            TypedArray t = context.getResources().obtainTypedArray(R.array.f_badgeZOrder);
            int count = t.length();
            for (int zIndex = 0; zIndex < count; zIndex++) {
                int styleId = t.getResourceId(zIndex, -1);
                // Each index is stored plus one so that 0 stays free for absent ids; for example,
                // the third array entry gets z order 3.
                badgeZOrder.put(styleId, zIndex + 1);
            }
            t.recycle();
        }

        coverImage = new ImageView(context);
        coverImage.setAdjustViewBounds(true);
        // The attribute's integer is used directly as an enum ordinal; when it is unset,
        // CENTER_INSIDE is used.
        coverImage.setScaleType((nScaleType != -1) ? ImageView.ScaleType.values()[nScaleType] : ImageView.ScaleType.CENTER_INSIDE);

        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The field is read each time the outline is built, so setCornerRadius followed by
                // invalidateOutline takes effect without replacing the provider.
                outline.setRoundRect(0, 0, getWidth(), getHeight(), cornerRadius);
            }
        });
        // The outline is always installed, but it only clips when rounded corners are enabled.
        setClipToOutline(useRoundedCorners);

        // Added first, so the cover is child 0 and is drawn beneath every presenter view added
        // later.
        addView(coverImage, new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                AnchorLayout.LayoutParams.Horizontal.MIDDLE, LayoutParams.Vertical.MIDDLE));
    }

    @Override
    public void unbindPresenter(AbstractViewStatePresenter presenter) {
        View presenterView = presenter.view;

        // A presenter without a view is ignored, and its view is removed from whichever parent
        // holds it.
        if (presenterView != null) {
            if (presenterView.getParent() != null) {
                ((ViewGroup) presenterView.getParent()).removeView(presenterView);
            }
        }
    }

    @Override
    public void configure(Set<State> changesTo, ArrayList<State> allStates) {
        // Sorts the transaction manager's live state list in place by badge z-order; neither
        // argument is used.
        Collections.sort(getStates(), zOrderComparator);
    }

    @Override
    public void onStatesUpdated() {}

    /**
     * Prepares a presentation of a State in this container. Constructs an instance of
     * the appropriate class, if necessary, assigns it a layout position.
     * @param presenter The state presenter to bind to this container.
     */
    @Override
    public void bindPresenter(AbstractViewStatePresenter presenter) {
        View presenterView = presenter.view;
        Object anchorPoint = presenter.getAnchor(); // note: can be null!

        // The anchor must be this layout's LayoutParams; any other anchor, including null, is only
        // logged and the view is left unattached.
        if ((presenterView != null) && (anchorPoint instanceof LayoutParams)) {
            LayoutParams layoutParams = (LayoutParams)anchorPoint;
            ViewParent parent = presenterView.getParent();

            if (parent == null) {
                addView(presenterView, layoutParams);
            } else if (parent == this) {
                // An already attached view is moved to the end of the child list so it draws above
                // its siblings, and its params are replaced only when they differ.
                presenterView.bringToFront();

                if (presenterView.getLayoutParams() != layoutParams) {
                    presenterView.setLayoutParams(layoutParams);
                }
            } else {
                // A view owned by another parent cannot be re-anchored here.
                throw new IllegalStateException("Was not the parent during anchor, parent was: "
                        + parent + ", we are: " + this + ", presenter: " + presenterView);
            }
        } else if (presenterView != null) {
            Log.w(TAG, "Could not anchor state presentation: " + presenter + ", anchor: " + anchorPoint);
        }
    }

    public void dispatchDraw(final Canvas canvas) {
        // The selector is drawn after the children, so it overlays the cover and the badges,
        // bounded to the cover image's rectangle rather than the whole container.
        super.dispatchDraw(canvas);
        if (selectorBackground != null) {
            selectorBackground.setBounds(coverImage.getLeft(), coverImage.getTop(),
                    coverImage.getRight(), coverImage.getBottom());
            selectorBackground.draw(canvas);
        }
    }

    @TargetApi(21)
    @Override
    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (selectorBackground != null) {
            // Passes the touch point on so hotspot-aware drawables can centre their feedback
            // there.
            selectorBackground.setHotspot(x, y);
        }
    }

    @Override
    public void drawableStateChanged() {
        super.drawableStateChanged();
        if (selectorBackground != null && selectorBackground.isStateful()) {
            selectorBackground.setState(getDrawableState());
        }
    }

    public abstract AbstractStatePresenterFactory createPresenterFactory(Context context);

    /**
     * If we can become interactive create a default selector.
     */
    public final void ensureSelectorBackground() {
        // Creates the drawable at most once, and only when the view can be focused or clicked; the
        // three setters below call this after changing interactivity.
        if (selectorBackground == null && (isFocusable() || isClickable() || isLongClickable())) {
            int[] selectableBackground = new int[] { R.attr.f_selectableGridItemBackground };
            TypedArray a = getContext().obtainStyledAttributes(selectableBackground);
            selectorBackground = a.getDrawable(0);
            if (selectorBackground != null) {
                // The callback lets the drawable invalidate this view, and verifyDrawable accepts
                // it so its animations are allowed to schedule.
                selectorBackground.setCallback(this);
                selectorBackground.setVisible(true, false);
            }
            a.recycle();
        }
    }

    public List<State> getStates() {
        return transactionManager.states;
    }

    public ImageView.ScaleType getCoverImageScaleType() {
        return coverImage.getScaleType();
    }

    public ImageView getCoverImageView() {
        return coverImage;
    }

    @Override
    public Context getPresentationContext() {
        return presentationContext;
    }

    @SuppressWarnings("unchecked")
    public AbstractStateFactory getStateFactory() {
        return getContentStateFactory();
    }

    public ContentStateFactory getContentStateFactory() {
        return contentStateFactory;
    }

    @Override
    public AbstractStatePresenterFactory getStatePresenterFactory() {
        return presenterFactory;
    }

    @Override
    public void jumpDrawablesToCurrentState() {
        super.jumpDrawablesToCurrentState();
        if (selectorBackground != null && selectorBackground.isStateful()) {
            selectorBackground.jumpToCurrentState();
        }
    }

    @Override
    public void onAttachedToWindow() {
        // Pending state changes are applied before the view attaches or detaches, so its children
        // reflect the current states.
        transactionManager.applyPendingTransactions();
        super.onAttachedToWindow();
    }

    @Override
    public void onDetachedFromWindow() {
        transactionManager.applyPendingTransactions();
        super.onDetachedFromWindow();
    }

    @Override
    public void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        if (selectorBackground != null) {
            // Hiding and then showing with restart set to true restarts the drawable's
            // visibility-driven animation on every focus change.
            selectorBackground.setVisible(false, true);
            selectorBackground.setVisible(true, true);
        }
    }

    @Override
    public void onInitializeAccessibilityNodeInfo(AccessibilityNodeInfo info) {
        super.onInitializeAccessibilityNodeInfo(info);
        R$style.initializeAccessibilityNodeInfo(info, this);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        transactionManager.applyPendingTransactions();
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The cover is measured first with the parent's specs, and its measured size then decides
        // the size of the whole container.
        coverImage.measure(widthMeasureSpec, heightMeasureSpec);

        if (coverImage.getScaleType() == ImageView.ScaleType.MATRIX) {
            imageMatrix.reset();

            if (coverImage.getDrawable() != null) {
                int dWidth = coverImage.getDrawable().getIntrinsicWidth();
                int dHeight = coverImage.getDrawable().getIntrinsicHeight();
                int vWidth = coverImage.getMeasuredWidth();
                int vHeight = coverImage.getMeasuredHeight();

                // fit the drawable inside the view, centred horizontally and aligned to the bottom
                float scale = Math.min(vWidth * 1.0F / dWidth, 1.0F * vHeight / dHeight);

                imageMatrix.postScale(scale, scale);
                imageMatrix.postTranslate((vWidth - dWidth * scale) / 2.0F, vHeight - dHeight * scale);
            }

            coverImage.setImageMatrix(imageMatrix);
        }

        int widthSize = coverImage.getMeasuredWidth();
        int heightSize = coverImage.getMeasuredHeight();

        // Applied before super.onMeasure so that presenter views added by the transactions are
        // measured in this same pass.
        transactionManager.applyPendingTransactions();
        // EXACTLY specs force the container to the cover's measured size, and anchored badges are
        // laid out against that box.
        super.onMeasure(
                MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY));
    }

    @Override
    public void setClickable(boolean clickable) {
        super.setClickable(clickable);
        ensureSelectorBackground();
    }

    public void setCornerRadius(float cornerRadius) {
        // The outline provider reads the field, so the outline is rebuilt with the new radius.
        this.cornerRadius = cornerRadius;
        invalidateOutline();
    }

    /**
     * Set the bitmap displayed underneath the state indicators.
     * @param resId The resource id of an image to display
     */
    public void setCover(int resId) {
        coverImage.setImageResource(resId);
    }

    /**
     * Set the drawable displayed underneath the state indicators.
     * @param drawable The image to display
     */
    public void setCover(Drawable drawable) {
        coverImage.setImageDrawable(drawable);
    }

    /**
     * Set the scaling to one of the {@link android.widget.ImageView.ScaleType}
     * values.
     */
    public void setCoverImageScaleType(ImageView.ScaleType scaleType) {
        coverImage.setScaleType(scaleType);
    }

    @Override
    public void setFocusable(boolean focusable) {
        super.setFocusable(focusable);
        ensureSelectorBackground();
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        super.setLayoutParams(layoutParams);

        // keep the cover image the same size as the container
        ViewGroup.LayoutParams imageLayoutParams = coverImage.getLayoutParams();
        // The cover image was added in the constructor, so its params exist, and it takes the
        // container's width and height.
        imageLayoutParams.width = layoutParams.width;
        imageLayoutParams.height = layoutParams.height;
        coverImage.setLayoutParams(imageLayoutParams);
    }

    @Override
    public void setLongClickable(boolean longClickable) {
        super.setLongClickable(longClickable);
        ensureSelectorBackground();
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        // A plain listener is wrapped with the selection string for accessibility; null or an
        // already wrapped listener is passed through, so nothing is wrapped twice.
        if (l != null && !(l instanceof MultipleFocusableOnClickListener)) {
            super.setOnClickListener(new MultipleFocusableOnClickListener(l,
                    getContext().getString(R.string.f_multiple_focusable_select_item)));
        } else {
            super.setOnClickListener(l);
        }
    }

    @Override
    public void setPressed(boolean pressed) {
        // Acts only on a real change of the pressed state, which is still the old value here
        // because super.setPressed runs afterwards.
        if (selectorBackground != null && (isPressed() != pressed)) {
            Drawable drawable = selectorBackground.getCurrent();

            if (drawable != null && drawable instanceof TransitionDrawable) {
                TransitionDrawable transitionDrawable = (TransitionDrawable)drawable;

                // When pressed and long-clickable, a TransitionDrawable runs over the long-press
                // timeout, so the animation ends as a long press fires; otherwise it is reset.
                if (pressed && isLongClickable()) {
                    transitionDrawable.startTransition(ViewConfiguration.getLongPressTimeout());
                } else {
                    transitionDrawable.resetTransition();
                }
            }
        }

        super.setPressed(pressed);
    }

    @TargetApi(21)
    public void setUseRoundedCorners(boolean useRoundedCorners) {
        this.useRoundedCorners = useRoundedCorners;
        // Keeps the field and the outline clipping in step.
        setClipToOutline(useRoundedCorners);
    }

    @Override
    public boolean verifyDrawable(Drawable who) {
        // The selector is not a background, so it must be accepted here for its invalidations to
        // reach this view.
        return super.verifyDrawable(who) || (who == selectorBackground);
    }
}
