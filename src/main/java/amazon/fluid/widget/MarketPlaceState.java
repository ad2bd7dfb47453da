package amazon.fluid.widget;

/**
 * Defines a marketplace state for any {@link MarketPlaceIconPresenter}
 */
public class MarketPlaceState extends State {
}
