/*
 * Holds a progress and a maximum and turns them into a whole-number percentage text. Both getters
 * return 0 in this class, so an instance of this class itself takes the null path.
 */
package amazon.fluid.widget;

import android.util.Log;

/**
 * A state that contains progress and maximum progress attributes
 */

public class ProgressState extends State {

    public int getMax() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public String getPercentText() {
        int progress = getProgress();
        float max = getMax();

        if (max > 0) {
            // The percent is truncated, not rounded: 2 of 3 gives 66.67 and the text 66, while
            // progress above the maximum gives more than 100.
            float percent = ((float) progress / max) * 100;
            return String.format("%d", (int) percent);
        }

        // A zero or negative maximum is logged and yields null, which callers treat as having no
        // percent text.
        Log.e(ProgressState.class.getName(), "Cannot resolve progress to a value for the " +
                "content progress state (progress=" + progress + ", max=" + max + ")");

        return null;
    }
}
