/*
 * Presents a state as one non-interactive image styled by the presenter's style resource, and
 * copies the margins read from that style into whichever supported anchor it is placed in.
 */
package amazon.fluid.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * A presenter for displaying icons
 */

public class IconStatePresenter extends AbstractViewStatePresenter<ImageView, State> {

    public int marginTop;
    public int marginRight;
    public int marginBottom;
    public int marginLeft;

    public int lastStyleAttr = -1;

    @Override
    public Object getAnchor() {
        // Margins are copied into the anchor on every call; anchors of any other type are returned
        // unchanged.
        if (anchor instanceof AnchorLayout.LayoutParams) {
            AnchorLayout.LayoutParams params = (AnchorLayout.LayoutParams) anchor;
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        } else if (anchor instanceof RowStateContainer.RowAnchorPoint) {
            RowStateContainer.RowAnchorPoint rowAnchorPoint = (RowStateContainer.RowAnchorPoint) anchor;
            ViewGroup.MarginLayoutParams params = rowAnchorPoint.layoutParams;
            params.setMargins(marginLeft, marginTop, marginRight, marginBottom);
        }
        return anchor;
    }

    @Override
    public void bindViews(Context context) {
        view = new ImageView(context, null, styleResourceId);
        int[] margins = AbstractViewStatePresenter.getMarginsFromStyle(context, styleResourceId);
        // The helper's array is read as left, top, right, bottom.
        marginLeft = margins[0];
        marginTop = margins[1];
        marginRight = margins[2];
        marginBottom = margins[3];
        // Recording the style here lets updateContentDescription skip reloading the icon until the
        // style resource changes.
        lastStyleAttr = styleResourceId;
    }

    @Override
    public void updateContentDescription(Context context) {
        if (view != null) {
            CharSequence contentDescription = buildContentDescription();
            view.setContentDescription(contentDescription);
        }

        if (lastStyleAttr != styleResourceId) {
            lastStyleAttr = styleResourceId;
            // The new icon comes from the src attribute of the current style.
            int icon = AbstractViewStatePresenter.getResourceIdFromStyle(context, styleResourceId, android.R.attr.src);
            view.setImageResource(icon);
        }

        // Click handling and focus are removed on every update, so the icon never takes input.
        view.setOnClickListener(null);
        view.setClickable(false);
        view.setFocusable(false);
    }
}
