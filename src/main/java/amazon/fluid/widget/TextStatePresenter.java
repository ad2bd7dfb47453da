/*
 * Presents a state as a styled TextView whose text and spoken description come from the first
 * state it holds. bindViews must run first: it creates the view, caches Resources, and reads
 * margins from the style. getAnchor later pushes those margins onto the anchor's layout params.
 * updateContentDescription picks the label by state type or state ID, then copies the resulting
 * text into the content description.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amazon.weather.R;

/**
 * Reads and writes the view, anchor, states and styleResourceId fields of the base presenter; the
 * margin fields stay 0 until bindViews fills them.
 */
public class TextStatePresenter extends AbstractViewStatePresenter<TextView, State> {
    public Resources resources;

    public int marginRight;
    public int marginLeft;
    public int marginTop;
    public int marginBottom;

    @Override
    public Object getAnchor() {
        // Both supported anchor kinds expose a MarginLayoutParams, so one setMargins call serves
        // both.
        ViewGroup.MarginLayoutParams lp;

        if (this.anchor instanceof AnchorLayout.LayoutParams) {
            lp = (AnchorLayout.LayoutParams) this.anchor;
        } else if (this.anchor instanceof RowStateContainer.RowAnchorPoint) {
            RowStateContainer.RowAnchorPoint rowAnchorPoint = (RowStateContainer.RowAnchorPoint) this.anchor;
            lp = rowAnchorPoint.layoutParams;
        } else {
            // Any other anchor is returned untouched, with no margins applied.
            return anchor;
        }

        // This mutates the anchor's own params, so the style margins reach the container that lays
        // the view out.
        lp.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        return anchor;
    }

    @Override
    public void updateContentDescription(Context context) {
        // Stays null unless one of the fixed state IDs below matches.
        String description = null;
        if (getStateCount() > 0) {
            // Only the state at index 0 is shown, even when more are held.
            final State state = states.valueAt(0);
            // Clearing here makes buildContentDescription fall back to the text about to be set.
            view.setContentDescription(null);
            if (state instanceof TextState) {
                view.setText(description);
            } else if (state instanceof ProgressState) {
                final ProgressState progressState = (ProgressState)state;
                // Progress shows its percent text followed by the localized percent sign.
                // A progress without a maximum has no percent text, so the label stays empty.
                final String percentText = progressState.getPercentText();
                view.setText((percentText != null) ? percentText + resources.getString(R.string.f_state_container_percent_sign) : null);
            } else if (state.getStateId() == R.id.f_state_new) {
                description = resources.getString(R.string.f_state_container_new);
                view.setText(description);
            } else if (state.getStateId() == R.id.f_state_sample) {
                description = resources.getString(R.string.f_state_container_sample);
                view.setText(description);
            } else if (state.getStateId() == R.id.f_state_saved) {
                description = resources.getString(R.string.f_state_container_saved);
                view.setText(description);
            } else if (state.getStateId() == R.id.f_state_queued) {
                description = resources.getString(R.string.f_state_container_queued);
                view.setText(description);
            } else if (state.getStateId() == R.id.f_state_keep) {
                description = resources.getString(R.string.f_state_container_keep);
                view.setText(description);
            } else {
                view.setText(description);
            }
        } else {
            view.setContentDescription(null);
        }

        // Runs after the text is set, so the description reads the current label.
        if (view != null) {
            final CharSequence textStateContentDescription = buildContentDescription();
            view.setContentDescription(textStateContentDescription);
        }
    }

    @Override
    public void bindViews(Context context) {
        // The style resource is passed as the default style attribute, so it supplies the text
        // appearance.
        view = new TextView(context, null, styleResourceId);

        resources = context.getResources();

        // The array is read in left, top, right, bottom order.
        int[] margin = AbstractViewStatePresenter.getMarginsFromStyle(context, styleResourceId);
        marginLeft = margin[0];
        marginTop = margin[1];
        marginRight = margin[2];
        marginBottom = margin[3];
    }

    @Override
    public CharSequence buildContentDescription() {
        // An explicitly set description wins; otherwise the visible text is spoken.
        if (view.getContentDescription() != null) {
            return view.getContentDescription();
        } else {
            return view.getText();
        }
    }

}
