/*
 * Builds the side panel's list of weather locations as an abstract fragment; subclasses supply the
 * layouts and the weather icon mapping. loadWeatherLocations takes the saved locations and the GPS
 * location from WeatherLocationManager, rebuilds the list headers, installs an ArrayAdapter and
 * reapplies the saved scroll position. Each row's getView resets a ViewHolder, fills it from
 * cached conditions, and starts a WeatherDataFillerTask when that cache is missing or expired.
 * Location-manager callbacks, registered only between onResume and onPause, and a change to the
 * temperature-unit preference each trigger a full reload. A MetricEvent created in onAttach
 * collects counters and a panel-open timer, and onDetach records it.
 */
package com.amazon.weather;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.client.metrics.MetricEvent;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.preferences.AddLocationActivity;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.preferences.WeatherPreferenceActivity;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.MetricsUtil;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Subclasses must provide the panel layout, the row and search-row layouts, and the icon mapping.
 * This class never fills the list at startup by itself; the list is loaded only from listener
 * callbacks or by a subclass, as the tablet subclass does in onResume.
 */
public abstract class LeftPanelFragment extends Fragment {

    /**
     * Counter and timer names added to mMetricEvent; they are package-visible so subclasses can
     * count the same events under the same names.
     */
    static final String METRIC_SOURCE_NAME = LeftPanelFragment.class.getSimpleName();
    static final String METRIC_PANEL_OPENED = "NavigationPanelOpened";
    static final String METRIC_PANEL_OPEN_TIMER = "NavigationPanelOpenTimer";
    static final String METRIC_ADD_LOCATION = "AddLocationClicked";
    static final String METRIC_SETTINGS_CLICKED = "SettingsClicked";
    static final String METRIC_REMOVE_LOCATION = "RemovedLocation";
    static final String METRIC_RETRIEVE_WEATHER_ERROR = "ErrorRetrievingWeatherData";

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreateView.
     */
    private static final String KEY_LIST_SCROLL_POSITION = "list_scroll_position";
    private static final String KEY_LIST_SCROLL_OFFSET = "list_scroll_offset";
    private static final String TAG = LeftPanelFragment.class.getSimpleName();

    /**
     * Values for ImageView.setImageAlpha, which ranges from 0 to 255: 255 is fully opaque, and 63
     * is about a quarter opaque (63 / 255 ≈ 0.25).
     */
    private static final int ALPHA_CURRENT_LOCATION = 255;
    private static final int ALPHA_STALE_LOCATION = 63;

    /**
     * Set in onAttach and cleared in onDetach; loadWeatherLocations and the async row fill check
     * it for null before doing any work.
     */
    private Activity mActivity;
    protected ListView mListView;
    private View mHeaderView;
    private View mLocationSearchHeaderView;
    private View mFooterView;
    protected MetricEvent mMetricEvent;
    private ImageButton mAddLocationButton;
    /**
     * The first visible adapter position and that row's top in pixels, captured only in
     * onSaveInstanceState and applied on every reload through setSelectionFromTop.
     */
    private int mListScrollPosition;
    private int mListScrollOffset;
    /**
     * Snapshot taken on each reload; a row's list position minus the header count indexes into it.
     * Null makes the header show a retrieval or connection error, and an empty list makes it show
     * a hint.
     */
    protected List<WeatherLocation> mLocations;
    /**
     * Null while no GPS fix is known, which brings up the search row or the not-available note.
     * Otherwise it marks the current-location row and keeps that row from being removed.
     */
    protected WeatherLocation mGpsLocation;

    private final AdapterView.OnItemClickListener mItemClickListener =
            new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Passes the raw ListView position, which still counts header rows;
                    // handleItemClick subtracts them.
                    handleItemClick(position);
                }
            };

    private final AdapterView.OnItemLongClickListener mItemLongClickListener =
            new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    handleItemLongClick(position);
                    // Returning true marks the long press as consumed.
                    return true;
                }
            };

    private final View.OnClickListener mAddLocationListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleAddLocation();
                }
            };

    private final View.OnClickListener mSettingsClickListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleSettingsClick();
                }
            };

    /**
     * Any add, remove or current-location update rebuilds the whole list, while a selection change
     * only runs the selection hook.
     */
    private final WeatherLocationManager.WeatherLocationListener mLocationListener =
            new WeatherLocationManager.WeatherLocationListener() {
        @Override
        public void userLocationsRemoved(Collection<WeatherLocation> locations) {
            loadWeatherLocations();
        }

        @Override
        public void userLocationsAdded(Collection<WeatherLocation> locations) {
            loadWeatherLocations();
        }

        @Override
        public void locationSelected(WeatherLocation location) {
            selectWeatherLocation(location);
        }

        @Override
        public void currentLocationUpdated(WeatherLocation location) {
            loadWeatherLocations();
        }
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {

        @Override
        public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
            // If the user changed from Fahrenheit to Celsius (or vice-versa)
            if (mActivity != null && key.equals(mActivity.getString(R.string.key_temperature_metric))) {
                // Only the temperature-unit key triggers a reload, so every row formats its
                // temperature again; other preference keys are ignored.
                loadWeatherLocations();
            }
        }

    };

    /**
     * The returned layout must hold a ListView with id location_list; the add-location button is
     * optional and is wired only when it is found.
     */
    protected abstract int getLayout();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mActivity = activity;

        // A new event is created on each attach, so the opened counter of 1 counts one panel
        // opening per attach.
        mMetricEvent = MetricsUtil.getInstance().createMetricEvent(mActivity, METRIC_SOURCE_NAME);
        mMetricEvent.addCounter(METRIC_PANEL_OPENED, 1);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        // Paired with the unregister call in onDetach, so the preference listener lives exactly as
        // long as the attachment.
        prefs.registerOnSharedPreferenceChangeListener(mPrefChangeListener);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);

        // Save the scroll position
        mListScrollPosition = mListView.getFirstVisiblePosition();

        // getChildAt(0) is the first visible row. Its top is zero or negative when the row is
        // partly scrolled off, for example -40 when 40 pixels are hidden, and setSelectionFromTop
        // reproduces that offset. With no rows the offset falls back to 0.
        View item =  mListView.getChildAt(0);
        mListScrollOffset = (item == null ? 0 : item.getTop());

        bundle.putInt(KEY_LIST_SCROLL_POSITION, mListScrollPosition);
        bundle.putInt(KEY_LIST_SCROLL_OFFSET, mListScrollOffset);
    }

    @Override
    public void onDetach() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mActivity);
        prefs.unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);

        // Records the counters and timer gathered since onAttach, using the application context
        // rather than the detaching activity.
        MetricsUtil.getInstance().recordMetricEvent(
                AmazonWeatherApplication.getInstance().getApplicationContext(), mMetricEvent);

        // From here on, loadWeatherLocations returns early and pending row fills skip their UI
        // update.
        mActivity = null;

        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container.
        View retView = inflater.inflate(getLayout(), container, false);

        mAddLocationButton = (ImageButton) retView.findViewById(R.id.add_location_button);
        if (mAddLocationButton != null) {
            mAddLocationButton.setOnClickListener(mAddLocationListener);
        }

        mListView = (ListView) retView.findViewById(R.id.location_list);

        // Inflated once per view creation and reused: each reload removes these same instances and
        // adds them again as needed.
        mHeaderView = createHeader(inflater);
        mLocationSearchHeaderView = createLocationSearchHeader(inflater);
        mFooterView = createFooter(inflater);

        // The settings footer is added only once here, when the config resource allows it, and
        // reloads leave it in place.
        if (mActivity.getResources().getBoolean(R.bool.config_left_panel_settings_footer)) {
            mListView.addFooterView(mFooterView);
        }

        mListView.setOnItemClickListener(mItemClickListener);
        mListView.setOnItemLongClickListener(mItemLongClickListener);

        // Restore the last known scroll position, if one exists
        if (savedInstanceState != null) {
            // The restored values take effect at the next loadWeatherLocations. Without saved
            // state the fields keep their current values, which start at zero.
            mListScrollPosition = savedInstanceState.getInt(KEY_LIST_SCROLL_POSITION);
            mListScrollOffset = savedInstanceState.getInt(KEY_LIST_SCROLL_OFFSET);
        }

        return retView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with removeListener in onPause, so manager callbacks, and the reloads they
        // trigger, arrive only while the fragment is resumed.
        WeatherLocationManager.getInstance().addListener(mLocationListener);
        // Measures how long the panel stays resumed; onPause stops the timer.
        mMetricEvent.startTimer(METRIC_PANEL_OPEN_TIMER);
    }

    @Override
    public void onPause() {
        mMetricEvent.stopTimer(METRIC_PANEL_OPEN_TIMER);

        WeatherLocationManager.getInstance().removeListener(mLocationListener);

        super.onPause();
    }

    protected void loadWeatherLocations() {
        if (mActivity == null || isDetached()) {
            // The fragment is no longer attached to an activity,
            // so we can't and shouldn't do the work of populating it.
            return;
        }

        // Both values are read fresh on every reload, so the header, the rows and the click
        // handlers all work from the same snapshot.
        mLocations = WeatherLocationManager.getInstance().getLocations();
        mGpsLocation = WeatherLocationManager.getInstance().getGpsLocation();

        // Headers are rebuilt before setAdapter, so the ListView wraps the new adapter with the
        // current set of headers.
        loadLocationsListHeader();

        ListAdapter adapter =  createLocationsAdapter(mLocations);

        mListView.setAdapter(adapter);
        // Restores the position last saved by onSaveInstanceState, or the top if nothing was
        // saved; ordinary scrolling does not update these fields.
        mListView.setSelectionFromTop(mListScrollPosition, mListScrollOffset);

        // Runs the selection hook again after the rows are rebuilt, using the location the manager
        // currently marks as selected.
        selectWeatherLocation(WeatherLocationManager.getInstance().getSelectedLocation());
    }

	/**
	 * Removing both headers first keeps them from piling up across reloads; removing a header that
	 * is not present has no effect.
	 */
	private void loadLocationsListHeader() {
        mListView.removeHeaderView(mHeaderView);
        mListView.removeHeaderView(mLocationSearchHeaderView);

        boolean locationNotAvailable = false;

        // Runs only when local weather is on but no GPS location is known: if location services
        // are available, the search row is shown while a fix is awaited; otherwise the
        // not-available note is flagged instead.
        if (mGpsLocation == null && WeatherLocationManager.getInstance().isLocalWeatherEnabled()) {
            if (WeatherLocationManager.getInstance().getLocationServicesAvailable()) {
                mListView.addHeaderView(mLocationSearchHeaderView);
            } else {
                locationNotAvailable = true;
            }
        }

        // 0 means there is no message, which is a safe marker because Android resource ids are
        // never 0.
        int errorMessage = 0;

        // Example: a null list with a network connection gives error_retrieve_weather, a null list
        // offline gives no_connection_available, and an empty list gives no_locations_hint.
        if (mLocations == null) {
            boolean connectionAvailable = ConnectionUtil.getInstance().isConnected(mActivity);
            if (connectionAvailable) {
                errorMessage = R.string.error_retrieve_weather;
            } else {
                errorMessage = R.string.no_connection_available;
            }
        } else if (mLocations.isEmpty()) {
            errorMessage = R.string.no_locations_hint;
        }

        // Insert the header only if there's a message to show, otherwise done
        if (locationNotAvailable || errorMessage != 0) {
            // The same header view is reused on every reload, so both text views are set each
            // time; otherwise a message from an earlier reload could stay visible.
            TextView locationNotAvailableTextView =
                    (TextView) mHeaderView.findViewById(R.id.location_not_available);

            TextView errorMessageTextView = (TextView) mHeaderView.findViewById(R.id.error_message);

            if (locationNotAvailable) {
                locationNotAvailableTextView.setVisibility(View.VISIBLE);
            } else {
                locationNotAvailableTextView.setVisibility(View.GONE);
            }

            if (errorMessage != 0) {
                errorMessageTextView.setText(errorMessage);
                errorMessageTextView.setVisibility(View.VISIBLE);
            } else {
                errorMessageTextView.setVisibility(View.GONE);
            }

            // Added after the search row, so it appears below it when both are shown.
            mListView.addHeaderView(mHeaderView);
        }
    }
    
    /**
     * Empty here; it is called after each reload and on every selection callback, so subclasses
     * can override it to mark the chosen row.
     */
    protected void selectWeatherLocation(WeatherLocation weatherLocation) {
    }

    /**
     * The adapter's getView hands each row to createNewLocationView and updateLocationView,
     * passing the location at that position through the ViewHolder.
     */
    protected ListAdapter createLocationsAdapter(List<WeatherLocation> locations) {
        return new ArrayAdapter<WeatherLocation>(mActivity, getLocationListItemLayout(),
                locations) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                WeatherLocation location = getItem(position);
                View view = createNewLocationView(position, convertView, location);
                ViewHolder viewHolder = (ViewHolder) view.getTag();

                // The holder carries the row's location, so the update step needs no separate
                // lookup.
                updateLocationView(position, viewHolder);

                return view;
            }
        };
    }

    /**
     * Reuses convertView when one is given. Its old holder's location is cleared first, so a fetch
     * still running for that view fails its identity check. Example: a row recycled from location
     * A to B gets a new holder for B, and the task for A then sees null instead of A and skips its
     * fill. A recycled view must carry a ViewHolder tag set by this method.
     */
    protected View createNewLocationView(int position, View convertView, WeatherLocation location) {
        View view;

        if (convertView == null) {
            view = View.inflate(mActivity, getLocationListItemLayout(), null);
        } else {
            view = convertView;
            // A fetch still running for the row's earlier location no longer fills it.
            ((ViewHolder) view.getTag()).location = null;
        }

        // A new holder is made on each call and its subviews are looked up again; clearing it
        // blanks the title, temperature and icons so that stale values do not show while the new
        // data loads.
        ViewHolder viewHolder = createViewHolder(view, location);
        view.setTag(viewHolder);

        clearViewHolder(viewHolder);

        return view;
    }

    /**
     * The passive call reads only cached conditions. Location text is always filled, weather data
     * only when a cache entry exists, and a background fetch starts when the entry is missing or
     * expired. Expired data therefore stays visible until the fetch replaces it.
     */
    protected void updateLocationView(int position, ViewHolder viewHolder) {
        // Load cached weather data from WeatherManager and assign it to the view.
        CurrentConditions currentConditions = WeatherManager.getInstance(mActivity)
                .getCurrentConditionsPassive(viewHolder.location, Locale.getDefault());

        fillListItemWithLocationData(position, viewHolder);

        if (currentConditions != null) {
            fillListItemWithWeatherData(position, viewHolder, currentConditions);
        }

        if (currentConditions == null || currentConditions.isExpired()) {
            WeatherDataFillerTask weatherDataFillerTask =
                    // Retrieve a later update for data display
                    new WeatherDataFillerTask(mActivity, position, viewHolder, viewHolder.location);
            // The thread-pool executor lets rows fetch at the same time instead of waiting in
            // AsyncTask's serial queue.
            weatherDataFillerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * A factory method, so subclasses can return a ViewHolder subclass with extra views.
     */
    protected ViewHolder createViewHolder(View view, WeatherLocation location) {
        return new ViewHolder(view, location);
    }

    /**
     * Inflated without a parent; loadLocationsListHeader adds and removes this single instance on
     * each reload.
     */
    private View createHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.location_list_header, null, false);
        header.setClickable(false);
        header.setOnClickListener(null);

        return header;
	}

    /**
     * Same as the message header, but the layout comes from the subclass.
     */
    private View createLocationSearchHeader(LayoutInflater inflater) {
        View header = inflater.inflate(getLocationListSearchItemLayout(), null, false);
        header.setClickable(false);
        header.setOnClickListener(null);

        return header;
	}

    /**
     * The row layout should hold the ids that ViewHolder looks up. Any id that is missing leaves a
     * null field, which the fill and clear methods skip.
     */
    protected abstract int getLocationListItemLayout();

    protected abstract int getLocationListSearchItemLayout();

	/**
	 * Reuses the generic single-text list row with the settings label; its own click listener
	 * opens settings.
	 */
	private View createFooter(LayoutInflater inflater) {
        View footer = inflater.inflate(R.layout.list_view_item, null, false);
        TextView footerText = (TextView) footer.findViewById(R.id.item_text);
        footerText.setText(mActivity.getString(R.string.settings));
        footer.setOnClickListener(mSettingsClickListener);

        return footer;
    }

    /**
     * Only the first data point is used. A missing temperature shows the placeholder string, and
     * an icon resource of 0 makes the icon INVISIBLE, so it still holds its space. Null or empty
     * conditions, as after a failed fetch, are only logged and leave the row unchanged.
     */
    protected void fillListItemWithWeatherData(int position, ViewHolder viewHolder,
            CurrentConditions currentConditions) {
        if (currentConditions != null && !currentConditions.getDataPoints().isEmpty()) {
            CurrentConditionsDataPoint currentConditionsDataPoint =
                    currentConditions.getDataPoints().get(0);

            // Assign temperature
            if (viewHolder.locationTemperature != null) {
                Temperature currentTemperature = currentConditionsDataPoint.getTemperature();

                if (currentTemperature != null) {
                    viewHolder.locationTemperature.setText(DisplayUtil.getInstance().formatTemperature(
                            mActivity, currentTemperature));
                } else {
                    viewHolder.locationTemperature.setText(
                            mActivity.getString(R.string.data_placeholder));
                }
            }

            if (viewHolder.locationWeatherIcon != null) {
                int weatherIconResource =
                        getIconDrawableResourceForCurrentConditionsDataPoint(currentConditionsDataPoint);

                if (weatherIconResource != 0) {
                    viewHolder.locationWeatherIcon.setVisibility(View.VISIBLE);
                    viewHolder.locationWeatherIcon
                            .setImageDrawable(mActivity.getResources().getDrawable(weatherIconResource));
                    viewHolder.locationWeatherIcon.setContentDescription(
                            currentConditionsDataPoint.getDescription());
                } else {
                    viewHolder.locationWeatherIcon.setVisibility(View.INVISIBLE);
                }
            }
        } else {
            Log.e(TAG, "Weather data at position " + position + " is null");
        }
    }

    /**
     * Returns 0 when no icon applies; fillListItemWithWeatherData then hides the icon.
     */
    protected abstract int getIconDrawableResourceForCurrentConditionsDataPoint(
            CurrentConditionsDataPoint currentConditionsDataPoint);

    /**
     * The current-location row is found with equals against the GPS location. For that row the
     * subtitle becomes the current-location string, and its icon is fully opaque only while both
     * location services and a network connection are available; otherwise it uses the dim alpha of
     * 63.
     */
    protected void fillListItemWithLocationData(int position, ViewHolder viewHolder) {
        if (viewHolder.location == null) {
            Log.e(TAG, "Weather location at position " + position + " is null");
        } else {
            boolean isCurrentLocation =
                    (mGpsLocation != null && mGpsLocation.equals(viewHolder.location));

            String title = viewHolder.location.getInfo().getName();

            if (viewHolder.locationTitle != null) {
                viewHolder.locationTitle.setText(title);
            }

            String locationSubtitle = DisplayUtil.getInstance().getLocationSubtitle(viewHolder.location);

            if (viewHolder.locationSubTitle != null) {
                viewHolder.locationSubTitle.setText(
                        isCurrentLocation
                                ? mActivity.getString(R.string.current_location) : locationSubtitle);
            }

            if (viewHolder.currentLocationIcon != null) {
                if (isCurrentLocation) {
                    viewHolder.currentLocationIcon.setVisibility(View.VISIBLE);
                    // Make the icon dim if the GPS location cannot be kept up to date
                    if (WeatherLocationManager.getInstance().getLocationServicesAvailable() &&
                            ConnectionUtil.getInstance().isConnected(mActivity)) {
                        viewHolder.currentLocationIcon.setImageAlpha(ALPHA_CURRENT_LOCATION);
                    } else {
                        viewHolder.currentLocationIcon.setImageAlpha(ALPHA_STALE_LOCATION);
                    }
                } else {
                    viewHolder.currentLocationIcon.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    /**
     * Each field is checked for null because the row layout may not contain every view.
     */
    protected void clearViewHolder(ViewHolder holder) {
        if (holder.currentLocationIcon != null) {
            holder.currentLocationIcon.setVisibility(View.INVISIBLE);
        }

        if (holder.locationTitle != null) {
            holder.locationTitle.setText("");
        }

        if (holder.locationTemperature != null) {
            holder.locationTemperature.setText("");
        }

        if (holder.locationWeatherIcon != null) {
            holder.locationWeatherIcon.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Builds a one-row adapter that shows the given string resource in the generic list row
     * layout.
     */
    protected ListAdapter createMessageAdapter(int messageResId) {
        return new ArrayAdapter<String>(mActivity, R.layout.list_view_item, R.id.item_text,
                Collections.singletonList(mActivity.getString(messageResId))) {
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
	 * Counts the tap and opens the add-location screen; the tablet subclass overrides this to open
	 * its own screen.
	 */
	protected void handleAddLocation() {
        mMetricEvent.addCounter(METRIC_ADD_LOCATION, 1);
        Intent intent = new Intent(mActivity, AddLocationActivity.class);
        startActivity(intent);
    }

    protected void handleSettingsClick() {
        mMetricEvent.addCounter(METRIC_SETTINGS_CLICKED, 1);
        Intent settingsIntent = new Intent(mActivity, WeatherPreferenceActivity.class);
        startActivity(settingsIntent);
    }

    /**
     * Example: with the search row and the message header present (2 headers), list position 3
     * becomes index 1. Header taps give negative indexes, and a footer tap gives an index equal to
     * the list size, so both fail the bounds check and are ignored.
     */
    protected void handleItemClick(int position) {
        position -= mListView.getHeaderViewsCount();

        if (position >= 0 && position < mLocations.size()) {
            // User clicked a weather location; make it the selected one
            WeatherLocation location  = mLocations.get(position);
            WeatherLocationManager.getInstance().setSelectedLocation(location);
        }
    }

    /**
     * The index is computed in the same way as for a click. The GPS location gets no dialog, so it
     * cannot be removed here.
     */
    protected void handleItemLongClick(final int position) {
        int offset = position - mListView.getHeaderViewsCount();

        if (offset >= 0 && offset < mLocations.size()) {
            // Captured as final at press time, so confirming the dialog removes this location even
            // if the list is reloaded while the dialog is open.
            final WeatherLocation location = mLocations.get(offset);

            if (mGpsLocation == null || !location.equals(mGpsLocation)) {
                DialogInterface.OnClickListener removeLocationListener =
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mMetricEvent.addCounter(METRIC_REMOVE_LOCATION, 1);

                                WeatherLocationManager.getInstance().removeUserLocation(location);
                            }
                        };

                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                builder.setCancelable(true);
                builder.setMessage(getString(R.string.remove_location_prompt,
                        DisplayUtil.getInstance().formatLocationName(mActivity, location)));
                // A null listener means Cancel only dismisses the dialog.
                builder.setNegativeButton(android.R.string.cancel, null);
                builder.setPositiveButton(R.string.remove_location_prompt_yes,
                        removeLocationListener).show();
            }
        }
    }

    /**
     * Replaces the activity reference that onAttach normally sets.
     */
    protected void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * Exposes the list view as an AdapterView.
     */
    AdapterView<ListAdapter> getLocationListView() {
        return mListView;
    }

    /**
     * Replaces the event created in onAttach, so later counters go to the given event.
     */
    void setMetricEvent(MetricEvent metricEvent) {
        mMetricEvent = metricEvent;
    }

    /**
     * Caches the row's subviews. The location field also serves as the token that the async fill
     * compares by reference before writing to the row.
     */
    protected static class ViewHolder {
        public WeatherLocation location;
        public ImageView currentLocationIcon;
        public TextView locationTitle;
        public TextView locationSubTitle;
        public TextView locationTemperature;
        public ImageView locationWeatherIcon;

        public ViewHolder(View view, WeatherLocation location) {
            this.location = location;
            currentLocationIcon = (ImageView) view.findViewById(R.id.location_gps_icon);
            locationTitle = (TextView) view.findViewById(R.id.location_title_text);
            locationSubTitle = (TextView) view.findViewById(R.id.location_subtitle_text);
            locationTemperature = (TextView) view.findViewById(R.id.location_temperature_text);
            locationWeatherIcon = (ImageView) view.findViewById(R.id.location_weather_icon);
        }
    }

    /**
     * Fetches one row's current conditions off the UI thread and writes them to the row on the UI
     * thread, but only if the row still shows the same location.
     */
    private class WeatherDataFillerTask extends AsyncTask<Void, Void, CurrentConditions> {
        private final Context mContext;
        private final int mPosition;
        private final ViewHolder mViews;
        private final WeatherLocation mLocation;

        public WeatherDataFillerTask(Context context, int position, ViewHolder views,
                WeatherLocation location) {
            // Hold an Application Context to avoid leaking an Activity Context
            mContext = context.getApplicationContext();
            // The position is used only in the log message if the fill finds no data.
            mPosition = position;
            mViews = views;
            mLocation = location;
        }

        @Override
        protected CurrentConditions doInBackground(Void... params) {
            CurrentConditions currentConditions = null;

            try {
                // Unlike the passive cache read, this call may fetch fresh data and can throw
                // IOException.
                currentConditions = WeatherManager.getInstance(mContext)
                        .getCurrentConditions(mLocation, Locale.getDefault());

                if (currentConditions == null || currentConditions.getDataPoints().isEmpty()) {
                    Log.e(TAG, "Unable to retrieve weather data for an item in the user's list.");
                    // Null or empty results increment the error counter; an IOException is only
                    // logged.
                    mMetricEvent.addCounter(METRIC_RETRIEVE_WEATHER_ERROR, 1);
                }
            } catch (IOException ioe) {
                // Log the error
                Log.e(TAG, "Failed to retrieve current conditions.", ioe);
            }

            return currentConditions;
        }

        @Override
        protected void onPostExecute(CurrentConditions weatherData) {
            // Fill in the weather data if the fragment is still attached and the row still shows
            // this location
            if (mActivity != null && !isDetached() && mViews.location == mLocation) {
                // weatherData is null after an IOException; the fill method then only logs, and
                // whatever the cached pass drew stays on the row.
                fillListItemWithWeatherData(mPosition, mViews, weatherData);
            }
        }
    }
}
