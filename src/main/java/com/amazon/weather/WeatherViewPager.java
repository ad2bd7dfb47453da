package com.amazon.weather;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.backup.BackupManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.widget.FrameLayout;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.util.ConnectionUtil;
import com.amazon.weather.util.LocationBasedServicesUtil;

import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Top level view for the app. Swipe between different locations for desired weather data.
 */
public abstract class WeatherViewPager extends ViewPager {
    private static final String TAG = WeatherViewPager.class.getSimpleName();
    private static final WeatherManager.DailyForecastLength DAILY_FORECAST_LENGTH =
            WeatherManager.DailyForecastLength.TEN_DAYS;
    private static final WeatherManager.HourlyForecastLength HOURLY_FORECAST_LENGTH =
            WeatherManager.HourlyForecastLength.TWELVE_HOURS;
    private final BackupManager mBackupManager;
    protected final Context mContext;
    protected Dialog mSplashDialog;
    protected Dialog mNoDataDialog;
    protected WeatherUpdater mWeatherUpdater;
    /**
     * Starts empty, never null, so equals and size work before the first population.
     */
    protected List<WeatherLocation> mLocations = Collections.emptyList();
    protected MainViewWrapper[] mViewWrappers = new MainViewWrapper[0];
    protected Handler mHandler = new Handler();
    protected WeatherUpdater.WeatherUpdateListener mWeatherUpdateListener =
            new WeatherUpdater.WeatherUpdateListener() {
                @Override
                public void weatherUpdated(int locationIndex, WeatherLocation location,
                                           CurrentConditions conditions,
                                           HourlyForecast hourlyForecast,
                                           DailyForecast dailyForecast) {
                    // Published for every callback, including results with missing parts.
                    publishWeatherDataForLocation(locationIndex, location, conditions, hourlyForecast, dailyForecast);
                    // The dialog is shown only while connected and at least one of the three
                    // results is null.
                    if ((conditions != null && hourlyForecast != null && dailyForecast != null) || !ConnectionUtil.getInstance().isConnected(mContext)) {
                        // We don't care that data is unavailable if the device is disconnected
                        hideNoDataDialog();
                    } else {
                        showNoDataDialog();
                    }
                }
            };
    protected final SharedPreferences.OnSharedPreferenceChangeListener mPrefChangeListener =
            new SharedPreferences.OnSharedPreferenceChangeListener() {
                @Override
                public void onSharedPreferenceChanged(SharedPreferences preference, String key) {
                    // A change of temperature unit redraws by recreating all pages.
                    if (key.equals(mContext.getString(R.string.key_temperature_metric))) {
                        if (getAdapter() != null) {
                            getAdapter().notifyDataSetChanged();
                        }
                    } else if (key.equals(mContext.getString(R.string.key_highlight_type))) {
                        // A highlight change updates the existing pages in place.
                        for (MainViewWrapper wrapper : mViewWrappers) {
                            wrapper.updateForecastHighlight();
                        }
                    }
                    // Runs for every preference change, including keys handled by neither branch.
                    mBackupManager.dataChanged();
                }
            };
    private final OnPageChangeListener mPageChangeListener = new OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            handlePageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * With each paging event, calls the pager upon the two elements undergoing the transition,
     * with a fractional value for position indicating the degree of movement.
     */
    private final PageTransformer mFadeTransformer = new PageTransformer() {
        @Override
        public final void transformPage(View view, float pageOffset) {
            View gradientViewFirst = ((View)getParent()).findViewById(R.id.weather_background_1);
            View gradientViewSecond = ((View)getParent()).findViewById(R.id.weather_background_2);

            // The view tag holds the page's background resource id. Pages without a tag, and
            // parents without both background views, are left alone.
            if (gradientViewFirst == null
                    || gradientViewSecond == null
                    || view.getTag() == null) {
                return;
            }

            // Any paging movement closes the current page's bottom panel.
            dismissBottomPanel();

            // Offsets of exactly 0 or ±1, and pages further away, match neither branch and leave
            // the backgrounds unchanged.
            if (pageOffset > -1 && pageOffset < 0) {
                // The current element. Put its gradient below
                gradientViewFirst.setBackgroundResource((int)view.getTag());
                // In case there's any overlap
                view.setBackgroundResource(android.R.color.transparent);
            }
            else if (pageOffset > 0 && pageOffset < 1) {
                // The incoming element.  Put its gradient above the current view's, fade it in
                // and make the primary gradient transparent.
                gradientViewSecond.setBackgroundResource((int)view.getTag());
                // The incoming page sits at offsets between 0 and 1. An offset of 0.75 gives alpha
                // 0.25, and the alpha reaches 1 as the page settles at 0.
                gradientViewSecond.setAlpha(1 - pageOffset);

                // In case there's any overlap
                view.setBackgroundResource(android.R.color.transparent);
            }
        }
    };
    protected WeatherLocationManager.WeatherLocationListener mLocationListener =
            new WeatherLocationManager.WeatherLocationListener() {
                @Override
                public void userLocationsRemoved(Collection<WeatherLocation> removedLocations) {
                    populatePages();
                }

                @Override
                public void userLocationsAdded(Collection<WeatherLocation> addedLocations) {
                    populatePages();
                }

                @Override
                public void locationSelected(WeatherLocation loc) {
                    // indexOf compares with equals. A location that is not shown is ignored.
                    int index = mLocations.indexOf(loc);
                    if (index != -1) {
                        boolean smoothScroll = getResources().getBoolean(R.bool.config_view_pager_smooth_scroll);
                        setCurrentItem(index, smoothScroll);
                        // Have to manually set the background when not doing smooth scroll
                        if (!smoothScroll) {
                            // Needed because no transformer runs when smooth scrolling is off.
                            View v = mViewWrappers[index].mHostView;
                            v.setBackgroundResource((int) v.getTag());
                        }
                    }
                }

                @Override
                public void currentLocationUpdated(WeatherLocation l) {
                    populatePages();
                }
            };
    protected Runnable mUpdateRunnable = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    public WeatherViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        // The splash is shown as soon as the view is constructed, before any data is loaded.
        showSplashScreen();
        mBackupManager = new BackupManager(context);
        mWeatherUpdater = new WeatherUpdater(mContext);
        mWeatherUpdater.addListener(mWeatherUpdateListener);

        boolean smoothScroll = getResources().getBoolean(R.bool.config_view_pager_smooth_scroll);
        // The fade transformer is only installed when smooth scrolling is on. Without it, page
        // backgrounds are not swapped during paging, which is why locationSelected sets the
        // background by hand.
        if (smoothScroll) {
            setPageTransformer(false, mFadeTransformer);
        }
        setOnPageChangeListener(mPageChangeListener);
    }

    public WeatherViewPager(Context context) {
        this(context, null);
    }

    /**
     * Display a splash screen for the app. Should be called on the creation of the view.
     * The splash should be hidden via {@link #hideSplashScreen()} when no longer needed.
     */
    protected void showSplashScreen() {
        mSplashDialog = new LoadingDialog();
        // The splash layout must contain splash_frame_layout, or this call fails.
        FrameLayout layout = (FrameLayout)mSplashDialog.findViewById(R.id.splash_frame_layout);
        layout.setBackgroundResource(R.drawable.default_background);
        mSplashDialog.show();
    }

    /**
     * Hide the splash screen.
     */
    protected void hideSplashScreen() {
        if (mSplashDialog != null) {
            mSplashDialog.dismiss();
            mSplashDialog = null;
        }
    }

    /**
     * Display a dialog warning the user the weather data cannot be retrieved, with an option
     * to retry the update for the current location.
     */
    protected void showNoDataDialog() {
        // The dialog is built once and reused. Hiding it dismisses it but keeps the instance.
        if (mNoDataDialog == null) {
            AlertDialog.Builder b = new AlertDialog.Builder(mContext);
            b.setMessage(R.string.error_retrieve_weather);
            b.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            b.setPositiveButton(R.string.retry_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Retries only the location of the current page, which is null when no
                    // location is shown.
                    mWeatherUpdater.requestUpdate(getCurrentLocation());
                }
            });
            mNoDataDialog = b.create();
        }

        mNoDataDialog.show();
    }

    /**
     * Hide the No Data dialog.
     */
    protected void hideNoDataDialog() {
        if (mNoDataDialog != null) {
            mNoDataDialog.dismiss();
        }
    }

    /**
     * Get the {@link WeatherViewPagerAdapter}.  To be overridden if additional logic is needed
     * in the creation of pages. Should be called by {@link WeatherViewPager#populatePages()}
     */
    protected WeatherViewPagerAdapter makeAdapter() {
        return new WeatherViewPagerAdapter();
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false shows pressed state on children immediately, instead of after the delay
        // used for scrolling containers.
        return false;
    }

    /**
     * Call when the parent view has been resumed. Will begin scheduled weather update requests.
     */
    public void onResume() {
        // Location updates are requested only when local weather is enabled.
        if (WeatherLocationManager.getInstance().isLocalWeatherEnabled()) {
            LocationBasedServicesUtil.getInstance(mContext).startListening();
        }
        populatePages();
        update();
        mWeatherUpdater.start();
    }

    /**
     * Call when the view has been paused. Will end all scheduled updates.
     */
    public void onPause() {
        // Listening is stopped unconditionally, although onResume starts it only when local
        // weather is enabled.
        LocationBasedServicesUtil.getInstance(mContext).stopListening();
        // Drops the pending per-minute refresh so it does not run while paused.
        mHandler.removeCallbacks(mUpdateRunnable);
        mWeatherUpdater.stop();
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WeatherLocationManager.getInstance().addListener(mLocationListener);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.registerOnSharedPreferenceChangeListener(mPrefChangeListener);
        populatePages();
    }

    @Override
    public void onDetachedFromWindow() {
        depopulatePages();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        prefs.unregisterOnSharedPreferenceChangeListener(mPrefChangeListener);
        WeatherLocationManager.getInstance().removeListener(mLocationListener);
        super.onDetachedFromWindow();
    }

    /**
     * Handle paging to a new location. Should be overriden to impelement device-specific logic.
     *
     * @param index The location index being selected.
     */
    protected void handlePageSelected(int index) {
        WeatherLocation loc = getCurrentLocation();
        if (loc != null) {
            WeatherLocationManager.getInstance().setSelectedLocation(loc);
        }
    }

    /**
     * Get the current {@link WeatherLocation} being displayed.
     */
    WeatherLocation getCurrentLocation() {
        int index = getCurrentItem();
        // Returns null when the index is outside the list, such as the placeholder page shown when
        // there are no locations.
        return (index >= 0 && index < mLocations.size()) ? mLocations.get(index) : null;
    }

    /**
     * Update the current weather data for the selected index.
     */
    void update() {
        int index = getCurrentItem();
        // Bounds are checked against mViewWrappers, but mLocations is read. populatePages keeps
        // both the same length, and the setters must keep that too.
        if (index >= 0 && index < mViewWrappers.length) {
            WeatherLocation loc = mLocations.get(index);
            publishWeatherDataForLocation(index, loc);
        }

        // Re-publish the weather for this location at the minute.
        Date currentTime = new Date();
        Calendar cal = new GregorianCalendar();
        cal.setTime(currentTime);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        // The next minute
        long minNext = cal.getTime().getTime() + TimeUnit.MILLISECONDS.convert(1, TimeUnit.MINUTES);
        // Waits until the next whole minute. If the clock reads 42.300 s past the minute, the
        // truncated time plus 60,000 ms is 17,700 ms ahead, so the refresh runs on the minute
        // boundary rather than 60 s after this call.
        long delta = minNext - currentTime.getTime();

        // Each run of update() posts itself again, so the refresh repeats every minute until
        // onPause removes the pending runnable.
        mHandler.postDelayed(mUpdateRunnable, delta);
    }

    /**
     * Update a given location with the newest weather data. Should be overriden to update device
     * specific views.
     *
     * @param index Index of the location.
     * @param loc   Location to update.
     */
    void publishWeatherDataForLocation(int index, WeatherLocation loc) {
        CurrentConditions conditions =
                WeatherManager.getInstance(mContext).getCurrentConditionsPassive(loc, Locale.getDefault());
        HourlyForecast hourlyForecast =
                WeatherManager.getInstance(mContext).getHourlyForecastPassive(
                        loc, Locale.getDefault(), HOURLY_FORECAST_LENGTH);
        // Any of the three results may be null. They are passed on unchanged.
        DailyForecast dailyForecast =
                WeatherManager.getInstance(mContext).getDailyForecastPassive(
                        loc, Locale.getDefault(), DAILY_FORECAST_LENGTH);

        publishWeatherDataForLocation(index, loc, conditions, hourlyForecast, dailyForecast);
    }

    /**
     * Update a given location with the newest weather data. Should be overriden to update device
     * specific views.
     *
     * @param index           Index of the location.
     * @param location        Location to update.
     * @param currentConditions Current weather conditions.
     * @param hourlyForecast    Current hourly forecast.
     * @param dailyForecast     Current daily forecast.
     */
    void publishWeatherDataForLocation(int index, WeatherLocation location,
                                       CurrentConditions currentConditions,
                                       HourlyForecast hourlyForecast, DailyForecast dailyForecast) {
        if (index >= 0 && index < mViewWrappers.length) {
            mViewWrappers[index].publishWeatherData(currentConditions, hourlyForecast, dailyForecast);

            if (index == getCurrentItem()) {
                View view = mViewWrappers[index].getView();
                if (view.getTag() instanceof Integer) {
                    int newBackgroundResource = (int) view.getTag();
                    Drawable oldBackground = view.getBackground();
                    // The first background is set directly. Later changes cross-fade from the old
                    // drawable to the new one.
                    if (oldBackground == null) {
                        view.setBackgroundResource(newBackgroundResource);
                    } else {
                        if (oldBackground instanceof TransitionDrawable) {
                            TransitionDrawable oldTransDrawable =
                                    (TransitionDrawable) oldBackground;
                            // If the view is still showing an earlier transition, fade from that
                            // transition's last layer, its target, so transitions never nest
                            // inside each other.
                            oldBackground = oldTransDrawable.getDrawable(
                                    oldTransDrawable.getNumberOfLayers() - 1);
                        }

                        Drawable newBackground =
                                mContext.getResources().getDrawable(newBackgroundResource);

                        TransitionDrawable trd = new TransitionDrawable(
                                new Drawable[]{oldBackground, newBackground});

                        view.setBackground(trd);
                        trd.startTransition(mContext.getResources().getInteger(
                                R.integer.fade_duration_millis));
                    }
                }
            }
        }

        // The splash is hidden after the first publish, whether or not any data arrived. Later
        // calls do nothing because the field is nulled.
        hideSplashScreen();
    }

    /**
     * Remove the weather display for all locations.
     */
    void depopulatePages() {
        // Remove the holders from the parent view
        removeAllViews();

        // Reset to empty rather than null, so length checks and loops elsewhere stay valid.
        mViewWrappers = new MainViewWrapper[0];
        mWeatherUpdater.stop();
        mLocations = Collections.emptyList();
    }

    // To allow stubbing
    List<WeatherLocation> loadLocations() {
        return WeatherLocationManager.getInstance().getLocations();
    }

    /**
     * Update the displayed weather with stored locations.
     */
    void populatePages() {
        List<WeatherLocation> newLocations = loadLocations();
        // List.equals compares element by element in order, so a reordered list also causes a full
        // rebuild. An unchanged list with an adapter already set does nothing.
        if (!mLocations.equals(newLocations) || getAdapter() == null) {
            // This also stops the updater and empties the lists. The updater is given the new
            // locations and restarted at the end.
            depopulatePages();
            mLocations = newLocations;

            final int locationCount = mLocations.size();
            // Re-generate or notify data set change
            mViewWrappers = new MainViewWrapper[locationCount];

            for (int i = 0; i < locationCount; i++) {
                WeatherLocation loc = mLocations.get(i);

                MainViewWrapper wrapper = makeMainViewWrapper(mContext, loc);
                mViewWrappers[i] = wrapper;
            }

            if (getAdapter() == null) {
                // The first population installs the adapter. Later rebuilds notify it, and because
                // getItemPosition returns POSITION_NONE, every page is recreated.
                setAdapter(makeAdapter());
            } else {
                getAdapter().notifyDataSetChanged();
            }

            if (locationCount > 0) {
                // Set and notify
                WeatherLocation loc =
                        WeatherLocationManager.getInstance().getSelectedLocation();
                int index = mLocations.indexOf(loc);
                // A selected location that is not in the list, or none at all, falls back to the
                // first page.
                if (index == -1) {
                    index = 0;
                }
                setCurrentItem(index);
                // Called directly so the selected location is recorded without relying on the
                // page-change listener firing for this index.
                handlePageSelected(index);
            }

            mWeatherUpdater.setLocations(mLocations);
            mWeatherUpdater.start();
        }
    }

    /**
     * Get all locations being displayed.
     */
    List<WeatherLocation> getWeatherLocations() {
        return mLocations;
    }

    /**
     * Set all locations being displayed.
     *
     * @param locations List of queried locations.
     */
    void setWeatherLocations(List<WeatherLocation> locations) {
        mLocations = locations;
    }

    /**
     * Set the existing array of {@link MainViewWrapper} elements to display.
     *
     * @param wrappers Wrapper elements for the main view of each location.
     */
    void setMainPanelViewWrappers(MainViewWrapper[] wrappers) {
        mViewWrappers = wrappers;
    }

    /**
     * Dismiss any visible bottom windows. To be overridden.
     */
    protected void dismissBottomPanel() {
        int activeItemIndex = getCurrentItem();
        if (activeItemIndex >= 0 && activeItemIndex < mViewWrappers.length) {
            if (mViewWrappers[activeItemIndex].isBottomPanelVisible()) {
                mViewWrappers[activeItemIndex].slideBottomPanelOut();
            }
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean handled = super.onKeyUp(keyCode, event);
        boolean wrapperHandled = false;

        int index = getCurrentItem();
        if (index < mViewWrappers.length) {
            // Key releases are also passed to the current page's wrapper. The key counts as
            // handled if either side handled it.
            wrapperHandled = mViewWrappers[index].onKeyWeather(keyCode, event);
        }
        return handled || wrapperHandled;
    }

    /**
     * Create the {@link MainViewWrapper} object which will hold the view layout for the location.
     * To be overriden for device specific features.
     */
    protected abstract MainViewWrapper makeMainViewWrapper(
            Context context, WeatherLocation location);

    /**
     * Get the layout to display for the splash screen.
     */
    protected abstract int getSplashScreenLayout();

    /**
     * Get the layout to display if no locations are entered for the user. To be overridden.
     */
    protected abstract int getNoLocationsLayout();

    /**
     * Splash screen dialog layout.
     */
    private class LoadingDialog extends Dialog {
        public LoadingDialog() {
            // Not cancelable, so the back key cannot close the splash. Only hideSplashScreen
            // dismisses it.
            super(mContext, R.style.SplashScreen);
            setContentView(getSplashScreenLayout());
            setCancelable(false);
        }

        @Override
        public boolean dispatchPopulateAccessibilityEvent(AccessibilityEvent event) {
            // Adds the loading announcement to the text accessibility services read out.
            event.getText().add(mContext.getString(R.string.loading_screen_announcement));
            return super.dispatchPopulateAccessibilityEvent(event);
        }
    }

    /**
     * Creates pages for the {@link WeatherViewPager} with {@link WeatherViewPagerAdapter}.
     */
    class WeatherViewPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // There is always at least one page. With no locations, the single page shows the
            // no-locations layout.
            return Math.max(1, mViewWrappers.length);
        }

        @Override
        public Object instantiateItem(View collection, final int position) {
            View view;
            // If there is a valid user location at this index, set it up
            if (position >= 0 && position < mViewWrappers.length) {
                WeatherLocation loc = mLocations.get(position);
                publishWeatherDataForLocation(position, loc);
                view = mViewWrappers[position].getView();
            } else {
                LayoutInflater inflater = LayoutInflater.from(mContext);
                view = inflater.inflate(
                        getNoLocationsLayout(), null);
                // With no locations nothing is published, so the splash is hidden here instead.
                hideSplashScreen();
            }
            addView(view);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key.
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Always recreate pages when the data set changes.
            return PagerAdapter.POSITION_NONE;
        }

        // The bottom panel of the current page carries a distinct id while it is active.
        // It is reset at the start of an update and reassigned at the end.
        @Override
        public void startUpdate(ViewGroup container) {
            super.startUpdate(container);
            // The active id is cleared first, so at most one bottom panel carries it once
            // finishUpdate reassigns it.
            View bottomPanel = container.findViewById(R.id.active_bottom_panel);
            if (bottomPanel != null) {
                bottomPanel.setId(R.id.bottom_panel);
            }
        }

        @Override
        public void finishUpdate(ViewGroup container) {
            super.finishUpdate(container);

            // Mark the current page's bottom panel as the active one.
            int currentIndex = getCurrentItem();
            // With no locations there is no wrapper, so no panel is marked active.
            if (currentIndex >= 0 && currentIndex < mViewWrappers.length) {
                MainViewWrapper wrapper = mViewWrappers[currentIndex];
                View bottomPanel = wrapper.getView().findViewById(R.id.bottom_panel);
                if (bottomPanel != null) {
                    bottomPanel.setId(R.id.active_bottom_panel);
                }
            }
        }
    }
}
