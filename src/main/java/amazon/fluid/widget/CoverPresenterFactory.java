/*
 * Chooses a presenter class for each cover state id and then styles it. createPresenter maps ids
 * to presenter types and hands any unlisted id to the parent factory. configurePresenter sets
 * sub-styles by presenter type, picks the state's style attribute and builds the presenter's
 * AnchorLayout.LayoutParams from that style. The constructor marks six states as cached with the
 * given policy.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.Log;

import com.amazon.weather.R;

/**
 * A factory that creates a presenter for each cover state and styles it for that state.
 */
public class CoverPresenterFactory extends ViewPresenterFactory {
    public CoverPresenterFactory(final PresenterCachePolicy cachePolicy) {
        super(cachePolicy);
        // States whose presenters are cached
        cachePolicy.register(R.id.f_state_sample, R.id.f_state_saved, R.id.f_state_new);
        // Queued and keep also get a SashStatePresenter below but are not registered here.
        cachePolicy.register(R.id.f_state_readable, R.id.f_state_audible, R.id.f_state_content_progress);
    }

    @Override
    public AbstractViewStatePresenter createPresenter(final Context context, final int stateId) {
        // Each id appears in just one group below, so the order of these checks does not change
        // which presenter is made.
        if (stateId == R.id.f_state_prime) {
            return new MarketPlaceIconPresenter();
        }

        if (stateId == R.id.f_state_hd || stateId == R.id.f_state_selected || stateId == R.id.f_state_downloaded
                || stateId == R.id.f_state_cancel || stateId == R.id.f_state_play || stateId == R.id.f_state_alert
                || stateId == R.id.f_state_retry) {
            return new IconStatePresenter();
        }

        if (stateId == R.id.f_state_ready_now) {
            return new ReadyNowStatePresenter();
        }

        if (stateId == R.id.f_state_sample || stateId == R.id.f_state_saved || stateId == R.id.f_state_new
                || stateId == R.id.f_state_queued || stateId == R.id.f_state_keep) {
            return new SashStatePresenter();
        }

        if (stateId == R.id.f_state_readable || stateId == R.id.f_state_audible || stateId == R.id.f_state_content_progress) {
            return new ImmersionStatePresenter();
        }

        if (stateId == R.id.f_state_count || stateId == R.id.f_state_published_date) {
            return new TextStatePresenter();
        }

        if (stateId == R.id.f_state_action_progress || stateId == R.id.f_state_ready_to_use) {
            return new ProgressStatePresenter();
        }

        // Any id not listed above is left to ViewPresenterFactory.
        return super.createPresenter(context, stateId);
    }

    @Override
    public void configurePresenter(final Context context, final AbstractViewStatePresenter presenter, final int state) {
        int styleResId;

        // These sub-styles depend only on the presenter's type and are set before, and apart from,
        // the per-state style chosen below.
        if (presenter instanceof ProgressStatePresenter) {
            ProgressStatePresenter progressPresenter = (ProgressStatePresenter) presenter;
            progressPresenter.setActionProgressStyle(R.attr.f_progressPresentationStyle);
            progressPresenter.setReadyToUseStyle(R.attr.f_readyToUsePresentationStyle);
        } else if (presenter instanceof ImmersionStatePresenter) {
            ImmersionStatePresenter immersionPresenter = (ImmersionStatePresenter) presenter;
            immersionPresenter.setAudibleStyleAttr(R.attr.f_audiblePresentationStyle);
            immersionPresenter.setReadableStyleAttr(R.attr.f_readablePresentationStyle);
            immersionPresenter.setContentProgressStyleAttr(R.attr.f_contentProgressPresentationStyle);
        } else if (presenter instanceof SashStatePresenter) {
            SashStatePresenter sashPresenter = (SashStatePresenter) presenter;
            sashPresenter.setSashTextStyle(R.attr.f_sashTextPresentationStyle);
        }

        // Several states share one style: the five sash states, the three immersion states and the
        // two progress states each map to a single attribute.
        if (state == R.id.f_state_hd) {
            styleResId = R.attr.f_hdPresentationStyle;
        } else if (state == R.id.f_state_prime) {
            styleResId = R.attr.f_primePresentationStyle;
        } else if (state == R.id.f_state_selected) {
            styleResId = R.attr.f_selectedPresentationStyle;
        } else if (state == R.id.f_state_sample || state == R.id.f_state_saved || state == R.id.f_state_new
                || state == R.id.f_state_queued || state == R.id.f_state_keep) {
            styleResId = R.attr.f_sashPresentationStyle;
        } else if (state == R.id.f_state_content_progress || state == R.id.f_state_readable ||
                state == R.id.f_state_audible) {
            styleResId = R.attr.f_immersionPresentationStyle;
        } else if (state == R.id.f_state_cancel) {
            styleResId = R.attr.f_cancelPresentationStyle;
        } else if (state == R.id.f_state_play) {
            styleResId = R.attr.f_playPresentationStyle;
        } else if (state == R.id.f_state_alert) {
            styleResId = R.attr.f_alertPresentationStyle;
        } else if (state == R.id.f_state_retry) {
            styleResId = R.attr.f_retryPresentationStyle;
        } else if (state == R.id.f_state_count) {
            styleResId = R.attr.f_countPresentationStyle;
        } else if (state == R.id.f_state_action_progress || state == R.id.f_state_ready_to_use) {
            styleResId = R.attr.f_progressPresentationStyle;
        } else if (state == R.id.f_state_downloaded) {
            styleResId  = R.attr.f_downloadedPresentationStyle;
        } else if (state == R.id.f_state_ready_now) {
            styleResId  = R.attr.f_readyNowPresentationStyle;
        } else if (state == R.id.f_state_published_date) {
            styleResId  = R.attr.f_publishedDatePresentationStyle;
        } else {
            // 0 stands for no style; it is passed on rather than rejected.
            styleResId = 0;
        }

        presenter.setStyleResourceId(styleResId);

        // The warning is the only signal of an unmapped state; the anchor built below then falls
        // back to wrap_content, no margins, LEFT and TOP.
        if (styleResId == 0) {
            Log.w("amazon.fluid.widget.CoverPresenterFactory", "Style was not found for stateid: " + state);
        }

        // Attributes are null, so the anchor comes wholly from the theme's style at styleResId;
        // for f_state_cancel, size, margins and anchors are read from f_cancelPresentationStyle.
        presenter.anchor = new AnchorLayout.LayoutParams(context, null, styleResId);
    }
}
