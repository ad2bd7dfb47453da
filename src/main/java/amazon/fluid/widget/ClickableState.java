package amazon.fluid.widget;

/**
 * A {@link State} that can be clicked.
 */
public class ClickableState extends State {
}
