package com.amazon.weather;

import android.os.Build;

/**
 * Contains constants needed for this project
 *
 */
public class Constants {

    public static final String TAG = "Weather";

    public static final String ARCUS_DEFAULT_CONFIGURATION_FILENAME = "arcus_default_config.json";
    /**
     * 24 × 60 × 60 × 1000 = 86,400,000 ms, which is one day.
     */
    public static final long ARCUS_SYNC_INTERVAL_MS = 24 * 60 * 60 * 1000;

    /* Below is the list of keys in the configuration. The sync interval of the
     * configuration is ARCUS_SYNC_INTERVAL_MS above.
     */

    /** Accuweather API key */
    public static final String ARCUS_KEY_ACCUWEATHER_API_KEY = "accuweather_apikey";
    /** Whether to report AccuWeather geo mapping failures */
    public static final String ARCUS_KEY_ACCUWEATHER_REPORT_GEOMAPPING_FAILURES
            = "accuweather_report_geomapping_failures";
    /** Max request retries key */
    public static final String ARCUS_KEY_ACCUWEATHER_MAX_REQUEST_RETRIES_KEY
            = "accuweather_max_request_retries";
    /** Hash length used when reporting geo mapping failures */
    public static final String ARCUS_KEY_ACCUWEATHER_GEOMAPPING_FAILURE_HASH_LENGTH
            = "accuweather_geomapping_failure_hash_length";

    /**
     * The default app configuration id
     */
    public static final String ARCUS_APP_CONFIGURATION_ID
            = "arn:aws:remote-config:us-west-2:000000000000:appConfig:your-app-config-id";

    /**
     * Since this is true, IS_DEBUGGABLE is true regardless of build type.
     */
    public static final boolean DEBUG = true;
    
    /**
     * The flag indicating if the app can be debugged. This is true when DEBUG is set
     * or the build type contains UitestBuild
     */
    public static final boolean IS_DEBUGGABLE = (DEBUG || BuildConfig.BUILD_TYPE.contains("UitestBuild"));
    
    /** Whether tablet mode is enabled */
    public static final boolean ARCUS_TABLET_ENABLED = true;

    /**
     * Boolean set to true if personally identifiable data should be logged (email addresses, locations, etc.)
     * It is false for "user" builds
     */
    public static final boolean ENABLE_PII_LOGS = !"user".equals(Build.TYPE);

}
