/*
 * Contract for objects that bind and unbind presenters, receive transitioning and added states,
 * and reset.
 */
package amazon.fluid.widget;

import java.util.ArrayList;
import java.util.Set;

public interface AnchoringDelegate {
    public void bindPresenter(AbstractViewStatePresenter presenter);
    public void unbindPresenter(AbstractViewStatePresenter presenter);
    public void updateStates(Set<State> transitioningStates, ArrayList<State> addedStates);
    public void reset();
}
