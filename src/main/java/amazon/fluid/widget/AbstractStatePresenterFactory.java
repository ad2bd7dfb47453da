/*
 * Keeps a presenter cache policy and pools of presenters, held as a SparseArray of presenter sets.
 * Subclasses create a presenter for a state id and may configure it afterwards, while
 * obtainPresenter takes one from a pool.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.Set;

public abstract class AbstractStatePresenterFactory {
    public final PresenterCachePolicy cachePolicy;
    public final SparseArray<Set<AbstractViewStatePresenter>> presentersByState = new SparseArray<Set<AbstractViewStatePresenter>>();

    public AbstractStatePresenterFactory(PresenterCachePolicy cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public abstract AbstractViewStatePresenter createPresenter(Context context, int stateID);

    public void configurePresenter(Context context, AbstractViewStatePresenter presenter, int stateId) { }

    public final AbstractViewStatePresenter obtainPresenter(Set<AbstractViewStatePresenter> from) {
        AbstractViewStatePresenter presenter = null;

        if (from == null)
            return null;

        Iterator<AbstractViewStatePresenter> iter = from.iterator();

        // Removes the first presenter the iterator returns, so each presenter is handed out only
        // once; which one comes first depends on the Set implementation, and a null or empty set
        // yields null.
        if (iter.hasNext()) {
            presenter = iter.next();
            iter.remove();
        }

        return presenter;
    }
}
