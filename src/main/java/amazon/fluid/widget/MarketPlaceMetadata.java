/*
 * Ties each market constant to one theme attribute id fixed at declaration. The enum is only a
 * lookup table and has no behaviour of its own.
 */
package amazon.fluid.widget;

import com.amazon.weather.R;

public class MarketPlaceMetadata {
    public enum MarketPlace {
        /**
         * Each market names a theme attribute holding its icon, read through getStyleAttribute.
         */
        DEFAULT(R.attr.f_marketDefault),
        SPAIN(R.attr.f_marketSpain),
        JAPAN(R.attr.f_marketJapan),
        FRANCE(R.attr.f_marketFrance);

        public int styleAttribute;

        MarketPlace(int styleAttribute) {
            this.styleAttribute = styleAttribute;
        }

        public int getStyleAttribute() {
            return styleAttribute;
        }
    }
}
