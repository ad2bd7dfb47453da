/*
 * Tablet version of the weather pager. It supplies the adapter, the page wrappers, the layouts and
 * a publisher that edits the temperature text, skips background updates and picks tablet artwork.
 * It keeps the activity's header icons and label coloured for day or night at the location on
 * screen. The colours are recomputed when a page is selected and when new data arrives for the
 * page being shown. D-pad left and right dismiss the bottom panel and move one page.
 */
package com.amazon.weather;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.ImageButton;
import android.widget.TextView;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.TabletDisplayUtil;

public class WeatherTabletViewPager extends WeatherViewPager {
    private static final String TAG = WeatherTabletViewPager.class.getSimpleName();

    private static final String EMPTY_STRING = "";

    public WeatherTabletViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WeatherTabletViewPager(Context context) {
        this(context, null);
    }

    @Override
    void depopulatePages() {
        // Once the base class has cleared the pages, the adapter is told so the pager drops its
        // old views; nothing is signalled if no adapter is set yet.
        super.depopulatePages();
        PagerAdapter adapter = getAdapter();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected final WeatherViewPagerAdapter makeAdapter() {
        return new WeatherViewPagerAdapter();
    }

    @Override
    protected final MainViewWrapper makeMainViewWrapper(Context context, WeatherLocation location) {
        // Each page wrapper receives the one shared mPublisher, so the tablet publishing rules
        // below apply to every location page.
        return new MainTabletViewWrapper(context, location, mPublisher);
    }

    @Override
    protected int getSplashScreenLayout() {
        return R.layout.splash_screen;
    }

    @Override
    protected int getNoLocationsLayout() {
        return R.layout.no_locations_layout;
    }

    @Override
    void publishWeatherDataForLocation(int locationIndex,
                                       WeatherLocation location,
                                       CurrentConditions currentConditions,
                                       HourlyForecast hourlyForecast,
                                       DailyForecast dailyForecast) {

        super.publishWeatherDataForLocation(locationIndex, location, currentConditions, hourlyForecast, dailyForecast);

        // If the current page was updated, the header bar may need recoloring, depending on the time of day
        if (locationIndex == this.getCurrentItem()) {
            // Data published for other indexes leaves the header alone, because the colours follow
            // only the page on screen.
            updateHeaderBar(locationIndex);
        }
    }

    @Override
    protected void handlePageSelected(int position) {
        super.handlePageSelected(position);
        updateHeaderBar(position);
    }

    /**
     * Colors the header bar icons and label for day or night at the location of the given page.
     */
    private void updateHeaderBar(int position) {
        // The header views belong to the activity's layout, not to the pager, so the pager's
        // context must be an Activity whose layout holds these three ids.
        Activity activity = (Activity) mContext;
        ImageButton menuButton = (ImageButton) activity.findViewById(R.id.header_hamburger_button);
        ImageButton addButton = (ImageButton) activity.findViewById(R.id.header_add_location_button);
        TextView addButtonLabel = (TextView) activity.findViewById(R.id.header_add_location_button_label);

        // Check if its day or night so we know how to color the header icons
        boolean isDay = true;
        // isDay stays true, giving light icons, when the position has no wrapper or its conditions
        // are null or empty. For example, position 3 with two wrappers falls outside the range.
        if ((position >= 0) && (position < mViewWrappers.length)) {
            MainViewWrapper viewWrapper = mViewWrappers[position];
            CurrentConditions currentConditions = viewWrapper.getCurrentConditions();
            if ((currentConditions != null) && (!currentConditions.isEmpty())) {
                // The first data point is taken as the current reading, and its daytime flag
                // decides the colours.
                CurrentConditionsDataPoint dataPoint =
                        currentConditions.getDataPoints().get(0);
                isDay = dataPoint.getIsDaytime();
            }
        }

        // Daytime selects the light icon selectors and night the dark ones; the label's text style
        // is switched to match.
        menuButton.setImageResource(isDay ? R.drawable.ic_menu_amazon_selector_light :
                R.drawable.ic_menu_amazon_selector_dark);
        addButton.setImageResource(isDay ? R.drawable.ic_add_amazon_selector_light :
                R.drawable.ic_add_amazon_selector_dark);
        addButtonLabel.setTextAppearance(mContext, isDay ? R.style.text_style_AB_T6_3 : R.style.text_style_AW_T6_3);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Left and right are reported as handled even on the first or last page; ViewPager clamps
        // the index, so going left from page 0 asks for -1 and stays on 0.
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // The bottom panel is closed before the page changes, so it does not stay open over
            // the next location.
            dismissBottomPanel();
            setCurrentItem(getCurrentItem() - 1, true);
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            dismissBottomPanel();
            setCurrentItem(getCurrentItem() + 1, true);
        } else {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    private final WeatherViewPublisher mPublisher = new WeatherViewPublisher() {
        @Override
        public void updateMainInformation() {
            // The base method fills in the text first. The degree-symbol resource string is then
            // replaced with EMPTY_STRING in the shown temperature. This is skipped when the host
            // view has no temperature_value view.
            super.updateMainInformation();
            TextView temperatureTextView =
                    (TextView) mHostView.findViewById(R.id.temperature_value);
            if (temperatureTextView != null) {
                String temperature = temperatureTextView.getText().toString();
                String degreeSymbol =
                        mContext.getString(R.string.temperature_degree_symbol);
                temperature = temperature.replace(degreeSymbol, EMPTY_STRING);
                temperatureTextView.setText(temperature);
            }
        }

        @Override
        public void updateBackground() {
            // Backgrounds are not updated on tablets.
        }

        @Override
        public int getIllustrationDrawableResource(
                CurrentConditionsDataPoint currentConditionsDataPoint) {
            // A null data point gives 0, which Android never uses as a resource id; otherwise the
            // tablet artwork is looked up by condition and the daytime flag.
            return currentConditionsDataPoint != null
                    ? TabletDisplayUtil.getInstance().getIllustrationDrawablResourceForCondition(
                    mContext,
                    currentConditionsDataPoint.getCondition(),
                    currentConditionsDataPoint.getIsDaytime())
                    : 0;
        }

        @Override
        public int getBackgroundDrawableResource(
                CurrentConditionsDataPoint currentConditionsDataPoint) {
            // Follows the same rule as the illustration: 0 for a null data point, otherwise the
            // tablet background for the condition and time of day.
            return currentConditionsDataPoint != null
                    ? TabletDisplayUtil.getInstance().getBackgroundDrawablResourceForCondition(
                    mContext,
                    currentConditionsDataPoint.getCondition(),
                    currentConditionsDataPoint.getIsDaytime())
                    : 0;
        }
    };
}
