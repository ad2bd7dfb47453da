/*
 * Draws an action progress bar along the bottom of a full-size frame over its anchor, switches to
 * a ready-to-use look when that state is also held, and announces the state as a content
 * description. bindViews builds the frame and bar and reads the scrim color.
 * updateContentDescription needs the action progress state and hides the frame without it;
 * otherwise it picks the drawable, background and utterances from the states held. Each style
 * setter must be called before the first update that needs its drawable.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.amazon.weather.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple content progress state presenter. Accepts a {@link ProgressState}. Displays
 * a progress bar at the bottom of the anchor.
 */

public class ProgressStatePresenter extends AbstractViewStatePresenter<FrameLayout, State> {

    public Resources resources;
    public int scrimColor;
    public ProgressBar progressBar;
    public Drawable actionProgressDrawable;
    public Drawable readyToUseDrawable;
    public List<String> utterances = new ArrayList<>();
    public String utteranceText = "";

    public int actionProgressStyle;
    public int readyToUseStyle;

    /**
     * Creates the underlying view and decorates it with attributes of the presenter's style.
     *
     * @param context context of the presenter
     */
    @Override
    public void bindViews(Context context) {
        view = new FrameLayout(context);
        TypedArray array = context.obtainStyledAttributes(null,
                                                          new int[]{ R.attr.f_scrim_color },
                                                          styleResourceId,
                                                          0);
        // The scrim color comes from the presenter's style and defaults to transparent when the
        // style does not set it.
        scrimColor = array.getColor(0, Color.TRANSPARENT);
        array.recycle();

        // The same style also styles the progress bar, which spans the frame's width and sits at
        // its bottom edge.
        progressBar = new ProgressBar(context, null, styleResourceId);
        FrameLayout.LayoutParams progressLayout =
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                                             FrameLayout.LayoutParams.WRAP_CONTENT,
                                             Gravity.BOTTOM);
        view.addView(progressBar, progressLayout);

        resources = context.getResources();
    }

    @Override
    public Object getAnchor() {
        if (anchor instanceof AnchorLayout.LayoutParams) {
            AnchorLayout.LayoutParams layoutParams = (AnchorLayout.LayoutParams) anchor;
            // The anchor is stretched in both directions so the frame, and its scrim, covers the
            // whole anchored area.
            layoutParams.height = AnchorLayout.LayoutParams.MATCH_PARENT;
            layoutParams.width = AnchorLayout.LayoutParams.MATCH_PARENT;
        }
        return anchor;
    }

    @Override
    public CharSequence buildContentDescription() {
        return utteranceText;
    }

    @Override
    public void updateContentDescription(Context context) {
        utterances.clear();
        ProgressState progressState = (ProgressState) getState(R.id.f_state_action_progress);
        State readyToUseState = getState(R.id.f_state_ready_to_use);

        if (progressState == null) {
            if (readyToUseState == null) {
                Log.e(ProgressStatePresenter.class.getName(), "Cannot update a presenter with no badges.");
            } else {
                Log.w(ProgressStatePresenter.class.getName(), "You cannot use ready to use without content " +
                        "progress.");
            }

            // Ready to use alone is not shown; the frame is hidden whichever message was logged.
            view.setVisibility(View.GONE);
            return;
        }

        view.setVisibility(View.VISIBLE);

        if (readyToUseState != null) {
            // Each drawable is loaded on first use and then reused, so a later change to its style
            // does not reload it.
            if (readyToUseDrawable == null) {
                readyToUseDrawable = AbstractViewStatePresenter.getDrawableFromStyle(context,
                                                                  readyToUseStyle,
                                                                  android.R.attr.progressDrawable);
            }
            progressBar.setProgressDrawable(readyToUseDrawable);
            utterances.add(resources.getString(R.string.f_ready_to_use_state_utterance));
            // Ready to use drops the scrim, while plain action progress shows it behind the bar.
            view.setBackgroundResource(android.R.color.transparent);
        } else {
            if (actionProgressDrawable == null) {
                actionProgressDrawable = AbstractViewStatePresenter.getDrawableFromStyle(context,
                                                                actionProgressStyle,
                                                                android.R.attr.progressDrawable);
            }
            progressBar.setProgressDrawable(actionProgressDrawable);
            view.setBackgroundColor(scrimColor);
        }

        // The maximum is set before the progress because ProgressBar clamps progress to its
        // current maximum. For example, with an old maximum of 100, setting progress 150 before a
        // new maximum of 200 would leave it at 100.
        progressBar.setMax(progressState.getMax());
        progressBar.setProgress(progressState.getProgress());
        // Ready-to-use is announced before the percentage, for example "ready, 40%".
        // A progress without a maximum has no percent text to announce.
        String percentText = progressState.getPercentText();
        if (percentText != null) {
            utterances.add(percentText + "%");
        }
        // With neither utterance present the description is empty.
        utteranceText = TextUtils.join(", ", utterances);

        if (view != null) {
            CharSequence contentDescription = buildContentDescription();
            view.setContentDescription(contentDescription);
        }
    }

    public void setActionProgressStyle(int actionProgressStyle) {
        this.actionProgressStyle = actionProgressStyle;
    }

    public void setReadyToUseStyle(int readyToUseStyle) {
        this.readyToUseStyle = readyToUseStyle;
    }
}
