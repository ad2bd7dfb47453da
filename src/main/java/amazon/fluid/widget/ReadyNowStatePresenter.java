/*
 * Shows a ready-now badge as an icon and a text label in a LinearLayout, and uses the label's text
 * as the content description.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.weather.R;

/**
 * A presenter for the ReadyNow state
 */

public class ReadyNowStatePresenter extends AbstractViewStatePresenter<ViewGroup, State> {

    public TextView textView;

    @Override
    public CharSequence buildContentDescription() {
        return textView.getText();
    }

    @Override
    public void bindViews(Context context) {
        view = new LinearLayout(context, null, styleResourceId);

        // The icon and label take their looks from separate theme style attributes, not from the
        // presenter's style; both use bottom gravity.
        ImageView imageView = new ImageView(context, null, R.attr.f_readyNowPresentationIconStyle);
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                                              LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        imageView.setLayoutParams(params);
        view.addView(imageView);

        // The label takes the full width offered; its text stays empty until the ready-now state
        // is held.
        textView = new TextView(context, null, R.attr.f_readyNowPresentationTextStyle);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                                               LinearLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        textView.setLayoutParams(params);
        view.addView(textView);
    }

    @Override
    public void updateContentDescription(Context context) {
        TextState textState = (TextState) getState(R.id.f_state_ready_now);
        // The text is set here but never cleared, so it keeps the ready-now text once it has been
        // shown.
        if (hasState(R.id.f_state_ready_now) && textState != null) {
            textView.setText(R.string.f_ready_now_state_text);
        }

        if (view != null) {
            CharSequence contentDescription = buildContentDescription();
            // The description mirrors the label text, so it is empty until the ready-now text has
            // been set.
            view.setContentDescription(contentDescription);
        }
    }
}
