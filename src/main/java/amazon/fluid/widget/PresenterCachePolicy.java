package amazon.fluid.widget;

import android.util.SparseArray;

/**
 *
 * Groups presenter ids that should be cached together.
 *
 */

public class PresenterCachePolicy {

    public SparseArray<int[]> groups = new SparseArray<>();

    /**
     * Register this presenter and its related presenters to the cache policy.
     */
    public void register(int ... ids) {
        for (int id : ids) {
            // Every id maps to the same shared array, so getGroup on any member returns the whole
            // group. Re-registering an id replaces only that id's entry.
            groups.put(id, ids);
        }
    }

    /**
     * Retrieves all registered presenters for a given ID
     */
    public int[] getGroup(int stateId) {
        // Returns null for an id never registered.
        return groups.get(stateId);
    }
}
