package com.amazon.weather.service;

/**
 * Resource identifiers used by the weather service package.
 */
public final class R {

    public static final class array {

        public static final int accuweather = 0x7f070003;
        public static final int accuweather_extended_locales = 0x7f070000;
        public static final int demo = 0x7f070002;
        public static final int weather_parser_mapping = 0x7f070004;
        public static final int weather_providers = 0x7f070001;
        public static final int weather_requester_mapping = 0x7f070005;
    }

    public static final class bool {

        public static final int default_report_geomapping_failures = 0x7f090000;
        public static final int distance_default = 0x7f090002;
        public static final int lbs_default = 0x7f090003;
        public static final int temperature_default = 0x7f090001;
    }

    public static final class integer {

        public static final int autocomplete_timeout_millis = 0x7f080003;
        public static final int base_refresh_millis = 0x7f080007;
        public static final int current_conditions_timeout_millis = 0x7f080004;
        public static final int default_geomapping_failure_hash_length = 0x7f080005;
        public static final int default_max_request_retries = 0x7f080000;
        public static final int estimated_data_size_kb = 0x7f080008;
        public static final int httpclient_connection_timeout_millis = 0x7f080001;
        public static final int httpclient_socket_timeout_millis = 0x7f080002;
        public static final int lbs_threshold_meters = 0x7f080006;
        public static final int list_display_hour_interval = 0x7f080009;
        public static final int list_display_item_count = 0x7f08000a;
        public static final int weather_updater_max_concurrent_update_tasks = 0x7f08000d;
        public static final int weather_updater_max_update_interval_seconds = 0x7f08000c;
        public static final int weather_updater_min_update_interval_seconds = 0x7f08000b;
    }

    public static final class string {

        public static final int accuweather_apikey_amazon = 0x7f060001;
        public static final int accuweather_autocomplete_url = 0x7f06000b;
        public static final int accuweather_coordinate_data_url = 0x7f06000a;
        public static final int accuweather_currentconditions_data_url = 0x7f060008;
        public static final int accuweather_daily = 0x7f060005;
        public static final int accuweather_day = 0x7f060006;
        public static final int accuweather_forecast_data_url = 0x7f060002;
        public static final int accuweather_format_json = 0x7f060007;
        public static final int accuweather_freetext_url = 0x7f06000c;
        public static final int accuweather_hostname_production = 0x7f060000;
        public static final int accuweather_hour = 0x7f060004;
        public static final int accuweather_hourly = 0x7f060003;
        public static final int accuweather_key_apikey = 0x7f06000d;
        public static final int accuweather_key_details = 0x7f060011;
        public static final int accuweather_key_language = 0x7f060010;
        public static final int accuweather_key_location = 0x7f06000f;
        public static final int accuweather_key_metric = 0x7f060012;
        public static final int accuweather_key_query = 0x7f06000e;
        public static final int accuweather_locale_format = 0x7f060013;
        public static final int accuweather_location_data_url = 0x7f060009;
        public static final int current_weather_provider = 0x7f060014;
        public static final int service_name = 0x7f060015;
        public static final int accuweather_imagery_data_url = 0x7f0600eb;
        public static final int accuweather_key_photos = 0x7f0600ea;
        public static final int condition_cloudy = 0x7f06001c;
        public static final int condition_cold = 0x7f060030;
        public static final int condition_day_hazy_sunshine = 0x7f06001a;
        public static final int condition_day_intermittent_clouds = 0x7f060019;
        public static final int condition_day_mostly_cloudy = 0x7f06001b;
        public static final int condition_day_mostly_cloudy_with_flurries = 0x7f060027;
        public static final int condition_day_mostly_cloudy_with_showers = 0x7f060020;
        public static final int condition_day_mostly_cloudy_with_snow = 0x7f06002a;
        public static final int condition_day_mostly_cloudy_with_thunderstorms = 0x7f060023;
        public static final int condition_day_mostly_sunny = 0x7f060017;
        public static final int condition_day_partly_sunny = 0x7f060018;
        public static final int condition_day_partly_sunny_with_flurries = 0x7f060028;
        public static final int condition_day_partly_sunny_with_showers = 0x7f060021;
        public static final int condition_day_partly_sunny_with_thunderstorms = 0x7f060024;
        public static final int condition_day_sunny = 0x7f060016;
        public static final int condition_dreary_overcast = 0x7f06001d;
        public static final int condition_flurries = 0x7f060026;
        public static final int condition_fog = 0x7f06001e;
        public static final int condition_freezing_rain = 0x7f06002d;
        public static final int condition_hot = 0x7f06002f;
        public static final int condition_ice = 0x7f06002b;
        public static final int condition_night_clear = 0x7f060032;
        public static final int condition_night_hazy_moonlight = 0x7f060036;
        public static final int condition_night_intermittent_clouds = 0x7f060035;
        public static final int condition_night_mostly_clear = 0x7f060033;
        public static final int condition_night_mostly_cloudy = 0x7f060037;
        public static final int condition_night_mostly_cloudy_with_flurries = 0x7f06003c;
        public static final int condition_night_mostly_cloudy_with_showers = 0x7f060039;
        public static final int condition_night_mostly_cloudy_with_snow = 0x7f06003d;
        public static final int condition_night_mostly_cloudy_with_thunderstorms = 0x7f06003b;
        public static final int condition_night_partly_cloudy = 0x7f060034;
        public static final int condition_night_partly_cloudy_with_showers = 0x7f060038;
        public static final int condition_night_partly_cloudy_with_thunderstorms = 0x7f06003a;
        public static final int condition_rain = 0x7f060025;
        public static final int condition_rain_and_snow = 0x7f06002e;
        public static final int condition_showers = 0x7f06001f;
        public static final int condition_sleet = 0x7f06002c;
        public static final int condition_snow = 0x7f060029;
        public static final int condition_thunderstorms = 0x7f060022;
        public static final int condition_unknown = 0x7f06003e;
        public static final int condition_windy = 0x7f060031;
    }

    public static final class style {

        public static final int AppBaseTheme = 0x7f0a0000;
        public static final int AppTheme = 0x7f0a0001;
    }
}
