/*
 * Declares Jackson-bound data holders for a weather provider's JSON (current conditions, hourly
 * and daily forecasts, locations, imagery and photos), plus two lookup tables.
 * ACCUWEATHER_ICON_CONDITION_MAP is indexed directly by icon number and has 45 slots for icons 0
 * through 44, so icon 12 yields SHOWERS and icon 33 yields NIGHT_CLEAR.
 * ACCUWEATHER_UNIT_TYPE_UNITS_MAP has 23 slots for unit types 0 through 22, so 17 yields CELSIUS.
 * An index outside those ranges throws ArrayIndexOutOfBoundsException, and inserting or removing
 * an entry shifts every later mapping. Every holder extends NonNullPojo, whose validate replaces
 * null object fields with fresh instances down the whole tree.
 */
package com.amazon.weather.service.business.parser;

import org.codehaus.jackson.annotate.JsonProperty;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Units;

import java.lang.reflect.Field;

/** POJOs for the AccuWeather Service */
public interface AccuWeatherParserPojos
{
    /**
     * Map of condition mapping to the AccuWeather icon values. If there is a change in the mapping
     * from AccuWeather icon to condition, this can be updated here.
     */
    public static final Condition ACCUWEATHER_ICON_CONDITION_MAP[] = new Condition[] {
        // 0: Unused
        Condition.UNKNOWN,

        // 1-11: Weather Conditions w/ Sun or along with it
        Condition.DAY_SUNNY, Condition.DAY_MOSTLY_SUNNY, Condition.DAY_PARTLY_SUNNY,
        Condition.DAY_INTERMITTENT_CLOUDS, Condition.DAY_HAZY_SUNSHINE, Condition.DAY_MOSTLY_CLOUDY,
        Condition.CLOUDY, Condition.DREARY_OVERCAST, Condition.UNKNOWN, Condition.UNKNOWN,
        Condition.FOG,

        // 12-29: Precipitation or signs of precipitation
        Condition.SHOWERS, Condition.DAY_MOSTLY_CLOUDY_WITH_SHOWERS,
        Condition.DAY_PARTLY_SUNNY_WITH_SHOWERS, Condition.THUNDERSTORMS,
        Condition.DAY_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, Condition.DAY_PARTLY_SUNNY_WITH_THUNDERSTORMS,
        Condition.RAIN, Condition.FLURRIES, Condition.DAY_MOSTLY_CLOUDY_WITH_FLURRIES,
        Condition.DAY_PARTLY_SUNNY_WITH_FLURRIES, Condition.SNOW,
        Condition.DAY_MOSTLY_CLOUDY_WITH_SNOW, Condition.ICE, Condition.SLEET,
        Condition.FREEZING_RAIN, Condition.UNKNOWN, Condition.UNKNOWN, Condition.RAIN_AND_SNOW,

        // 30-31: Weather Condition Adjectives
        Condition.HOT, Condition.COLD,

        // 32: Weather Condition
        Condition.WINDY,

        // 33-44: Weather Conditions w/ Moon or along with it
        Condition.NIGHT_CLEAR, Condition.NIGHT_MOSTLY_CLEAR, Condition.NIGHT_PARTLY_CLOUDY,
        Condition.NIGHT_INTERMITTENT_CLOUDS, Condition.NIGHT_HAZY_MOONLIGHT,
        Condition.NIGHT_MOSTLY_CLOUDY, Condition.NIGHT_PARTLY_CLOUDY_WITH_SHOWERS,
        Condition.NIGHT_MOSTLY_CLOUDY_WITH_SHOWERS, Condition.NIGHT_PARTLY_CLOUDY_WITH_THUNDERSTORMS,
        Condition.NIGHT_MOSTLY_CLOUDY_WITH_THUNDERSTORMS, Condition.NIGHT_MOSTLY_CLOUDY_WITH_FLURRIES,
        Condition.NIGHT_MOSTLY_CLOUDY_WITH_SNOW
    };

    /**
     * Map of units mapping to the AccuWeather unit type values. If there is a change in the unit
     * mapping, this can be updated here.
     */
    public static final Units ACCUWEATHER_UNIT_TYPE_UNITS_MAP[] = new Units[] {
        // 0-6: Length
        Units.FOOT, Units.INCH, Units.MILE, Units.MILLIMETER, Units.CENTIMETER, Units.METER,
        Units.KILOMETER,

        // 7-10: Speed
        Units.KILOMETERS_PER_HOUR,
        Units.KNOTS,
        Units.MILES_PER_HOUR,
        Units.METERS_PER_SECOND,

        // 11-16: Pressure
        Units.HECTO_PASCAL,
        Units.INCHES_OF_MERCURY,
        Units.KILO_PASCAL,
        Units.MILLIBAR,
        Units.MILLIMETERS_OF_MERCURY,
        Units.POUNDS_PER_SQUARE_INCH,

        // 17-19: Temperature
        Units.CELSIUS, Units.FAHRENHEIT, Units.KELVIN,

        // 20: Percentage
        Units.PERCENT,

        // 21-22: Data Formatting
        Units.FLOAT, Units.INTEGER
    };

    /**
     * Base of every holder here. validate reads getDeclaredFields of the runtime class, which
     * excludes inherited fields, so a field is filled only if it is declared directly on the
     * concrete subclass; this holds now because NonNullPojo declares no fields and each holder
     * extends it directly.
     */
    public static abstract class NonNullPojo
    {
        /** Replaces null fields with default instances, recursing into nested POJOs */
        public void validate()
        {
            // Each field is handled on its own, so the order in which getDeclaredFields returns
            // them does not affect the result.
            for (Field field : getClass().getDeclaredFields()) {
                // The try sits inside the loop, so a failure on one field, such as an array type
                // with no constructor, skips only that field and the remaining fields are still
                // filled.
                try {
                    Class objectClass = field.getType();

                    // Primitive fields come back boxed and are never null, so int, long, double
                    // and boolean fields keep the parsed value or the Java default of 0 or false;
                    // only reference fields reach the replacement below.
                    Object object = field.get(this);
                    if (object == null) {
                        // This needs a no-argument constructor: a String field becomes a new empty
                        // String and a holder field a fresh default instance. Array types such as
                        // DailyForecastPojo[] declare no constructor, so the call throws, the
                        // exception is swallowed and the array stays null.
                        object = objectClass.getDeclaredConstructor().newInstance();
                        // The new instance is written back before recursing, so the nested object
                        // that gets validated is the one the field now holds.
                        field.set(this, object);
                    }
                    // Both newly created and already parsed nested holders are validated, so a
                    // CurrentConditionsPojo whose temperature arrived without metric still ends
                    // with temperature.metric set. Array elements are never visited, because an
                    // array is not a NonNullPojo. Holder types must not reach back to themselves
                    // through their fields, or a null field of such a type would be created and
                    // validated without end.
                    if (object instanceof NonNullPojo) {
                        NonNullPojo nonNullPojo = (NonNullPojo) object;
                        nonNullPojo.validate();
                    }

                } catch (Exception impossible) {
                }
            }
        }
    }

    /**
     * A single reading. After validate an absent unit is an empty String, while absent unitType
     * and value read 0, exactly as a reported zero would.
     */
    public static class ValuePojo extends NonNullPojo
    {
        String unit;

        @SuppressWarnings("unused")
        int unitType;

        double value;
    }

    /**
     * A direction as degrees plus two text forms; missing degrees read 0, the same value as a
     * reading of north.
     */
    public static class DirectionPojo extends NonNullPojo
    {
        double degrees;

        @SuppressWarnings("unused")
        String english;

        String localized;
    }

    /**
     * A lighter location record than LocationPojo, with only country and administrative area as
     * nested holders; validate fills both when they are absent.
     */
    public static class LocationInfoPojo extends NonNullPojo
    {
        LocationInfoCountryPojo country;

        @SuppressWarnings("unused")
        String englishName;

        String key;

        @SuppressWarnings("unused")
        String localizedName;

        @SuppressWarnings("unused")
        int rank;

        @SuppressWarnings("unused")
        String type;

        @SuppressWarnings("unused")
        int version;

        LocationInfoAdministrativeAreaPojo administrativeArea;
    }

    public static class LocationInfoAdministrativeAreaPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String englishName;

        /**
         * The annotation fixes the JSON key as upper-case ID instead of one derived from the field
         * name; the other id fields below use the same key.
         */
        @SuppressWarnings("unused")
        @JsonProperty("ID")
        String id;

        @SuppressWarnings("unused")
        String localizedName;
    }

    public static class LocationInfoCountryPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String englishName;

        @SuppressWarnings("unused")
        @JsonProperty("ID")
        String id;

        @SuppressWarnings("unused")
        String localizedName;
    }

    /**
     * A full location record. validate fills its nested holders recursively, so
     * geoPosition.elevation.metric can be read without null checks, while isAlias, rank and
     * version fall back to false or 0.
     */
    public static class LocationPojo extends NonNullPojo
    {
        LocationAdminAreaPojo administrativeArea;

        LocationCountryPojo country;

        @SuppressWarnings("unused")
        String englishName;

        LocationGeoPositionPojo geoPosition;

        @SuppressWarnings("unused")
        boolean isAlias;

        String key;

        @SuppressWarnings("unused")
        String localizedName;

        @SuppressWarnings("unused")
        String primaryPostalCode;

        @SuppressWarnings("unused")
        int rank;

        LocationRegionPojo region;

        LocationSupplementalAdminAreaPojo supplementalAdministrativeArea;

        @SuppressWarnings("unused")
        LocationTimeZonePojo timeZone;

        @SuppressWarnings("unused")
        String type;

        @SuppressWarnings("unused")
        int version;
    }

    public static class LocationAdminAreaPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        @JsonProperty("CountryID")
        String countryId;

        @SuppressWarnings("unused")
        String englishName;

        @SuppressWarnings("unused")
        String englishType;

        @SuppressWarnings("unused")
        @JsonProperty("ID")
        String id;

        @SuppressWarnings("unused")
        int level;

        String localizedName;

        @SuppressWarnings("unused")
        String localizedType;
    }

    public static class LocationCountryPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String englishName;

        @SuppressWarnings("unused")
        @JsonProperty("ID")
        String id;

        String localizedName;
    }

    public static class LocationRegionPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String englishName;

        @SuppressWarnings("unused")
        @JsonProperty("ID")
        String id;

        @SuppressWarnings("unused")
        String localizedName;
    }

    public static class LocationSupplementalAdminAreaPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String englishName;

        @SuppressWarnings("unused")
        int level;

        @SuppressWarnings("unused")
        String localizedName;
    }

    public static class LocationTimeZonePojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String code;

        @SuppressWarnings("unused")
        int gmtOffset;

        @SuppressWarnings("unused")
        boolean isDaylightSaving;

        @SuppressWarnings("unused")
        String name;

        @SuppressWarnings("unused")
        String nextOffsetChange;
    }

    public static class LocationGeoPositionPojo extends NonNullPojo
    {
        LocationElevationPojo elevation;

        @SuppressWarnings("unused")
        double latitude;

        @SuppressWarnings("unused")
        double longitude;
    }

    public static class LocationElevationPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        ValuePojo imperial;

        @SuppressWarnings("unused")
        ValuePojo metric;
    }

    /**
     * One quantity as a pair of ValuePojo readings, one per measurement system; validate creates
     * either side when it is absent.
     */
    public static class MetricImperialValuePojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        ValuePojo imperial;

        @SuppressWarnings("unused")
        ValuePojo metric;
    }

    public static class MetricImperialWindPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        DirectionPojo direction;

        @SuppressWarnings("unused")
        MetricImperialValuePojo speed;
    }

    public static class MetricImperialWindGustPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        MetricImperialValuePojo speed;
    }

    public static class PressureTendencyPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String code;

        @SuppressWarnings("unused")
        String localizedText;
    }

    /**
     * A current observation. validate completes each of its MetricImperialValuePojo members down
     * to the ValuePojo level.
     */
    public static class CurrentConditionsPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        MetricImperialValuePojo apparentTemperature;

        @SuppressWarnings("unused")
        MetricImperialValuePojo ceiling;

        @SuppressWarnings("unused")
        int cloudCover;

        @SuppressWarnings("unused")
        MetricImperialValuePojo dewPoint;

        @SuppressWarnings("unused")
        long epochTime;

        /**
         * An absent flag reads false, which cannot be told apart from a reported night.
         */
        boolean isDayTime;

        @SuppressWarnings("unused")
        String localObservationDateTime;

        @SuppressWarnings("unused")
        String link;

        @SuppressWarnings("unused")
        String mobileLink;

        String obstructionsToVisibility;

        @SuppressWarnings("unused")
        MetricImperialValuePojo past24HourTemperatureDeparture;

        @SuppressWarnings("unused")
        MetricImperialValuePojo precip1hr;

        MetricImperialValuePojo pressure;

        @SuppressWarnings("unused")
        PressureTendencyPojo pressureTendency;

        @SuppressWarnings("unused")
        MetricImperialValuePojo realFeelTemperature;

        @SuppressWarnings("unused")
        MetricImperialValuePojo realFeelTemperatureShade;

        @SuppressWarnings("unused")
        double relativeHumidity;

        MetricImperialValuePojo temperature;

        @SuppressWarnings("unused")
        @JsonProperty("UVIndex")
        int uvIndex;

        MetricImperialValuePojo visibility;

        /**
         * An absent icon reads 0, and slot 0 of ACCUWEATHER_ICON_CONDITION_MAP holds UNKNOWN.
         */
        int weatherIcon;

        String weatherText;

        @SuppressWarnings("unused")
        MetricImperialWindPojo wind;

        @SuppressWarnings("unused")
        MetricImperialValuePojo windChillTemperature;

        @SuppressWarnings("unused")
        MetricImperialWindGustPojo windGust;
    }

    /**
     * One forecast hour. Unlike CurrentConditionsPojo, each reading is a single ValuePojo rather
     * than a metric/imperial pair, and wind uses WindPojo.
     */
    public static class HourlyForecastPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        ValuePojo ceiling;

        @SuppressWarnings("unused")
        int cloudCover;

        @SuppressWarnings("unused")
        String dateTime;

        @SuppressWarnings("unused")
        ValuePojo dewPoint;

        @SuppressWarnings("unused")
        long epochDateTime;

        @SuppressWarnings("unused")
        ValuePojo ice;

        @SuppressWarnings("unused")
        int iceProbability;

        @SuppressWarnings("unused")
        String iconPhrase;

        @SuppressWarnings("unused")
        String link;

        @SuppressWarnings("unused")
        String mobileLink;

        @SuppressWarnings("unused")
        int precipitationProbability;

        @SuppressWarnings("unused")
        ValuePojo rain;

        @SuppressWarnings("unused")
        int rainProbability;

        @SuppressWarnings("unused")
        ValuePojo realFeelTemperature;

        @SuppressWarnings("unused")
        int relativeHumidity;

        @SuppressWarnings("unused")
        ValuePojo snow;

        @SuppressWarnings("unused")
        int snowProbability;

        ValuePojo temperature;

        ValuePojo totalLiquid;

        @SuppressWarnings("unused")
        @JsonProperty("UVIndex")
        int uvIndex;

        @SuppressWarnings("unused")
        @JsonProperty("UVIndexText")
        String uvIndexText;

        @SuppressWarnings("unused")
        ValuePojo wetBulbTemperature;

        ValuePojo visibility;

        int weatherIcon;

        @SuppressWarnings("unused")
        WindPojo wind;

        @SuppressWarnings("unused")
        ValuePojo windGust;
    }

    public static class WindPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        DirectionPojo direction;

        @SuppressWarnings("unused")
        ValuePojo speed;
    }

    public static class DailyForecastContainerPojo extends NonNullPojo
    {
        HeadlinePojo headline;

        /**
         * This is an array field, so validate leaves it null when absent and does not descend into
         * it; each DailyForecastPojo element is filled only when validate is called on that
         * element.
         */
        DailyForecastPojo dailyForecasts[];
    }

    public static class HeadlinePojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String effectiveDate;

        @SuppressWarnings("unused")
        long effectiveEpochDate;

        @SuppressWarnings("unused")
        int severity;

        String text;
    }

    /**
     * One forecast day, split into day and night halves that share the DayNightPojo shape, with
     * sun, moon and temperature range alongside.
     */
    public static class DailyForecastPojo extends NonNullPojo
    {
        /**
         * Like dailyForecasts, this array is either left null or left unvisited by validate.
         */
        @SuppressWarnings("unused")
        QualityPojo airQuality[];

        @SuppressWarnings("unused")
        String date;

        DayNightPojo day;

        @SuppressWarnings("unused")
        long epochDate;

        double hoursOfSun;

        @SuppressWarnings("unused")
        String link;

        @SuppressWarnings("unused")
        String mobileLink;

        MoonPojo moon;

        DayNightPojo night;

        @SuppressWarnings("unused")
        MinMaxValuePojo realFeelTemperature;

        @SuppressWarnings("unused")
        MinMaxValuePojo realFeelTemperatureShade;

        SunPojo sun;

        MinMaxValuePojo temperature;
    }

    public static class SunPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        long epochRise;

        @SuppressWarnings("unused")
        long epochSet;

        String rise;

        String set;
    }

    public static class MoonPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        int age;

        @SuppressWarnings("unused")
        long epochRise;

        @SuppressWarnings("unused")
        long epochSet;

        @SuppressWarnings("unused")
        String phase;

        @SuppressWarnings("unused")
        String rise;

        @SuppressWarnings("unused")
        String set;
    }

    /**
     * The range of one quantity over the day; validate fills both ends, which are ValuePojo
     * readings.
     */
    public static class MinMaxValuePojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        ValuePojo maximum;

        ValuePojo minimum;
    }

    public static class QualityPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        String category;

        @SuppressWarnings("unused")
        int categoryValue;

        @SuppressWarnings("unused")
        String name;

        @SuppressWarnings("unused")
        String type;

        @SuppressWarnings("unused")
        double value;
    }

    /**
     * A half-day forecast. Its probability and duration doubles read 0 when absent, while validate
     * fills its ValuePojo and WindPojo members.
     */
    public static class DayNightPojo extends NonNullPojo
    {
        @SuppressWarnings("unused")
        double cloudCover;

        double hoursOfPrecipitation;

        @SuppressWarnings("unused")
        double hoursOfRain;

        @SuppressWarnings("unused")
        ValuePojo ice;

        @SuppressWarnings("unused")
        double iceProbability;

        @SuppressWarnings("unused")
        int icon;

        @SuppressWarnings("unused")
        String iconPhrase;

        @SuppressWarnings("unused")
        String longPhrase;

        @SuppressWarnings("unused")
        double precipitationProbability;

        ValuePojo rain;

        @SuppressWarnings("unused")
        double rainProbability;

        @SuppressWarnings("unused")
        String shortPhrase;

        @SuppressWarnings("unused")
        ValuePojo snow;

        @SuppressWarnings("unused")
        double snowProbability;

        @SuppressWarnings("unused")
        double thunderstormProbability;

        ValuePojo totalLiquid;

        WindPojo wind;

        @SuppressWarnings("unused")
        WindPojo windGust;
    }
    /**
     * Imagery response: the radar and the satellite images of one size.
     */
    public static class ImageryPojo extends NonNullPojo
    {
        /**
         * validate fills both image sets, but their images arrays stay null when absent.
         */
        ImageSetPojo radar;

        ImageSetPojo satellite;
    }

    /**
     * A set of images of one size, for example "480x480", oldest first.
     */
    public static class ImageSetPojo extends NonNullPojo
    {
        String size;

        ImagePojo[] images;
    }

    public static class ImagePojo extends NonNullPojo
    {
        long epochDate;

        String url;
    }

    /**
     * Location record asked for with its photos.
     */
    public static class LocationPhotosPojo extends NonNullPojo
    {
        /**
         * validate leaves this null when absent, and a validate call on the container does not
         * validate the PhotoPojo elements inside.
         */
        PhotoPojo[] photos;
    }

    public static class PhotoPojo extends NonNullPojo
    {
        String source;

        String description;

        /**
         * validate fills both link holders, so a missing size reads as an empty String rather than
         * null.
         */
        PhotoLinksPojo portraitLink;

        PhotoLinksPojo landscapeLink;
    }

    /**
     * One photo's links by size.
     */
    public static class PhotoLinksPojo extends NonNullPojo
    {
        String small;

        String medium;

        String large;

        /**
         * The JSON key is named explicitly for the two size fields whose names start with X.
         */
        @JsonProperty("XLarge")
        String xLarge;

        @JsonProperty("XXLarge")
        String xxLarge;
    }
}
