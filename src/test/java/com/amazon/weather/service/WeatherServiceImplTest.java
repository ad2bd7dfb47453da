/*
 * Checks that WeatherServiceImpl.getCurrentConditions corrects what its DataRetriever reports.
 * Conditions marked as night while the clock lies between today's sunrise and sunset come back as
 * daytime. An expiry two hours out comes back as the sunset, which is thirty minutes away. The
 * anonymous DataRetriever returns the prepared conditions and one-day forecast for any location
 * and locale, so only the service's own corrections can change the result.
 */
package com.amazon.weather.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.service.business.DataRetriever;
import com.amazon.weather.service.business.parser.MockWeatherParser;
import com.amazon.weather.service.business.requester.MockWeatherRequester;
import com.amazon.weather.util.WeatherTestUtil;

import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WeatherServiceImplTest {

    @Test
    public void currentConditionsGetBothTheDaytimeAndTheExpiryCorrection() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        // The clock is read once and every time is built from it, so sunrise (now − 1 h) < now <
        // sunset (now + 30 min) < reported expiry (now + 2 h) holds however slowly the test runs.
        final long now = System.currentTimeMillis();
        final long sunset = now + TimeUnit.MINUTES.toMillis(30);

        final CurrentConditions reported = WeatherTestUtil.getInstance().getTestCurrentConditions();
        final CurrentConditionsDataPoint point = reported.getDataPoints().get(0);
        // The point starts as night, so a daytime result can only come from the service's
        // correction.
        point.setIsDayTime(false);
        // The reported expiry lies after sunset, so finding the sunset as the expiry afterwards
        // shows the service moved it.
        reported.setExpireTime(new Date(now + TimeUnit.HOURS.toMillis(2)));
        final DailyForecastDataPoint today = new DailyForecastDataPoint();
        today.setSunRiseTime(new Date(now - TimeUnit.HOURS.toMillis(1)));
        today.setSunSetTime(new Date(sunset));
        final DailyForecast daily = new DailyForecast(Collections.singletonList(today), new Date(now),
                new Date(now + TimeUnit.HOURS.toMillis(1)));

        final DataRetriever retriever = new DataRetriever(context, new MockWeatherRequester(context),
                new MockWeatherParser(context), null, null, null, null, null, null) {
            @Override
            public CurrentConditions getCurrentConditions(WeatherLocation location, Locale locale) {
                return reported;
            }

            @Override
            public DailyForecast getDailyForecast(WeatherLocation location, Locale locale, int length) {
                return daily;
            }
        };

        // The locale is passed here as the string en_US, while the retriever methods take a
        // Locale.
        final CurrentConditions result = new WeatherServiceImpl(context, retriever).getCurrentConditions(
                WeatherTestUtil.getInstance().getTestWeatherLocation(), "en_US");

        assertTrue(result.getDataPoints().get(0).getIsDaytime());
        // Exact millisecond equality: the expiry must equal the sunset Date's time itself.
        assertEquals(sunset, result.getExpireTime().getTime());
    }
}
