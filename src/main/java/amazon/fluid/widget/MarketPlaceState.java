package amazon.fluid.widget;

/**
 * Defines a marketplace state for any {@link MarketPlaceIconPresenter}
 */
public class MarketPlaceState extends State {
    /**
     * The market whose icon the presenter shows; null leaves the presenter at DEFAULT.
     */
    public MarketPlaceMetadata.MarketPlace marketPlace;
}
