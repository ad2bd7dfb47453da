/*
 * Drives AddLocationTabletActivity under Robolectric the way a user would: type into the search
 * field, wait for the result list, then tap a row or a button, and check what
 * WeatherLocationManager holds or which dialog is showing. Every test starts the weather server
 * and binds the weather service through Host before building the activity, and calls Host.settle
 * afterwards. Results arrive asynchronously, so each wait goes through Host.runUntil with a
 * 30-second limit and asserts that the condition was met.
 */
package com.amazon.weather.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.dialog.AmazonNoWifiDialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.amazon.weather.Host;
import com.amazon.weather.R;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Location search, as a user types and picks, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AddLocationTest {

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /**
     * Replaced on each call to open, so a test that opens twice works with the second activity
     * from then on.
     */
    private AddLocationTabletActivity mActivity;

    @Before
    public void setUp() throws Exception {
        Host.startWeatherServer();
        Host.bindWeatherService();
    }

    private void open() {
        // setup takes the activity through create, start and resume, so its views exist before any
        // findViewById.
        mActivity = Robolectric.buildActivity(AddLocationTabletActivity.class).setup().get();
    }

    private ListView results() {
        return (ListView) mActivity.findViewById(R.id.info_container);
    }

    /**
     * Asks the adapter for a fresh row view instead of reading a child of the ListView, so this
     * works even before the list has laid out any children.
     */
    private String row(int position) {
        return ((TextView) results().getAdapter().getView(position, null, results())
                .findViewById(R.id.item_text)).getText().toString();
    }

    private void type(String text) throws Exception {
        ((EditText) mActivity.findViewById(R.id.location_text)).setText(text);
        // A row counts as a result once the adapter has one, that row carries item_text, and its
        // text is no longer the hint shown before a search. The no-match message passes this check
        // too, and aSearchWithNoMatchSaysSo depends on that.
        assertTrue(Host.runUntil(() -> results().getAdapter().getCount() > 0
                && results().getAdapter().getView(0, null, results()).findViewById(R.id.item_text) != null
                && !row(0).equals(mActivity.getString(R.string.add_location_hint)), 30000));
    }

    @Test
    public void typingSearchesAndPickingAddsAndSelectsThePlace() throws Exception {
        open();
        // Before anything is typed, the first row is expected to be the hint.
        assertEquals(mActivity.getString(R.string.add_location_hint), row(0));

        type("Berl");
        assertTrue(row(0), row(0).startsWith("Berlin"));

        // The view passed is null and the id is 0, so the item-click handling must work from the
        // position alone.
        results().performItemClick(null, 0, 0);
        // Picking a place is expected to finish the screen, and the selected and saved locations
        // are read only after that.
        assertTrue(Host.runUntil(mActivity::isFinishing, 30000));
        final WeatherLocation added = WeatherLocationManager.getInstance().getSelectedLocation();
        assertEquals("Berlin", added.getInfo().getName());
        assertTrue(WeatherLocationManager.getInstance().getUserLocations().contains(added));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() throws Exception {
        open();
        type("Zzyzx");
        assertEquals(mActivity.getString(R.string.add_location_no_matches), row(0));
    }

    @Test
    public void pickingASavedPlaceGetsTheDuplicatePrompt() throws Exception {
        // Saves the place from LOCATIONS[1] before the screen opens. The test then searches
        // "Paris" and expects the duplicate prompt, so it relies on that entry being the first
        // Paris result.
        final WeatherLocationInfo paris = WeatherTestUtil.LOCATIONS[1].getInfo();
        WeatherLocationManager.getInstance().addUserLocation(Host.inBackground(() -> WeatherManager
                .getInstance(RuntimeEnvironment.getApplication()).getLocationForLocationInfo(paris, Locale.getDefault())));
        open();
        type("Paris");
        results().performItemClick(null, 0, 0);
        // The prompt is recognised as the latest AlertDialog whose message contains "already". The
        // count of 1 that follows shows the pick did not add the place a second time.
        assertTrue(Host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())
                        .contains("already"), 30000));
        assertEquals(1, WeatherLocationManager.getInstance().getUserLocations().size());
    }

    @Test
    public void theCancelButtonAndTheHeaderNavigationCloseTheScreen() {
        open();
        mActivity.findViewById(R.id.cancel_button).performClick();
        assertTrue(mActivity.isFinishing());

        // A second activity is built because the first is already finishing.
        open();
        final ViewGroup header = (ViewGroup) mActivity.findViewById(R.id.add_location_header_bar);
        // The header's navigation button is found by type, not by id: every ImageButton among the
        // bar's direct children is clicked.
        for (int i = 0; i < header.getChildCount(); i++) {
            if (header.getChildAt(i) instanceof ImageButton) {
                header.getChildAt(i).performClick();
            }
        }
        assertTrue(mActivity.isFinishing());
    }

    @Test
    public void withoutAConnectionTheNoNetworkDialogShowsAndCancellingItClosesTheScreen() {
        // The connection is off before the activity is built, so the no-network dialog is expected
        // to be showing as soon as open returns.
        Host.setConnected(false);
        open();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AmazonNoWifiDialog && dialog.isShowing());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Finishing is asserted only after Host.idle, so the activity's reaction to the cancel has
        // run first.
        Host.idle();
        assertTrue(mActivity.isFinishing());
    }
}

