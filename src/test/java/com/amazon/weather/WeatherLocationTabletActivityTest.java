/*
 * Tests WeatherLocationTabletActivity, which receives a location id from another app under
 * "location_id_key". The activity selects that location, resolves and adds it first if the user
 * does not have it, then starts WeatherTabletActivity and finishes. setUp seeds two user locations
 * from WeatherTestUtil.LOCATIONS, indexes 1 and 2, so that a known id exists. tearDown calls
 * Host.settle after every test.
 */
package com.amazon.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import amazon.dialog.AmazonNoWifiDialog;

import android.content.Intent;

import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Another app opens a location by its id. */
@RunWith(RobolectricTestRunner.class)
public class WeatherLocationTabletActivityTest {

    @Before
    public void setUp() throws Exception {
        Host.startWeatherServer();
        Host.bindWeatherService();
        WeatherLocationManager.getInstance().addUserLocations(
                Arrays.asList(WeatherTestUtil.LOCATIONS[1], WeatherTestUtil.LOCATIONS[2]));
    }

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }

    /**
     * With an id, the lookup runs asynchronously, so open waits up to 30 s for the activity to
     * finish. Without an id, setup alone is expected to finish it.
     */
    private WeatherLocationTabletActivity open(String locationId) throws Exception {
        final Intent intent = new Intent(RuntimeEnvironment.getApplication(), WeatherLocationTabletActivity.class);
        if (locationId != null) {
            intent.putExtra("location_id_key", locationId);
        }
        final WeatherLocationTabletActivity activity =
                Robolectric.buildActivity(WeatherLocationTabletActivity.class, intent).setup().get();
        if (locationId != null) {
            assertTrue(Host.runUntil(activity::isFinishing, 30000));
        }
        return activity;
    }

    private static void assertOpensTheWeatherScreen(WeatherLocationTabletActivity activity) {
        // getNextStartedActivity takes the next intent from the queue, so each test checks the
        // started activity only once.
        assertEquals(WeatherTabletActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aKnownIdIsSelected() throws Exception {
        // This id is expected to belong to one of the seeded locations, Seattle, so no lookup adds
        // anything.
        final WeatherLocationTabletActivity activity = open("351409");
        assertEquals("Seattle", WeatherLocationManager.getInstance().getSelectedLocation().getInfo().getName());
        assertOpensTheWeatherScreen(activity);
    }

    @Test
    public void anUnknownIdIsResolvedAddedAndSelected() throws Exception {
        final WeatherLocationTabletActivity activity = open("178087");
        assertEquals("Berlin", WeatherLocationManager.getInstance().getSelectedLocation().getInfo().getName());
        // Three is the two seeded locations plus the Berlin entry resolved from the server.
        assertEquals(3, WeatherLocationManager.getInstance().getUserLocations().size());
        assertOpensTheWeatherScreen(activity);
    }

    @Test
    public void noIdGoesStraightToTheWeatherScreenAndLeavesNoForwarderBehind() throws Exception {
        final WeatherLocationTabletActivity activity = open(null);
        assertOpensTheWeatherScreen(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withoutAConnectionItsDialogShows() throws Exception {
        // Connectivity is switched off before launch, so the dialog is the first one shown and
        // index 0 finds it.
        Host.setConnected(false);
        open(null);
        assertTrue(ShadowDialog.getShownDialogs().get(0) instanceof AmazonNoWifiDialog);
        assertTrue(ShadowDialog.getShownDialogs().get(0).isShowing());
    }
}
