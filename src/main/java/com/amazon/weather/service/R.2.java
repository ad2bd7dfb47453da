package com.amazon.weather.service;

public final class R {
    private R() {}
    
    public static final class array {
        /**
         * Specifies the mapping from request class to response parser class.
         */
        public static final int weather_parser_mapping = 0x7f030006;
        
        public static final int weather_requester_mapping = 0x7f030008;
        public static final int weather_providers = 0x7f030007;
        public static final int accuweather = 0x7f030000;
        public static final int accuweather_extended_locales = 0x7f030001;
        public static final int demo = 0x7f030002;
        
        private array() {}
    }
    
    public static final class bool {
        /**
         * Defines whether the service will report GeoMapping failures by default.
         */
        public static final int default_report_geomapping_failures = 0x7f05000d;
        
        /**
         * What base temperature unit LBS engine should return
         */
        public static final int temperature_default = 0x7f050012;
        
        /**
         * What weather unit LBS engine should return
         */
        public static final int lbs_default = 0x7f050011;
        
        /**
         * What distance unit LBS engine should return
         */
        public static final int distance_default = 0x7f050010;
        
        private bool() {}
    }
    
    public static final class integer {
        /**
         * The retry interval, in millis, for fetches when there is no connectivity (or the fetch aborted).
         */
        public static final int base_refresh_millis = 0x7f0a0003;
        
        /**
         * Estimated size of the data retrieved from a request to the server.
         */
        public static final int estimated_data_size_kb = 0x7f0a000f;
        
        /**
         * Distance we should move before we try to get a lbs location.
         * The unit is meter
         */
        public static final int lbs_threshold_meters = 0x7f0a001f;
        
        /**
         * How often the weather data should be displayed
         */
        public static final int list_display_hour_interval = 0x7f0a0020;
        
        /**
         * The number of items weather list display
         */
        public static final int list_display_item_count = 0x7f0a0021;
        
        /**
         * The number of update tasks Weather can run at a single time.
         */
        public static final int weather_updater_max_concurrent_update_tasks = 0x7f0a0024;
        
        /**
         * The max number of seconds between weather data updates, default case.
         */
        public static final int weather_updater_max_update_interval_seconds = 0x7f0a0025;
        
        /**
         * The min number of seconds between weather data updates.
         */
        public static final int weather_updater_min_update_interval_seconds = 0x7f0a0026;
        
        /**
         * How long to wait, in millis, before the requester abandons a HttpClient request
         */
        public static final int httpclient_socket_timeout_millis = 0x7f0a001e;
        
        /**
         * How long to set the connection timeout to on a HttpClient request
         */
        public static final int httpclient_connection_timeout_millis = 0x7f0a001d;
        
        /**
         * The number of hexadecimal digits to expose when logging zip code hashes.
         */
        public static final int default_geomapping_failure_hash_length = 0x7f0a000c;
        
        public static final int default_max_request_retries = 0x7f0a000d;
        
        /**
         * How long, in millis, to issue an autocomplete timeout error
         */
        public static final int autocomplete_timeout_millis = 0x7f0a0002;
        
        /**
         * How long, in millis, to timeout current conditions
         */
        public static final int current_conditions_timeout_millis = 0x7f0a000b;
        
        private integer() {}
    }
    
    public static final class string {
        /**
         * Name of the key value for "details", which indicates that the response should contain full detail.
         */
        public static final int accuweather_key_details = 0x7f0e002d;
        
        /**
         * Name of the key value for the locale being requested, such as en-US.
         */
        public static final int accuweather_key_language = 0x7f0e002e;
        
        /**
         * Name of the key value for the query being requested in a query-based Accuweather request.
         */
        public static final int accuweather_key_query = 0x7f0e0032;
        
        /**
         * Name of the key value for the API key being requested by an Accuweather request.
         */
        public static final int accuweather_key_apikey = 0x7f0e002c;
        
        /**
         * The Accuweather autocomplete url
         */
        public static final int accuweather_autocomplete_url = 0x7f0e0020;
        
        /**
         * Hostname for all Accuweather requests using the production environment.
         */
        public static final int accuweather_hostname_production = 0x7f0e0028;
        
        /**
         * Name of the key value for the coordinates being requested.
         */
        public static final int accuweather_key_location = 0x7f0e002f;
        
        /**
         * Name of the key value for "metric", which indicates that data values should be sent in metric unless otherwise specified
         */
        public static final int accuweather_key_metric = 0x7f0e0030;
        
        /**
         * The format in which weather data is being queries from Accuweather.
         */
        public static final int accuweather_format_json = 0x7f0e0026;
        
        public static final int accuweather_hourly = 0x7f0e002a;
        
        public static final int accuweather_hour = 0x7f0e0029;
        
        public static final int accuweather_daily = 0x7f0e0023;
        
        /**
         * Name of the key value for photos, which indicates that photos for the returned locations should be included in the response.
         */
        public static final int accuweather_key_photos = 0x7f0e0031;
        
        /**
         * A descriptor for this Accuweather instance's format, such as '-{0}-{1}' - template strings use {integer} to indicate that values should be inserted into them. In
         * this case, Language code and Country Code respectively. Empty strings are permitted if necessary.
         */
        public static final int accuweather_locale_format = 0x7f0e0033;
        
        public static final int accuweather_day = 0x7f0e0024;
        
        public static final int service_name = 0x7f0e0184;
        
        /**
         * Full url to forecast data
         */
        public static final int accuweather_forecast_data_url = 0x7f0e0025;
        
        /**
         * Full url to location GeoCoding data
         */
        public static final int accuweather_location_data_url = 0x7f0e0034;
        
        /**
         * The ID for the current weather provider's requester and parser mappings.
         */
        public static final int current_weather_provider = 0x7f0e0072;
        
        /**
         * Url to Accuweather's coordinate-based location data.
         */
        public static final int accuweather_coordinate_data_url = 0x7f0e0021;
        
        /**
         * Full url to imagery data
         */
        public static final int accuweather_imagery_data_url = 0x7f0e002b;
        
        /**
         * Full url to currentconditions data
         */
        public static final int accuweather_currentconditions_data_url = 0x7f0e0022;
        
        /**
         * Full url to location FreeText data
         */
        public static final int accuweather_freetext_url = 0x7f0e0027;
        
        public static final int accuweather_apikey_amazon = 0x7f0e001f;
        
        public static final int condition_hot = 0x7f0e0059;
        
        public static final int condition_flurries = 0x7f0e0056;
        
        public static final int condition_day_mostly_cloudy_with_flurries = 0x7f0e004b;
        
        public static final int condition_day_hazy_sunshine = 0x7f0e0048;
        
        public static final int condition_day_intermittent_clouds = 0x7f0e0049;
        
        public static final int condition_night_partly_cloudy_with_thunderstorms = 0x7f0e0066;
        
        public static final int condition_dreary_overcast = 0x7f0e0055;
        
        public static final int condition_ice = 0x7f0e005a;
        
        public static final int condition_night_clear = 0x7f0e005b;
        
        public static final int condition_sleet = 0x7f0e006a;
        
        public static final int condition_day_mostly_sunny = 0x7f0e004f;
        
        public static final int condition_night_partly_cloudy_with_showers = 0x7f0e0065;
        
        public static final int condition_freezing_rain = 0x7f0e0058;
        
        public static final int condition_night_mostly_cloudy = 0x7f0e005f;
        
        public static final int condition_night_partly_cloudy = 0x7f0e0064;
        
        public static final int condition_rain_and_snow = 0x7f0e0068;
        
        public static final int condition_night_mostly_cloudy_with_showers = 0x7f0e0061;
        
        public static final int condition_snow = 0x7f0e006b;
        
        public static final int condition_night_hazy_moonlight = 0x7f0e005c;
        
        public static final int condition_night_mostly_cloudy_with_flurries = 0x7f0e0060;
        
        public static final int condition_day_mostly_cloudy_with_showers = 0x7f0e004c;
        
        public static final int condition_night_mostly_cloudy_with_thunderstorms = 0x7f0e0063;
        
        public static final int condition_night_mostly_cloudy_with_snow = 0x7f0e0062;
        
        public static final int condition_cloudy = 0x7f0e0046;
        
        public static final int condition_day_mostly_cloudy_with_snow = 0x7f0e004d;
        
        public static final int condition_night_mostly_clear = 0x7f0e005e;
        
        public static final int condition_day_partly_sunny = 0x7f0e0050;
        
        public static final int condition_thunderstorms = 0x7f0e006c;
        
        public static final int condition_day_mostly_cloudy = 0x7f0e004a;
        
        public static final int condition_rain = 0x7f0e0067;
        
        public static final int condition_windy = 0x7f0e006e;
        
        public static final int condition_cold = 0x7f0e0047;
        
        public static final int condition_day_sunny = 0x7f0e0054;
        
        public static final int condition_day_partly_sunny_with_thunderstorms = 0x7f0e0053;
        
        public static final int condition_day_partly_sunny_with_showers = 0x7f0e0052;
        
        public static final int condition_fog = 0x7f0e0057;
        
        public static final int condition_day_partly_sunny_with_flurries = 0x7f0e0051;
        
        public static final int condition_night_intermittent_clouds = 0x7f0e005d;
        
        public static final int condition_unknown = 0x7f0e006d;
        
        public static final int condition_showers = 0x7f0e0069;
        
        public static final int condition_day_mostly_cloudy_with_thunderstorms = 0x7f0e004e;
        
        private string() {}
    }
    
    public static final class style {
        public static final int AppTheme = 0x7f0f0005;
        
        public static final int AppBaseTheme = 0x7f0f0004;
        
        private style() {}
    }
    
}
