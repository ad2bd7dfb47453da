package com.amazon.weather.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * The contract between the weather provider and applications. Contains definitions for the supported URIs and columns.
 */
public final class WeatherContract {

	/**
	 * Note: Do not instantiate this class - it serves as a namespace.
	 */
	private WeatherContract() {
		// Private constructor that does nothing
	}
	
	public static final String AUTHORITY = "com.amazon.weather.provider.WEATHER_DATA";

    /**
     * Appended to a path to select only the selected location, e.g. current_conditions/selected.
     * The provider tests for it with a string suffix check on the whole URI.
     */
    public static final String SELECTED = "/selected";

	/** Columns common to all tables. */
	public static class CommonColumns implements BaseColumns {
		/** Do NOT instantiate this class */
		private CommonColumns(){}
		/** The name of the location */
		public static final String LOCATION_NAME = "location_name";
		/** The time the location data was last updated */
		public static final String TIME_LAST_UPDATED = "time_last_updated";
	}

	/**
	 * The current conditions data.
	 *
	 */
	public static final class CurrentConditions {
		/** Do NOT instantiate this class */
		private CurrentConditions() {}
		/**
		 * Current weather URL for the selected location (e.g.
		 * content://com.amazon.weather.provider.WEATHER_DATA/current_conditions/selected)
		 */
		public static final Uri CONTENT_URI_SELECTED = Uri.withAppendedPath(CONTENT_URI, CurrentConditions.PATH + SELECTED);
		/**
		 * Current weather URL for all locations (e.g.
		 * content://com.amazon.weather.provider.WEATHER_DATA/current_conditions)
		 */
		public static final Uri CONTENT_URI_ALL = Uri.withAppendedPath(CONTENT_URI, CurrentConditions.PATH);
		/** The MIME Type. */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.amazon.weather.provider.current_conditions_items";
		/** The MIME Type. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.amazon.weather.provider.current_conditions_items";
		/** The path. */
		public static final String PATH = "current_conditions";
        /**
         * The columns returned by queries.
         */
        public static final String[] PROJECTION_ALL = {
                Columns.TEMPERATURE_VALUE,
                Columns.TEMPERATURE_UNIT,
                Columns.ILLUSTRATION_DRAWABLE_FULL_NAME,
                Columns.IS_DAYTIME,
                WeatherContract.CommonColumns.LOCATION_NAME,
                WeatherContract.CommonColumns.TIME_LAST_UPDATED
        };

		/** The columns supported. */
		public static final class Columns extends CommonColumns {
			/** Do NOT instantiate this class */
			public Columns() {}
			/** The temperature record. */
			public static final String TEMPERATURE_VALUE = "temperature_value";
			/** The temperature units. */
			public static final String TEMPERATURE_UNIT = "temperature_unit";
			/** The illustration drawable full name. */
			public static final String ILLUSTRATION_DRAWABLE_FULL_NAME = "illustration_drawable_full_name";
			/** This is a daytime condition. */
			public static final String IS_DAYTIME = "is_daytime";
		}
	}

	/**
	 * The daily forecast data.
	 *
	 */
	public static final class DailyForecast {
		/** Do NOT instantiate this class */
		private DailyForecast() {}
		/** This is for the selected location only. */
		public static final Uri CONTENT_URI_SELECTED = Uri.withAppendedPath(CONTENT_URI, DailyForecast.PATH + SELECTED);
		/** This is for ALL locations. */
		public static final Uri CONTENT_URI_ALL = Uri.withAppendedPath(CONTENT_URI, DailyForecast.PATH);
		/** The MIME Type. */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.com.amazon.weather.provider.daily_forecast_items";
		/** The MIME Type. */
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.com.amazon.weather.provider.daily_forecast_items";
		/** The path. */
		public static final String PATH = "daily_forecast";
        /**
         * The columns returned by queries.
         */
        public static final String[] PROJECTION_ALL = {
                Columns.TEMPERATURE_LOW_VALUE,
                Columns.TEMPERATURE_HIGH_VALUE,
                Columns.TEMPERATURE_UNIT,
                Columns.DAY_INDEX,
                WeatherContract.CommonColumns.LOCATION_NAME,
                WeatherContract.CommonColumns.TIME_LAST_UPDATED
        };

		/** The columns. */
		public static final class Columns extends CommonColumns {
			/** Do NOT instantiate this class */
			public Columns() {}
			/** The low temperature record. */
			public static final String TEMPERATURE_LOW_VALUE = "temperature_low_value";
			/** The high temperature record. */
			public static final String TEMPERATURE_HIGH_VALUE = "temperature_high_value";
			/** The temperature units. */
			public static final String TEMPERATURE_UNIT = "temperature_unit";
			/** The index of the day within the forecast data. */
			public static final String DAY_INDEX = "day_index";
		}
	}

    /**
     * This is the unique URI that can be used by a client to get the Weather data, eg "content://com.amazon.weather.provider.WEATHER_DATA".
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);

}
