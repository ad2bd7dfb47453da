/*
 * Exercises the app's non-UI entry points under Robolectric: the weather and preference content
 * providers, the boot and alarm receiver, the locale receiver, remote configuration sync jobs,
 * device location, demo mode, backup and usage metrics. Each test starts from Host's fresh service
 * binding with local weather off. Queries run on a worker thread through Host.inBackground so
 * main-looper work keeps flowing, and tearDown waits for fetches still under way. Metrics are
 * checked through the log lines tagged Metrics that ShadowLog captures.
 */
package com.amazon.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.backup.BackupManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.hydra.util.ActiveUsersMetricsUtil;
import com.amazon.weather.arcus.ArcusSyncService;
import com.amazon.weather.arcus.TabletGlobalSyncReceiver;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.location.GeoCoordinates;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.preferences.SecureGlobalSharedPreferencesContentProvider;
import com.amazon.weather.preferences.WeatherLocaleChangedReceiver;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.preferences.WeatherSharedPreferencesContentProvider;
import com.amazon.weather.provider.WeatherContentProvider;
import com.amazon.weather.provider.WeatherContract;
import com.amazon.weather.provider.WeatherPeriodicUpdater;
import com.amazon.weather.util.ArcusUtil;
import com.amazon.weather.util.WeatherTestUtil;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;

/** The app's background parts, reached the way Android reaches them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "en-rUS-w1280dp-h800dp-land")
public class BackgroundTest {
    /**
     * Picked by index from WeatherTestUtil.LOCATIONS; the assertions below expect index 1 to be
     * named Paris and index 2 Seattle.
     */
    private static final WeatherLocation PARIS = WeatherTestUtil.LOCATIONS[1];
    private static final WeatherLocation SEATTLE = WeatherTestUtil.LOCATIONS[2];

    private Application mApp;
    private ContentResolver mResolver;

    @Before
    public void setUp() throws Exception {
        Host.startWeatherServer();
        Host.bindWeatherService();
        mApp = RuntimeEnvironment.getApplication();
        mResolver = mApp.getContentResolver();
        // Local weather starts off so no current-location page is added; the location tests turn
        // it on themselves.
        ScreensTest.setLocalWeather(false);
    }

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /**
     * Reads one column from every remaining row into a list, in cursor order, and closes the
     * cursor. An unknown column name throws IllegalArgumentException from getColumnIndexOrThrow.
     */
    private static List<String> column(Cursor cursor, String name) {
        final List<String> values = new ArrayList<>();
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndexOrThrow(name)));
        }
        cursor.close();
        return values;
    }

    private List<String> query(Uri uri, String columnName) throws Exception {
        // Exceptions from the provider, such as IllegalArgumentException for an unknown URI, are
        // rethrown here by Host.inBackground, and the first test relies on that.
        return Host.inBackground(() -> column(mResolver.query(uri, null, null, null, null), columnName));
    }

    @Test
    public void theWeatherProviderServesConditionsAndForecastsInTheChosenUnit() throws Exception {
        // Registers the provider under its authority so the resolver routes WeatherContract URIs
        // to it.
        Robolectric.buildContentProvider(WeatherContentProvider.class).create(WeatherContract.AUTHORITY);
        WeatherLocationManager.getInstance().addUserLocations(Arrays.asList(PARIS, SEATTLE));
        WeatherLocationManager.getInstance().setSelectedLocation(SEATTLE);

        // Both saved locations come back in the order they were added, even though Seattle is
        // selected.
        assertEquals(Arrays.asList("Paris", "Seattle"),
                query(WeatherContract.CurrentConditions.CONTENT_URI_ALL, WeatherContract.CommonColumns.LOCATION_NAME));
        assertEquals(Arrays.asList("°F", "°F"), query(WeatherContract.CurrentConditions.CONTENT_URI_ALL,
                WeatherContract.CurrentConditions.Columns.TEMPERATURE_UNIT));
        // Flipping the metric preference changes the unit on the very next query, so the unit is
        // read at query time.
        PreferenceManager.getDefaultSharedPreferences(mApp).edit().putBoolean("key_temperature_metric", true).commit();
        assertEquals(Arrays.asList("°C"), query(WeatherContract.CurrentConditions.CONTENT_URI_SELECTED,
                WeatherContract.CurrentConditions.Columns.TEMPERATURE_UNIT));
        // The selected location's daily forecast has ten rows, one per day index.
        assertEquals(10, query(WeatherContract.DailyForecast.CONTENT_URI_SELECTED,
                WeatherContract.DailyForecast.Columns.DAY_INDEX).size());

        try {
            // An unmatched path under the authority must throw before the column name is ever
            // used.
            query(Uri.withAppendedPath(WeatherContract.CONTENT_URI, "hourly_forecast"), "x");
            fail("an unknown URI was served");
        } catch (IllegalArgumentException expected) {
        }
        try {
            mResolver.insert(WeatherContract.CurrentConditions.CONTENT_URI_ALL, new ContentValues());
            fail("a write was taken");
        } catch (UnsupportedOperationException expected) {
        }
    }

    @Test
    public void thePreferencesProviderWritesTheDefaultsAndServesTheSettings() throws Exception {
        // The authority given here must match what the provider's getAuthority returns, or every
        // query throws IllegalArgumentException.
        Robolectric.buildContentProvider(WeatherSharedPreferencesContentProvider.class)
                .create("com.amazon.weather.authority.WEATHER_PREFERENCES");
        final Uri all = Uri.parse("content://com.amazon.weather.authority.WEATHER_PREFERENCES");

        // The test writes neither unit key, so both must come from defaults the app stores itself.
        final List<String> keys = query(all, SecureGlobalSharedPreferencesContentProvider.COLUMN_KEY);
        assertTrue(keys.toString(), keys.contains("key_temperature_metric") && keys.contains("key_windspeed_metric"));
        // Querying one key returns just its row, and the en-US default of false arrives as the
        // text "false".
        assertEquals(Arrays.asList("false"), query(Uri.withAppendedPath(all, "key_temperature_metric"),
                SecureGlobalSharedPreferencesContentProvider.COLUMN_VALUE));
    }

    @Test
    public void bootArmsTheAlarmWhichUpdatesTheSavedLocations() throws Exception {
        WeatherLocationManager.getInstance().addUserLocations(Arrays.asList(PARIS, SEATTLE));
        final WeatherPeriodicUpdater receiver = new WeatherPeriodicUpdater();

        // Boot should arm an alarm. The test pulls the Intent saved in its PendingIntent from the
        // shadow AlarmManager instead of waiting for it to fire.
        receiver.onReceive(mApp, new Intent(Intent.ACTION_BOOT_COMPLETED));
        final AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        final Intent alarm = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        assertEquals("amazon.intent.action.WEATHER_UPDATE_ALARM", alarm.getAction());

        // Delivering that same intent acts as the alarm going off, which should fetch ten-day
        // forecasts for every saved location.
        receiver.onReceive(mApp, alarm);
        final WeatherManager manager = WeatherManager.getInstance(mApp);
        // Polls for up to 30 seconds while Host.runUntil keeps the main looper turning for the
        // background fetches.
        assertTrue(Host.runUntil(() -> manager.getDailyForecastPassive(PARIS, Locale.getDefault(),
                WeatherManager.DailyForecastLength.TEN_DAYS) != null
                && manager.getDailyForecastPassive(SEATTLE, Locale.getDefault(),
                WeatherManager.DailyForecastLength.TEN_DAYS) != null, 30000));
        // The first change notification must name the contract's root URI rather than a table URI.
        assertTrue(Host.runUntil(() -> shadowOf(mResolver).getNotifiedUris().size() >= 2, 10000));
        assertEquals(WeatherContract.CONTENT_URI, shadowOf(mResolver).getNotifiedUris().get(0).uri);
    }

    @Test
    public void aLocaleChangeResetsTheUnitsToTheLocalesDefaults() {
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putBoolean("key_temperature_metric", true).putBoolean("key_windspeed_metric", true).commit();

        // Switching to en-rGB and delivering the locale broadcast must reset the units:
        // temperature becomes metric and wind speed does not.
        RuntimeEnvironment.setQualifiers("en-rGB");
        new WeatherLocaleChangedReceiver().onReceive(mApp, new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertTrue(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("key_temperature_metric", false));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("key_windspeed_metric", true));

        RuntimeEnvironment.setQualifiers("en-rUS");
        // Back on en-rUS the temperature returns to non-metric, so the receiver rewrites the value
        // instead of only ever setting it true.
        new WeatherLocaleChangedReceiver().onReceive(mApp, new Intent(Intent.ACTION_LOCALE_CHANGED));
        assertFalse(PreferenceManager.getDefaultSharedPreferences(mApp).getBoolean("key_temperature_metric", true));
    }

    @Test
    public void remoteConfigurationComesFromTheDefaultAssetAndItsJobsRunASync() throws Exception {
        // Values come from the bundled default configuration, so the fallback passed in is
        // ignored: 2 comes back although 9 was offered.
        assertEquals("weather-app-key", ArcusUtil.getInstance().getRemoteStringValue(mApp, "accuweather_apikey", null));
        assertEquals(2, ArcusUtil.getInstance().getRemoteIntValue(mApp, "accuweather_max_request_retries", 9));

        final JobScheduler scheduler = (JobScheduler) mApp.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        // An empty intent is enough; the receiver should schedule a one-off job for
        // ArcusSyncService among any periodic ones.
        new TabletGlobalSyncReceiver().onReceive(mApp, new Intent());
        boolean oneOff = false;
        for (JobInfo job : scheduler.getAllPendingJobs()) {
            // Accumulates over all pending jobs, so a periodic job for the same service alone does
            // not pass.
            oneOff |= !job.isPeriodic() && job.getService().getClassName().equals(ArcusSyncService.class.getName());
        }
        assertTrue(oneOff);

        final ArcusSyncService service = Robolectric.buildService(ArcusSyncService.class).create().get();
        // A null JobParameters is accepted. Returning true means the work goes on elsewhere and
        // ends later through jobFinished.
        assertTrue(service.onStartJob((JobParameters) null));
        assertTrue(Host.runUntil(() -> shadowOf(service).getIsJobFinished(), 10000));
        // jobFinished must have been called without asking for a reschedule.
        assertFalse(shadowOf(service).getIsRescheduleNeeded());
    }

    @Test
    public void aLocationFixIsShownFirstAsTheCurrentLocation() throws Exception {
        ScreensTest.setLocalWeather(true);
        // The assertion below expects the app to name this position Munich.
        Host.giveLocationFix(48.1, 11.6);
        WeatherLocationManager.getInstance().addUserLocation(PARIS);
        final WeatherTabletActivity activity = Host.<WeatherTabletActivity>launch().get();
        final WeatherTabletViewPager pager = (WeatherTabletViewPager) activity.findViewById(R.id.weather_main);
        // Two pages once the position is resolved: the current location and Paris, with the
        // current location first.
        assertTrue(Host.runUntil(() -> pager.mViewWrappers.length == 2, 30000));
        assertEquals("Munich", pager.mViewWrappers[0].getLocation().getInfo().getName());

        activity.findViewById(R.id.header_hamburger_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.location_list);
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 5000));
        // The first position after the header rows is the first location row, which carries the
        // current-location subtitle.
        final View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(mApp.getString(R.string.current_location),
                ((TextView) row.findViewById(R.id.location_subtitle_text)).getText().toString());
    }

    @Test
    public void withLocationServicesOffTheDrawerSaysSo() throws Exception {
        ScreensTest.setLocalWeather(true);
        // Both providers are off, so no position can arrive and the drawer shows its single header
        // row with the not-available notice.
        Host.setLocationServices(false);
        WeatherLocationManager.getInstance().addUserLocation(PARIS);
        final WeatherTabletActivity activity = Host.<WeatherTabletActivity>launch().get();
        activity.findViewById(R.id.header_hamburger_button).performClick();
        final ListView list = (ListView) activity.findViewById(R.id.location_list);
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getHeaderViewsCount() == 1, 5000));
        final View header = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, header.findViewById(R.id.location_not_available).getVisibility());
    }

    @Test
    public void inDemoModeOfflineTheDemoLocationAndDataAreServed() throws Exception {
        // The global demo-mode flag plus no network switches the location manager to its single
        // demo location.
        Settings.Global.putInt(mResolver, Settings.Global.DEVICE_DEMO_MODE, 1);
        Host.setConnected(false);

        final List<WeatherLocation> locations = WeatherLocationManager.getInstance().getLocations();
        assertEquals(1, locations.size());
        assertEquals(mApp.getString(R.string.demo_location_name), locations.get(0).getInfo().getName());
        final CurrentConditions demo = Host.inBackground(
                () -> WeatherManager.getInstance(mApp).getCurrentConditions(locations.get(0), Locale.US));
        assertNotNull(demo);
        assertFalse(demo.getDataPoints().isEmpty());
        // At the pole the sun neither rises nor sets on any day.
        final WeatherLocation pole = new WeatherLocation(WeatherTestUtil.PARIS_LOCATION_INFO,
                new GeoCoordinates(90, 0, 0), TimeZone.getTimeZone("UTC"));
        // Each call must return non-null despite the missing sun times.
        assertNotNull(Host.inBackground(() -> WeatherManager.getInstance(mApp).getCurrentConditions(pole, Locale.US)));
        assertNotNull(Host.inBackground(() -> WeatherManager.getInstance(mApp).getHourlyForecast(pole, Locale.US,
                WeatherManager.HourlyForecastLength.TWELVE_HOURS)));
        assertNotNull(Host.inBackground(() -> WeatherManager.getInstance(mApp).getDailyForecast(pole, Locale.US,
                WeatherManager.DailyForecastLength.TEN_DAYS)));
    }

    @Test
    public void addingALocationAsksForABackup() {
        final BackupManager backup = new BackupManager(mApp);
        WeatherLocationManager.getInstance().addUserLocation(PARIS);
        // Adding a location must call BackupManager.dataChanged, which any BackupManager on the
        // same app reports through its shadow.
        assertTrue(shadowOf(backup).isDataChanged());
    }

    /**
     * The messages of every log line tagged Metrics since the last ShadowLog.clear, in the order
     * they were logged.
     */
    private static List<String> metricsRecorded() {
        final List<String> records = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Metrics")) {
            records.add(item.msg);
        }
        return records;
    }

    @Test
    public void activeUsersAreCountedOncePerIntervalAtMostOneCheckAnHour() throws Exception {
        // Clears the singleton's state so the first call below counts as a first run.
        ActiveUsersMetricsUtil.reset();
        final ActiveUsersMetricsUtil util = ActiveUsersMetricsUtil.getInstance();
        util.logActiveUserMetrics(mApp);
        // A first run reports every interval. The yearly record showing up is the sign that the
        // background work has finished.
        assertTrue(Host.runUntil(() -> metricsRecorded().stream().anyMatch(r -> r.contains("active_yearly_user")), 5000));
        final String first = metricsRecorded().stream().filter(r -> r.contains("active_daily_user")).findFirst().get();
        // Daily, weekly and monthly are expected in one record.
        assertTrue(first, first.contains("active_weekly_user") && first.contains("active_monthly_user"));

        ShadowLog.clear();
        PreferenceManager.getDefaultSharedPreferences(mApp).edit()
                .putLong("active_daily_user_time", System.currentTimeMillis() - 2 * 86400000L).commit();
        util.logActiveUserMetrics(mApp);
        // Waits 300 ms for any record. None should appear, because less than an hour has passed
        // since the last check.
        Host.runUntil(() -> false, 300);
        assertTrue("checked twice within the hour", metricsRecorded().isEmpty());

        // After 61 minutes the hourly limit is past, so the back-dated daily interval is counted.
        // The weekly one, logged moments ago, is not.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(61));
        util.logActiveUserMetrics(mApp);
        assertTrue(Host.runUntil(() -> !metricsRecorded().isEmpty(), 5000));
        final String second = metricsRecorded().get(0);
        assertTrue(second, second.contains("active_daily_user") && !second.contains("active_weekly_user"));
    }

    @Test
    public void theStartCountsTheSavedLocationsAfterSixSeconds() throws Exception {
        WeatherLocationManager.getInstance().addUserLocations(Arrays.asList(PARIS, SEATTLE));
        // 100 ms of real waiting shows that the count is not logged right away.
        Host.runUntil(() -> false, 100);
        assertFalse(metricsRecorded().stream().anyMatch(r -> r.contains("UserLocationCount")));
        // Six seconds on the virtual clock then releases the delayed count; 2.0 is the two saved
        // locations, logged as a float.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Host.idle();
        assertTrue(metricsRecorded().stream().anyMatch(r -> r.contains("UserLocationCount=2.0")));
    }
}

