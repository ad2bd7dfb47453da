/*
 * Keeps saved weather locations refreshed on a timer. A boot broadcast registers an inexact,
 * repeating alarm that wakes the device and sends this same receiver a private update action. Each
 * time that alarm fires, a WeatherUpdater is built for current conditions, hourly and daily
 * forecasts over every saved location, with forecast lengths taken from integer resources. A
 * listener notifies content observers after each result and stops the updater once it has seen as
 * many results as there are locations.
 */
package com.amazon.weather.provider;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.amazon.weather.R;
import com.amazon.weather.WeatherManager;
import com.amazon.weather.WeatherUpdater;
import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.HourlyForecast;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.preferences.WeatherLocationManager;

import java.util.EnumSet;
import java.util.List;

public class WeatherPeriodicUpdater extends BroadcastReceiver {

  /**
   * 1 * 60 * 60 * 1000 = 3,600,000 ms, one hour; it is passed as an inexact repeat interval, so
   * the system may shift deliveries.
   */
  private static final long WEATHER_UPDATE_INTERVAL_MS = 1 * 60 * 60 * 1000;

  private static final String WEATHER_UPDATE_ACTION = "amazon.intent.action.WEATHER_UPDATE_ALARM";

  private static final String BOOT_COMPLETED_ACTION = "android.intent.action.BOOT_COMPLETED";

  private static final int HOURLY_FORECAST_LENGTH_ID =
      R.integer.config_hourly_forecast_length;
  private static final int DAILY_FORECAST_LENGTH_ID =
      R.integer.config_daily_forecast_length;

  /**
   * Runs once per alarm delivery and builds a new updater each time; the integer resources are
   * turned into forecast-length enums with valueOf before the updater is constructed.
   */
  private void scheduleUpdateWeather(Context context) {
    // Read default lengths
    int rawHourlyForecastLength =
        context.getResources().getInteger(HOURLY_FORECAST_LENGTH_ID);
    WeatherManager.HourlyForecastLength hourlyForecastLength =
        WeatherManager.HourlyForecastLength.valueOf(rawHourlyForecastLength);
    int rawDailyForecastLength =
        context.getResources().getInteger(DAILY_FORECAST_LENGTH_ID);
    WeatherManager.DailyForecastLength dailyForecastLength =
        WeatherManager.DailyForecastLength.valueOf(rawDailyForecastLength);

    EnumSet<WeatherUpdater.UpdateRequest> updateTypes =
        EnumSet.of(WeatherUpdater.UpdateRequest.CURRENT_CONDITIONS,
            WeatherUpdater.UpdateRequest.HOURLY_FORECAST,
            WeatherUpdater.UpdateRequest.DAILY_FORECAST);

    final WeatherUpdater weatherUpdater =
        new WeatherUpdater(context, updateTypes, hourlyForecastLength,
            dailyForecastLength);
    // The listener below captures this same list, and its size decides when the updater stops.
    final List<WeatherLocation> locations = WeatherLocationManager.getInstance().getLocations();
    weatherUpdater.setLocations(locations);

    // Add a listener for when we've finished updating the weather.
    weatherUpdater.addListener(new WeatherUpdater.WeatherUpdateListener() {
      // Counts callbacks across all locations; with 3 locations, the third weatherUpdated call
      // makes the count 3, and 3 >= 3 stops the updater.
      private int mUpdatedLocations;

      @Override
      public void weatherUpdated(int updateType, WeatherLocation location,
          CurrentConditions currentConditions,
          HourlyForecast hourlyForecast, DailyForecast dailyForecast) {
        // Fires on every callback, so observers of WeatherContract.CONTENT_URI can re-query after
        // each location; the null observer means no observer is excluded from the notification.
        context.getContentResolver().notifyChange(WeatherContract.CONTENT_URI,
            null);
        // Stopping once every location is updated keeps each alarm to a single refresh instead
        // of a long-lived updater.
        if (++mUpdatedLocations >= locations.size()) {
          weatherUpdater.stop();
        }
      }
    });

    weatherUpdater.start();
  }

  /**
   * The first delivery is 60 * 1000 = 60,000 ms after now on the elapsed-realtime clock, which
   * keeps counting while the device sleeps. The WAKEUP type wakes the device to deliver it, and
   * the broadcast comes back to onReceive with WEATHER_UPDATE_ACTION.
   */
  private void setRepeatingAlarm(Context context) {
    AlarmManager alarmManager =
        (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    Intent intent = new Intent(context, WeatherPeriodicUpdater.class);
    intent.setAction(WEATHER_UPDATE_ACTION);
    PendingIntent pendingIntent =
        PendingIntent.getBroadcast(context, 0, intent, 0);
    alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
        SystemClock.elapsedRealtime() + 60 * 1000,
        WEATHER_UPDATE_INTERVAL_MS, pendingIntent);
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    // Only these two actions do anything, and any other action is ignored; boot re-arms the alarm
    // because AlarmManager alarms do not survive a reboot.
    if (BOOT_COMPLETED_ACTION.equals(action)) {
      setRepeatingAlarm(context);
    } else if (WEATHER_UPDATE_ACTION.equals(action)) {
      scheduleUpdateWeather(context);
    }
  }
}
