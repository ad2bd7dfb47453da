/*
 * Shows the icon for one market, taken from a per-market attribute of the presenter's style, and
 * announces a matching utterance. The marketPlace field links the two paths:
 * updateContentDescription sets it from the first held state, and buildContentDescription maps it
 * to a string.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.content.res.Resources;
import android.widget.ImageView;

import com.amazon.weather.R;

/**
 * A presenter that shows a specific market icon e.g. {@link MarketPlaceMetadata.MarketPlace#JAPAN}
 *
 * Updating this presenter looks at the first {@link MarketPlaceState} it holds.
 */

public class MarketPlaceIconPresenter extends AbstractViewStatePresenter<ImageView, MarketPlaceState> {

    public Resources resources;

    /**
     * Starts at DEFAULT, so bindViews shows the default market icon before any state arrives.
     */
    public MarketPlaceMetadata.MarketPlace marketPlace = MarketPlaceMetadata.MarketPlace.DEFAULT;

    @Override
    public void bindViews(Context context) {
        view = new ImageView(context, null, styleResourceId);
        view.setImageDrawable(AbstractViewStatePresenter.getDrawableFromStyle(context,
                                                         styleResourceId,
                                                         marketPlace.getStyleAttribute()));
        // Resources are kept for buildContentDescription, which therefore needs bindViews to have
        // run first.
        resources = context.getResources();
    }

    @Override
    public void updateContentDescription(Context context) {
        MarketPlaceState state;
        if (getStateCount() > 0) {
            // Only the state at index 0 is read; any further states are ignored.
            state = (MarketPlaceState) states.valueAt(0);
        } else {
            state = null;
        }

        if (state != null && state.marketPlace != null) {
            marketPlace = state.marketPlace;
            view.setImageDrawable(AbstractViewStatePresenter.getDrawableFromStyle(context,
                                                             styleResourceId,
                                                             marketPlace.getStyleAttribute()));
        } else {
            // Without a state or its market the market resets to DEFAULT.
            marketPlace = MarketPlaceMetadata.MarketPlace.DEFAULT;
        }

        if (view != null) {
            CharSequence contentDescription = buildContentDescription();
            view.setContentDescription(contentDescription);
        }
    }

    @Override
    public CharSequence buildContentDescription() {
        int stringId;
        // Only SPAIN and FRANCE have their own utterance; DEFAULT, JAPAN and every other market
        // share the default one.
        switch (marketPlace) {
            case DEFAULT:
                stringId = R.string.f_prime_state_utterance;
                break;
            case SPAIN:
                stringId = R.string.f_prime_es_state_utterance;
                break;
            case JAPAN:
                stringId = R.string.f_prime_state_utterance;
                break;
            case FRANCE:
                stringId = R.string.f_prime_fr_state_utterance;
                break;
            default:
                stringId = R.string.f_prime_state_utterance;
                break;
        }
        return resources.getString(stringId);
    }
}
