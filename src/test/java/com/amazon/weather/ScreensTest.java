/*
 * Drives the tablet main screen as a user would (launch, keys, touches, drawer clicks, dialogs) on
 * data from the test server, and checks what the views and WeatherLocationManager end up showing.
 * setUp starts the server, binds a fresh service and turns local weather off. open() adds
 * locations before launch and waits until the current page shows a temperature and a filled
 * forecast strip, since pages fill in asynchronously. The helpers pump the main looper after each
 * input, and tearDown waits out fetches left running.
 */
package com.amazon.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.dialog.AmazonNoLBSDialog;
import amazon.dialog.AmazonNoNetworkConnectionDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherProvider;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.preferences.WeatherTabletPreferenceActivity;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The main screen's jobs, driven as a user drives them, on data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ScreensTest {

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /**
     * Also read by BackgroundTest. These are indexes 1 and 2 of the fixtures, which the title
     * assertions expect to be Paris and Seattle.
     */
    static final WeatherLocation PARIS = WeatherTestUtil.LOCATIONS[1];
    static final WeatherLocation SEATTLE = WeatherTestUtil.LOCATIONS[2];

    /**
     * Set by open() or by a test's own launch. The view helpers below read it, so each call must
     * follow a launch.
     */
    private WeatherTabletActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.startWeatherServer();
        Host.bindWeatherService();
        setLocalWeather(false);
    }

    /**
     * commit writes synchronously, so the value is stored before the next launch reads it;
     * BackgroundTest uses this too.
     */
    static void setLocalWeather(boolean enabled) {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("key_local_weather_enable", enabled).commit();
    }

    /** Opens the main screen on the given saved locations, and waits for the current page's weather. */
    private WeatherTabletActivity open(WeatherLocation... locations) throws Exception {
        WeatherLocationManager.getInstance().addUserLocations(Arrays.asList(locations));
        mActivity = Host.<WeatherTabletActivity>launch().get();
        // With no locations there is no weather page to wait for.
        if (locations.length > 0) {
            // Waits up to 30 seconds for the temperature text and at least one forecast child,
            // both filled from server data.
            assertTrue("no weather shown", Host.runUntil(() -> text(page(), R.id.temperature_value).length() > 0
                    && ((ViewGroup) page().findViewById(R.id.forecast_highlight)).getChildCount() > 0, 30000));
        }
        return mActivity;
    }

    private WeatherTabletViewPager pager() {
        return (WeatherTabletViewPager) mActivity.findViewById(R.id.weather_main);
    }

    private View page() {
        // mViewWrappers is indexed by pager position, so this is the page currently shown.
        return pager().mViewWrappers[pager().getCurrentItem()].getView();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** A touch on a screen whose hardware reports Y at twice the pixel precision. */
    private static void touch(View view, int action, float y) {
        // The arguments are downTime, eventTime, action, x = 10, y, pressure 1, size 1, metaState
        // 0, then xPrecision 1 and yPrecision 2, with device id and edge flags zero.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                action, 10, y, 1, 1, 0, 1, 2, 0, 0));
    }

    /** A touch at a window Y, measured from the view's top where it is now, as Android measures it. */
    private static void touchAt(View view, int action, float windowY) {
        final int[] at = new int[2];
        view.getLocationInWindow(at);
        // Converts the window Y to a view-local Y at dispatch time. For example, window 300 with
        // the view's top at 200 is sent as 100.
        touch(view, action, windowY - at[1]);
    }

    private void key(int keyCode) {
        // Down and up both go through the activity, as a hardware key press would, and idle then
        // runs whatever the key posted.
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        mActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        Host.idle();
    }

    private ListView drawerList() {
        return (ListView) mActivity.findViewById(R.id.location_list);
    }

    @Test
    public void eachLocationHasAPageWithItsWeather() throws Exception {
        open(PARIS, SEATTLE);

        // One page per saved location.
        assertEquals(2, pager().getAdapter().getCount());
        final View page = page();
        assertEquals("Paris", text(page, R.id.location_title));
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_content).getVisibility());
        // The temperature value is shown without the degree sign.
        assertFalse(text(page, R.id.temperature_value).contains("°"));
        assertTrue(text(page, R.id.feelslike_value).startsWith("Feels like"));
        assertTrue(text(page, R.id.sunrise_value).length() > 0);
        assertTrue(((ViewGroup) page.findViewById(R.id.forecast_highlight)).getChildCount() > 0);
        // A splash dialog, if one was shown, must be gone once weather is on screen.
        final Dialog splash = ShadowDialog.getLatestDialog();
        assertTrue(splash == null || !splash.isShowing());
    }

    @Test
    public void addingTheFirstLocationReplacesTheNoLocationsPage() throws Exception {
        // Called with no arguments, open() adds no locations and skips the weather wait.
        open();
        assertNotNull(pager().findViewById(R.id.no_locations_prompt));

        WeatherLocationManager.getInstance().addUserLocation(PARIS);
        // Adding after launch must rebuild the pager with one page in place of the prompt.
        Host.runUntil(() -> pager().mViewWrappers.length == 1, 5000);

        assertNull(pager().findViewById(R.id.no_locations_prompt));
        assertEquals(1, pager().getChildCount());
    }

    @Test
    public void dpadMovesBetweenLocations() throws Exception {
        open(PARIS, SEATTLE);

        // Right moves to Seattle and also changes the manager's selection, not just the visible
        // page.
        key(KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(1, pager().getCurrentItem());
        assertEquals(SEATTLE, WeatherLocationManager.getInstance().getSelectedLocation());

        key(KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(0, pager().getCurrentItem());

        // A fake drag of 70% of the width to the left should settle on the next page. One second
        // of looper time lets the settling finish.
        pager().beginFakeDrag();
        pager().fakeDragBy(-0.7f * pager().getWidth());
        pager().endFakeDrag();
        Host.runUntil(() -> false, 1000);
        assertEquals(1, pager().getCurrentItem());
    }

    @Test
    public void tabsAndEnterSwitchTheHighlightAndTheChoiceIsKept() throws Exception {
        open(PARIS);

        // Tapping the daily tab stores DAILY under key_highlight_type and moves the indicator.
        page().findViewById(R.id.daily_tab).performClick();
        Host.idle();
        assertEquals("DAILY", PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("key_highlight_type", null));
        assertEquals(View.VISIBLE, page().findViewById(R.id.daily_tab_indicator).getVisibility());
        assertEquals(View.INVISIBLE, page().findViewById(R.id.hourly_tab_indicator).getVisibility());

        // Enter on the page toggles back to HOURLY, so the key acts as a tab switch.
        key(KeyEvent.KEYCODE_ENTER);
        assertEquals("HOURLY", PreferenceManager.getDefaultSharedPreferences(mActivity)
                .getString("key_highlight_type", null));
    }

    @Test
    public void theBottomPanelOpensOnTouchAndClosesWithKeysAndBack() throws Exception {
        open(PARIS);
        // The first page's wrapper; the bottom-panel state is read from it throughout.
        final MainViewWrapper wrapper = pager().mViewWrappers[0];

        // The strip takes the whole gesture.
        final View strip = page().findViewById(R.id.forecast_highlight);
        // Height of the window root, used below for the high and low release points.
        final int height = strip.getRootView().getHeight();
        // A down at local y 5 on the strip opens the panel at once.
        touch(strip, MotionEvent.ACTION_DOWN, 5);
        Host.idle();
        assertTrue(wrapper.isBottomPanelVisible());
        final ListView rows = (ListView) mActivity.findViewById(R.id.active_bottom_panel)
                .findViewById(android.R.id.list);
        // The panel's list fills from the forecast in the background, so its rows are awaited.
        assertTrue(Host.runUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1, 5000));

        final View panel = mActivity.findViewById(R.id.active_bottom_panel);
        touchAt(strip, MotionEvent.ACTION_MOVE, 300);
        // The translation equals the finger's window Y minus the top-margin dimension. At 300 with
        // a margin of m, the panel sits at 300 − m, within half a pixel.
        assertEquals("the panel follows the finger", 300 - mActivity.getResources()
                .getDimensionPixelSize(R.dimen.forecast_panel_top_margin), panel.getTranslationY(), 0.5f);
        // A release at a quarter of the window height is high enough to keep the panel open.
        touchAt(strip, MotionEvent.ACTION_UP, height / 4);
        Host.idle();
        assertTrue("released high, the panel stays", wrapper.isBottomPanelVisible());

        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(wrapper.isBottomPanelVisible());
        touch(strip, MotionEvent.ACTION_DOWN, 5);
        Host.idle();
        touchAt(strip, MotionEvent.ACTION_MOVE, 300);
        touchAt(strip, MotionEvent.ACTION_UP, height - 10);
        Host.idle();
        assertFalse("released low, the panel recedes", wrapper.isBottomPanelVisible());

        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(wrapper.isBottomPanelVisible());
        assertEquals("opened by key, the panel starts under the strip", 0f, panel.getTranslationY(), 0f);
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertFalse(wrapper.isBottomPanelVisible());

        key(KeyEvent.KEYCODE_DPAD_UP);
        assertTrue(wrapper.isBottomPanelVisible());

        // Back closes the panel without leaving a fragment back-stack entry behind.
        mActivity.onBackPressed();
        Host.idle();
        assertFalse(wrapper.isBottomPanelVisible());
        assertEquals(0, mActivity.getFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void theMenuButtonOpensTheDrawerWhereALocationIsSelected() throws Exception {
        open(PARIS, SEATTLE);

        mActivity.findViewById(R.id.header_hamburger_button).performClick();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.left_drawer).getVisibility());
        final ListView list = drawerList();
        assertTrue(Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 5000));

        // Position headers + 1 is the second location, Seattle. Choosing it moves the pager to
        // page 1 and closes the drawer.
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Host.idle();
        assertEquals(1, pager().getCurrentItem());
        assertEquals(View.GONE, mActivity.findViewById(R.id.left_drawer).getVisibility());
    }

    @Test
    public void aLongPressRemovesALocationOnceConfirmed() throws Exception {
        open(PARIS, SEATTLE);
        mActivity.findViewById(R.id.header_hamburger_button).performClick();
        final ListView list = drawerList();
        Host.runUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 3, 5000);

        final int row = list.getHeaderViewsCount() + 1;
        // The long-press listener is called directly with the row's view and position, as a long
        // touch would call it.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(row), row, 0);
        final AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(shadowOf(prompt).getMessage().toString().contains("Seattle"));
        // Positive confirms the removal, which then shows in both the manager and the pager.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();

        assertEquals(Arrays.asList(PARIS), WeatherLocationManager.getInstance().getLocations());
        assertEquals(1, pager().getAdapter().getCount());
    }

    @Test
    public void theHeaderAddButtonAndTheEqualsKeyOpenLocationSearch() throws Exception {
        open(PARIS);

        mActivity.findViewById(R.id.header_add_location_button).performClick();
        // getNextStartedActivity consumes the intent, so the second check below sees only what the
        // equals key started.
        Intent started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.amazon.weather.preferences.AddLocationTabletActivity", started.getComponent().getClassName());

        key(KeyEvent.KEYCODE_EQUALS);
        started = shadowOf(mActivity).getNextStartedActivity();
        assertEquals("com.amazon.weather.preferences.AddLocationTabletActivity", started.getComponent().getClassName());
    }

    @Test
    public void theDrawerSettingsRowOpensTheTabletSettings() throws Exception {
        open(PARIS);
        mActivity.findViewById(R.id.header_hamburger_button).performClick();
        final ListView list = drawerList();
        // Waits for the single footer row, the settings entry at the adapter's last position.
        Host.runUntil(() -> list.getAdapter() != null && list.getFooterViewsCount() == 1, 5000);

        final int footer = list.getAdapter().getCount() - 1;
        assertEquals("Settings", ((TextView) list.getAdapter().getView(footer, null, list)
                .findViewById(R.id.item_text)).getText().toString());
        // A fresh view from getView is clicked, so its click handler must come from the adapter
        // itself for this to start the settings screen.
        list.getAdapter().getView(footer, null, list).performClick();
        assertEquals("com.amazon.weather.preferences.WeatherTabletPreferenceActivity",
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theDrawerAddButtonOpensLocationSearch() throws Exception {
        open(PARIS);
        mActivity.findViewById(R.id.header_hamburger_button).performClick();
        mActivity.findViewById(R.id.add_location_button).performClick();
        assertEquals("com.amazon.weather.preferences.AddLocationTabletActivity",
                shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aChangedTemperatureUnitRedrawsThePagesAndTheDrawer() throws Exception {
        open(PARIS);
        final String before = text(page(), R.id.temperature_value);

        // A separate settings activity is built, and its change reaches the open main screen only
        // through the shared preferences.
        final WeatherTabletPreferenceActivity settings =
                Robolectric.buildActivity(WeatherTabletPreferenceActivity.class).setup().get();
        final ListView list = settings.getListView();
        // Row 0 of the settings list toggles key_temperature_metric.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Host.idle();

        assertTrue(PreferenceManager.getDefaultSharedPreferences(mActivity).getBoolean("key_temperature_metric", false));
        // The shown value must change within 10 seconds, proving the page redraws on the
        // preference change.
        assertTrue(Host.runUntil(() -> !text(page(), R.id.temperature_value).equals(before), 10000));
    }

    @Test
    public void aNewIntentAskingForTheCurrentLocationSelectsIt() throws Exception {
        // Local weather on plus a position at 48.1, 11.6 gives a current-location page that the
        // server is expected to name Munich.
        setLocalWeather(true);
        Host.giveLocationFix(48.1, 11.6);
        final ActivityController<WeatherTabletActivity> controller = Host.launch();
        mActivity = controller.get();
        WeatherLocationManager.getInstance().addUserLocation(PARIS);
        // Both the GPS location and two pages must exist before the intent, so that there is a
        // current location to select.
        assertTrue(Host.runUntil(() -> WeatherLocationManager.getInstance().getGpsLocation() != null
                && pager().mViewWrappers.length == 2, 30000));
        // Paris is selected so the intent has a different choice to switch away from.
        WeatherLocationManager.getInstance().setSelectedLocation(PARIS);

        // pause, newIntent and resume follow the lifecycle a running activity sees; the extra asks
        // for the current location.
        controller.pause().newIntent(new Intent(mActivity, WeatherTabletActivity.class)
                .putExtra("show_current_location_key", true)).resume();
        Host.idle();

        assertEquals("Munich", WeatherLocationManager.getInstance().getSelectedLocation().getInfo().getName());
        // The current location is page 0.
        assertEquals(0, pager().getCurrentItem());
    }

    @Test
    public void anIncompleteUpdateOffersRetryAndCancel() throws Exception {
        // An id with no weather data behind it, on Paris's coordinates and time zone, so the
        // update cannot complete.
        final WeatherLocation nowhere = new WeatherLocation(new WeatherLocationInfo(WeatherProvider.ACCUWEATHER,
                "999999", "Nowhere", "", "", "FR", "France"), PARIS.getCoordinates(), PARIS.getTimeZone());
        WeatherLocationManager.getInstance().addUserLocation(nowhere);
        mActivity = Host.<WeatherTabletActivity>launch().get();
        final String message = mActivity.getString(R.string.error_retrieve_weather);
        // The retry prompt is recognised by its message text, since other alert dialogs can also
        // be the latest shown.
        assertTrue(Host.runUntil(() -> retryDialogShowing(message), 60000));

        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Positive retries: the dialog closes, and with the id still unknown the same prompt must
        // come back.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
        assertTrue("no retry", Host.runUntil(() -> retryDialogShowing(message), 60000));

        // Negative closes the dialog as well.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertFalse(dialog.isShowing());
    }

    /** The dialog of that class that has been shown, if any. */
    private static Dialog shown(Class<? extends Dialog> type) {
        // Returns the first shown dialog of the type, in the order shown, or null; dialogs since
        // dismissed still count.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (type.isInstance(dialog)) {
                return dialog;
            }
        }
        return null;
    }

    private static boolean retryDialogShowing(String message) {
        final Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the newest dialog is checked, and only while it is showing with exactly that
        // message.
        return dialog instanceof AlertDialog && dialog.isShowing()
                && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
    }

    @Test
    public void withoutAConnectionTheStartShowsItsDialogUntilTheConnectionIsBack() throws Exception {
        Host.setConnected(false);
        final ActivityController<WeatherTabletActivity> controller = Host.launch();
        // The no-network dialog must appear during launch; if it is missing, this is null and
        // isShowing throws.
        final Dialog dialog = shown(AmazonNoNetworkConnectionDialog.class);
        assertTrue(dialog.isShowing());

        Host.setConnected(true);
        // Pausing and resuming re-checks the connection, which now closes the same dialog.
        controller.pause().resume();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inDemoModeTheStartSaysSoInsteadAndAsksForNoLocationServices() throws Exception {
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Global.DEVICE_DEMO_MODE, 1);
        setLocalWeather(true);
        Host.setConnected(false);
        Host.launch();
        // Demo mode shows a plain AlertDialog first, carrying the demo no-connection message, in
        // place of the network and location-services dialogs.
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.demo_mode_no_connection_message),
                shadowOf(dialog).getMessage().toString());
        assertNull(shown(AmazonNoNetworkConnectionDialog.class));
        assertNull(shown(AmazonNoLBSDialog.class));
    }

    @Test
    public void withLocalWeatherOnAndLocationServicesOffTheStartAsksForThem() throws Exception {
        setLocalWeather(true);
        Host.setLocationServices(false);
        final ActivityController<WeatherTabletActivity> controller = Host.launch();
        // With local weather on and providers off, the launch shows the location-services dialog.
        final Dialog dialog = shown(AmazonNoLBSDialog.class);
        assertTrue(dialog.isShowing());

        // giveLocationFix turns GPS back on, so the resume finds a provider and closes the dialog.
        Host.giveLocationFix(48.1, 11.6);
        controller.pause().resume();
        assertFalse(dialog.isShowing());
    }
}
