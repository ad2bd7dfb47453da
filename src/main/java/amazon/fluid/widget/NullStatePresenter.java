/*
 * Presents nothing: its bindViews creates and styles no view.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.view.View;

/**
 * A presenter that does nothing
 */

public class NullStatePresenter extends AbstractViewStatePresenter<View, State> {
    @Override
    public void bindViews(Context context) {

    }
}
