/*
 * Tests the weather data jobs end to end: each test starts the local weather server, binds the
 * service and calls WeatherManager off the main thread through Host.inBackground. The tests cover
 * search, place resolution, current conditions, forecasts, imagery, caching and failures. Some
 * swap the manager's service with setService, either to prove that a result came from the cache or
 * that no service call was made. Others build WeatherServiceImpl directly to reach calls and
 * on-disk caches below the manager. Tests that stop the server restart it in a finally block, so
 * later tests find it running.
 */
package com.amazon.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.amazon.weather.data.AbstractWeatherDataPoint;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.images.WeatherImages;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.location.WeatherProvider;
import com.amazon.weather.photos.WeatherPhotos;
import com.amazon.weather.service.IWeatherService;
import com.amazon.weather.service.WeatherServiceImpl;
import com.amazon.weather.service.business.parser.AccuWeatherParser;
import com.amazon.weather.service.business.requester.WeatherResponse;
import com.amazon.weather.service.exception.WeatherParserException;
import com.amazon.weather.util.WeatherTestUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import weatherserver.WeatherServer;

/** The weather data jobs, through WeatherManager and the bound service, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class WeatherDataTest {
    /**
     * A fixed pick with provider location id "623". paris() resolves it into a full
     * WeatherLocation with coordinates and a time zone, which most tests need first.
     */
    private static final WeatherLocationInfo PARIS = new WeatherLocationInfo(WeatherProvider.ACCUWEATHER, "623",
            "Paris", "75", "Ile-de-France", "FR", "France");

    private Context mContext;
    private WeatherManager mManager;

    /**
     * The server starts before the bind so the bound service can reach it. The manager is a
     * singleton, so every test shares one instance and its caches.
     */
    @Before
    public void setUp() throws Exception {
        Host.startWeatherServer();
        Host.bindWeatherService();
        mContext = RuntimeEnvironment.getApplication();
        mManager = WeatherManager.getInstance(mContext);
    }

    private WeatherLocation paris() throws Exception {
        // Exceptions thrown by the call reach the caller unchanged, which lets the failure tests
        // catch IOException directly.
        return Host.inBackground(() -> mManager.getLocationForLocationInfo(PARIS, Locale.US));
    }

    /**
     * Keeps order and duplicates, so the indexOf and lastIndexOf check below can spot a place
     * listed twice.
     */
    private static List<String> names(List<WeatherLocationInfo> infos) {
        final List<String> names = new ArrayList<>();
        for (WeatherLocationInfo info : infos) {
            names.add(info.getName());
        }
        return names;
    }

    @Test
    public void searchMergesAutocompleteAndFreeTextByLocationId() throws Exception {
        final List<String> found = names(Host.inBackground(
                () -> mManager.getAutoCompleteLocationInfos("Ber", Locale.US)));
        assertTrue(found.toString(), found.contains("Berlin"));
        // A place found by both searches is merged by location id; the first and last index are
        // equal only if Berlin appears exactly once.
        assertEquals(found.toString(), found.indexOf("Berlin"), found.lastIndexOf("Berlin"));

        final List<String> byCountry = names(Host.inBackground(
                () -> mManager.getAutoCompleteLocationInfos("Germany", Locale.US)));
        // A country name is expected to return both German cities, so matches are not limited to
        // city-name prefixes.
        assertTrue(byCountry.toString(), byCountry.contains("Berlin") && byCountry.contains("Munich"));
    }

    @Test
    public void emptySearchTermGivesNothingWithoutACall() throws Exception {
        // The replacement service fails the test if autocomplete reaches it, so an empty term must
        // be answered before any service call.
        mManager.setService(new IWeatherService.Default() {
            @Override
            public List<WeatherLocationInfo> getAutoCompleteLocationInfos(String query, String locale) {
                throw new AssertionError("called");
            }
        });
        assertTrue(Host.inBackground(() -> mManager.getAutoCompleteLocationInfos("", Locale.US)).isEmpty());
    }

    @Test
    public void pickedLocationResolvesToItsPlace() throws Exception {
        final WeatherLocation location = paris();
        assertEquals("623", location.getInfo().getProviderLocationId());
        assertEquals("Europe/Paris", location.getTimeZone().getID());
        // A tolerance of 1e-6 means the latitude must come through as 48.857, not rounded further.
        assertEquals(48.857, location.getCoordinates().getLatitude(), 1e-6);
    }

    @Test
    public void coordinatesResolveToTheNearestPlaceAndNearbyLookupsReuseIt() throws Exception {
        final WeatherLocation munich = Host.inBackground(() -> mManager.getLocationForCoordinates(48.1, 11.6, Locale.US));
        assertEquals("Munich", munich.getInfo().getName());

        // The AIDL Default service does nothing, so from here on the result can only come from the
        // manager's cache.
        mManager.setService(new IWeatherService.Default());
        // A point 0.001 degrees away from the first lookup must return the very same object, not
        // just an equal one.
        assertSame(munich, Host.inBackground(() -> mManager.getLocationForCoordinates(48.101, 11.601, Locale.US)));

        try {
            // Latitude 91 is outside -90 to 90 and must be rejected with IllegalArgumentException.
            Host.inBackground(() -> mManager.getLocationForCoordinates(91, 0, Locale.US));
            fail("latitude out of range");
        } catch (IllegalArgumentException expected) {
        }
    }

    /**
     * The daytime flag must match today's sun times. The cached conditions must expire within six
     * hours, and never after a sunrise or sunset that falls in between. For example, at 15:00 with
     * sunset at 19:00, expiry may be at most 19:00, so the day flag cannot go stale.
     */
    @Test
    public void currentConditionsCarryDaytimeAndExpireByTheNextSunTransition() throws Exception {
        final WeatherLocation location = paris();
        final CurrentConditions current = Host.inBackground(() -> mManager.getCurrentConditions(location, Locale.US));
        final DailyForecast daily = Host.inBackground(
                () -> mManager.getDailyForecast(location, Locale.US, WeatherManager.DailyForecastLength.TEN_DAYS));
        final DailyForecastDataPoint today = daily.getDataPoints().get(0);
        final long now = System.currentTimeMillis();
        // The interval is half-open: the instant of sunrise counts as day and the instant of
        // sunset counts as night.
        final boolean day = now >= today.getSunRiseTime().getTime() && now < today.getSunSetTime().getTime();

        assertEquals(day, current.getDataPoints().get(0).getIsDaytime());
        assertNotNull(current.getDataPoints().get(0).getTemperature());
        final long expires = current.getExpireTime().getTime();
        assertTrue(expires > now && expires - now <= TimeUnit.HOURS.toMillis(6));
        for (long transition : new long[] {today.getSunRiseTime().getTime(), today.getSunSetTime().getTime()}) {
            assertFalse(transition > now && transition < expires);
        }
    }

    @Test
    public void forecastsHaveTheRequestedLengthAndAreCachedUntilTheyExpire() throws Exception {
        final WeatherLocation location = paris();
        final HourlyForecast hourly = Host.inBackground(() -> mManager.getHourlyForecast(location, Locale.US,
                WeatherManager.HourlyForecastLength.TWELVE_HOURS));
        // TWELVE_HOURS must give exactly 12 points, and TEN_DAYS below must give exactly 10.
        assertEquals(12, hourly.getDataPoints().size());

        final DailyForecast daily = Host.inBackground(() -> mManager.getDailyForecast(location, Locale.US,
                WeatherManager.DailyForecastLength.TEN_DAYS));
        assertEquals(10, daily.getDataPoints().size());
        // The second request returns the same instance, so it was served from the cache without a
        // fetch.
        assertSame(daily, Host.inBackground(() -> mManager.getDailyForecast(location, Locale.US,
                WeatherManager.DailyForecastLength.TEN_DAYS)));

        // Backdating the cached instance by one second marks it expired. This works because the
        // cache holds this same object, and it forces the next call to fetch again.
        daily.setExpireTime(new Date(System.currentTimeMillis() - 1000));
        final DailyForecast refreshed = Host.inBackground(() -> mManager.getDailyForecast(location, Locale.US,
                WeatherManager.DailyForecastLength.TEN_DAYS));
        assertNotSame(daily, refreshed);
        assertFalse(refreshed.isExpired());
    }

    @Test
    public void withNoLocaleTheDataIsKeptUnderTheDefaultLocale() throws Exception {
        final WeatherLocation location = paris();
        // A null locale must store data under the same key as the default locale, so the passive
        // getters, which only read the cache, return the same objects.
        final CurrentConditions current = Host.inBackground(() -> mManager.getCurrentConditions(location, null));
        assertSame(current, mManager.getCurrentConditionsPassive(location, null));
        final HourlyForecast hourly = Host.inBackground(() -> mManager.getHourlyForecast(location, null,
                WeatherManager.HourlyForecastLength.TWELVE_HOURS));
        assertSame(hourly, mManager.getHourlyForecastPassive(location, null, WeatherManager.HourlyForecastLength.TWELVE_HOURS));
        final DailyForecast daily = Host.inBackground(() -> mManager.getDailyForecast(location, null,
                WeatherManager.DailyForecastLength.TEN_DAYS));
        assertSame(daily, mManager.getDailyForecastPassive(location, null, WeatherManager.DailyForecastLength.TEN_DAYS));

        // Points that differ only in their time are different points.
        for (AbstractWeatherDataPoint point : Arrays.asList(current.getDataPoints().get(0),
                hourly.getDataPoints().get(0), daily.getDataPoints().get(0))) {
            // Each of the three point types is cloned and moved one hour later. equals must take
            // the weather time into account, and the assert message names the failing class.
            final AbstractWeatherDataPoint later = point.clone();
            later.setWeatherTime(new Date(point.getWeatherTime().getTime() + TimeUnit.HOURS.toMillis(1)));
            assertFalse(point.getClass().getSimpleName(), point.equals(later));
        }
    }

    @Test
    public void photosRadarAndSatelliteImagesComeFromTheImageryCalls() throws Exception {
        final WeatherLocation location = paris();
        final WeatherPhotos photos = Host.inBackground(() -> mManager.getWeatherPhotos(location, Locale.US));
        assertEquals(2, photos.getDataPoints().size());
        // The photo link must carry the place id as a path segment, "/623/".
        assertTrue(photos.getDataPoints().get(0).getLandscapeLargeLink().toString().contains("/623/"));

        // Built directly with the provider name "accuweather", because radar and satellite calls
        // are made on the service, which takes the locale and image size as strings.
        final IWeatherService service = new WeatherServiceImpl(mContext, "accuweather");
        final WeatherImages radar = Host.inBackground(() -> service.getRadarImages(location, "en_US", "SQUARE_480"));
        final WeatherImages satellite = Host.inBackground(
                () -> service.getSatelliteImages(location, "en_US", "SQUARE_480"));
        // The size string "SQUARE_480" must come back as the matching enum, with points 480 pixels
        // wide.
        assertEquals(WeatherManager.ImageSize.SQUARE_480, radar.getImageSize());
        assertEquals(480, radar.getDataPoints().get(0).getWidth());
        assertTrue(radar.getDataPoints().get(0).getLink().toString().contains("/radar/"));
        assertTrue(satellite.getDataPoints().get(0).getLink().toString().contains("/satellite/"));
    }

    @Test
    public void theServiceWritesItsCachesBackSoANewServiceNeedsNoServer() throws Exception {
        final WeatherLocation location = paris();
        final IWeatherService first = new WeatherServiceImpl(mContext, "accuweather");
        final CurrentConditions fetched = Host.inBackground(() -> first.getCurrentConditions(location, "en_US"));
        // The cache files are written in the background. This polls the app cache dir for up to 30
        // s until both the current-conditions and daily-forecast files exist.
        assertTrue(Host.runUntil(() -> new File(mContext.getCacheDir(), "weather_current_conditions.cache").exists()
                && new File(mContext.getCacheDir(), "weather_daily_forecast.cache").exists(), 30000));

        // WeatherServer.stopOnce takes the server down, so the second service can only answer from
        // the files written above.
        WeatherServer.stopOnce();
        try {
            final IWeatherService second = new WeatherServiceImpl(mContext, "accuweather");
            // An equal fetch time shows that the result is the cached one read back from disk, not
            // a new fetch.
            assertEquals(fetched.getFetchTime(), Host.inBackground(
                    () -> second.getCurrentConditions(location, "en_US")).getFetchTime());
        } finally {
            Host.startWeatherServer();
        }
    }

    @Test
    public void theMockProviderServesTheTestFixtures() throws Exception {
        // The "mock" provider answers from WeatherTestUtil fixtures and ignores the server.
        final IWeatherService service = new WeatherServiceImpl(mContext, "mock");
        final WeatherLocation location = WeatherTestUtil.getInstance().getTestWeatherLocation();
        // Any coordinates, here 1 and 2, must resolve to one of the fixture locations.
        assertTrue(Arrays.asList(WeatherTestUtil.LOCATIONS).contains(
                Host.inBackground(() -> service.getLocationForCoordinates(1, 2, "en_US"))));
        // The fixture holds 24 hourly points, and all of them come back even though 12 were asked
        // for.
        assertEquals(24, Host.inBackground(() -> service.getHourlyForecast(location, "en_US", 12))
                .getDataPoints().size());
        assertNotNull(Host.inBackground(() -> service.getCurrentConditions(location, "en_US")));
    }

    @Test
    public void anUnknownPlaceGivesTheCallerAnIOException() throws Exception {
        final WeatherLocation location = paris();
        // Keeps the real coordinates and time zone from Paris but uses an id, "999999", that the
        // server does not know. Only the failed lookup of the place can fail the call.
        final WeatherLocation unknown = new WeatherLocation(new WeatherLocationInfo(WeatherProvider.ACCUWEATHER,
                "999999", "Nowhere", "", "", "FR", "France"), location.getCoordinates(), location.getTimeZone());
        try {
            Host.inBackground(() -> mManager.getCurrentConditions(unknown, Locale.US));
            fail("no IOException");
        } catch (IOException expected) {
        }
    }

    @Test
    public void withTheServerDownTheCallerGetsAnIOException() throws Exception {
        final WeatherLocation location = paris();
        WeatherServer.stopOnce();
        try {
            Host.inBackground(() -> mManager.getCurrentConditions(location, Locale.US));
            fail("no IOException");
        } catch (IOException expected) {
        } finally {
            Host.startWeatherServer();
        }
    }

    /**
     * The parser is called directly on an HTML body, which cannot parse as a daily forecast, so it
     * must throw WeatherParserException rather than return empty data.
     */
    @Test(expected = WeatherParserException.class)
    public void aBodyThatDoesNotParseIsAParserError() {
        new AccuWeatherParser(mContext).parseRawDailyForecast(
                new WeatherResponse("<html>busy</html>", new Date(), new Date()));
    }
}
