/*
 * Tablet variant of the bottom forecast panel: picks light or dark row and panel layouts from the
 * theme, and after the base class fills each hourly or daily row, adds a weather condition icon.
 * Hourly icons use day or night art, decided by comparing the hour's time with the first daily
 * point's sunrise and sunset in the location's time zone, while daily icons always use day art.
 * Rows carry this class's ViewHolder, which createViewHolder supplies and clearView and the hourly
 * fill read back from the view's tag.
 */
package com.amazon.weather;

import android.view.View;
import android.widget.ImageView;

import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.TabletDisplayUtil;

import java.util.Date;

public class BottomPanelTabletFragment extends BottomPanelFragment {

    @Override
    protected int getFragmentLayout() {
        // Any theme other than LIGHT falls through to the dark layout; the two item-layout methods
        // below follow the same rule.
        return mTheme == DisplayUtil.Theme.LIGHT ? R.layout.bottom_panel_layout_light : R.layout.bottom_panel_layout_dark;
    }

    @Override
    protected int getHourlyItemLayout() {
        return mTheme == DisplayUtil.Theme.LIGHT ? R.layout.hourly_forecast_item_light : R.layout.hourly_forecast_item_dark;
    }

    @Override
    protected int getDailyItemLayout() {
        return mTheme == DisplayUtil.Theme.LIGHT ? R.layout.daily_forecast_item_light : R.layout.daily_forecast_item_dark;
    }

    @Override
    protected void clearView(View view) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        if (viewHolder.mConditionIcon != null) {
            // INVISIBLE rather than GONE keeps the icon's space, so a cleared row keeps its size.
            viewHolder.mConditionIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void fillViewWithData(View view, HourlyForecastDataPoint hourlyDataPoint, int position) {
        super.fillViewWithData(view, hourlyDataPoint, position);

        Date forecastTime = hourlyDataPoint.getWeatherTime();
        // With no daily forecast loaded there is no sunrise or sunset to compare, so the hour is
        // treated as daytime.
        boolean isDay = true;
        if (mDailyForecast != null && !mDailyForecast.getDataPoints().isEmpty()) {
            // Every hour is checked against the first daily point's sunrise and sunset, so hours
            // on later days use the same times.
            DailyForecastDataPoint dailyDataPoint = mDailyForecast.getDataPoints().get(0);
            isDay = DisplayUtil.getInstance().isDayTime(mLocation.getTimeZone(), forecastTime, dailyDataPoint.getSunRiseTime(),
                    dailyDataPoint.getSunSetTime());
        }

        Condition condition = Condition.UNKNOWN;
        String description = null;
        if (hourlyDataPoint != null) {
            condition = hourlyDataPoint.getCondition();
            description = hourlyDataPoint.getDescription();
        }

        ViewHolder viewHolder = (ViewHolder) view.getTag();
        // A row layout without the hourly icon view leaves this field null, and the icon step is
        // skipped.
        if (viewHolder.mConditionIcon != null) {
            int conditionRes = TabletDisplayUtil.getInstance().getIconDrawablResourceForCondition(getActivity(), condition, isDay);
            viewHolder.mConditionIcon.setImageResource(conditionRes);
            // Re-shows an icon that clearView may have hidden.
            viewHolder.mConditionIcon.setVisibility(View.VISIBLE);
            viewHolder.mConditionIcon.setContentDescription(description);
        }

    }

    @Override
    protected void fillViewWithData(View view, DailyForecastDataPoint dailyDataPoint, int position) {
        super.fillViewWithData(view, dailyDataPoint, position);

        Date forecastTime = dailyDataPoint.getWeatherTime();
        // Never changed below, so daily rows always request the daytime icon.
        boolean isDay = true;

        Condition condition = Condition.UNKNOWN;
        String description = null;
        int conditionRes = 0;

        if (dailyDataPoint != null) {
            condition = dailyDataPoint.getDayCondition();
            description = dailyDataPoint.getDayShortDescription();
            conditionRes = TabletDisplayUtil.getInstance().getIconDrawablResourceForCondition(getActivity(), condition, isDay);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.daily_forecast_weather_icon);

        // A resource id of zero means no icon was resolved, and the image is left as it was.
        if (imageView != null && conditionRes != 0) {
            imageView.setImageResource(conditionRes);
            imageView.setContentDescription(dailyDataPoint.getDayShortDescription());
        }
    }

    @Override
    protected ViewHolder createViewHolder(View view) {
        return new ViewHolder(view);
    }

    protected static class ViewHolder extends BottomPanelFragment.ViewHolder {
        public ImageView mConditionIcon;

        public ViewHolder(View view) {
            super(view);
            mConditionIcon = (ImageView) view.findViewById(R.id.hourly_forecast_weather_icon);
        }
    }
}
