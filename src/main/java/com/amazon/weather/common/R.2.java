/*
 * Holds integer resource identifiers for this component in two nested holders, one for
 * weather-condition text and one for updater settings covering task concurrency and
 * update-interval bounds. The outer class and both holders have private constructors, so none can
 * be instantiated and they act only as namespaces for static fields.
 */
package com.amazon.weather.common;

/**
 * Local, weather component R class to hold locally defined resources
 */
public final class R
{
    /**
     * The private constructor stops instances of the outer class from being made.
     */
    private R()
    {
    }
    
    public static final class string
    {
    	
        /**
         * The values run one apart, following the alphabetical order of the names.
         */
        public static final int condition_cloudy = 2131624006;
        public static final int condition_cold = 2131624007;
        public static final int condition_day_hazy_sunshine = 2131624008;
        public static final int condition_day_intermittent_clouds = 2131624009;
        public static final int condition_day_mostly_cloudy = 2131624010;
        public static final int condition_day_mostly_cloudy_with_flurries = 2131624011;
        public static final int condition_day_mostly_cloudy_with_showers = 2131624012;
        public static final int condition_day_mostly_cloudy_with_snow = 2131624013;
        public static final int condition_day_mostly_cloudy_with_thunderstorms = 2131624014;
        public static final int condition_day_mostly_sunny = 2131624015;
        public static final int condition_day_partly_sunny = 2131624016;
        public static final int condition_day_partly_sunny_with_flurries = 2131624017;
        public static final int condition_day_partly_sunny_with_showers = 2131624018;
        public static final int condition_day_partly_sunny_with_thunderstorms = 2131624019;
        public static final int condition_day_sunny = 2131624020;
        public static final int condition_dreary_overcast = 2131624021;
        public static final int condition_flurries = 2131624022;
        public static final int condition_fog = 2131624023;
        public static final int condition_freezing_rain = 2131624024;
        public static final int condition_hot = 2131624025;
        public static final int condition_ice = 2131624026;
        public static final int condition_night_clear = 2131624027;
        public static final int condition_night_hazy_moonlight = 2131624028;
        public static final int condition_night_intermittent_clouds = 2131624029;
        public static final int condition_night_mostly_clear = 2131624030;
        public static final int condition_night_mostly_cloudy = 2131624031;
        public static final int condition_night_mostly_cloudy_with_flurries = 2131624032;
        public static final int condition_night_mostly_cloudy_with_showers = 2131624033;
        public static final int condition_night_mostly_cloudy_with_snow = 2131624034;
        public static final int condition_night_mostly_cloudy_with_thunderstorms = 2131624035;
        public static final int condition_night_partly_cloudy = 2131624036;
        public static final int condition_night_partly_cloudy_with_showers = 2131624037;
        public static final int condition_night_partly_cloudy_with_thunderstorms = 2131624038;
        public static final int condition_rain = 2131624039;
        public static final int condition_rain_and_snow = 2131624040;
        public static final int condition_showers = 2131624041;
        public static final int condition_sleet = 2131624042;
        public static final int condition_snow = 2131624043;
        public static final int condition_thunderstorms = 2131624044;
        public static final int condition_unknown = 2131624045;
        public static final int condition_windy = 2131624046;

        private string()
        {
        }
        
    }
 
    /**
     * Unlike the string ids above, these ids are given no value where they are declared.
     */
    public static final class integer
    {
        /**
         * Left blank here and assigned exactly once in the static block below, which Java allows
         * for static final fields.
         */
        public static final int weather_updater_max_concurrent_update_tasks;
        
        public static final int weather_updater_max_update_interval_seconds;
        public static final int weather_updater_min_update_interval_seconds;
        
        /**
         * Assigning in a static block means these fields are not compile-time constants: other
         * classes read them at run time instead of having the numbers copied in when compiled, and
         * they cannot serve as switch case labels.
         */
        static 
        {
            weather_updater_max_concurrent_update_tasks = 2131361828;
            weather_updater_max_update_interval_seconds = 2131361829;
            weather_updater_min_update_interval_seconds = 2131361830;
        }
        
        /**
         * As with the other holders, the private constructor keeps this class from being
         * instantiated.
         */
        private integer()
        {
        }
    }
}
