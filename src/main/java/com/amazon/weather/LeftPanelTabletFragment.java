/*
 * Tablet version of the location panel: it supplies the tablet layouts and icon mapping, loads the
 * list every time the fragment resumes, closes the side panel after a location is chosen, and
 * opens the tablet add-location and settings screens.
 */
package com.amazon.weather;

import amazon.widget.SidePanelLayout;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.preferences.AddLocationTabletActivity;
import com.amazon.weather.preferences.WeatherTabletPreferenceActivity;
import com.amazon.weather.util.TabletDisplayUtil;

public class LeftPanelTabletFragment extends LeftPanelFragment {
    private static final String TAG = LeftPanelTabletFragment.class.getSimpleName();

    /**
     * A separate field from the base class's private one, which this subclass cannot reach; it is
     * set from getActivity each time the view is created.
     */
    private Activity mActivity;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The base class loads only on callbacks, so this gives the initial fill and a refresh on
        // every resume. It runs after super.onResume, so the manager listener is already
        // registered.
        loadWeatherLocations();
    }

    @Override
    protected int getLayout() {
        return R.layout.left_panel_layout;
    }

    @Override
    protected int getLocationListItemLayout() {
        return R.layout.location_item;
    }

    @Override
    protected int getLocationListSearchItemLayout() {
        return R.layout.looking_for_location_item;
    }

    @Override
    protected void handleItemClick(int position) {
        // Selection is handed to the base class first, then the side panel found in the activity's
        // layout is closed.
        super.handleItemClick(position);

        SidePanelLayout panelLayout =
                (SidePanelLayout)mActivity.findViewById(R.id.weather_panel_layout);

        panelLayout.getLeftPanel().close();
    }

    /**
     * The tablet's add location screen, as the tablet activity's header starts it.
     */
    @Override
    protected void handleAddLocation() {
        mMetricEvent.addCounter(METRIC_ADD_LOCATION, 1);
        // Uses the same counter name as the base version, so phone and tablet taps are counted
        // under one metric.
        startActivity(new Intent(mActivity, AddLocationTabletActivity.class));
    }

    /**
     * The tablet's settings screen, as for adding a location above.
     */
    @Override
    protected void handleSettingsClick() {
        mMetricEvent.addCounter(METRIC_SETTINGS_CLICKED, 1);
        // Counted under the shared settings metric before the tablet settings screen opens.
        startActivity(new Intent(mActivity, WeatherTabletPreferenceActivity.class));
    }

    @Override
    protected int getIconDrawableResourceForCurrentConditionsDataPoint(
            CurrentConditionsDataPoint currentConditionsDataPoint) {
        // A null data point maps to 0, which makes the base class hide the icon.
        return currentConditionsDataPoint != null ?
                TabletDisplayUtil.getInstance().getIconDrawablResourceForCondition(mActivity,
                        currentConditionsDataPoint.getCondition(),
                        currentConditionsDataPoint.getIsDaytime()) : 0;
    }
}
