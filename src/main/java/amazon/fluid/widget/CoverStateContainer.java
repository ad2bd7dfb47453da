/*
 * Hands every container in the same Context a single shared CoverPresenterFactory, creating it on
 * first use. Both the Context key and the factory are held weakly, so either can be collected, and
 * a new factory is made when the old one is gone.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.amazon.weather.R;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A state container for covers.
 */
public class CoverStateContainer extends AbstractCoverStateContainer {

    /**
     * Static and shared by all containers; the WeakHashMap drops an entry once its Context is
     * collected.
     */
    public static final Map<Context, WeakReference<CoverPresenterFactory>> presenterFactoriesByContext =
            new WeakHashMap<Context, WeakReference<CoverPresenterFactory>>();

    public CoverStateContainer(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet, R.attr.f_coverStateContainerStyle);
    }

    @Override
    public AbstractStatePresenterFactory createPresenterFactory(final Context context) {
        final WeakReference<CoverPresenterFactory> weakRef = presenterFactoriesByContext.get(context);

        // Read once, so a collection between a check and a second read cannot return null.
        CoverPresenterFactory presenterFactory = (weakRef != null) ? weakRef.get() : null;
        if (presenterFactory == null) {
            // The new factory registers its cached states with this container's
            // defaultCachePolicy.
            presenterFactory = new CoverPresenterFactory(defaultCachePolicy);
            presenterFactoriesByContext.put(context, new WeakReference<CoverPresenterFactory>(presenterFactory));
        }

        return presenterFactory;
    }
}
