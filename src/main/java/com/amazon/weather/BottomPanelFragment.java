/*
 * Shows a location's hourly or daily forecast as a list whose rows cannot be clicked. For each
 * attachment it keeps one metric event that counts the panel opening and times how long the panel
 * stays resumed. Data arrives through publishWeatherData, and loadWeatherData draws it only once
 * the fragment is added and its list exists; onResume calls loadWeatherData again, so data
 * published earlier is drawn then. DisplayUtil's highlight type decides which forecast is listed,
 * and subclasses supply the panel and row layouts. Hourly rows are filled through the ViewHolder
 * stored as each row's tag, and daily rows through id lookups.
 */
package com.amazon.weather;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.data.CurrentConditions;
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

import java.util.Collections;
import java.util.Date;
import java.util.List;

public abstract class BottomPanelFragment extends Fragment  {

    static final String METRIC_SOURCE_NAME = BottomPanelFragment.class.getSimpleName();

    /**
     * The counter is added once per attach; the timer is started in each onResume and stopped in
     * each onPause, all on the same mMetricEvent.
     */
    static final String METRIC_PANEL_OPENED = "HourlyPanelOpened";
    static final String METRIC_PANEL_OPEN_TIMER = "HourlyPanelOpenTimer";

    /**
     * Arguments key read by parseArguments; its value must be the name of a DisplayUtil.Theme
     * constant.
     */
    public static final String KEY_THEME_NAME = "theme";

    private static final String TAG = BottomPanelFragment.class.getSimpleName();
    private static final String EMPTY_STRING = "";

    /**
     * Set by publishWeatherData (location also by setLocation); loadWeatherData draws nothing
     * while any of the three is null.
     */
    protected WeatherLocation mLocation;
    protected DailyForecast mDailyForecast;
    protected HourlyForecast mHourlyForecast;

    private ListView mListView;
    private Activity mActivity;

    /**
     * Per-position row cache, sized to the data list when caching is configured on and set to null
     * otherwise; replaced on each createForecastDataPointAdapter call.
     */
    private View[] mViews;

    /**
     * Created in onAttach and recorded in onDetach; the fragment lifecycle places onResume and
     * onPause between them, which the timer calls depend on.
     */
    protected MetricEvent mMetricEvent;

    /**
     * Stays LIGHT until parseArguments replaces it from the arguments.
     */
    protected DisplayUtil.Theme mTheme = DisplayUtil.Theme.LIGHT;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Used as the context for resources, inflation, formatting and metrics; cleared again in
        // onDetach.
        mActivity = activity;

        // create metrics
        mMetricEvent = MetricsUtil.getInstance().createMetricEvent(mActivity, METRIC_SOURCE_NAME);
        // A reattached fragment gets a new event, so each attachment counts one opening.
        mMetricEvent.addCounter(METRIC_PANEL_OPENED, 1);
    }

    @Override
    public void onDetach() {
        // Recorded before mActivity is cleared, because the activity is passed as the context.
        MetricsUtil.getInstance().recordMetricEvent(mActivity, mMetricEvent);
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Runs on every view creation and needs non-null arguments, since parseArguments reads
        // from them directly.
        parseArguments();

        View view = inflater.inflate(getFragmentLayout(), container, false);
        // The layout must contain a ListView with id android.R.id.list; without it mListView is
        // null and loadWeatherData never draws.
        mListView = (ListView) view.findViewById(android.R.id.list);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume/pause pair starts and stops the same named timer on this attachment's event.
        mMetricEvent.startTimer(METRIC_PANEL_OPEN_TIMER);
        // Draws data that was published before the view existed or while the panel was paused.
        loadWeatherData();
    }

    @Override
    public void onPause() {
        mMetricEvent.stopTimer(METRIC_PANEL_OPEN_TIMER);
        super.onPause();
    }

    protected void parseArguments() {
        // load the theme
        Bundle args = getArguments();
        // A missing key defaults to LIGHT; a value that names no Theme constant makes valueOf
        // throw IllegalArgumentException.
        String themeName = args.getString(KEY_THEME_NAME, DisplayUtil.Theme.LIGHT.name());
        mTheme = DisplayUtil.Theme.valueOf(themeName);
    }

    /**
     * Makes the weather data available to this fragment by parsing the weather data into the
     * fragment fields and then refreshing the fragment.
     *
     * @param location weather location for this panel
     * @param currentConditions current conditions (not used by this panel)
     * @param hourlyForecast the hourly weather forecast
     * @param dailyForecast the daily weather forecast
     */
    public void publishWeatherData(final WeatherLocation location,
                                   final CurrentConditions currentConditions,
                                   final HourlyForecast hourlyForecast,
                                   final DailyForecast dailyForecast) {
        
        // currentConditions is not stored. Each call replaces all three fields, even with null,
        // and a null field blocks drawing until a later publish supplies it.
        mLocation = location;
        mHourlyForecast = hourlyForecast;
        mDailyForecast = dailyForecast;

        loadWeatherData();
    }

    protected void loadWeatherData() {
        // Returns silently when anything is missing; the onResume call retries once the view and
        // data are ready.
        if(!isAdded() || mLocation == null || mHourlyForecast == null || mDailyForecast == null ||
           mListView == null) {
            // we are not displayed. don't refresh now
            return;
        }

        ListAdapter adapter;
        final DisplayUtil.HighlightType highlightType =
                DisplayUtil.getInstance().getHighlightViewType(mActivity);
        // For example, HOURLY lists the hourly data points, DAILY the daily ones, and any other
        // type a single error row.
        if(highlightType == DisplayUtil.HighlightType.HOURLY) {
            adapter = buildAdapter(mHourlyForecast.getDataPoints());
        } else if(highlightType == DisplayUtil.HighlightType.DAILY) {
            adapter = buildAdapter(mDailyForecast.getDataPoints());
        } else {
            // this should never happen
            Log.e(TAG, String.format("Unexpected type %s given for forecast type", highlightType.name()));
            // show a basic error message in the list
            adapter = createMessageAdapter(R.string.error_retrieve_weather);
        }

        // The adapter is replaced on every load rather than updated in place.
        mListView.setAdapter(adapter);
    }

    /**
     * Creates an adapter to display a list of weather forecasts. If there is no weather forecast
     * data available, an adapter with a message stating if there is an error retrieving the
     * forecast or if there is no connection available.
     *
     * @param dataPoints the list of data points to display in the adapter
     * @param <T> element type, such as HourlyForecastDataPoint or DailyForecastDataPoint
     * @return the adapter
     */
    protected <T> ListAdapter buildAdapter(final List<T> dataPoints) {
        ListAdapter adapter;
        // A null list and an empty list are handled differently: null checks connectivity to
        // choose between the retrieval error and the no-connection message, while an empty list
        // always shows the retrieval error.
        if(dataPoints == null) {
            final boolean connected = ConnectionUtil.getInstance().isConnected(mActivity);
            adapter = createMessageAdapter(
                    connected ? R.string.error_retrieve_weather : R.string.no_connection_available);
        } else if(dataPoints.isEmpty()) {
            // data is empty. this is probably an error, but let's just handle base error case
            adapter = createMessageAdapter(R.string.error_retrieve_weather);
        } else {
            adapter = createForecastDataPointAdapter(dataPoints);
        }
        return adapter;
    }

    /**
     * Creates an adapter that displays the weather forecasts provided.
     *
     * @param dataPoints the weather forecasts to display
     * @param <T> element type HourlyForecastDataPoint or DailyForecastDataPoint
     * @return the list adapter
     */
    protected <T> ListAdapter createForecastDataPointAdapter(final List<T> dataPoints) {
        ListAdapter adapter;
        final DisplayUtil.HighlightType highlightType = DisplayUtil.getInstance().
                getHighlightViewType(mActivity);
        // Any highlight type other than HOURLY uses the daily row layout here.
        final int itemLayout = highlightType == DisplayUtil.HighlightType.HOURLY ?
                getHourlyItemLayout() : getDailyItemLayout();
        // The resource flag chooses between reusing ListView's convertView and keeping one view
        // per position for the adapter's lifetime.
        if(!mActivity.getResources().getBoolean(R.bool.config_cache_list_view_items)) {
            // don't cache the views.
            mViews = null;
            // getView is overridden, so ArrayAdapter's default TextView binding of itemLayout is
            // not used for these rows.
            adapter = new ArrayAdapter<T>(mActivity, itemLayout, dataPoints) {

                @Override
                public boolean isEnabled(int position) {
                    // Every forecast row reports itself disabled, so rows can't be selected or
                    // clicked.
                    return false;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = null;
                    final T dataAtPosition = getItem(position);
                    // A new row gets its ViewHolder tag once; a recycled row keeps the tag from
                    // its first inflation and is only filled again.
                    if (convertView == null) {
                        view = View.inflate(mActivity, itemLayout, null);
                        view.setTag(createViewHolder(view));
                        // turn off listenable attributes
                        view.setClickable(false);
                        view.setOnClickListener(null);
                    } else {
                        // use the convertView's full view if given
                        view = convertView;
                    }

                    // An item of any other type leaves the view as inflated or as last filled.
                    if(dataAtPosition instanceof HourlyForecastDataPoint) {
                        fillViewWithData(view, (HourlyForecastDataPoint)dataAtPosition, position);
                    } else if(dataAtPosition instanceof DailyForecastDataPoint){
                        fillViewWithData(view, (DailyForecastDataPoint)dataAtPosition, position);
                    }

                    return view;
                }
            };
        } else {
            // The array length equals the list size, so positions index it directly; the list must
            // not grow while this adapter is in use.
            mViews= new View[dataPoints.size()];
            adapter = new ArrayAdapter<T>(mActivity, itemLayout, dataPoints) {

                @Override
                public boolean isEnabled(int position) {
                    return false;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = null;
                    final T dataAtPosition = getItem(position);
                    // Each position is inflated and filled only on its first request; later calls
                    // return the same view unchanged and ignore convertView, so changed data needs
                    // a new adapter.
                    if (mViews[position] == null) {
                        view = View.inflate(mActivity, itemLayout, null);
                        mViews[position] = view;
                        mViews[position].setTag(createViewHolder(view));
                        // turn off listenable attributes
                        mViews[position].setClickable(false);
                        mViews[position].setOnClickListener(null);
                        if(dataAtPosition instanceof HourlyForecastDataPoint) {
                            fillViewWithData(mViews[position], (HourlyForecastDataPoint) dataAtPosition, position);
                        } else if(dataAtPosition instanceof DailyForecastDataPoint){
                            fillViewWithData(mViews[position], (DailyForecastDataPoint) dataAtPosition, position);
                        }
                    }

                    return mViews[position];
                }
            };
        }

        return adapter;
    }

    protected abstract int getFragmentLayout();

    protected abstract int getHourlyItemLayout();

    protected abstract int getDailyItemLayout();

    /**
     * Subclasses may return a ViewHolder subclass; clearView and the hourly fill cast the row tag
     * to ViewHolder, so the result must be one.
     */
    protected ViewHolder createViewHolder(final View view) {
        return new ViewHolder(view);
    }

    /**
     * Needs the row's ViewHolder tag; it blanks only the two hourly text fields, skipping any that
     * the layout lacks.
     */
    protected void clearView(final View view) {
        final ViewHolder itemViewHolder = (ViewHolder)view.getTag();
        if(itemViewHolder.mHourOfDayText != null) {
            itemViewHolder.mHourOfDayText.setText(EMPTY_STRING);
        }

        if(itemViewHolder.mHourlyTemperatureText!= null) {
            itemViewHolder.mHourlyTemperatureText.setText(EMPTY_STRING);
        }
    }

    protected void fillViewWithData(final View view, final HourlyForecastDataPoint hourlyDataPoint,
                                    final int position) {
        // get the data to display in the view
        String temperatureText = mActivity.getString(R.string.data_placeholder);
        // The placeholder string stays when the data point has no temperature.
        Temperature temperature = hourlyDataPoint.getTemperature();
        if (temperature != null) {
            temperatureText =
                    DisplayUtil.getInstance().formatTemperature(mActivity, temperature);
        }

        Date weatherTime = hourlyDataPoint.getWeatherTime();
        if(mDailyForecast != null && !mDailyForecast.getDataPoints().isEmpty()) {
            final DailyForecastDataPoint dailyDataPoint =
                    mDailyForecast.getDataPoints().get(0);
            DisplayUtil.getInstance().isDayTime(mLocation.getTimeZone(), weatherTime,
                    dailyDataPoint.getSunRiseTime(), dailyDataPoint.getSunSetTime());
        }

        Condition condition = Condition.UNKNOWN;
        if (hourlyDataPoint != null) {
            condition = hourlyDataPoint.getCondition();
        }

        // Formatted in the location's time zone, so mLocation must be non-null whenever a row is
        // filled.
        String hourOfDay = DisplayUtil.getInstance().formatHourOfDay(mActivity,
                mLocation.getTimeZone(), weatherTime);

        // update the view with the data
        final ViewHolder itemViewHolder = (ViewHolder)view.getTag();
        if(itemViewHolder.mHourOfDayText != null) {
            itemViewHolder.mHourOfDayText.setText(hourOfDay);
        }

        if(itemViewHolder.mHourlyTemperatureText != null) {
            itemViewHolder.mHourlyTemperatureText.setText(temperatureText);
        }
    }

    protected void fillViewWithData(final View view,
                                    final DailyForecastDataPoint dataPoint,
                                    final int position) {

        // Daily rows look their views up by id on every fill, because the ViewHolder holds only
        // the hourly text views.
        Date itemTime = dataPoint.getWeatherTime();

        String lowTemp =
                DisplayUtil.getInstance().formatTemperature(mActivity, dataPoint.getLowTemperature());
        String highTemp =
                DisplayUtil.getInstance().formatTemperature(mActivity, dataPoint.getHighTemperature());

        String highTempText = highTemp;
        // The low temperature is wrapped in a format string with a separator, while the high one
        // is shown as formatted.
        String lowTempText = getString(R.string.low_temp_with_separator, lowTemp);
        String dayOfWeek =
                DisplayUtil.getInstance().formatLongDayOfWeek(mActivity, mLocation.getTimeZone(), itemTime);

        String dayOfMonth =
                DisplayUtil.getInstance().formatLongDayOfMonth(mActivity, mLocation.getTimeZone(), itemTime);

        setViewChildText(view, R.id.daily_forecast_high_temperature_text, highTempText, null);
        setViewChildText(view, R.id.daily_forecast_low_temperature_text, lowTempText, null);
        // Date views use their own text as content description; the temperature views get null,
        // and the combined high/low description is set on their container instead.
        setViewChildText(view, R.id.daily_forecast_day_of_week_text, dayOfWeek, dayOfWeek);
        setViewChildText(view, R.id.daily_forecast_day_of_month_text, dayOfMonth, dayOfMonth);

        ViewGroup hiLoContainer = (ViewGroup)
                view.findViewById(R.id.daily_forecast_high_low_temperature_container);
        // The container is optional in the layout; when present, it describes high and low
        // together.
        if (hiLoContainer != null) {
            String contentDescription = getString(
                    R.string.daily_high_and_low_temperature_content_description_format,
                    highTemp, lowTemp);
            hiLoContainer.setContentDescription(contentDescription);
        }
    }

    private void setViewChildText(final View parentView, final int childId, final String text,
                                  final String contentDescription) {
        TextView childText = (TextView) parentView.findViewById(childId);
        if (childText != null) {
            childText.setText(text);
            // The description is set on every fill, even to null, so a reused row keeps no
            // description from its earlier data.
            childText.setContentDescription(contentDescription);
        }
    }

    /**
     * A single row showing the given string in the item_text view of list_view_item; unlike
     * forecast rows, it uses ArrayAdapter's default binding and stays enabled.
     */
    protected ListAdapter createMessageAdapter(final int messageResourceId) {
        return new ArrayAdapter<>(mActivity, R.layout.list_view_item, R.id.item_text,
                Collections.singletonList(mActivity.getString(messageResourceId)));
    }

    /**
     * Package-private setters let code in this package set the activity, list and location without
     * going through the fragment lifecycle.
     */
    void setActivity(final Activity activity) {
        mActivity = activity;
    }

    void setMainView(final ListView mainView) {
        mListView = mainView;
    }

    void setLocation(final WeatherLocation location) {
        mLocation = location;
    }

    DisplayUtil.Theme getTheme() {
        return mTheme;
    }

    /**
     * Holds only the hourly row's two text views, looked up once for each inflated row; either is
     * null if the layout lacks that id.
     */
    protected static class ViewHolder {
        public TextView mHourOfDayText;
        public TextView mHourlyTemperatureText;

        public ViewHolder(final View view) {
            mHourOfDayText = (TextView) view.findViewById(R.id.hourly_forecast_time_of_day_text);
            mHourlyTemperatureText = (TextView) view.findViewById(R.id.hourly_forecast_temperature_text);
        }
    }
}
