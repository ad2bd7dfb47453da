/*
 * Stand-in for the device platform's side-panel layout (amazon.widget). Its left panel is the
 * child laid out with gravity start (or left); the panel is hidden until it is opened.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SidePanelLayout extends FrameLayout {
    private final Panel mLeftPanel = new Panel();

    public SidePanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            final int gravity = Gravity.getAbsoluteGravity(
                    ((LayoutParams) child.getLayoutParams()).gravity, getLayoutDirection());
            if ((gravity & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.LEFT) {
                mLeftPanel.mView = child;
                child.setVisibility(View.GONE);
            }
        }
    }

    public Panel getLeftPanel() {
        return mLeftPanel;
    }

    /** A side panel: shown by open, hidden by close. */
    public static class Panel {
        private View mView;

        public void open() {
            mView.setVisibility(View.VISIBLE);
            mView.bringToFront();
        }

        public void close() {
            mView.setVisibility(View.GONE);
        }
    }
}
