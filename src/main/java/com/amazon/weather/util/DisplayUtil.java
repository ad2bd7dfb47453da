/*
 * Formats weather values, dates and locations into display strings, and builds simple text and
 * image views, through one shared instance created when the class loads. That instance's class
 * name is read from a string resource and created by reflection, so a subclass supplies the
 * abstract visual-equality check; setInstance swaps it and reset rebuilds it from the resource.
 * Unit choices and the highlight type live in default shared preferences; the format methods read
 * them on each call, so a setter's change shows up in the next formatted value. Date formatters
 * are built per call from resource patterns and given the caller's time zone.
 */
package com.amazon.weather.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.amazon.weather.AmazonWeatherApplication;
import com.amazon.weather.R;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.location.WeatherLocationInfo;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.measurement.Wind;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

/**
 * Utility class used for displaying weather data.
 */
public abstract class DisplayUtil {

    /**
     * Filled during class initialization, so the application instance must already exist when
     * DisplayUtil is first touched; if createDisplayUtil throws here, class initialization fails
     * and the class cannot be used.
     */
    private static DisplayUtil sInstance = createDisplayUtil();

    /**
     * Protected so only subclasses can be built; the reflective creation in createDisplayUtil
     * needs the named subclass to have an accessible no-argument constructor.
     */
    protected DisplayUtil() {
    }

    /**
     * Reads the implementation class name from a string resource, loads that class by name and
     * creates it with its no-argument constructor; an empty name fails at once with
     * IllegalArgumentException.
     */
    private static DisplayUtil createDisplayUtil() {
        Context applicationContext = AmazonWeatherApplication.getInstance().getApplicationContext();
        String displayUtilClassName = applicationContext.getString(R.string.display_util_class);
        if (TextUtils.isEmpty(displayUtilClassName)) {
            throw new IllegalArgumentException("Display util class must be specified.");
        }

        try {
            Class<DisplayUtil> clazz = (Class<DisplayUtil>) Class.forName(displayUtilClassName);
            return clazz.newInstance();
        } catch (Exception e) {
            // A missing class, a failing constructor or a class that cannot be returned as a
            // DisplayUtil all end here, wrapped with the resource's class name so the cause stays
            // visible.
            throw new IllegalStateException(String.format("Failed to instantiate '%s' display util.", displayUtilClassName), e);
        }
    }

    public static DisplayUtil getInstance() {
        return sInstance;
    }

    /**
     * Replaces the shared instance with no null check, so getInstance returns exactly what was
     * passed until reset or another call.
     */
    public static void setInstance(DisplayUtil instance) {
        sInstance = instance;
    }

    /**
     * Repeats the resource lookup and reflective creation, discarding any instance given to
     * setInstance.
     */
    public static void reset() {
        sInstance = createDisplayUtil();
    }

    /**
     * For implementers to decide when condition visually changing to another condition
     * implementers may take weather codes like clear day and night and see if they need to be animated
     *
     * @param context
     * @param preCondition
     * @param postCondition
     * @return true if the pre and post condition is visually equal
     */
    public abstract boolean getConditionsVisuallyEqual(Context context, Condition preCondition, Condition postCondition);

    /**
     * Returns milliseconds since local midnight in the calendar's time zone, and leaves the
     * calendar set to the given time. For 06:30:15.250 the sum is 21600000 + 1800000 + 15000 + 250
     * = 23415250.
     */
    long getDayOffsetMillis(Calendar calendar, Date time) {
        calendar.setTime(time);

        return TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.HOUR_OF_DAY), TimeUnit.HOURS) // hours to millis
                + TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.MINUTE), TimeUnit.MINUTES) // mins to millis
                + TimeUnit.MILLISECONDS.convert(calendar.get(Calendar.SECOND), TimeUnit.SECONDS) // secs to millis
                + calendar.get(Calendar.MILLISECOND); // millis
    }

    /**
     * Compares only the time of day, so sunrise and sunset taken from a different date than time
     * still classify it. If either bound is null the result stays true, meaning day.
     */
    public boolean isDayTime(TimeZone timeZone, Date time, Date sunrise, Date sunset) {
        boolean returnable = true;

        // One calendar in the requested zone is reused for all three offsets; each call to
        // getDayOffsetMillis resets it, so the order of the calls does not matter.
        Calendar calendar = Calendar.getInstance(timeZone);
        if (sunrise != null && sunset != null) {
            long sunriseOffsetMillis = getDayOffsetMillis(calendar, sunrise);
            long sunsetOffsetMillis = getDayOffsetMillis(calendar, sunset);
            long timeOfDayMillis = getDayOffsetMillis(calendar, time);

            // The bounds are inclusive and sunrise must fall earlier in the local day than sunset.
            // With sunrise 06:00, sunset 18:30 and time 19:00, the time is past sunset, so the
            // result is false.
            if ((timeOfDayMillis < sunriseOffsetMillis) || (timeOfDayMillis > sunsetOffsetMillis)) {
                returnable = false;
            }
        }

        return returnable;
    }

    /**
     * Sunny and clear conditions give false, while cloud, fog, haze and every precipitation
     * condition give true. HOT, COLD, WINDY and any constant not listed fall through to false, and
     * a null condition makes the switch throw NullPointerException.
     */
    public boolean isCloudyCondition(Condition condition) {
        boolean returnable;

        switch (condition) {
            case DAY_SUNNY:
            case DAY_MOSTLY_SUNNY:
            case DAY_PARTLY_SUNNY:
            case NIGHT_CLEAR:
            case NIGHT_MOSTLY_CLEAR:
                returnable = false;
                break;
            case DAY_INTERMITTENT_CLOUDS:
            case DAY_HAZY_SUNSHINE:
            case DAY_MOSTLY_CLOUDY:
            case CLOUDY:
            case DREARY_OVERCAST:
            case FOG:
            case SHOWERS:
            case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
            case DAY_PARTLY_SUNNY_WITH_SHOWERS:
            case THUNDERSTORMS:
            case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
            case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
            case RAIN:
            case FLURRIES:
            case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
            case DAY_PARTLY_SUNNY_WITH_FLURRIES:
            case SNOW:
            case DAY_MOSTLY_CLOUDY_WITH_SNOW:
            case ICE:
            case SLEET:
            case FREEZING_RAIN:
            case RAIN_AND_SNOW:
            case NIGHT_PARTLY_CLOUDY:
            case NIGHT_INTERMITTENT_CLOUDS:
            case NIGHT_HAZY_MOONLIGHT:
            case NIGHT_MOSTLY_CLOUDY:
            case NIGHT_PARTLY_CLOUDY_WITH_SHOWERS:
            case NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS:
            case NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS:
            case NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
            case NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES:
            case NIGHT_MOSTLY_CLOUDY_WITH_SNOW:
                returnable = true;
                break;
            case HOT:
            case COLD:
            case WINDY:
            default:
                returnable = false;
                break;
        }

        return returnable;
    }

    /**
     * Walks the view tree depth first, recoloring each TextView at any depth, including subclasses
     * of TextView. A child that is a TextView is not searched further, and views that are neither
     * are skipped.
     */
    public void applyTextColor(ViewGroup viewGroup, int color) {
        int childCount = viewGroup.getChildCount();
        for (int childIndex = 0; childIndex < childCount; childIndex++) {
            View v = viewGroup.getChildAt(childIndex);
            if (v instanceof TextView) {
                ((TextView) v).setTextColor(color);
            } else if (v instanceof ViewGroup) {
                applyTextColor(((ViewGroup) v), color);
            }
        }
    }

    public TextView makeTextViewFromString(Context context, String stringToWrap, float textSize, int paddingDP) {
        TextView returnable = new TextView(context);

        returnable.setText(stringToWrap);
        returnable.setTextSize(textSize);
        returnable.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // setPadding takes pixels, so the density-independent value is scaled to the screen first.
        final int paddingPx = Math.round(paddingDP * context.getResources().getDisplayMetrics().density);
        // With paddingDP 8 on a screen of density 1.5, 8 × 1.5 = 12 px is applied on all four
        // sides.
        returnable.setPadding(paddingPx, paddingPx, paddingPx, paddingPx);

        return returnable;
    }

    /**
     * Width and height go straight into the layout params, so they are pixel sizes or the
     * ViewGroup.LayoutParams size constants.
     */
    public ImageView makeImageFromDrawable(Context context, Drawable drawable, int width, int height) {
        ImageView returnable = new ImageView(context);

        returnable.setImageDrawable(drawable);
        returnable.setLayoutParams(new ViewGroup.LayoutParams(width, height));

        return returnable;
    }

    /**
     * When the location's country ID equals the device locale's country code, the administrative
     * area is shown; otherwise the country name. The comparison is case-sensitive, and a null
     * country ID throws.
     */
    public String getLocationSubtitle(WeatherLocation weatherLocation) {
        String returnString;
        String locationCountry = weatherLocation.getInfo().getCountryId();
        String defaultLocaleCountry = Locale.getDefault().getCountry();
        if (locationCountry.equals(defaultLocaleCountry)) {
            returnString = weatherLocation.getInfo().getAdministrativeArea();
        } else {
            returnString = weatherLocation.getInfo().getCountry();
        }
        return returnString;
    }

    public String formatLocationName(Context context, WeatherLocation location) {
        String name = location.getInfo().getName();
        String subtitle = getLocationSubtitle(location);

        // The resource format receives the name and the subtitle from getLocationSubtitle as its
        // two arguments, in that order.
        return context.getString(R.string.formatted_location, name, subtitle);
    }

    /**
     * The pattern follows the device's 24-hour setting, and the formatter gets the given zone so
     * the hour is that zone's local hour, not the device's. A new SimpleDateFormat per call avoids
     * sharing that non-thread-safe class between callers.
     */
    public String formatHourOfDay(Context context, TimeZone hourTimeZone, Date date) {
        SimpleDateFormat formatter;
        if (DateFormat.is24HourFormat(context)) {
            formatter = new SimpleDateFormat(context.getString(R.string.hour_format_24hr));
        } else {
            formatter = new SimpleDateFormat(context.getString(R.string.hour_format_12hr));
        }
        formatter.setTimeZone(hourTimeZone);
        return formatter.format(date);
    }

    /**
     * Same build-per-call approach as formatHourOfDay, using the default locale for month and day
     * names and the given zone to decide which calendar day the date falls on.
     */
    public String formatShortDayOfMonth(Context context, TimeZone dayTimeZone, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.short_day_of_month_format));
        dateFormat.setTimeZone(dayTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Like formatShortDayOfMonth but with the long day-of-month pattern resource.
     */
    public String formatLongDayOfMonth(Context context, TimeZone dayTimeZone, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.long_day_of_month_format));
        dateFormat.setTimeZone(dayTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Gives the weekday of the date as seen in dayTimeZone, so one instant can fall on different
     * weekdays for different locations.
     */
    public String formatShortDayOfWeek(Context context, TimeZone dayTimeZone, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.short_day_of_week_format));
        dateFormat.setTimeZone(dayTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Like formatShortDayOfWeek but with the long weekday pattern resource.
     */
    public String formatLongDayOfWeek(Context context, TimeZone dayTimeZone, Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.long_day_of_week_format));
        dateFormat.setTimeZone(dayTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Picks the 24-hour or 12-hour time pattern from the device setting, as formatHourOfDay does,
     * but with the full time patterns.
     */
    public String formatTime(Context context, TimeZone timeTimeZone, Date date) {
        SimpleDateFormat dateFormat;
        if (DateFormat.is24HourFormat(context)) {
            dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_24hr));
        } else {
            dateFormat = new SimpleDateFormat(context.getString(R.string.time_format_12hr));
        }
        dateFormat.setTimeZone(timeTimeZone);
        return dateFormat.format(date);
    }

    /**
     * Uses the device's default zone rather than a location's zone, then joins the short date and
     * the time through last_updated_time_format.
     */
    public String formatShortLastUpdatedTime(Context context, Date date) {
        TimeZone myTimeZone = TimeZone.getDefault();
        String shortDate = formatShortDayOfMonth(context, myTimeZone, date);
        String time = formatTime(context, myTimeZone, date);
        return context.getString(R.string.last_updated_time_format, shortDate, time);
    }

    /**
     * Same as formatShortLastUpdatedTime but with the long day-of-month pattern for the date part.
     */
    public String formatLongLastUpdatedTime(Context context, Date date) {
        TimeZone myTimeZone = TimeZone.getDefault();
        String longDate = formatLongDayOfMonth(context, myTimeZone, date);
        String time = formatTime(context, myTimeZone, date);
        return context.getString(R.string.last_updated_time_format, longDate, time);
    }

    /**
     * A null temperature shows the placeholder. Otherwise the value is converted to the unit the
     * preference selects and rounded to the nearest whole degree, halves rounding up: 21.5 becomes
     * 22 and -0.5 becomes 0.
     */
    public String formatTemperature(Context context, Temperature temperature) {
        String returnString;
        if (temperature == null) {
            returnString = context.getString(R.string.data_placeholder);
        } else {
            boolean showMetric = getShowTemperatureInMetric(context);
            Temperature displayTemp = showMetric ? temperature.toMetric() : temperature.toImperial();

            returnString = context.getString(R.string.temperature_data_format,
                    Math.round(displayTemp.getValue()));
        }
        return returnString;
    }

    /**
     * When the preference was never written, the default comes from the default_temperature_metric
     * boolean resource, so the first-run unit depends on resources.
     */
    public boolean getShowTemperatureInMetric(Context context) {
        //Get the name of the preference caching those temperatures is imperial (F) or metric (C)
        String metricPrefName = context.getString(R.string.key_temperature_metric);
        //Get temperature preferences for metric system
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(metricPrefName, context.getResources().getBoolean(R.bool.default_temperature_metric));
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background, so a
     * following getShowTemperatureInMetric already sees the new value.
     */
    public void setShowTemperatureInMetric(Context context, boolean metric) {
        //Get the name of the preference caching those temperatures is imperial (F) or metric (C)
        String metricPrefName = context.getString(R.string.key_temperature_metric);
        //Set the preference to value of metric  which will either be true or false
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(metricPrefName, metric).apply();
    }

    /**
     * A null wind shows the placeholder. Otherwise speed is converted to km/h or mph by the wind
     * preference, and the format receives, in order, the direction abbreviation, the speed rounded
     * to a whole number and the matching unit label.
     */
    public String formatWind(Context context, Wind wind) {
        String returnString;
        if (wind == null) {
            returnString = context.getString(R.string.data_placeholder);
        } else {
            //Get default or selected setting for wind speed, either metric or imperial
            boolean showMetric = getShowWindInMetric(context);
            //If metric is selected convert to km/h, otherwise to mph
            Wind displayWind = showMetric ? wind.convert(Units.KILOMETERS_PER_HOUR) : wind.convert(Units.MILES_PER_HOUR);
            //Load corresponding units string
            String windUnit = showMetric ? context.getString(R.string.windspeed_kph) :
                    context.getString(R.string.windspeed_mph);

            returnString = context.getString(R.string.wind_data_format,
                    displayWind.getDirectionAbbreviation(),
                    Math.round(displayWind.getValue()),
                    windUnit);
        }
        return returnString;
    }

    /**
     * Falls back to the default_windspeed_metric resource when unset; this preference is
     * independent of the temperature one, so the two units can differ.
     */
    public boolean getShowWindInMetric(Context context) {
        //Get the name of the preference caching whether wind speed is imperial (mph) or metric (km/h)
        String metricPrefName = context.getString(R.string.key_windspeed_metric);
        //Get windspeed preferences for metric system
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(metricPrefName, context.getResources().getBoolean(R.bool.default_windspeed_metric));
    }

    /**
     * Written with apply, like setShowTemperatureInMetric, under the wind preference key.
     */
    public void setShowWindInMetric(Context context, boolean metric) {
        //Get the name of the preference caching whether wind speed is imperial (mph) or metric (km/h)
        String metricPrefName = context.getString(R.string.key_windspeed_metric);
        //Set the preference to value of metric  which will either be true or false
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(metricPrefName, metric).apply();
    }

    /**
     * Rounds to a whole percent before formatting, so 64.5 shows as 65.
     */
    public String formatHumidity(Context context, double humidityPercent) {
        return context.getString(R.string.humidity_data_format, Math.round(humidityPercent));
    }

    /**
     * Maps the index to a band: 0–2 low, 3–5 moderate, 6–7 high, 8–10 very high and 11 or more
     * extreme. Only negative values reach the unknown label; for example 7 is high and -1 is
     * unknown.
     */
    String getUvIndexName(Context context, int uvIndex) {
        String returnString;

        if (uvIndex >= 0 && uvIndex <= 2) {
            returnString = context.getString(R.string.uv_index_low);
        } else if (uvIndex >= 3 && uvIndex <= 5) {
            returnString = context.getString(R.string.uv_index_moderate);
        } else if (uvIndex >= 6 && uvIndex <= 7) {
            returnString = context.getString(R.string.uv_index_high);
        } else if (uvIndex >= 8 && uvIndex <= 10) {
            returnString = context.getString(R.string.uv_index_very_high);
        } else if (uvIndex >= 11) {
            returnString = context.getString(R.string.uv_index_extreme);
        } else {
            returnString = context.getString(R.string.uv_index_unknown);
        }

        return returnString;
    }

    /**
     * Shows the raw index beside its band name, so an index of 9 is shown with the very high
     * label.
     */
    public String formatUvIndex(Context context, int uvIndex) {
        return context.getString(R.string.uv_index_data_format,
                uvIndex,
                getUvIndexName(context, uvIndex));
    }

    /**
     * TextUtils.isEmpty treats null as empty, so a null country or admin area takes the same path
     * as an empty one. For a location with a name and an admin area but no country, the result is
     * the name alone.
     */
    public String formatLocationInfo(Context context, WeatherLocationInfo locationInfo) {
        String locationName = locationInfo.getName();
        String admin = locationInfo.getAdministrativeArea();
        String country = locationInfo.getCountry();
        String returnString = locationName;

        // return "locationName" if country is empty
        // otherwise return "locationName, country" if admin is empty
        // otherwise return "locationName, adminArea, country"
        if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(admin)) {
            returnString = context.getString(R.string.location_admin_country, locationName, admin, country);
        } else if (!TextUtils.isEmpty(country)) {
            returnString = context.getString(R.string.location_country, locationName, country);
        }

        return returnString;
    }

    /**
     * The stored string is turned back into a constant by valueOf, which throws
     * IllegalArgumentException if it matches no HighlightType name, including a bad default
     * resource.
     */
    public HighlightType getHighlightViewType(Context context) {
        String key = context.getString(R.string.key_highlight_type);
        String val = PreferenceManager.getDefaultSharedPreferences(context)
                .getString(key, context.getString(R.string.default_highlight_type));
        return HighlightType.valueOf(val);
    }

    /**
     * Stores the constant's name, which is the form getHighlightViewType's valueOf expects when
     * reading it back.
     */
    public void setHighlightViewType(Context context, HighlightType type) {
        String key = context.getString(R.string.key_highlight_type);
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, type.name()).apply();
    }

    /**
     * The doubled percent signs escape in the first format, so 1 decimal builds the pattern
     * %1.1f%% and 45.678 becomes 45.7%. The second format uses the default locale, so the decimal
     * separator can be a comma.
     */
    public String formatPercent(Context context, double percent, int numDecimals) {
        String percentFormat = String.format("%%1.%df%%%%", numDecimals);
        return String.format(percentFormat, percent);
    }

    /**
     * Conditions named for day give LIGHT and those named for night give DARK whatever isDay says;
     * conditions with no time of day follow isDay. A constant not listed keeps the starting LIGHT,
     * and a null code makes the switch throw NullPointerException.
     */
    public Theme getThemeForCondition(Context context, Condition weatherCode, boolean isDay) {
        Theme themeResource = Theme.LIGHT;
        switch (weatherCode) {
            case DAY_SUNNY:
            case DAY_MOSTLY_SUNNY:
                themeResource = Theme.LIGHT;
                break;
            case DAY_PARTLY_SUNNY:
            case DAY_INTERMITTENT_CLOUDS:
            case DAY_HAZY_SUNSHINE:
            case DAY_MOSTLY_CLOUDY:
                themeResource = Theme.LIGHT;
                break;
            // HOT, COLD, WINDY and the other conditions that carry no time of day take LIGHT by
            // day and DARK by night.
            case HOT:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            case COLD:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            case WINDY:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            // Night conditions are DARK even when isDay is true, so the code itself outweighs the
            // isDay flag.
            case NIGHT_CLEAR:
            case NIGHT_MOSTLY_CLEAR:
                themeResource = Theme.DARK;
                break;
            case CLOUDY:
            case DREARY_OVERCAST:
            case FOG:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            case SHOWERS:
            case RAIN:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            case DAY_MOSTLY_CLOUDY_WITH_SHOWERS:
            case DAY_PARTLY_SUNNY_WITH_SHOWERS:
                themeResource = Theme.LIGHT;
                break;
            case THUNDERSTORMS:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            case DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
            case DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS:
                themeResource = Theme.LIGHT;
                break;
            case FLURRIES:
            case SNOW:
            case ICE:
            case SLEET:
            case FREEZING_RAIN:
            case RAIN_AND_SNOW:
                if (isDay)
                    themeResource = Theme.LIGHT;
                else
                    themeResource = Theme.DARK;
                break;
            case DAY_MOSTLY_CLOUDY_WITH_FLURRIES:
            case DAY_PARTLY_SUNNY_WITH_FLURRIES:
            case DAY_MOSTLY_CLOUDY_WITH_SNOW:
                themeResource = Theme.LIGHT;
                break;
            case NIGHT_PARTLY_CLOUDY:
            case NIGHT_INTERMITTENT_CLOUDS:
            case NIGHT_HAZY_MOONLIGHT:
            case NIGHT_MOSTLY_CLOUDY:
                themeResource = Theme.DARK;
                break;
            case NIGHT_PARTLY_CLOUDY_WITH_SHOWERS:
            case NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS:
                themeResource = Theme.DARK;
                break;
            case NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS:
            case NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS:
                themeResource = Theme.DARK;
                break;
            case NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES:
            case NIGHT_MOSTLY_CLOUDY_WITH_SNOW:
                themeResource = Theme.DARK;
                break;
            // Unlisted conditions keep the LIGHT value set before the switch.
            default:
                break;
        }

        return themeResource;
    }

    /**
     * The two themes getThemeForCondition can return.
     */
    public enum Theme {
        DARK,
        LIGHT
    }

    /**
     * The constant names are stored as preference strings, so renaming one makes a stored value
     * unreadable by getHighlightViewType.
     */
    public enum HighlightType {
        HOURLY,
        DAILY
    }
}
