package com.amazon.weather;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.app.Activity;
import android.app.FragmentManager;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.data.HourlyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.MetricsUtil;

import java.util.Date;
import java.util.List;

/**
 * Abstract base class to wrap the main view for the weather app that contains the main information a
 * user wants to see the instant they look at their phone.  Should not be used outside of the implementing
 * weather providers.
 */
public abstract class MainViewWrapper
{
    // Constants
    private static final String TAG = MainViewWrapper.class.getSimpleName();

    // Metrics-related constants
    /** The name of the metric for weather apps and their children metrics. */
    static final String METRIC_NAME = MainViewWrapper.class.getSimpleName();

    /** Metric captured when the data from a provider is valid and can be published. */
    static final String METRIC_UPDATE_MAIN_INFORMATION_SUCCESS = METRIC_NAME + ".updateMainInformation.Success";

    /** Metric captured when the data from a provider is not valid and cannot be published. */
    static final String METRIC_UPDATE_MAIN_INFORMATION_FAILURE = METRIC_NAME + ".updateMainInformation.Failure";

    /** Metric captured when the data from a provider is not valid and the reason was loss of connectivity. */
    static final String METRIC_UPDATE_MAIN_INFORMATION_CONNECTION_FAIL = METRIC_NAME + ".updateMainInformation.NoConnection";

    /** Metric captured when the data from a provider is not valid and still successful connection. */
    static final String METRIC_UPDATE_MAIN_INFORMATION_NULL_DATA_FAIL = METRIC_NAME + ".updateMainInformation.NullDataFailure";

    // Data members
    /**
     * The host view for the weather app.  This contains the busy spinner and the actual content.
     */
    protected View mHostView;

    /**
     * The inflated content view for the weather page.  This is the main content for the page when
     * there is data to be shown.
     */
    protected View mContentView;

    /**
     * The inflated busy spinner view for the weather page.  This is shown when there is no data
     * to present yet and the app is waiting on information.
     */
    protected View mLoadingView;

    /** The Android context. */
    protected final Context mContext;

    /** The instance of WeatherLocation this is assigned to. */
    protected final WeatherLocation mLocation;

    /** The publishing system for weather data. */
    protected WeatherViewPublisher mPublisher;

    /** The data-loaded CurrentConditions for the given implementing class. */
    protected CurrentConditions mCurrentConditions;

    /** The data-loaded HourlyForecast for the given implementing class. */
    protected HourlyForecast mHourlyForecast;

    /** The data-loaded DailyForecast for the given implementing class. */
    protected DailyForecast mDailyForecast;

    /** Is the bottom panel visible on this screen? */
    protected boolean mBottomPanelIsVisible = false;

    /** A reference to the bottom panel fragment that is shown. */
    protected BottomPanelFragment mBottomPanel;

    /**
     * A common listener for "pointer down" touch events on the background of the view.  This listens
     * for whenever the user has touched on the screen and attempts to load up the bottom panel when
     * it has been touched.  If the bottom panel is already visible, then any touch will cause the
     * bottom panel to hide.
     */
    protected final View.OnTouchListener mBottomPanelListener = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            boolean success = false;

            // When ACTION_DOWN returns false, Android sends no further MOVE or UP events from that
            // gesture to this view. Other actions, such as a second pointer, fall through and are
            // not consumed.
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN: // finger down
                    success = onPointerDown(v, event);
                    break;
                // A cancelled gesture goes through the same settle-or-dismiss logic as a lifted
                // finger, so the panel is never left half dragged.
                case MotionEvent.ACTION_CANCEL: // abort the touch event
                case MotionEvent.ACTION_UP: // finger lifted
                    success = onPointerUp(v, event);
                    break;
                case MotionEvent.ACTION_MOVE: // finger dragged
                    success = onPointerMove(v, event);
                    break;
            }

            return success;
        }
    };

    /**
     * A listener that is informed when the fragment backstack changes.  This can be used to determine
     * if the bottom panel was hidden and to perform any clean up.
     */
    private final FragmentManager.OnBackStackChangedListener mBackStackListener = new FragmentManager.OnBackStackChangedListener()
    {
        @Override
        public void onBackStackChanged()
        {
            onFragmentBackStack();
        }
    };

    /**
     * getLayoutId, getBusySpinnerLayoutId, showBusySpinner and isBottomPanelEnabled are called
     * from here. Overrides therefore run before the subclass constructor and must not rely on
     * subclass fields.
     */
    public MainViewWrapper(Context context, WeatherLocation loc, WeatherViewPublisher publisher)
    {
        // Set the context and location into the object data members
        mContext = context;
        mLocation = loc;
        mPublisher = publisher;

        // Finally, inflate the layout from the resource and retrieve the root view
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Create the overall host view for the layout, and set data
        FrameLayout host = new FrameLayout(context);
        host.setId(R.id.weather_view);

        // Inflate the content view and busy spinner view, and hide the busy spinner
        mContentView = inflater.inflate(getLayoutId(), host,  false);
        mLoadingView = inflater.inflate(getBusySpinnerLayoutId(), host, false);
        host.setTag(Integer.valueOf(R.drawable.default_background));
        // This must come after both views are inflated, because it sets the visibility of both.
        showBusySpinner();

        // Add the content and busy spinner views
        host.addView(mContentView);
        // In a FrameLayout the child added later is drawn on top, so the spinner covers the
        // content.
        host.addView(mLoadingView);

        // Set the bottom panel listener
        if (isBottomPanelEnabled())
        {
            // When the bottom panel is disabled, background touches are not intercepted at all.
            host.setOnTouchListener(mBottomPanelListener);
        }

        // Set the host view
        mHostView = host;

        // Fill in weather area and other data
        if (mLocation != null)
        {
            // Set the location name while we are loading
            TextView locText = (TextView) mLoadingView.findViewById(R.id.location_on_spinner);
            // An overriding spinner layout may lack location_on_spinner, so locText can be null.
            if ((locText != null) && (mLocation != null))
            {
                locText.setText(mLocation.getInfo().getName());
            }
        }

        // Set the "small" bottom panel fragment on the forecast highlight, if one exists, to central control
        // WARNING:  if inheriting from this class and performing self-managed touch events, these
        // touch events WILL override any motions defined in mBottomPanelListener
        final View forecastHighlightView = getView().findViewById(R.id.forecast_highlight);
        // getView() returns mHostView, which is assigned above. This lookup must stay after that
        // assignment.
        if ((forecastHighlightView != null) && isBottomPanelEnabled())
        {
            forecastHighlightView.setOnTouchListener(mBottomPanelListener);
        }
    }

    // The following contain the layout references that a derived class should provide.
    /**
     * Returns the layout for this screen.
     *
     * @return the layout for this MainViewWrapper implementation
     */
    protected abstract int getLayoutId();

    /**
     * Returns the layout ID to use for showing a busy spinner.
     *
     * @return the ID of the busy spinner layout to use
     */
    protected int getBusySpinnerLayoutId()
    {
        return R.layout.single_item_spinner;
    }

    /**
     * Shows the busy spinner view while making the content view invisible.  This may be overridden
     * if a derived class needs to do more work as well.
     */
    protected void showBusySpinner()
    {
        // INVISIBLE keeps the content view's layout space, unlike GONE, so showing it again does
        // not re-layout the page.
        mContentView.setVisibility(View.INVISIBLE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Hides the busy spinner view while making the content view visible.  This may be overridden
     * if a derived class needs to do more work as well.
     */
    protected void hideBusySpinner()
    {
        mContentView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.INVISIBLE);
    }


    /**
     * Returns the Android view for this weather provider.  This is the initial view that is presented
     * to the user.
     *
     * @return the View object if the view is inflated, or null if the view is not yet set.
     */
    public View getView()
    {
        return mHostView;
    }

    /**
     * Returns the instance of WeatherLocation that this weather provider is assigned to.
     *
     * @return the weather location for this weather view
     */
    public WeatherLocation getLocation()
    {
        return mLocation;
    }

    /**
     * Returns the data-loaded instance of CurrentConditions for this instance.
     *
     * @return the CurrentConditions, or null if there are none loaded yet
     */
    public CurrentConditions getCurrentConditions()
    {
        return mCurrentConditions;
    }

    /**
     * Returns the data-loaded HourlyForecast for this instance.
     *
     * @return the HourlyForecast, or null if there are none loaded yet
     */
    public HourlyForecast getHourlyForecast()
    {
        return mHourlyForecast;
    }

    /**
     * Returns the data-loaded DailyForecast for this instance.
     *
     * @return the DailyForecast, or null if there are none loaded yet
     */
    public DailyForecast getDailyForecast()
    {
        return mDailyForecast;
    }

    /**
     * This is called by the container of a weather provider in order to distribute new weather data
     * to the controls associated with the provider.  Individual data points may be set to null in
     * the case when the weather data hasn't been loaded yet.
     *
     * @param currentConditions the current conditions to publish
     * @param hourlyForecast the hourly forecast to publish
     * @param dailyForecast the daily forecast to publish
     */
    protected void publishWeatherData(CurrentConditions currentConditions,
                                      HourlyForecast hourlyForecast,
                                      DailyForecast dailyForecast)
    {
        // If the data is okay, set the overall "new" data, even if only one is valid
        if (currentConditions != null)
        {
            // A null argument keeps the previously held value, so data is never cleared here. A
            // partial update merges with earlier data.
            mCurrentConditions = currentConditions;
        }
        if (hourlyForecast != null)
        {
            mHourlyForecast = hourlyForecast;
        }
        if (dailyForecast != null)
        {
            mDailyForecast = dailyForecast;
        }

        // If we have valid weather coming in, then hide the busy spinner
        if ((mCurrentConditions != null) || (mHourlyForecast != null) || (mDailyForecast != null))
        {
            // Once any data set is held, the spinner stays hidden. Nothing here shows it again.
            hideBusySpinner();
        }

        // Refresh the weather data
        refreshWeatherData();
    }

    /**
     * Refreshes the weather data for this MainViewWrapper.  The implementing MainViewWrapper provides
     * either a specific type of CurrentConditions, HourlyForecast, and DailyForecast, or accepts
     * generic implementations from other providers.
     */
    protected void refreshWeatherData()
    {
        // Instantiate a new MetricEvent for publishing relevant data
        final MetricEvent event = MetricsUtil.getInstance().createMetricEvent(mContext, METRIC_NAME);

        // The finally block records the metric even if the publisher throws. The exception still
        // propagates, and the highlight update below is then skipped.
        try
        {
            // Use the publisher to publish the data
            mPublisher.publishWeatherData(mHostView, mLocation, mCurrentConditions, mHourlyForecast, mDailyForecast);

            // Record whether or not the data is correct
            if ((mLocation != null) && (mCurrentConditions != null) && (mDailyForecast != null) &&
                    (mHourlyForecast != null))
            {
                // Success requires the location and all three data sets. Any partial data counts
                // as a failure, plus exactly one of the two failure-cause counters.
                event.addCounter(METRIC_UPDATE_MAIN_INFORMATION_SUCCESS, 1.0);
            }
            else
            {
                event.addCounter(METRIC_UPDATE_MAIN_INFORMATION_FAILURE, 1.0);
                // Connectivity is checked now, when the metric is recorded, not when the data was
                // fetched.
                if (!ConnectionUtil.getInstance().isConnected(mContext))
                {
                    Log.e(TAG, "Null weather data due to no connection.");
                    event.addCounter(METRIC_UPDATE_MAIN_INFORMATION_CONNECTION_FAIL, 1.0);
                }
                else
                {
                    Log.e(TAG, "Null weather data retrieved from provider, unable to update main information.");
                    event.addCounter(METRIC_UPDATE_MAIN_INFORMATION_NULL_DATA_FAIL, 1.0);
                }
            }
        }
        finally
        {
            MetricsUtil.getInstance().recordMetricEvent(mContext, event);
        }

        updateForecastHighlight();

    }

    /**
     * Updates the forecast highlight, if contained in the implementation
     */
    protected void updateForecastHighlight()
    {
        // TODO:  Replace with a concrete view type and move to the layouts
        final LinearLayout forecastHighlightPanel = (LinearLayout) mHostView.findViewById(R.id.forecast_highlight);
        if (forecastHighlightPanel != null)
        {
            // Update hourly forecast info
            forecastHighlightPanel.removeAllViews();

            // The panel was emptied just above, so repeated refreshes rebuild the tiles instead of
            // adding to the old ones.
            final DisplayUtil.HighlightType viewType = DisplayUtil.getInstance().getHighlightViewType(mContext);
            switch (viewType)
            {
                case HOURLY:
                    if ((mLocation != null) && (mHourlyForecast != null))
                    {
                        final List<HourlyForecastDataPoint> dataPoints = mHourlyForecast.getDataPoints();
                        final int count = mContext.getResources().getInteger(R.integer.config_highlight_forecast_hours);
                        final boolean filter = mContext.getResources().getBoolean(R.bool.config_highlight_filter_hourly_forecast);
                        Condition compare = null;
                        // Loops over the first min(count, size) points. The compare value only
                        // advances on a shown tile, so each repeat is checked against the first
                        // tile of its run. For example, conditions A, A, B, B give repeat flags
                        // false, true, false, true.
                        for (int i = 0; (i < count) && (i < dataPoints.size()); i++)
                        {
                            final HourlyForecastDataPoint hourlyDataPoint = dataPoints.get(i);
                            final Condition condition = hourlyDataPoint.getCondition();
                            final boolean filterForecast = (filter && (compare != null) && DisplayUtil.getInstance().getConditionsVisuallyEqual(mContext, condition, compare));
                            if (!filterForecast)
                            {
                                compare = condition;
                            }
                            // The last flag is true at index min(count, size) - 1. For example,
                            // count 6 with 4 points marks index 3.
                            addHourlyForecastTile(forecastHighlightPanel, hourlyDataPoint, filterForecast, ((i == (count - 1)) || (i == dataPoints.size() - 1)));
                        }
                    }
                    break;

                case DAILY:
                    if ((mLocation != null) && (mDailyForecast != null))
                    {
                        final List<DailyForecastDataPoint> dataPoints = mDailyForecast.getDataPoints();
                        // Index 0 is skipped, so this shows days 1 through count. For example,
                        // count 5 with 7 points gives indexes 1..5, and 4 points give 1..3. With
                        // one point or fewer, no tile is added.
                        final int count = mContext.getResources().getInteger(R.integer.config_highlight_forecast_days);
                        final boolean filter = mContext.getResources().getBoolean(R.bool.config_highlight_filter_daily_forecast);
                        Condition compare = null;

                        // NOTE:  This skips the "initial" forecast, as it is shown in the main panel, not the highlight
                        for (int i = 1; (i <= count) && (i < dataPoints.size()); i++)
                        {
                            final DailyForecastDataPoint dailyDataPoint = dataPoints.get(i);
                            final Condition condition = dailyDataPoint.getDayCondition();
                            final boolean filterForecast = (filter && (compare != null) && DisplayUtil.getInstance().getConditionsVisuallyEqual(mContext, condition, compare));
                            if (!filterForecast)
                            {
                                compare = condition;
                            }
                            // The last flag is set at i == count or at the final data point,
                            // whichever the loop reaches first.
                            addDailyForecastTile(forecastHighlightPanel, dailyDataPoint, filterForecast, ((i == count) || (i == dataPoints.size() - 1)));
                        }
                    }
                    break;

                // Any other highlight type leaves the panel empty.
                default:
                    break;
            }
        }
    }

    /**
     * Overridable method for if a given implementation of MainViewWrapper does NOT want to show the bottom panel.
     *
     * @return true if the bottom panel with weekly forecast should be shown for this MainViewWrapper, false if not
     */
    protected boolean isBottomPanelEnabled()
    {
        return true;
    }

    /**
     * Returns the theme based on the current conditions.
     *
     * @return the Theme based on the current conditions, or {@link DisplayUtil.Theme#LIGHT} as a default
     */
    protected DisplayUtil.Theme getTheme()
    {
        // Default theme
        DisplayUtil.Theme theme = DisplayUtil.Theme.LIGHT;

        // Get the theme based on the current condition
        if ((mCurrentConditions != null) && (!mCurrentConditions.isEmpty()))
        {
            // The theme is taken from the first data point only. The isEmpty check above guards
            // this get(0).
            final CurrentConditionsDataPoint currentConditionsDataPoint = mCurrentConditions.getDataPoints().get(0);
            theme = DisplayUtil.getInstance().getThemeForCondition(mContext, currentConditionsDataPoint.getCondition(), currentConditionsDataPoint.getIsDaytime());
        }

        return theme;
    }


    /**
     * Returns the drawable resource ID for a particular hourly weather condition / item.
     *
     * @param dataPoint the data point for which to get the drawable resource
     * @return the drawable resource ID, or 0 if there is none
     */
    protected abstract int getIconDrawableResourceForHourlyDataPoint(HourlyForecastDataPoint dataPoint);

    /**
     * Returns the drawable resource ID for a particular daily weather condition / item.
     *
     * @param dataPoint the data point for which to get the drawable resource
     * @return the drawable resource ID, or 0 if there is none
     */
    protected abstract int getIconDrawableResourceForDailyDataPoint(DailyForecastDataPoint dataPoint);

    /**
     * Returns the layout ID of the highlight item view layout.
     *
     * @param repeatTile true if the tile is a "repeated" conditions
     * @return theID to resolve to result in a View object
     */
    abstract int getForecastHighlightItemLayout(boolean repeatTile);


    /**
     * Adds a hourly forecast data point to the view
     *
     * @param forecastHighlightView the view in which to add the new data point
     * @param dataPoint the data point to add based on the current hourly forecast
     * @param compare whether this tile is from a repeated condition
     * @param lastPoint whether this is the last tile in the view
     */
    protected void addHourlyForecastTile(LinearLayout forecastHighlightView,
                                         HourlyForecastDataPoint dataPoint,
                                         boolean compare,
                                         boolean lastPoint)
    {
        forecastHighlightView.addView(generateHourlyForecastTile(forecastHighlightView, dataPoint, compare));
    }

    /**
     * Adds a daily forecast data point to the view.
     *
     * @param forecastHighlightView the view in which to add the new data point
     * @param dataPoint the data point to add based on the current daily forecast
     * @param compare whether this tile is from a repeated condition
     * @param lastPoint whether this is the last tile in the view
     */
    protected void addDailyForecastTile(LinearLayout forecastHighlightView,
                                        DailyForecastDataPoint dataPoint,
                                        boolean compare,
                                        boolean lastPoint)
    {
        forecastHighlightView.addView(generateDailyForecastTile(forecastHighlightView, dataPoint, compare));
    }

    /**
     * Generates a view for adding to the hourly forecast highlight panel.
     *
     * @param forecastHighlightView the view in which to add the new data point
     * @param dataPoint the data point to add based on the current hourly forecast
     * @param compare whether this tile is from a repeated condition
     * @return a View containing the valid data for the tile
     */
    protected View generateHourlyForecastTile(LinearLayout forecastHighlightView,
                                              HourlyForecastDataPoint dataPoint,
                                              boolean compare)
    {
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflate the item layout
        View forecastView = inflater.inflate(getForecastHighlightItemLayout(compare), forecastHighlightView, false);

        final String placeholder = mContext.getString(R.string.data_placeholder);

        // If there is data, then fill in the data fields, as relevant
        if (dataPoint != null)
        {
            // Retrieve the conditions and temperature for the data point and display unless the condition is a repeat
            if (!compare)
            {
                final int conditionIconResource = this.getIconDrawableResourceForHourlyDataPoint(dataPoint);
                ImageView conditionIcon = (ImageView) forecastView.findViewById(R.id.forecast_highlight_weather_icon);
                // A resource of 0 means there is no icon, so the layout's own image stays.
                if ((conditionIconResource != 0) && (conditionIcon != null))
                {
                    conditionIcon.setImageDrawable(mContext.getResources().getDrawable(conditionIconResource));
                    conditionIcon.setContentDescription(dataPoint.getDescription());
                }

                String temperatureText = placeholder;
                final Temperature temp = dataPoint.getTemperature();
                if (temp != null)
                {
                    temperatureText = DisplayUtil.getInstance().formatTemperature(mContext, temp);
                }
                TextView temperatureTextView = (TextView) forecastView.findViewById(R.id.forecast_highlight_temperature_text);
                if (temperatureTextView != null)
                {
                    temperatureTextView.setText(temperatureText);
                }
            }

            // Retrieve the time
            String timeText = placeholder;
            Date weatherTime = dataPoint.getWeatherTime();
            if (weatherTime != null)
            {
                // mLocation must be non-null here. updateForecastHighlight only calls this when it
                // is.
                timeText = DisplayUtil.getInstance().formatHourOfDay(mContext, mLocation.getTimeZone(), weatherTime);
            }
            TextView timeTextView = (TextView) forecastView.findViewById(R.id.forecast_highlight_time_text);
            if (timeTextView != null)
            {
                timeTextView.setText(timeText);
            }

        }

        return forecastView;
    }

    /**
     * Generates a view for adding to the daily forecast highlight panel.
     *
     * @param forecastHighlightView the view in which to add the new data point
     * @param dataPoint the data point to add based on the current daily forecast
     * @param compare whether this tile is from a repeated condition
     * @return a View containing the valid data for the tile
     */
    protected View generateDailyForecastTile(LinearLayout forecastHighlightView,
                                             DailyForecastDataPoint dataPoint,
                                             boolean compare)
    {
        // Get the layout inflater
        LayoutInflater inflater = LayoutInflater.from(mContext);

        // Inflate the item layout
        View forecastView = inflater.inflate(getForecastHighlightItemLayout(compare), forecastHighlightView, false);

        final String placeholder = mContext.getString(R.string.data_placeholder);

        // If there is data, then fill in the data fields, as relevant
        if (dataPoint != null)
        {
            // Retrieve the conditions and temperatures for the data point and hide views accordingly
            if (!compare)
            {
                final int conditionIconResource = this.getIconDrawableResourceForDailyDataPoint(dataPoint);
                ImageView conditionIcon = (ImageView) forecastView.findViewById(R.id.forecast_highlight_weather_icon);
                if ((conditionIconResource != 0) && (conditionIcon != null))
                {
                    conditionIcon.setImageDrawable(mContext.getResources().getDrawable(conditionIconResource));
                    conditionIcon.setContentDescription(dataPoint.getDayShortDescription());
                }

                // NOTE:  This only displays the "high / low" temperature format with content descriptions
                String temperatureText = placeholder;
                String temperatureTextContentDescription = null;
                final Temperature high = dataPoint.getHighTemperature();
                final Temperature low = dataPoint.getLowTemperature();
                // Both high and low are needed. Otherwise the placeholder is shown and the content
                // description is set to null.
                if ((high != null) && (low != null))
                {
                    temperatureText = mContext.getString(R.string.highlight_high_and_low_temperature_format,
                            DisplayUtil.getInstance().formatTemperature(mContext, high),
                            DisplayUtil.getInstance().formatTemperature(mContext, low));
                    // The spoken description uses the same two formatted values as the visible
                    // text, through a separate format string.
                    temperatureTextContentDescription = mContext.getString(R.string.highlight_high_and_low_temperature_content_description_format,
                            DisplayUtil.getInstance().formatTemperature(mContext, high),
                            DisplayUtil.getInstance().formatTemperature(mContext, low));
                }
                TextView temperatureTextView = (TextView) forecastView.findViewById(R.id.forecast_highlight_temperature_text);
                if (temperatureTextView != null)
                {
                    temperatureTextView.setText(temperatureText);
                    temperatureTextView.setContentDescription(temperatureTextContentDescription);
                }
            }

            // Retrieve the day of the week, and the full text version
            String timeText = placeholder;
            Date weatherTime = dataPoint.getWeatherTime();
            if (weatherTime != null)
            {
                // The same non-null rule for mLocation applies as in the hourly tile.
                timeText = DisplayUtil.getInstance().formatLongDayOfWeek(mContext, mLocation.getTimeZone(), weatherTime);
            }
            TextView timeTextView = (TextView) forecastView.findViewById(R.id.forecast_highlight_time_text);
            if (timeTextView != null)
            {
                timeTextView.setText(timeText);
            }
        }

        return forecastView;
    }

    /**
     * Handle a touch-down pointer event on a given view
     *
     * @param view      the view receiving the pointer-down event
     * @param event     the relevant event associated
     * @return          true if the event was handled, false otherwise
     */
    protected boolean onPointerDown(final View view, final MotionEvent event)
    {
        // When the panel is visible, a press on either view dismisses it. When hidden, only a
        // press on the forecast highlight opens it. A press on the background returns false.
        boolean success = true;
        if (mBottomPanelIsVisible)
        {
            slideBottomPanelOut();
        }
        else if (view.getId() == R.id.forecast_highlight)
        {
            slideBottomPanelIn();

            // The host gets the same listener instance, so later touches on the background reach
            // onPointerDown and can dismiss the panel.
            getView().setOnTouchListener(mBottomPanelListener);

            // Calculate where the view should be offset
            // NOTE:  This assumes that the containing view has no Y offset
            final View bottomPanel = getView().findViewById(R.id.active_bottom_panel);
            // The content layout must contain active_bottom_panel, or bottomPanel is null below.
            final float panelMargin = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_top_margin);
            // Offset equals touch Y, plus the highlight's window Y, minus the top margin. For
            // example, with Y 40, highlight at window Y 1200 and margin 100, the panel is
            // translated to 1140. The containing view is assumed to start at window Y 0.
            final float panelOffset = event.getY() + getRootOffset(view) - panelMargin;
            bottomPanel.setTranslationY(panelOffset);
        }
        else
        {
            success = false;
        }
        return success;
    }

    /**
     * Handle a move pointer event on a given view
     *
     * @param view      the view receiving the pointer-move event
     * @param event     the relevant event associated
     * @return          true if the event was handled, false otherwise
     */
    protected boolean onPointerMove(final View view, final MotionEvent event)
    {
        boolean success;
        if (mBottomPanelIsVisible)
        {
            // On the host view, Y is used as is. On the forecast highlight, its window offset is
            // added so both views work in window coordinates.
            float panelOffset = event.getY();
            if (view.getId() == R.id.forecast_highlight)
            {
                panelOffset += getRootOffset(view);
            }

            final View bottomPanel = getView().findViewById(R.id.active_bottom_panel);
            final int panelMargin = mContext.getResources().getDimensionPixelSize(R.dimen.forecast_panel_top_margin);
            // Move the bottom panel with the pointer to provide immediate feedback
            if (panelOffset > panelMargin)
            {
                bottomPanel.setTranslationY(panelOffset - panelMargin);
            }

            success = true;
        }
        else
        {
            success = false;
        }
        return success;
    }

    /**
     * Handle a release pointer event on a given view -- if the pointer is above half of the
     * height of the screen, the panel stays out; otherwise, it recedes.
     *
     * @param view      the view receiving the pointer-up event
     * @param event     the relevant event associated
     * @return          true if the event was handled, false otherwise
     */
    protected boolean onPointerUp(final View view, final MotionEvent event)
    {
        boolean success;
        if (mBottomPanelIsVisible)
        {
            // As in onPointerMove, the forecast highlight's window offset is added to its Y.
            float releaseY = event.getY();
            if (view.getId() == R.id.forecast_highlight)
            {
                releaseY += getRootOffset(view);
            }

            // If it's above half of the parent view, keep it out;  otherwise, send it away
            if (releaseY < (view.getRootView().getHeight() / 2))
            {
                // Above the halfway line the panel stays open, and this animator settles it into
                // place.
                final Animator drawAnimator =
                        AnimatorInflater.loadAnimator(mContext, R.animator.bottom_panel_finish_entrance);
                drawAnimator.setTarget(getView().findViewById(R.id.active_bottom_panel));
                drawAnimator.start();
            }
            else
            {
                slideBottomPanelOut();
            }
            success = true;
        }
        else
        {
            success = false;
        }
        return success;
    }


    /**
     * Creates a bottom panel fragment, which is to be provided by the individual weather sources.
     *
     * @return an instance of BottomPanelFragment
     */
    protected abstract BottomPanelFragment createBottomPanelFragment();

    /**
     * Slides the bottom panel into view, creating a new panel fragment.
     */
    protected void slideBottomPanelIn()
    {
        // mContext must be an Activity, or this cast throws ClassCastException. The same holds in
        // slideBottomPanelOut and onFragmentBackStack.
        Activity activity = (Activity) mContext;

        // Create a new bottom panel fragment and set the theme
        mBottomPanel = this.createBottomPanelFragment();
        final DisplayUtil.Theme theme = this.getTheme();
        final Bundle themeArguments = new Bundle();
        // The theme is passed by its enum constant name under the key "theme", so renaming a Theme
        // constant changes this string.
        themeArguments.putString(BottomPanelFragment.KEY_THEME_NAME, theme.name());
        // Arguments are set before the fragment is added, because Android rejects setArguments
        // once the fragment's state has been saved.
        mBottomPanel.setArguments(themeArguments);

        // Adding to the back stack lets a back press or popBackStack remove the panel with the
        // slide-down pop animation.
        activity.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.bottom_panel_slide_up, R.animator.bottom_panel_slide_down,
                        R.animator.bottom_panel_slide_up, R.animator.bottom_panel_slide_down)
                .add(R.id.active_bottom_panel, mBottomPanel)
                .addToBackStack(null)
                .commit();

        activity.getFragmentManager().addOnBackStackChangedListener(mBackStackListener);

        // Finally, update the view and panel data
        mBottomPanelIsVisible = true;
        // commit() above only schedules the transaction, so this call reaches the fragment before
        // it is attached to the activity.
        mBottomPanel.publishWeatherData(mLocation, mCurrentConditions, mHourlyForecast, mDailyForecast);
    }


    /**
     * Slides the bottom panel out of view.
     */
    protected void slideBottomPanelOut()
    {
        Activity activity = (Activity) mContext;
        // popBackStack removes the top back-stack entry asynchronously. The visible flag is
        // cleared right away instead of waiting for onFragmentBackStack.
        activity.getFragmentManager().popBackStack();
        mBottomPanelIsVisible = false;

        // Release the reference to the old panel fragment
        mBottomPanel = null;
    }

    /**
     * Perform actions when the fragment stack changes.
     */
    protected void onFragmentBackStack()
    {
        Activity activity = (Activity) mContext;

        // If there are no more fragments in the back stack, hide the bottom panel
        final int backStackEntries = activity.getFragmentManager().getBackStackEntryCount();
        // This also covers a system back press, which pops the panel without going through
        // slideBottomPanelOut.
        if (backStackEntries == 0)
        {
            mBottomPanelIsVisible = false;
            getView().setOnTouchListener(null);
        }
    }


    /**
     * Returns the device offset Y from the activity window
     *
     * @param view The view to get the offset
     * @return The number of pixels from the defined view to the window.
     */
    protected int getRootOffset(View view)
    {
        int[] point = new int[2];
        view.getLocationInWindow(point);
        // Index 1 of getLocationInWindow holds the Y coordinate relative to the window.
        return point[1];
    }


    /**
     * Whether the bottom panel is visible.
     *
     * @return true if the bottom panel is visible, false if not
     */
    public boolean isBottomPanelVisible()
    {
        return mBottomPanelIsVisible;
    }

    /**
     * By default no key is handled, and false lets the caller process the key itself.
     */
    protected boolean onKeyWeather(int keyCode, KeyEvent event)
    {
        return false;
    }

    Context getContext()
    {
        return mContext;
    }

    void setHostView(FrameLayout hostView)
    {
        // Replacing the host does not change mContentView or mLoadingView, which the spinner
        // methods still toggle.
        mHostView = hostView;
    }
}
