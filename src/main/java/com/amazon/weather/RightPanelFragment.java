/*
 * Shows a location's daily forecast as a list and tracks, in one metric event, how often the panel
 * opens, how long it is visible and how each forecast load turned out. publishWeatherData stores
 * the location's time zone, asks createAdapter for an adapter and then restores the saved scroll
 * position. createAdapter picks a one-line message adapter for null or empty data, and otherwise a
 * row adapter whose rows fillViewWithData fills. The metric event is created in onAttach and
 * recorded in onDetach, and its open timer runs from onResume to onPause. onCreateView must run
 * before publishing, because it looks up the list view that publishing and saving state use.
 */
package com.amazon.weather;

import android.app.Activity;
import android.app.Fragment;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.MetricsUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

/**
 * Abstract fragment for the right panels. Contains all logic for populating the list view and populating
 * items with data.
 */
public abstract class RightPanelFragment extends Fragment {

    /**
     * Source name passed to MetricsUtil when the per-attach metric event is created.
     */
    static final String METRIC_SOURCE_NAME = RightPanelFragment.class.getSimpleName();

    static final String METRIC_PANEL_OPENED = "DailyForecastPanelOpened";
    static final String METRIC_PANEL_OPEN_TIMER = "DailyForecastPanelOpenTimer";

    /**
     * Counter names are built from this base, so the null case is recorded as
     * "getDailyForecast.NullData".
     */
    static final String METRICS_GET_DAILY_FORECAST_BASE = "getDailyForecast";
    static final String METRICS_GET_DAILY_FORECAST_NULL = METRICS_GET_DAILY_FORECAST_BASE + ".NullData";
    static final String METRICS_GET_DAILY_FORECAST_EMPTY = METRICS_GET_DAILY_FORECAST_BASE + ".EmptyData";
    static final String METRICS_GET_DAILY_FORECAST_NO_CONNECTION =
            METRICS_GET_DAILY_FORECAST_BASE + ".NoConnection";
    static final String METRICS_GET_DAILY_FORECAST_SUCCESS = METRICS_GET_DAILY_FORECAST_BASE + ".Success";

    private static final String TAG = RightPanelFragment.class.getSimpleName();

    /**
     * Bundle keys under which onSaveInstanceState stores the scroll state and onCreateView reads
     * it back.
     */
    private static final String KEY_LIST_SCROLL_POSITION = "list_scroll_position";
    private static final String KEY_LIST_SCROLL_OFFSET = "list_scroll_offset";

    /**
     * Set in onAttach and cleared in onDetach; adapters, string lookups and formatting all go
     * through it, so they need the fragment attached.
     */
    protected Activity mActivity;

    /**
     * One event per attach; it collects the open counter, the visibility timer and the
     * load-outcome counters until onDetach records it.
     */
    private MetricEvent mMetricEvent;
    /**
     * Time zone of the last published location, used to format day names; it stays null until a
     * location is published.
     */
    private TimeZone mTimeZone;
    private ListView mListView;
    /**
     * First visible item index and its pixel offset, restored from the bundle and reapplied on
     * every publish so that new data keeps the user's place in the list.
     */
    private int mListScrollPosition;
    private int mListScrollOffset;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;

        // Metrics
        mMetricEvent = MetricsUtil.getInstance().createMetricEvent(mActivity, METRIC_SOURCE_NAME);
        // Counts one panel open for each attach.
        mMetricEvent.addCounter(METRIC_PANEL_OPENED, 1);
    }

    @Override
    public void onDetach() {
        // Records the event through the application context before mActivity is cleared.
        MetricsUtil.getInstance().recordMetricEvent(AmazonWeatherApplication.getInstance().
                getApplicationContext(), mMetricEvent);
        mActivity = null;
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(getViewLayout(), container, false);
        // Every subclass layout must contain daily_forecast_list, because publishWeatherData and
        // onSaveInstanceState use mListView directly.
        mListView = (ListView) view.findViewById(R.id.daily_forecast_list);

        // Only a recreated fragment restores its scroll state; a new one keeps the default of zero
        // for both values.
        if (savedInstanceState != null) {
            mListScrollPosition = savedInstanceState.getInt(KEY_LIST_SCROLL_POSITION);
            mListScrollOffset = savedInstanceState.getInt(KEY_LIST_SCROLL_OFFSET);
        }
        return (view);
    }

    @Override
    public void onSaveInstanceState(Bundle outBundle) {
        // save the scroll position in instance state
        super.onSaveInstanceState(outBundle);
        mListScrollPosition = mListView.getFirstVisiblePosition();
        View v = mListView.getChildAt(0);
        // The offset is the top of the first child, so a row scrolled 40 px above the list edge
        // gives -40; an empty list gives 0.
        mListScrollOffset = (v == null) ? 0 : v.getTop();
        outBundle.putInt(KEY_LIST_SCROLL_POSITION, mListScrollPosition);
        outBundle.putInt(KEY_LIST_SCROLL_OFFSET, mListScrollOffset);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The panel-open timer measures the time between resume and pause.
        mMetricEvent.startTimer(METRIC_PANEL_OPEN_TIMER);
    }

    @Override
    public void onPause() {
        mMetricEvent.stopTimer(METRIC_PANEL_OPEN_TIMER);
        super.onPause();
    }

    /**
     * Publishes new weather data, updating the right weather panel accordingly
     * @param weatherLocation the location that this data is for. Generally this is the currently
     *                        selected weather location in the UI.
     * @param currentConditions current conditions for this location
     * @param hourlyForecast hourly forecast for this location
     * @param dailyForecast daily forecast for this location
     */
    public void publishWeatherData(WeatherLocation weatherLocation, CurrentConditions currentConditions,
                                   HourlyForecast hourlyForecast, DailyForecast dailyForecast) {
        // A null location or a null forecast leaves the list as it was, but a forecast whose data
        // points are null still reaches createAdapter and shows a message.
        if (weatherLocation != null) {
            mTimeZone = weatherLocation.getTimeZone();

            if (dailyForecast != null) {
                ListAdapter adapter = createAdapter(dailyForecast.getDataPoints());
                mListView.setAdapter(adapter);
                // Reapplies the stored state; position 3 with offset -40 puts item 3 at the top,
                // 40 px above the edge.
                mListView.setSelectionFromTop(mListScrollPosition, mListScrollOffset);
            }
        }
    }

    /**
     * Layout inflated by onCreateView; it must hold the daily_forecast_list view.
     */
    protected abstract int getViewLayout();

    protected abstract int getListItemLayout();

    /**
     * Returning 0 means no icon, because fillViewWithData only sets the icon for a non-zero
     * resource.
     */
    protected abstract int getIconDrawableResourceForDailyForecastDataPoint(
            DailyForecastDataPoint dailyForecastDataPoint);

    /**
     * Builds one row per data point, reusing convertView when the list recycles a row and
     * inflating getListItemLayout otherwise.
     */
    protected ListAdapter createLocationsAdapter(List<DailyForecastDataPoint> dailyForecasts) {
        return new ArrayAdapter<DailyForecastDataPoint>(mActivity, getListItemLayout(),
                dailyForecasts) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                DailyForecastDataPoint dailyForecast = getItem(position);
                View view = convertView == null ?
                        View.inflate(mActivity, getListItemLayout(), null) : convertView;
                // A null item skips filling, so the view is returned with whatever content it
                // already has.
                if (dailyForecast != null) {
                    fillViewWithData(view, dailyForecast, position);
                }

                view.setClickable(false);
                view.setOnClickListener(null);

                return view;
            }
        };
    }

    /**
     * Shows the given string resource as the only row, inside the item_text view of
     * list_view_item.
     */
    protected ListAdapter createMessageAdapter(int resourceId) {
        return new ArrayAdapter<String>(mActivity, R.layout.list_view_item, R.id.item_text,
                Collections.singletonList(mActivity.getString(resourceId))) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.setClickable(false);
                view.setOnClickListener(null);
                return view;
            }
        };
    }

    /**
     * Formats both temperatures, then the day of week and day of month in mTimeZone, and writes
     * them into the row. Text views missing from a subclass layout are skipped, so layouts may
     * leave out fields.
     */
    protected void fillViewWithData(View view, DailyForecastDataPoint dailyForecast, int position) {
        Date date = dailyForecast.getWeatherTime();
        String lowTemp = DisplayUtil.getInstance().formatTemperature(mActivity,
                dailyForecast.getLowTemperature());
        String highTemp = DisplayUtil.getInstance().formatTemperature(mActivity,
                dailyForecast.getHighTemperature());
        String accessibilityHighTemp = highTemp;
        // The low temperature is shown inside the low_temp_with_separator string, while the high
        // temperature is shown as formatted.
        String accessibilityLowTemp = getString(R.string.low_temp_with_separator, lowTemp);
        int resourceId = getIconDrawableResourceForDailyForecastDataPoint(dailyForecast);
        String dayOfWeek = DisplayUtil.getInstance().formatLongDayOfWeek(mActivity, mTimeZone, date);
        String dayOfMonth = DisplayUtil.getInstance().formatLongDayOfMonth(mActivity, mTimeZone, date);

        // The temperature views get null descriptions because their container carries a combined
        // high and low description.
        setViewChildText(view, R.id.daily_forecast_high_temperature_text, accessibilityHighTemp, null);
        setViewChildText(view, R.id.daily_forecast_low_temperature_text, accessibilityLowTemp, null);
        setViewChildText(view, R.id.daily_forecast_day_of_week_text, dayOfWeek, dayOfWeek);
        setViewChildText(view, R.id.daily_forecast_day_of_month_text, dayOfMonth, dayOfMonth);

        // Set a combined high/low content description on the parent layout so that the
        // screen reader doesn't go through each individual field.
        ViewGroup temperatureLayout =
                (ViewGroup) view.findViewById(R.id.daily_forecast_high_low_temperature_container);
        if (temperatureLayout != null) {
            String contentDescription = getString(
                    R.string.daily_high_and_low_temperature_content_description_format,
                    highTemp,
                    lowTemp);
            temperatureLayout.setContentDescription(contentDescription);
        }

        ImageView icon = (ImageView) view.findViewById(R.id.daily_forecast_weather_icon);
        // The icon is set only when the row has an icon view and the subclass gave a non-zero
        // resource; its description is the day's short description.
        if (icon != null && resourceId != 0) {
            Drawable drawable = mActivity.getResources().getDrawable(resourceId);
            icon.setImageDrawable(drawable);
            icon.setContentDescription(dailyForecast.getDayShortDescription());
        }
    }

    /**
     * Sets the text and content description of the child with the given id, and does nothing when
     * the view has no such child.
     */
    private void setViewChildText(View view, int id, String str, String description) {
        TextView viewChild = (TextView) view.findViewById(id);
        if (viewChild != null) {
            viewChild.setText(str);
            viewChild.setContentDescription(description);
        }
    }

    /**
     * Creates an adapter that shows UI based on the given forecastItems
     * @param dailyForecastItems the list of forecast items to display
     * @return the adapter
     */
    ListAdapter createAdapter(List<DailyForecastDataPoint> dailyForecastItems) {
        ListAdapter adapter;
        // Null data is reported by connectivity: when connected, the row shows
        // error_retrieve_weather and NullData is counted; when not connected, it shows
        // no_connection_available and NoConnection is counted.
        if (dailyForecastItems == null) {
            boolean connectionAvailable = ConnectionUtil.getInstance().isConnected(mActivity);
            adapter = createMessageAdapter(connectionAvailable ? R.string.error_retrieve_weather :
                    R.string.no_connection_available);
            Log.e(TAG, "Unable to retrieve data - " + (connectionAvailable ?
                    "connection available" : "no connection."));
            mMetricEvent.addCounter(connectionAvailable ? METRICS_GET_DAILY_FORECAST_NULL :
                    METRICS_GET_DAILY_FORECAST_NO_CONNECTION, 1);
        } else if (dailyForecastItems.isEmpty()) {
            // An empty list is a separate case from null, with its own message and EmptyData
            // counter.
            adapter = createMessageAdapter(R.string.no_data_available);
            Log.e(TAG, "Asked for data and got an empty list!");
            mMetricEvent.addCounter(METRICS_GET_DAILY_FORECAST_EMPTY, 1);
        } else {
            // Only this branch gives one row per day and counts Success.
            adapter = createLocationsAdapter(dailyForecastItems);
            mMetricEvent.addCounter(METRICS_GET_DAILY_FORECAST_SUCCESS, 1);
        }
        return adapter;
    }

    /**
     * This method should *only* be called by tests to mock the activity
     * @param activity the mock activity
     */
    void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * This method should *only* be called by tests to mock the metric event
     * @param metricEvent the mock event
     */
    void setMetricEvent(MetricEvent metricEvent) {
        mMetricEvent = metricEvent;
    }

    /** Returns the main view. */
    View getMainView() {
        // Returns the list view, or null before onCreateView has run.
        return mListView;
    }
}
