/*
 * Stand-in for the device platform's header bar (amazon.widget): a Toolbar whose navigation button
 * and menu items report to one listener.
 */
package amazon.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toolbar;

public class HeaderActionBar extends Toolbar {

    public HeaderActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnHeaderActionBarClickListener(final OnHeaderActionBarClickListener listener) {
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onNavigationClick(NavigationSetting.BACK);
            }
        });
        setOnMenuItemClickListener(new OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                listener.onActionClick(item);
                return true;
            }
        });
    }

    /** What the navigation button does. */
    public enum NavigationSetting {
        BACK
    }

    /** Receives the header's clicks. */
    public interface OnHeaderActionBarClickListener {
        void onNavigationClick(NavigationSetting navigationSetting);

        void onActionClick(MenuItem item);
    }
}
