package com.amazon.weather.common;

/**
 * Resource identifiers exposed by this library.
 */
public final class R
{

    // Keep this sorted by resource value name
    public static final class integer
    {
        public static final int weather_updater_max_concurrent_update_tasks = 2131230733;
        public static final int weather_updater_max_update_interval_seconds = 2131230732;
        public static final int weather_updater_min_update_interval_seconds = 2131230731;
    }

    // Keep this sorted by resource value name
    public static final class string
    {
        public static final int condition_cloudy = 2131099676;
        public static final int condition_cold = 2131099696;
        public static final int condition_day_hazy_sunshine = 2131099674;
        public static final int condition_day_intermittent_clouds = 2131099673;
        public static final int condition_day_mostly_cloudy = 2131099675;
        public static final int condition_day_mostly_cloudy_with_flurries = 2131099687;
        public static final int condition_day_mostly_cloudy_with_showers = 2131099680;
        public static final int condition_day_mostly_cloudy_with_snow = 2131099690;
        public static final int condition_day_mostly_cloudy_with_thunderstorms = 2131099683;
        public static final int condition_day_mostly_sunny = 2131099671;
        public static final int condition_day_partly_sunny = 2131099672;
        public static final int condition_day_partly_sunny_with_flurries = 2131099688;
        public static final int condition_day_partly_sunny_with_showers = 2131099681;
        public static final int condition_day_partly_sunny_with_thunderstorms = 2131099684;
        public static final int condition_day_sunny = 2131099670;
        public static final int condition_dreary_overcast = 2131099677;
        public static final int condition_flurries = 2131099686;
        public static final int condition_fog = 2131099678;
        public static final int condition_freezing_rain = 2131099693;
        public static final int condition_hot = 2131099695;
        public static final int condition_ice = 2131099691;
        public static final int condition_night_clear = 2131099698;
        public static final int condition_night_hazy_moonlight = 2131099702;
        public static final int condition_night_intermittent_clouds = 2131099701;
        public static final int condition_night_mostly_clear = 2131099699;
        public static final int condition_night_mostly_cloudy = 2131099703;
        public static final int condition_night_mostly_cloudy_with_flurries = 2131099708;
        public static final int condition_night_mostly_cloudy_with_showers = 2131099705;
        public static final int condition_night_mostly_cloudy_with_snow = 2131099709;
        public static final int condition_night_mostly_cloudy_with_thunderstorms = 2131099707;
        public static final int condition_night_partly_cloudy = 2131099700;
        public static final int condition_night_partly_cloudy_with_showers = 2131099704;
        public static final int condition_night_partly_cloudy_with_thunderstorms = 2131099706;
        public static final int condition_rain = 2131099685;
        public static final int condition_rain_and_snow = 2131099694;
        public static final int condition_showers = 2131099679;
        public static final int condition_sleet = 2131099692;
        public static final int condition_snow = 2131099689;
        public static final int condition_thunderstorms = 2131099682;
        public static final int condition_unknown = 2131099710;
        public static final int condition_windy = 2131099697;
    }
}
