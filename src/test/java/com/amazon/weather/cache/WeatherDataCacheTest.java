/*
 * Checks that WeatherDataCache finds a value only by the exact pair of location and locale it was
 * put under, and that filter drops every entry whose location or whose locale is not in the given
 * sets, reporting whether it dropped any.
 */
package com.amazon.weather.cache;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WeatherDataCacheTest {

    @Test
    public void entriesAreKeyedByLocationAndLocale() {
        final WeatherDataCache<WeatherDataCacheKey, CurrentConditions> cache =
                new WeatherDataCache<WeatherDataCacheKey, CurrentConditions>();
        final WeatherLocation location = WeatherTestUtil.getInstance().getTestWeatherLocation();
        final CurrentConditions conditions = WeatherTestUtil.getInstance().getTestCurrentConditions();

        cache.put(location, Locale.US, conditions);

        assertSame(conditions, cache.get(location, Locale.US));
        // A WeatherDataCacheKey built from the same pair reaches the same entry as the
        // two-argument get, so the key's equality must rest on location and locale alone.
        assertSame(conditions, cache.get(new WeatherDataCacheKey(location, Locale.US)));
        // Only the locale differs and the lookup misses, so there is no fallback to another locale
        // of the same place.
        assertNull(cache.get(location, Locale.FRANCE));
    }

    @Test
    public void filterDropsLocationsAndLocalesNotRetained() {
        final WeatherDataCache<WeatherDataCacheKey, CurrentConditions> cache =
                new WeatherDataCache<WeatherDataCacheKey, CurrentConditions>();
        final WeatherLocation location = WeatherTestUtil.getInstance().getTestWeatherLocation();
        cache.put(location, Locale.US, WeatherTestUtil.getInstance().getTestCurrentConditions());
        cache.put(location, Locale.FRANCE, WeatherTestUtil.getInstance().getTestCurrentConditions());

        assertTrue(cache.filter(Collections.singleton(location), Collections.singleton(Locale.US)));
        // Repeating the same filter finds nothing more to remove, so it is expected to return
        // false.
        assertFalse(cache.filter(Collections.singleton(location), Collections.singleton(Locale.US)));
        assertNull(cache.get(location, Locale.FRANCE));

        // An empty location set keeps nothing, so the US entry goes too, although its locale is in
        // the kept set.
        assertTrue(cache.filter(Collections.<WeatherLocation>emptySet(), Collections.singleton(Locale.US)));
        assertTrue(cache.isEmpty());
    }
}
