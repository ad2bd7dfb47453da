/*
 * Shows the readable or audible badge as a styled text view, optionally with a content progress
 * percentage, and announces the same state as a comma-separated content description. bindViews
 * resolves background resources from three style attributes that the setters must supply first.
 * updateContentDescription then picks the text, background and utterances from the states held,
 * rebuilding the utterance list from scratch each time.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.TextView;

import com.amazon.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * A presenter for the Immersion (readable/audible) badges
 */

public class ImmersionStatePresenter extends AbstractViewStatePresenter<TextView, State> {

    /**
     * Each resource id stays -1 until bindViews resolves it.
     */
    public int readableBackground = -1;
    public int audibleBackground = -1;
    public int readableProgressDrawable = -1;
    public int audibleProgressDrawable = -1;
    public int contentProgressDrawable = -1;
    public List<String> utterances = new ArrayList<>();
    public String utteranceText = "";

    /**
     * bindViews is the only reader of these style attributes, so they must be set before it runs.
     */
    public int audibleStyleAttr = -1;
    public int readableStyleAttr = -1;
    public int contentProgressStyleAttr = -1;

    public Resources resources;

    @Override
    public CharSequence buildContentDescription() {
        return utteranceText;
    }

    @Override
    public void bindViews(Context context) {
        view = new TextView(context, null, styleResourceId);
        // All backgrounds are resolved once here, so each update only swaps resource ids.
        readableBackground = AbstractViewStatePresenter.getResourceIdFromStyle(context, readableStyleAttr, android.R.attr.src);
        audibleBackground = AbstractViewStatePresenter.getResourceIdFromStyle(context, audibleStyleAttr, android.R.attr.src);
        readableProgressDrawable = AbstractViewStatePresenter.getResourceIdFromStyle(context, contentProgressStyleAttr, R.attr.f_readableAndContentProgressDrawable);
        audibleProgressDrawable = AbstractViewStatePresenter.getResourceIdFromStyle(context, contentProgressStyleAttr, R.attr.f_audibleAndContentProgressDrawable);
        contentProgressDrawable = AbstractViewStatePresenter.getResourceIdFromStyle(context, contentProgressStyleAttr, R.attr.f_contentProgressDrawable);
        resources = context.getResources();
    }

    @Override
    public void updateContentDescription(Context context) {
        utterances.clear();
        if (hasState(R.id.f_state_content_progress)) {
            ProgressState state = (ProgressState) getState(R.id.f_state_content_progress);
            // A progress without a maximum has no percent text, so none is shown or announced.
            String percentText = state.getPercentText();
            // For example, a progress of 50 with a maximum of 200 gives the text 25 followed by
            // the percent sign string.
            String percentCompleteText = (percentText != null) ? percentText + resources.getString(R.string.f_state_container_percent_sign) : null;
            view.setText(percentCompleteText);
            if (percentCompleteText != null) {
                utterances.add(percentCompleteText);
            }
            // Readable takes precedence over audible when both are held; with neither, the plain
            // content progress background is used and no badge is announced.
            if (hasState(R.id.f_state_readable)) {
                view.setBackgroundResource(readableProgressDrawable);
                utterances.add(resources.getString(R.string.f_readable_state_utterance));
            } else if (hasState(R.id.f_state_audible)) {
                view.setBackgroundResource(audibleProgressDrawable);
                utterances.add(resources.getString(R.string.f_audible_state_utterance));
            } else {
                view.setBackgroundResource(contentProgressDrawable);
            }
        } else {
            // Without progress the text is cleared; if neither badge state is held, the background
            // is left as it was.
            view.setText(null);
            if (hasState(R.id.f_state_readable)) {
                view.setBackgroundResource(readableBackground);
                utterances.add(resources.getString(R.string.f_readable_state_utterance));
            } else if (hasState(R.id.f_state_audible)) {
                view.setBackgroundResource(audibleBackground);
                utterances.add(resources.getString(R.string.f_audible_state_utterance));
            }
        }

        // Utterances are joined in the order they were added, for example the percent text and
        // then the readable utterance; an empty list gives an empty description.
        utteranceText = TextUtils.join(", ", utterances);

        if (view != null) {
            CharSequence contentDescription = buildContentDescription();
            view.setContentDescription(contentDescription);
        }
    }

    public void setAudibleStyleAttr(int audibleStyleAttr) {
        this.audibleStyleAttr = audibleStyleAttr;
    }

    public void setReadableStyleAttr(int readableStyleAttr) {
        this.readableStyleAttr = readableStyleAttr;
    }

    public void setContentProgressStyleAttr(int contentProgressStyleAttr) {
        this.contentProgressStyleAttr = contentProgressStyleAttr;
    }
}
