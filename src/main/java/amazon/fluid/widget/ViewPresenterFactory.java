/*
 * Maps a state ID to the presenter type that renders it and returns null for IDs it does not know.
 * Icon, ready-now, text, progress and marketplace-icon states each get their own presenter class.
 */
package amazon.fluid.widget;

import android.content.Context;

import com.amazon.weather.R;

public abstract class ViewPresenterFactory extends AbstractStatePresenterFactory {

    public ViewPresenterFactory(PresenterCachePolicy cachePolicy) {
        super(cachePolicy);
        // Registers the same two IDs that createPresenter maps to ProgressStatePresenter.
        cachePolicy.register(R.id.f_state_action_progress, R.id.f_state_ready_to_use);
    }

    @Override
    public AbstractViewStatePresenter createPresenter(Context context, int stateId) {
        if (stateId == R.id.f_state_hd || stateId == R.id.f_state_downloaded || stateId == R.id.f_state_selected || stateId == R.id.f_state_cancel || stateId == R.id.f_state_play || stateId == R.id.f_state_alert || stateId == R.id.f_state_retry) {
            return new IconStatePresenter();
        } else if (stateId == R.id.f_state_ready_now) {
            return new ReadyNowStatePresenter();
        } else if (stateId == R.id.f_state_count || stateId == R.id.f_state_new || stateId == R.id.f_state_sample || stateId == R.id.f_state_saved || stateId == R.id.f_state_published_date  || stateId == R.id.f_state_queued || stateId == R.id.f_state_keep) {
            return new TextStatePresenter();
        } else if (stateId == R.id.f_state_action_progress || stateId == R.id.f_state_ready_to_use) {
            return new ProgressStatePresenter();
        } else if (stateId == R.id.f_state_prime) {
            return new MarketPlaceIconPresenter();
        } else {
            // Unknown IDs yield null, so callers must check the result.
            return null;
        }
    }
}
