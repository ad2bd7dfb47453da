/*
 * Checks that the manifest's launcher activity is the tablet weather screen and that it comes up
 * with its pager, both header buttons and a closed drawer. It binds the service but starts no
 * server and adds no locations.
 */
package com.amazon.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    @After
    public void tearDown() throws Exception {
        Host.settle();
    }


    @Test
    public void launcherOpensTheMainScreen() throws Exception {
        Host.bindWeatherService();
        // The assignment throws ClassCastException if the manifest names another launcher class.
        final WeatherTabletActivity activity = Host.<WeatherTabletActivity>launch().get();

        assertTrue(activity.findViewById(R.id.weather_main) instanceof WeatherTabletViewPager);
        assertNotNull(activity.findViewById(R.id.header_hamburger_button));
        assertNotNull(activity.findViewById(R.id.header_add_location_button));
        assertEquals(View.GONE, activity.findViewById(R.id.left_drawer).getVisibility());
    }
}
