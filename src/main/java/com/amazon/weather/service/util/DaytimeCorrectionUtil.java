/*
 * Reconciles a current-conditions record with the sunrise and sunset of the first daily-forecast
 * entry. isDaytimeCorrectionNecessary and getDaytimeCorrectedCurrentConditions compare the
 * record's daytime flag with whether now lies in [sunrise, sunset), and swap day and night
 * conditions through two EnumMaps. isExpirationCorrectionNecessary and
 * getExpirationCorrectedCurrentConditions pull the expiry back to a sunrise or sunset that falls
 * before it. Each check/fix pair shares the same guards, and the fix methods return a clone when
 * sun times are present and the input object otherwise. All callers share one replaceable
 * instance.
 */
package com.amazon.weather.service.util;

import android.util.Log;

import com.amazon.weather.data.CurrentConditions;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecast;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.measurement.Condition;

import java.util.Date;
import java.util.EnumMap;
import java.util.Map;

/** Utility that corrects the daytime field in weather provider data */
public class DaytimeCorrectionUtil
{
    private static final String TAG = DaytimeCorrectionUtil.class.getSimpleName();

    /**
     * This is not final: setInstance and reset replace it, and getInstance returns whatever was
     * stored last, including null, since setInstance does no check.
     */
    private static DaytimeCorrectionUtil sInstance = new DaytimeCorrectionUtil();
    
    /**
     * Lookups for conditions with no entry, such as CLOUDY, RAIN or FOG, return null; the
     * correction then keeps the condition and only flips the daytime flag.
     */
    private static final Map<Condition, Condition> DAY_TO_NIGHT_MAPPINGS = new EnumMap<Condition, Condition>(
            Condition.class);
    
    /**
     * This map holds 12 keys to the day map's 13, because the two day flurries conditions share
     * one night value.
     */
    private static final Map<Condition, Condition> NIGHT_TO_DAY_MAPPINGS = new EnumMap<Condition, Condition>(
            Condition.class);

    static {
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_SUNNY, Condition.NIGHT_CLEAR);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_MOSTLY_SUNNY, Condition.NIGHT_MOSTLY_CLEAR);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_PARTLY_SUNNY, Condition.NIGHT_PARTLY_CLOUDY);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_INTERMITTENT_CLOUDS, Condition.NIGHT_INTERMITTENT_CLOUDS);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_HAZY_SUNSHINE, Condition.NIGHT_HAZY_MOONLIGHT);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_MOSTLY_CLOUDY, Condition.NIGHT_MOSTLY_CLOUDY);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_MOSTLY_CLOUDY_WITH_SHOWERS, Condition.NIGHT_PARTLY_CLOUDY_WITH_SHOWERS);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_PARTLY_SUNNY_WITH_SHOWERS, Condition.NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS,
                Condition.NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS,
                Condition.NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_MOSTLY_CLOUDY_WITH_FLURRIES, Condition.NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES);
        // The mapping is not a round trip: DAY_PARTLY_SUNNY_WITH_FLURRIES goes to
        // NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, which the night map sends back to
        // DAY_MOSTLY_CLOUDY_WITH_FLURRIES.
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_PARTLY_SUNNY_WITH_FLURRIES, Condition.NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES);
        DAY_TO_NIGHT_MAPPINGS.put(Condition.DAY_MOSTLY_CLOUDY_WITH_SNOW, Condition.NIGHT_MOSTLY_CLOUDY_WITH_SNOW);
       

        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_CLEAR, Condition.DAY_SUNNY);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_MOSTLY_CLEAR, Condition.DAY_MOSTLY_SUNNY);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_PARTLY_CLOUDY, Condition.DAY_PARTLY_SUNNY);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_INTERMITTENT_CLOUDS, Condition.DAY_INTERMITTENT_CLOUDS);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_HAZY_MOONLIGHT, Condition.DAY_HAZY_SUNSHINE);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_MOSTLY_CLOUDY, Condition.DAY_MOSTLY_CLOUDY);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, Condition.DAY_MOSTLY_CLOUDY_WITH_SHOWERS);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, Condition.DAY_PARTLY_SUNNY_WITH_SHOWERS);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS,
                Condition.DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS,
                Condition.DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, Condition.DAY_MOSTLY_CLOUDY_WITH_FLURRIES);
        NIGHT_TO_DAY_MAPPINGS.put(Condition.NIGHT_MOSTLY_CLOUDY_WITH_SNOW, Condition.DAY_MOSTLY_CLOUDY_WITH_SNOW);
       }

    /**
     * Gets the weather correction utility singleton
     *
     * @return The instance
     */
    public static DaytimeCorrectionUtil getInstance()
    {
        return sInstance;
    }

    /**
     * Sets the weather correction utility singleton
     *
     * @param daytimeCorrectionUtil The instance
     */
    public static void setInstance(final DaytimeCorrectionUtil daytimeCorrectionUtil)
    {
        sInstance = daytimeCorrectionUtil;
    }

    /** Resets the instance to the defaults */
    public static void reset()
    {
        sInstance = new DaytimeCorrectionUtil();
    }

    /** Default constructor for this utility */
    private DaytimeCorrectionUtil()
    {
    }

    /**
     * Checks if correcting the current weather conditions is necessary
     *
     * @param currentConditions The current weather conditions
     * @param dailyForecast Daily forecast whose first item supplies sunrise and sunset time
     *
     * @return <code>true</code>, if correcting is necessary, <code>false</code>, otherwise
     */
    public boolean isDaytimeCorrectionNecessary(final CurrentConditions currentConditions,
            final DailyForecast dailyForecast)
    {
        boolean correctionNecessary = false;
        // Null or empty inputs log an error and the method answers false, the same answer as a
        // matching flag.
        if (currentConditions == null || currentConditions.getDataPoints().isEmpty()
                || dailyForecast == null || dailyForecast.getDataPoints().isEmpty()) {
            Log.e(TAG, "Not enough information to verify current condition correctness.");
        } else {
            // Only the first daily entry supplies sunrise and sunset; later entries are never
            // read.
            final DailyForecastDataPoint entry = dailyForecast.getDataPoints().get(0);
            if (entry.getSunRiseTime() == null || entry.getSunSetTime() == null) {
                Log.w(TAG, "Sunrise/sunset is null; can't verify current conditions.");

            } else {
                final long currentTime = System.currentTimeMillis();
                // Daytime is the half-open interval [sunrise, sunset): exactly at sunrise it is
                // day, exactly at sunset it is night. With sunrise 06:00 and sunset 18:00, 12:00
                // is day while 05:00 and 20:00 are night. Sun times from an earlier day put now
                // past sunset, so the result is night.
                final boolean shouldBeDaytime = (entry.getSunRiseTime().getTime() <= currentTime
                        && entry.getSunSetTime().getTime() > currentTime);
                // Only the first data point's flag is compared; any further data points are not
                // examined.
                final boolean isDaytime = currentConditions.getDataPoints().get(0).getIsDaytime();
                // Correction is needed when the reported daytime flag disagrees with the sun times
                if (shouldBeDaytime != isDaytime) {
                    correctionNecessary = true;
                }
            }
        }
        return correctionNecessary;
    }


    /**
     * Corrects the current weather condition
     *
     * @param currentConditions Current weather condition
     * @param dailyForecast Daily forecast to get sunrise and sunset time
     *
     * @return The corrected current condition
     */
    public CurrentConditions getDaytimeCorrectedCurrentConditions(
            final CurrentConditions currentConditions, final DailyForecast dailyForecast)
    {
    		// This defaults to the argument itself, so missing inputs or null sun times hand back
    		// the very same object, which may be null.
    		CurrentConditions returnConditions = currentConditions;
        if (currentConditions == null || currentConditions.getDataPoints().isEmpty()
                || dailyForecast == null || dailyForecast.getDataPoints().isEmpty()) {
            Log.e(TAG, "Not enough information to correct the current conditions");
        } else {
            final DailyForecastDataPoint entry = dailyForecast.getDataPoints().get(0);
            // Unlike isDaytimeCorrectionNecessary, null sun times are not logged here; they simply
            // fall through to returning the input.
            if (entry.getSunRiseTime() != null && entry.getSunSetTime() != null) {
                final long currentTime = System.currentTimeMillis();
                final boolean shouldBeDaytime = (entry.getSunRiseTime().getTime() <= currentTime
                        && entry.getSunSetTime().getTime() > currentTime);
                // The correction goes to a clone, and the clone is returned even when the flag
                // already matches, so the result is a distinct object whenever sun times are
                // present.
                final CurrentConditions correctedConditions = currentConditions.clone();
                final CurrentConditionsDataPoint correctedDataPoint = correctedConditions.getDataPoints()
                        .get(0);
                // A change happens only on a mismatch. A false flag inside [sunrise, sunset)
                // becomes true with a night-to-day swap, so NIGHT_CLEAR at noon becomes DAY_SUNNY.
                if (shouldBeDaytime && !correctedDataPoint.getIsDaytime()) {
                    // Replace night with day
                    correctedDataPoint.setIsDayTime(true);
                    final Condition newCondition = NIGHT_TO_DAY_MAPPINGS.get(
                            correctedDataPoint.getCondition());
                    if (newCondition != null) {
                        correctedDataPoint.setCondition(newCondition);
                    }
                } else if (!shouldBeDaytime && correctedDataPoint.getIsDaytime()) {
                    // Replace day with night
                    correctedDataPoint.setIsDayTime(false);
                    // For example, DAY_PARTLY_SUNNY at 21:00 becomes NIGHT_PARTLY_CLOUDY, while
                    // CLOUDY has no entry and keeps its value.
                    final Condition newCondition = DAY_TO_NIGHT_MAPPINGS.get(
                            correctedDataPoint.getCondition());
                    if (newCondition != null) {
                        correctedDataPoint.setCondition(newCondition);
                    }
                }
                returnConditions = correctedConditions;
            }
        }
        return returnConditions;
    }
    
    /**
     * Checks if the cached current weather condition expires too late
     * 
     * @param currentConditions
     *            The current weather conditions
     * @param dailyForecast
     *            Daily forecast whose first item supplies sunrise and
     *            sunset time
     * @return <code>true</code>, if correcting is necessary, <code>false</code>,
     *         otherwise
     */
    public boolean isExpirationCorrectionNecessary(final CurrentConditions currentConditions,
            final DailyForecast dailyForecast)
    {
        boolean correctionNecessary = false;
        if (currentConditions == null || currentConditions.getDataPoints().isEmpty()
                || dailyForecast == null || dailyForecast.getDataPoints().isEmpty()) {
            Log.e(TAG, "Not enough information to verify expiration time correctness.");
        } else {
            final DailyForecastDataPoint entry = dailyForecast.getDataPoints().get(0);
            if (entry.getSunRiseTime() == null || entry.getSunSetTime() == null) {
                Log.w(TAG, "Sunrise/sunset is null; can't verify expiration time.");

            } else {
                final long now = System.currentTimeMillis();
                // getExpireTime is read without a null check, so currentConditions must carry an
                // expiry time here.
                final long expireTime = currentConditions.getExpireTime().getTime();
                final long sunRiseTime = entry.getSunRiseTime().getTime();
                final long sunSetTime = entry.getSunSetTime().getTime();
                // Sunrise is tested first, and only events strictly after now and strictly before
                // expiry count. With now 05:00, sunrise 06:00, sunset 18:00 and expiry 07:00 the
                // answer is true; with expiry exactly 06:00 it is false.
                if (sunRiseTime > now && sunRiseTime < expireTime) {
                    // sunrise happens before the cached data expires
                    correctionNecessary = true;
                } else if (sunSetTime > now && sunSetTime < expireTime) {
                    // sunset happens before the cached data expires
                    correctionNecessary = true;
                }
            }
        }
        return correctionNecessary;
    }
    
    /**
     * Corrects the expiration time of cached current weather condition
     * 
     * @param currentConditions
     *            Current weather condition
     * @param dailyForecast
     *            Daily forecast to get sunrise and sunset time
     * @return The corrected current condition
     */
    public CurrentConditions getExpirationCorrectedCurrentConditions(
       final CurrentConditions currentConditions, final DailyForecast dailyForecast)
    {
       CurrentConditions returnConditions = currentConditions;
        if (currentConditions == null || currentConditions.getDataPoints().isEmpty()
                || dailyForecast == null || dailyForecast.getDataPoints().isEmpty()) {
            Log.e(TAG, "Not enough information to verify expiration time correctness.");
        } else {
            final DailyForecastDataPoint entry = dailyForecast.getDataPoints().get(0);
            if (entry.getSunRiseTime() != null && entry.getSunSetTime() != null) {
                final long now = System.currentTimeMillis();
                final long expireTime = currentConditions.getExpireTime().getTime();
                final long sunRiseTime = entry.getSunRiseTime().getTime();
                final long sunSetTime = entry.getSunSetTime().getTime();
                // The clone is returned even when neither event falls inside the window, in which
                // case it keeps the original expiry.
                final CurrentConditions correctedConditions = currentConditions.clone();
                // Sunrise wins when both events fall inside the window: with now 05:00, sunrise
                // 06:00, sunset 18:00 and expiry 20:00, expiry becomes 06:00. Because the checks
                // use strict less-than, calling isExpirationCorrectionNecessary on the corrected
                // record then returns false.
                if (sunRiseTime > now && sunRiseTime < expireTime) {
                    // if sunrise comes before the expiration,
                    // set expire time to sunRiseTime
                  correctedConditions.setExpireTime(new Date(sunRiseTime));
                    }
                else if (sunSetTime > now && sunSetTime < expireTime) {
                    // if sunset comes before the expiration,
                    // set expire time to sunSetTime
                   correctedConditions.setExpireTime(new Date(sunSetTime));   
                }
                returnConditions = correctedConditions;
            }
        }
        return returnConditions;        
    }    
}
