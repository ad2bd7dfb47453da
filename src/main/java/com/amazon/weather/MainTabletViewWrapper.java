/*
 * Tablet version of the main weather view: it uses tablet layouts, restyles the hourly/daily tab
 * strip and forecast container for day or night, and moves the forecast container in step with the
 * bottom panel. Refresh and highlight updates run the base class work first and then recolour.
 * Tile adders put a filler view between tiles. Drags, releases, D-pad keys and return from the
 * back stack all set forecast_container's translationY, mostly through the private animate helper,
 * and branch on the inherited mBottomPanelIsVisible flag. Tab clicks and ENTER flip the stored
 * highlight type and ask the bottom panel to reload.
 */
package com.amazon.weather;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.Property;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.TabletDisplayUtil;

import java.util.Date;

/**
 * Adds the tab strip, day/night styling and forecast-container sliding on top of MainViewWrapper's
 * shared weather view logic.
 */
public class MainTabletViewWrapper extends MainViewWrapper
{
    @SuppressWarnings("unused")
    private static final String TAG = MainTabletViewWrapper.class.getSimpleName();

    /**
     * Tab labels, looked up once in the constructor; the click listener tells the two tabs apart
     * by comparing the clicked view against mHourlyTabText.
     */
    private final TextView mHourlyTabText;
    private final TextView mDailyTabText;
    /**
     * Underline indicators, shown only under the selected tab.
     */
    private final View mHourlyTabIndicator;
    private final View mDailyTabIndicator;

    /**
     * mHostView is read after super() returns, so the base constructor must have inflated the
     * layout by then. Field initialisers run after super() and before this body, so
     * mHighlightTypeClickListener is already set when it is attached below.
     */
    public MainTabletViewWrapper(final Context context, final WeatherLocation location, final WeatherViewPublisher publisher)
    {
        super(context, location, publisher);

        mHourlyTabText = (TextView)mHostView.findViewById(R.id.hourly_tab);
        mDailyTabText = (TextView)mHostView.findViewById(R.id.daily_tab);

        mHourlyTabText.setOnClickListener(mHighlightTypeClickListener);
        mDailyTabText.setOnClickListener(mHighlightTypeClickListener);

        mHourlyTabIndicator = mHostView.findViewById(R.id.hourly_tab_indicator);
        mDailyTabIndicator = mHostView.findViewById(R.id.daily_tab_indicator);

        final String locationSubtitle = DisplayUtil.getInstance().getLocationSubtitle(location);
        final TextView locationSubtitleText = (TextView)getView().findViewById(R.id.location_subtitle_on_spinner);
        locationSubtitleText.setText(locationSubtitle);
    }

    @Override
    protected int getLayoutId()
    {
        return R.layout.center_fragment_tablet;
    }

    @Override
    protected int getBusySpinnerLayoutId()
    {
        return R.layout.single_item_spinner_tablet;
    }

    @Override
    protected void refreshWeatherData()
    {
        super.refreshWeatherData();

        DisplayUtil.Theme theme = getTheme();
        // A LIGHT theme gets dark text and any other theme gets light gray; DisplayUtil applies
        // the colour across main_content after the base refresh.
        int textColor = mContext.getResources().getColor(theme == DisplayUtil.Theme.LIGHT ? R.color.blackish : R.color.weather_light_gray);
        ViewGroup mainContent = (ViewGroup)mHostView.findViewById(R.id.main_content);
        DisplayUtil.getInstance().applyTextColor(mainContent, textColor);
    }

    @Override
    protected void updateForecastHighlight()
    {
        super.updateForecastHighlight();

        // Daytime is the default when current conditions are missing or empty; otherwise only the
        // first data point decides.
        boolean isDayTime = true;

        if (mCurrentConditions != null)
        {
            if (!mCurrentConditions.getDataPoints().isEmpty())
            {
                CurrentConditionsDataPoint currentConditionsDataPoint = mCurrentConditions.getDataPoints().get(0);
                isDayTime = currentConditionsDataPoint.getIsDaytime();
            }
        }

        final View divider = mHostView.findViewById(R.id.forecast_divider);
        divider.setBackgroundResource(isDayTime ? R.color.light_forecast_selector_divider_color : R.color.dark_forecast_selector_divider_color);

        final int selectedTabTextColor = isDayTime ? R.color.light_selected_tab_color : R.color.dark_selected_tab_color;
        final int deselectedTabTextColor = isDayTime ? R.color.light_deselected_tab_color : R.color.dark_deselected_tab_color;

        // The selected tab is stored through DisplayUtil per context, and switchHighlightViewType
        // writes it, so this reads the latest choice on every call.
        final DisplayUtil.HighlightType highlightType = DisplayUtil.getInstance().getHighlightViewType(mContext);

        final View forecastContainer = mHostView.findViewById(R.id.forecast_container);
        // HOURLY and DAILY each get their own tick background; any other value falls back to a
        // plain panel colour.
        if (highlightType == DisplayUtil.HighlightType.HOURLY)
        {
            forecastContainer.setBackgroundResource(isDayTime ? R.drawable.hourly_highlight_ticks_light : R.drawable.hourly_highlight_ticks_dark);
        }
        else if (highlightType == DisplayUtil.HighlightType.DAILY)
        {
            forecastContainer.setBackgroundResource(isDayTime ? R.drawable.daily_highlight_ticks_light : R.drawable.daily_highlight_ticks_dark);
        }
        else
        {
            forecastContainer.setBackgroundResource(isDayTime ? R.color.light_panel_background : R.color.dark_panel_background);
        }

        // setTextColor runs after setTextAppearance so the chosen colour replaces any text colour
        // the style sets.
        mHourlyTabText.setTextAppearance(mContext, highlightType == DisplayUtil.HighlightType.HOURLY ? R.style.TextAppearance_LargeText : R.style.TextAppearance_RegularText);
        mHourlyTabText.setTextColor(mContext.getResources().getColor(highlightType == DisplayUtil.HighlightType.HOURLY ? selectedTabTextColor : deselectedTabTextColor));

        mDailyTabText.setTextAppearance(mContext, highlightType == DisplayUtil.HighlightType.DAILY ? R.style.TextAppearance_LargeText : R.style.TextAppearance_RegularText);
        mDailyTabText.setTextColor(mContext.getResources().getColor(highlightType == DisplayUtil.HighlightType.DAILY ? selectedTabTextColor : deselectedTabTextColor));

        // INVISIBLE rather than GONE keeps the indicator's space, so the tabs do not shift when
        // selection changes.
        mHourlyTabIndicator.setVisibility(highlightType == DisplayUtil.HighlightType.HOURLY ? View.VISIBLE : View.INVISIBLE);
        mDailyTabIndicator.setVisibility(highlightType == DisplayUtil.HighlightType.DAILY ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    protected int getIconDrawableResourceForHourlyDataPoint(final HourlyForecastDataPoint hourlyDataPoint)
    {
        // Without a daily forecast the hourly icon uses its daytime form.
        boolean isDayTime = true;

        final Date dataPointTime = hourlyDataPoint.getWeatherTime();
        if (mDailyForecast != null)
        {
            if (!mDailyForecast.getDataPoints().isEmpty())
            {
                DailyForecastDataPoint dailyDataPoint = mDailyForecast.getDataPoints().get(0);
                // Uses the first daily point's sunrise and sunset, in the location's time zone, to
                // decide whether each hour is day or night.
                isDayTime = DisplayUtil.getInstance().isDayTime(mLocation.getTimeZone(), dataPointTime, dailyDataPoint.getSunRiseTime(), dailyDataPoint.getSunSetTime());
            }
        }

        return TabletDisplayUtil.getInstance().getIconDrawablResourceForCondition(
                mContext,
                hourlyDataPoint.getCondition(),
                isDayTime);
    }

    @Override
    protected int getIconDrawableResourceForDailyDataPoint(final DailyForecastDataPoint dailyDataPoint)
    {
        // Daily icons always use the daytime variant of the day's condition.
        return TabletDisplayUtil.getInstance().getIconDrawablResourceForCondition(
                mContext,
                dailyDataPoint.getDayCondition(),
                true);
    }

    @Override
    int getForecastHighlightItemLayout(boolean isDayTime)
    {
        // The same tile layout is used for day and night on tablets.
        return R.layout.highlight_item;
    }

    @Override
    protected void addHourlyForecastTile(final LinearLayout panel, final HourlyForecastDataPoint hourlyDataPoint, boolean firstItem, boolean lastItem)
    {
        super.addHourlyForecastTile(panel, hourlyDataPoint, firstItem, lastItem);

        // Every tile except the last is followed by a filler, so n tiles give n-1 fillers; for
        // example, five hourly tiles become tile, filler, tile, filler, tile, filler, tile,
        // filler, tile.
        if (!lastItem)
        {
            // Inflated without attaching so the panel's layout params apply, then added after the
            // tile just placed.
            View fillerView = LayoutInflater.from(mContext).inflate(R.layout.highlight_filler_item, panel, false);
            panel.addView(fillerView);
        }
    }

    @Override
    protected void addDailyForecastTile(final LinearLayout panel, final DailyForecastDataPoint dailyDataPoint, boolean firstItem, boolean lastItem)
    {
        super.addDailyForecastTile(panel, dailyDataPoint, firstItem, lastItem);

        if (!lastItem)
        {
            View fillerView = LayoutInflater.from(mContext).inflate(R.layout.highlight_filler_item, panel, false);
            panel.addView(fillerView);
        }
    }

    @Override
    protected View generateDailyForecastTile(LinearLayout panel, DailyForecastDataPoint dailyDataPoint, boolean isDayTime)
    {
        // The base class builds the tile; only its time text is replaced here with a day-of-week
        // label.
        View tile = super.generateDailyForecastTile(panel, dailyDataPoint, isDayTime);

        if (dailyDataPoint != null)
        {
            // With no weather time the placeholder string is shown and the content description
            // stays null.
            String dailyForecastTileDayOfWeekText = mContext.getString(R.string.data_placeholder);
            String dailyForecastTileDayOfWeekTextContentDescription = null;

            final Date dataPointTime = dailyDataPoint.getWeatherTime();
            if (dataPointTime != null)
            {
                dailyForecastTileDayOfWeekText = DisplayUtil.getInstance().formatShortDayOfWeek(mContext, mLocation.getTimeZone(), dataPointTime);
                dailyForecastTileDayOfWeekTextContentDescription = DisplayUtil.getInstance().formatLongDayOfWeek(mContext, mLocation.getTimeZone(), dataPointTime);
            }

            TextView dailyForcastTileTimeText = (TextView)tile.findViewById(R.id.forecast_highlight_time_text);
            // The null check leaves tiles whose layout lacks this text view unchanged.
            if (dailyForcastTileTimeText != null)
            {
                dailyForcastTileTimeText.setText(dailyForecastTileDayOfWeekText);
                dailyForcastTileTimeText.setContentDescription(dailyForecastTileDayOfWeekTextContentDescription);
            }
        }

        return tile;
    }

    @Override
    protected boolean onPointerMove(final View v, final MotionEvent event)
    {
        if (mBottomPanelIsVisible)
        {
            // The touch's Y in pixels is the drag distance.
            final float eventY = event.getY();

            // For other views the touch Y alone is the candidate translation; the weather view
            // adds its own root offset first.
            float newTranslation = eventY;

            if (v.getId() == R.id.weather_view)
            {
                final float rootOffset = getRootOffset(v);
                newTranslation += rootOffset;
                // Dims the weather view as the finger moves up; a touch at 300 px in a 600 px tall
                // view gives alpha 0.5.
                v.setAlpha(eventY / (float) v.getHeight());
            }

            final View forecastContainer = getView().findViewById(R.id.forecast_container);
            final int minForecastContainerTranslation = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_top_margin);
            final int forecastViewSelectorOffset = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_selector_offset);
            // This limit is the container's position without its current translation, less the
            // selector offset, as worked out from getRootOffset.
            final float rootOffset = getRootOffset(v) - forecastContainer.getTranslationY() - forecastViewSelectorOffset;

            // Both bounds are exclusive, and outside them the container keeps its last
            // translation. With limit 800 and newTranslation 500, translationY becomes -300,
            // raising the container.
            if (newTranslation > minForecastContainerTranslation && newTranslation < rootOffset)
                forecastContainer.setTranslationY(newTranslation - rootOffset);
        }
        // The base class handles the move whether or not the panel is visible.
        return super.onPointerMove(v, event);
    }

    @Override
    protected boolean onPointerUp(final View v, final MotionEvent event)
    {
        // While the panel is hidden the event is reported as consumed and the base class never
        // sees it.
        boolean consumeEvent = true;
        if (mBottomPanelIsVisible)
        {
            final View forecastContainer = getView().findViewById(R.id.forecast_container);
            final int minForecastContainerTranslation = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_top_margin);
            final int forecastContainerSlideDuration = mContext.getResources().getInteger(R.integer.panel_slide_finish_duration);
            final int forecastViewSelectorOffset = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_selector_offset);
            // Adding the current translation cancels its share in getRootOffset, so the target
            // depends only on the untranslated position, the top margin and the selector offset.
            float finalTranslation = forecastViewSelectorOffset + (minForecastContainerTranslation - getRootOffset(v) + forecastContainer.getTranslationY());
            // Animating from the present translation lets the container settle from where the
            // finger left it, without a jump.
            animate(forecastContainer, View.TRANSLATION_Y, forecastContainer.getTranslationY(), finalTranslation, forecastContainerSlideDuration);
            consumeEvent = super.onPointerUp(v, event);
        }
        return consumeEvent;
    }

    /**
     * Reached from DPAD_UP when the panel is hidden; it slides the panel in and raises the
     * forecast container over the full-slide duration.
     */
    protected void slideBottomPanelAndHeaderIn()
    {
        slideBottomPanelIn();
        // No finger places the panel on this path: it starts right under the strip.
        getView().findViewById(R.id.active_bottom_panel).setTranslationY(0);

        final View forecastContainer = getView().findViewById(R.id.forecast_container);
        final int minForecastContainerTranslation = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_top_margin);
        final int forecastContainerSlideDuration = mContext.getResources().getInteger(R.integer.forecast_panel_slide_full_duration);
        final int forecastViewSelectorOffset = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_selector_offset);
        // Same idea as in onPointerUp but with the selector offset subtracted. With translation 0,
        // top margin 100, root offset 700 and selector offset 20 the target is -620.
        final float targetTranslation = forecastContainer.getTranslationY() + (minForecastContainerTranslation - getRootOffset(forecastContainer) - forecastViewSelectorOffset);
        animate(forecastContainer, View.TRANSLATION_Y, forecastContainer.getTranslationY(), targetTranslation, forecastContainerSlideDuration);
    }

    @Override
    protected void slideBottomPanelOut()
    {
        super.slideBottomPanelOut();

        final View forecastContainer = getView().findViewById(R.id.forecast_container);
        final int forecastContainerSlideDuration = mContext.getResources().getInteger(R.integer.forecast_panel_slide_full_duration);
        // Returns the container to its resting place over the full-slide duration.
        animate(forecastContainer, View.TRANSLATION_Y, forecastContainer.getTranslationY(), 0, forecastContainerSlideDuration);

        View weatherView = getView().findViewById(R.id.weather_view);
        // Undoes any dimming a drag left on the weather view.
        weatherView.setAlpha(1f);
    }

    @Override
    protected void onFragmentBackStack()
    {
        super.onFragmentBackStack();

        // if we aren't slid in, make sure the panel is correctly positioned
        // when it comes out of the back stack
        if (!mBottomPanelIsVisible)
        {
            final View forecastContainer = getView().findViewById(R.id.forecast_container);
            final int forecastContainerSlideDuration = mContext.getResources().getInteger(R.integer.forecast_panel_slide_full_duration);
            animate(forecastContainer, View.TRANSLATION_Y, forecastContainer.getTranslationY(), 0, forecastContainerSlideDuration);

            final View weatherView = getView().findViewById(R.id.weather_view);
            // Also restores full opacity, which a drag may have lowered before the fragment left.
            weatherView.setAlpha(1f);
        }
    }

    @Override
    protected BottomPanelFragment createBottomPanelFragment()
    {
        return new BottomPanelTabletFragment();
    }

    @Override
    protected DisplayUtil.Theme getTheme()
    {
        // LIGHT is returned when there are no current conditions; otherwise the first point's
        // condition and daytime flag choose the theme.
        DisplayUtil.Theme toRet = DisplayUtil.Theme.LIGHT;
        if (mCurrentConditions != null && !mCurrentConditions.isEmpty())
        {
            CurrentConditionsDataPoint currentConditionsDataPoint = mCurrentConditions.getDataPoints().get(0);
            toRet = TabletDisplayUtil.getInstance().getThemeForCondition(mContext, currentConditionsDataPoint.getCondition(), currentConditionsDataPoint.getIsDaytime());
        }
        return toRet;
    }

    private void animate(View view, Property<View, Float> property, float from, float to, int duration)
    {
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, property, from, to);

        // Upward moves (to a smaller value) decelerate and downward moves accelerate, both with
        // factor 2; for example, sliding out from -620 to 0 accelerates.
        if (from > to)
            animator.setInterpolator(new DecelerateInterpolator(2));
        else
            animator.setInterpolator(new AccelerateInterpolator(2));

        animator.setDuration(duration);
        animator.start();
    }

    //BEGIN Highlight Type

    private final View.OnClickListener mHighlightTypeClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view)
        {
            // Any view other than the hourly tab counts as the daily tab.
            DisplayUtil.HighlightType highlightType = (view == mHourlyTabText ? DisplayUtil.HighlightType.HOURLY : DisplayUtil.HighlightType.DAILY);
            // Tapping the tab that is already selected does nothing; otherwise the stored type is
            // toggled.
            if (DisplayUtil.getInstance().getHighlightViewType(mContext) != highlightType)
                switchHighlightViewType();
        }
    };

    private void switchHighlightViewType()
    {
        // HOURLY becomes DAILY, and anything else, including a value that is neither, becomes
        // HOURLY.
        DisplayUtil.HighlightType desiredHighlightType = (DisplayUtil.getInstance().getHighlightViewType(mContext) == DisplayUtil.HighlightType.HOURLY ? DisplayUtil.HighlightType.DAILY : DisplayUtil.HighlightType.HOURLY);
        DisplayUtil.getInstance().setHighlightViewType(mContext, desiredHighlightType);

        // Only the bottom panel is asked to reload; nothing here restyles the tabs directly, and
        // without a panel only the stored type changes.
        if (mBottomPanel != null)
            mBottomPanel.loadWeatherData();
    }

    //END Highlight Type

    @Override
    protected boolean onKeyWeather(int keyCode, KeyEvent event)
    {
        // DPAD_DOWN and DPAD_UP are consumed even when they are no-ops because the panel is
        // already in the requested state.
        boolean consumeEvent = true;
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                if (mBottomPanelIsVisible)
                    slideBottomPanelOut();
                break;

            case KeyEvent.KEYCODE_DPAD_UP:
                if (!mBottomPanelIsVisible)
                    slideBottomPanelAndHeaderIn();
                break;

            case KeyEvent.KEYCODE_ENTER:
                // ENTER always toggles between hourly and daily, unlike a tab tap, which only
                // switches when a different tab is chosen.
                switchHighlightViewType();
                break;

            default:
                // Keys not handled here go to the base class, and its result decides whether they
                // are consumed.
                consumeEvent = super.onKeyWeather(keyCode, event);
        }
        return consumeEvent;
    }
}
