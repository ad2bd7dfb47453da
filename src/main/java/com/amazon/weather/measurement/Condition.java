/*
 * Lists weather conditions, split into day-only, night-only and time-neutral kinds. It groups them
 * into static EnumSets so callers can test a condition's kind with contains. getDescription turns
 * a constant into a localized string by building a string resource name from the constant's own
 * name. Renaming a constant therefore also means renaming its resource. A condition can sit in
 * several sets at once, since the sky sets and the precipitation sets overlap.
 */
package com.amazon.weather.measurement;

import android.content.Context;

import java.util.EnumSet;
import java.util.Locale;
import java.util.Set;

/**
 * Possible weather conditions at various times during the day and night using common language terms.
 */
public enum Condition {
    /**
     * The thirteen DAY_ constants make up DAY_ONLY_CONDITIONS; each is also in DAY_CONDITIONS and
     * in neither night set.
     */
    DAY_SUNNY,
    DAY_MOSTLY_SUNNY,
    DAY_PARTLY_SUNNY,
    DAY_INTERMITTENT_CLOUDS,
    DAY_HAZY_SUNSHINE,
    DAY_MOSTLY_CLOUDY,
    /**
     * Constants without a DAY_ or NIGHT_ prefix, apart from UNKNOWN, are time-neutral: all fifteen
     * are in both DAY_CONDITIONS and NIGHT_CONDITIONS.
     */
    CLOUDY,
    DREARY_OVERCAST,
    FOG,
    SHOWERS,
    DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
    DAY_PARTLY_SUNNY_WITH_SHOWERS,
    THUNDERSTORMS,
    DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS,
    DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS,
    RAIN,
    FLURRIES,
    DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
    DAY_PARTLY_SUNNY_WITH_FLURRIES,
    SNOW,
    DAY_MOSTLY_CLOUDY_WITH_SNOW,
    ICE,
    SLEET,
    FREEZING_RAIN,
    RAIN_AND_SNOW,
    HOT,
    COLD,
    WINDY,
    /**
     * The twelve NIGHT_ constants make up NIGHT_ONLY_CONDITIONS; each is also in NIGHT_CONDITIONS
     * and in neither day set.
     */
    NIGHT_CLEAR,
    NIGHT_MOSTLY_CLEAR,
    NIGHT_PARTLY_CLOUDY,
    NIGHT_INTERMITTENT_CLOUDS,
    NIGHT_HAZY_MOONLIGHT,
    NIGHT_MOSTLY_CLOUDY,
    NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
    NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
    NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS,
    NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS,
    NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
    NIGHT_MOSTLY_CLOUDY_WITH_SNOW,
    /**
     * UNKNOWN is in none of the sets below, so every contains check on it returns false;
     * getDescription still looks up condition_unknown for it.
     */
    UNKNOWN;

    public static Set<Condition> DAY_ONLY_CONDITIONS = EnumSet.of(DAY_SUNNY, DAY_MOSTLY_SUNNY, DAY_PARTLY_SUNNY,
            DAY_INTERMITTENT_CLOUDS, DAY_HAZY_SUNSHINE, DAY_MOSTLY_CLOUDY, DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
            DAY_PARTLY_SUNNY_WITH_SHOWERS, DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS,
            DAY_MOSTLY_CLOUDY_WITH_FLURRIES, DAY_PARTLY_SUNNY_WITH_FLURRIES, DAY_MOSTLY_CLOUDY_WITH_SNOW);

    /**
     * DAY_ONLY_CONDITIONS plus the fifteen time-neutral constants, 28 in all.
     */
    public static Set<Condition> DAY_CONDITIONS = EnumSet.of(DAY_SUNNY, DAY_MOSTLY_SUNNY, DAY_PARTLY_SUNNY,
            DAY_INTERMITTENT_CLOUDS, DAY_HAZY_SUNSHINE, DAY_MOSTLY_CLOUDY, CLOUDY, DREARY_OVERCAST, FOG, SHOWERS,
            DAY_MOSTLY_CLOUDY_WITH_SHOWERS, DAY_PARTLY_SUNNY_WITH_SHOWERS, THUNDERSTORMS,
            DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS, RAIN, FLURRIES,
            DAY_MOSTLY_CLOUDY_WITH_FLURRIES, DAY_PARTLY_SUNNY_WITH_FLURRIES, SNOW, DAY_MOSTLY_CLOUDY_WITH_SNOW,
            ICE, SLEET, FREEZING_RAIN, RAIN_AND_SNOW, HOT, COLD, WINDY);

    /**
     * The fifteen time-neutral constants plus the twelve NIGHT_ ones, 27 in all.
     */
    public static Set<Condition> NIGHT_CONDITIONS = EnumSet.of(CLOUDY, DREARY_OVERCAST, FOG, SHOWERS, THUNDERSTORMS,
            RAIN, FLURRIES, SNOW, ICE, SLEET, FREEZING_RAIN, RAIN_AND_SNOW, HOT, COLD, WINDY,
            NIGHT_CLEAR, NIGHT_MOSTLY_CLEAR, NIGHT_PARTLY_CLOUDY, NIGHT_INTERMITTENT_CLOUDS,
            NIGHT_HAZY_MOONLIGHT, NIGHT_MOSTLY_CLOUDY, NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
            NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS,
            NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, NIGHT_MOSTLY_CLOUDY_WITH_SNOW);

    public static Set<Condition> NIGHT_ONLY_CONDITIONS = EnumSet.of(NIGHT_CLEAR, NIGHT_MOSTLY_CLEAR,
            NIGHT_PARTLY_CLOUDY, NIGHT_INTERMITTENT_CLOUDS, NIGHT_HAZY_MOONLIGHT, NIGHT_MOSTLY_CLOUDY,
            NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS,
            NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, NIGHT_MOSTLY_CLOUDY_WITH_SNOW);

    /**
     * CLEAR_CONDITIONS and CLOUDY_CONDITIONS never overlap and together hold every constant except
     * UNKNOWN, 8 plus 32 making 40. HOT, COLD and WINDY count as clear.
     */
    public static Set<Condition> CLEAR_CONDITIONS = EnumSet.of(DAY_SUNNY, DAY_MOSTLY_SUNNY, DAY_HAZY_SUNSHINE,
            HOT, COLD, WINDY, NIGHT_CLEAR, NIGHT_MOSTLY_CLEAR);

    /**
     * Precipitation and fog count as cloudy here, as does NIGHT_HAZY_MOONLIGHT, while
     * DAY_HAZY_SUNSHINE is clear.
     */
    public static Set<Condition> CLOUDY_CONDITIONS = EnumSet.of(DAY_PARTLY_SUNNY, DAY_INTERMITTENT_CLOUDS,
            DAY_MOSTLY_CLOUDY,CLOUDY, DREARY_OVERCAST, FOG, SHOWERS, DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
            DAY_PARTLY_SUNNY_WITH_SHOWERS, THUNDERSTORMS, DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS,
            DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS, RAIN, FLURRIES, DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
            DAY_PARTLY_SUNNY_WITH_FLURRIES, SNOW, DAY_MOSTLY_CLOUDY_WITH_SNOW, ICE, SLEET,
            FREEZING_RAIN, RAIN_AND_SNOW,
            NIGHT_PARTLY_CLOUDY, NIGHT_INTERMITTENT_CLOUDS, NIGHT_HAZY_MOONLIGHT, NIGHT_MOSTLY_CLOUDY,
            NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
            NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS, NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS,
            NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, NIGHT_MOSTLY_CLOUDY_WITH_SNOW);

    /**
     * All thirteen rainy conditions are also cloudy. FREEZING_RAIN and RAIN_AND_SNOW are in both
     * this set and SNOWY_CONDITIONS.
     */
    public static Set<Condition> RAINY_CONDITIONS = EnumSet.of(
            SHOWERS,DAY_MOSTLY_CLOUDY_WITH_SHOWERS, DAY_PARTLY_SUNNY_WITH_SHOWERS, THUNDERSTORMS,
            DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS, RAIN,
            FREEZING_RAIN, RAIN_AND_SNOW, NIGHT_PARTLY_CLOUDY_WITH_SHOWERS, NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS,
            NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS, NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS);

    /**
     * ICE and SLEET count as snowy, and all eleven members are also cloudy.
     */
    public static Set<Condition> SNOWY_CONDITIONS = EnumSet.of(FLURRIES, DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
            DAY_PARTLY_SUNNY_WITH_FLURRIES, SNOW, DAY_MOSTLY_CLOUDY_WITH_SNOW, ICE, SLEET, FREEZING_RAIN,
            RAIN_AND_SNOW, NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES, NIGHT_MOSTLY_CLOUDY_WITH_SNOW);

    /**
     * Every stormy condition is also in RAINY_CONDITIONS, so a rain check placed before a storm
     * check also catches storms.
     */
    public static Set<Condition> STORMY_CONDITIONS = EnumSet.of(THUNDERSTORMS,
            DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS,
            NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS, NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS);


    /**
     * Get a translated description of the weather condition.
     *
     * @param context Application context.
     *
     * @return A String containing a translated description of the weather condition.
     */
    public String getDescription(Context context) {
        String resName = "condition_" + this.name().toLowerCase(Locale.ENGLISH);
        // Looks the name up at run time among the app's own string resources and returns 0 when
        // none matches.
        int res = context.getResources().getIdentifier(resName, "string", context.getPackageName());
        // An id of 0 makes getString throw Resources.NotFoundException, so every constant, UNKNOWN
        // included, needs a matching string resource.
        return context.getString(res);
    }
}
