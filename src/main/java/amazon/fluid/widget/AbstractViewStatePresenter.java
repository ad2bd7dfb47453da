package amazon.fluid.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;

import java.util.Objects;

/**
 * Base class for classes that present state information on the screen. Each
 * state that the presenter can represent is designated by a unique state
 * identifier. Each presenter supports one or more states.
 * @param <VIEW> Class for the form of graphical representation of the state.
 * @param <STATE> Class for the classes of states that this presenter supports.
 */
public abstract class AbstractViewStatePresenter<VIEW extends View, STATE extends State> {

    /**
     * Style used to specify the visual style of the presentation.
     */
    public int styleResourceId;

    /**
     * View that presents the states.
     */
    public VIEW view;

    /**
     * For base class this is a layout manager param, other classes can be anything.
     */
    public Object anchor;

    /**
     * Mapping of state IDs to states used for this state presentation.
     */
    public SparseArray<STATE> states = new SparseArray<STATE>();

    @SuppressWarnings("unused")
    public static Drawable getDrawableFromStyle(Context context, int styleId, int attrId) {
        // Reads a single attribute from a style resource. Returns null when the style does not set
        // it.
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[] {attrId}, styleId, 0);
        Drawable drawable = typedArray.getDrawable(0);
        typedArray.recycle();
        return drawable;
    }

    public static int[] getMarginsFromStyle(Context context, int styleId) {
        // Results come back in the order left, top, right, bottom. Margins that are not set are 0.
        int[] margins = new int[4];
        final int[] attributes = new int[] {
                android.R.attr.layout_marginLeft,
                android.R.attr.layout_marginTop,
                android.R.attr.layout_marginRight,
                android.R.attr.layout_marginBottom};
        TypedArray typedArray = context.obtainStyledAttributes(null, attributes, styleId, 0);

        // The finally block recycles the array even if a read throws.
        try {
            margins[0] = typedArray.getDimensionPixelSize(0, 0);
            margins[1] = typedArray.getDimensionPixelSize(1, 0);
            margins[2] = typedArray.getDimensionPixelSize(2, 0);
            margins[3] = typedArray.getDimensionPixelSize(3, 0);
        } finally {
            typedArray.recycle();
        }

        return margins;
    }

    /**
     * The attrIndex argument is passed as an attribute id. Returns 0 when the attribute is not
     * set.
     */
    public static int getResourceIdFromStyle(Context context, int styleId, int attrIndex) {
        TypedArray typedArray = context.obtainStyledAttributes(null, new int[] {attrIndex}, styleId, 0);
        int id = typedArray.getResourceId(0, 0);
        typedArray.recycle();
        return id;
    }

    public abstract void bindViews(Context context);

    public boolean hasState(int stateID) {
        // A stored null counts as absent.
        return states.get(stateID) != null;
    }

    public Object getAnchor() {
        return anchor;
    }

    /**
     * Builds a content description that represents the states currently being presented with this presenter.
     *
     * @return a CharSequence containing a description of all the states represented by this presenter.
     */
    public CharSequence buildContentDescription() {
        StringBuilder buffer = new StringBuilder();
        boolean first = true;
        for (int index = 0; index < states.size(); index++) {
            STATE state = states.valueAt(index);
            // Throws NullPointerException if a null state was stored.
            Objects.requireNonNull(state);
            // states supply no description of their own
            CharSequence description = null;

            // Non-empty descriptions are joined with ", ". If none are non-empty, the result is an
            // empty string.
            if (!TextUtils.isEmpty(description)) {
                if (!first) {
                    buffer.append(", ");
                }
                buffer.append(description);
                first = false;
            }
        }
        return buffer.toString();
    }

    public STATE getState(int stateId) {
        // Returns null when the id is not present.
        return states.get(stateId, null);
    }

    public int getStateCount() {
        return states.size();
    }

    public void updateContentDescription(Context context) {
        // Does nothing until a view has been assigned.
        if (view != null) {
            CharSequence contentDescription = buildContentDescription();
            view.setContentDescription(contentDescription);
        }
    }

    public void setStyleResourceId(int styleResourceId) {
        this.styleResourceId = styleResourceId;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        sb.append("AbstractViewStatePresenter");
        sb.append("{mStyleResourceId=").append(styleResourceId);
        sb.append(", mStatePresentation=").append(view);
        sb.append(", mStates=").append(states);
        sb.append(", mAnchorPoint=").append(anchor);
        sb.append('}');
        return sb.toString();
    }
}
