/*
 * Serves weather data as read-only cursors: query picks the locations from the URI, then builds
 * rows from WeatherManager data. A URI ending in the selected suffix uses only the selected
 * location, or none; any other URI uses every saved location. Current-conditions queries give at
 * most one row per location, and daily-forecast queries give one row per forecast day per
 * location. A location whose fetch fails or returns nothing is skipped, so the cursor may be
 * empty. Insert, update, delete and getType all throw.
 */
package com.amazon.weather.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.data.CurrentConditionsDataPoint;
import com.amazon.weather.data.DailyForecastDataPoint;
import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.preferences.WeatherLocationManager;
import com.amazon.weather.util.DisplayUtil;
import com.amazon.weather.util.TabletDisplayUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Provides current conditions and daily forecast data for the weather locations.
 */
public class WeatherContentProvider extends ContentProvider {
    private static final String TAG = WeatherContentProvider.class.getSimpleName();
    private static final boolean DEBUG_V = false; // Very verbose

    /**
     * These are match codes. Query treats each selected/all pair alike, because the selected/all
     * choice is made from the URI text in prepareWeatherLocations.
     */
    private static final int CURRENT_CONDITIONS_SELECTED = 1;
    private static final int CURRENT_CONDITIONS_ALL = 2;
    private static final int DAILY_FORECAST_SELECTED = 3;
    private static final int DAILY_FORECAST_ALL = 4;
    private static final UriMatcher URI_MATCHER;

    private Context mContext;
    private WeatherManager mWeatherManager;

    /**
     * Set at the start of each query by prepareWeatherLocations and read by the retrieve methods
     * during the same call.
     */
    private List<WeatherLocation> mWeatherLocations;

    static {
        URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
        URI_MATCHER.addURI(WeatherContract.AUTHORITY, WeatherContract.CurrentConditions.PATH + WeatherContract.SELECTED, CURRENT_CONDITIONS_SELECTED);
        URI_MATCHER.addURI(WeatherContract.AUTHORITY, WeatherContract.CurrentConditions.PATH, CURRENT_CONDITIONS_ALL);
        URI_MATCHER.addURI(WeatherContract.AUTHORITY, WeatherContract.DailyForecast.PATH + WeatherContract.SELECTED, DAILY_FORECAST_SELECTED);
        URI_MATCHER.addURI(WeatherContract.AUTHORITY, WeatherContract.DailyForecast.PATH, DAILY_FORECAST_ALL);
    }

    /**
     * Adds one row in CurrentConditions.PROJECTION_ALL order: value, unit symbol, drawable name, 1
     * or 0 for daytime, location name, fetch time text. An IOException or a null result adds
     * nothing for this location.
     */
    private void addCurrentConditionsForLocation(MatrixCursor matrixCursor, WeatherLocation weatherLocation) {
        AbstractWeatherData currentConditions;
        try {
            currentConditions = mWeatherManager.getCurrentConditions(weatherLocation, Locale.getDefault());
        } catch (IOException e) {
            Log.e(TAG, "getCurrentConditionsForLocation()", e);
            return;
        }

        if (currentConditions == null) {
            Log.e(TAG, "getCurrentConditionsForLocation() | currentConditions=null");
            return;
        }

        Date lastUpdated = currentConditions.getFetchTime();
        List<CurrentConditionsDataPoint> dataPoints = currentConditions.getDataPoints();
        // Only the first data point is used; an empty list adds no row.
        if (!dataPoints.isEmpty()) {
            CurrentConditionsDataPoint dataPoint = dataPoints.get(0);

            // Converted to the system the user picked, so the row's unit symbol follows that
            // setting rather than the provider's unit.
            boolean metric = DisplayUtil.getInstance().getShowTemperatureInMetric(mContext);
            Temperature temperature = dataPoint.getTemperature();
            Temperature convertedTemperature = convertTemperature(temperature, metric);

            Condition condition = dataPoint.getCondition();
            boolean isDay = dataPoint.getIsDaytime();
            int drawableId = TabletDisplayUtil.getInstance().getIllustrationDrawablResourceForCondition(mContext, condition, isDay);
            // getResourceName gives the qualified package:type/entry name, letting a client in
            // another package resolve the drawable by name.
            String drawableFullName = mContext.getResources().getResourceName(drawableId);

            String locationName = weatherLocation.getInfo().getName();

            ArrayList<Object> values = new ArrayList<>();

            if (convertedTemperature != null) {
                values.add(convertedTemperature.getValue()); // temperature central value
                values.add(convertedTemperature.getUnits().getSymbol());	 // temperature units
            } else {
                // Two empty strings keep the row at six values when there is no temperature, since
                // MatrixCursor.addRow needs one value per column.
                values.add("");
                values.add("");
            }
            values.add(drawableFullName);
            values.add(isDay ? 1 : 0);
            values.add(locationName);
            // This is Date.toString text, not a millisecond count.
            values.add(lastUpdated.toString());

            matrixCursor.addRow(values);
        }
    }

    /**
     * Adds one row per forecast data point in DailyForecast.PROJECTION_ALL order: low, high, unit,
     * day index, location name, fetch time text. An IOException or a null forecast adds nothing.
     * For example, two locations with 10 points each give 20 rows, with each location numbering
     * its days 0 to 9.
     */
    private void addDailyForecastForLocation(MatrixCursor matrixCursor, WeatherLocation weatherLocation) {
        AbstractWeatherData dailyForecast;
        try {
            dailyForecast = mWeatherManager.getDailyForecast(
                    weatherLocation,
                    Locale.getDefault(),
                    WeatherManager.DailyForecastLength.TEN_DAYS);
        } catch (IOException e) {
            Log.e(TAG, "getDailyForecastForLocation()", e);
            return;
        }

        if (dailyForecast == null) {
            Log.e(TAG, "getDailyForecastForLocation() | dailyForecast=null");
            return;
        }

        Date lastUpdated = dailyForecast.getFetchTime();
        List<DailyForecastDataPoint> dataPoints = dailyForecast.getDataPoints();

        for (int dayIndex = 0; dayIndex < dataPoints.size(); dayIndex++) {
            final DailyForecastDataPoint dataPoint = dataPoints.get(dayIndex);

            // Read again for each day; both temperatures are converted to the same system.
            boolean metric = DisplayUtil.getInstance().getShowTemperatureInMetric(mContext);
            Temperature temperatureLow = dataPoint.getLowTemperature();
            Temperature convertedTemperatureLow = convertTemperature(temperatureLow, metric);
            Temperature temperatureHigh = dataPoint.getHighTemperature();
            Temperature convertedTemperatureHigh = convertTemperature(temperatureHigh, metric);

            String locationName = weatherLocation.getInfo().getName();

            ArrayList<Object> values = new ArrayList<>();
            if (convertedTemperatureLow != null) {
                values.add(convertedTemperatureLow.getValue());
            } else {
                values.add("");
            }
            // The unit symbol comes from the high temperature only, so a row with a low but no
            // high has an empty unit.
            if (convertedTemperatureHigh != null) {
                values.add(convertedTemperatureHigh.getValue());
                values.add(convertedTemperatureHigh.getUnits().getSymbol());
            } else {
                values.add("");
                values.add("");
            }
            values.add(dayIndex);
            values.add(locationName);
            values.add(lastUpdated.toString());

            matrixCursor.addRow(values);
        }
    }

    /**
     * Null stays null so callers can write empty cells; otherwise the value is converted to metric
     * or imperial.
     */
    private static Temperature convertTemperature(Temperature temperature, boolean metric) {
        if (temperature == null) {
            return null;
        }

        return (metric ? temperature.toMetric() : temperature.toImperial());
    }

    /**
     * The choice rests on the URI text ending in SELECTED and is made before URI matching, so an
     * unknown URI still sets the list before query throws. A missing selected location gives an
     * empty list and an empty cursor.
     */
    private void prepareWeatherLocations(Uri uri) {
        final WeatherLocationManager lm = WeatherLocationManager.getInstance();
        final String uriText = uri.toString();
        final boolean selectedOnly = uriText.endsWith(WeatherContract.SELECTED);

        if (selectedOnly) {
            mWeatherLocations = new ArrayList<>();
            final WeatherLocation weatherLocation = lm.getSelectedLocation();
            if (weatherLocation != null) {
                mWeatherLocations.add(weatherLocation);
            }
        } else {
            mWeatherLocations = lm.getLocations();
        }
    }

    private Cursor retrieveCurrentConditions() {
        // Column names come from the contract, so the add methods must append values in that same
        // order.
        final MatrixCursor cursor = new MatrixCursor(WeatherContract.CurrentConditions.PROJECTION_ALL);
        for (WeatherLocation weatherLocation : mWeatherLocations) {
            addCurrentConditionsForLocation(cursor, weatherLocation);
        }
        return cursor;
    }

    private Cursor retrieveDailyForecast() {
        final MatrixCursor cursor = new MatrixCursor(WeatherContract.DailyForecast.PROJECTION_ALL);
        for (WeatherLocation weatherLocation : mWeatherLocations) {
            addDailyForecastForLocation(cursor, weatherLocation);
        }

        return cursor;
    }

    @Override
    public int delete(final Uri uri, final String selection, final String[] selectionArgs) {
        throw new UnsupportedOperationException("delete() is unsupported");
    }

    @Override
    public String getType(final Uri uri) {
        throw new UnsupportedOperationException("getType() is unsupported");
    }

    @Override
    public Uri insert(final Uri uri, final ContentValues values) {
        throw new UnsupportedOperationException("insert() is unsupported");
    }

    @Override
    public boolean onCreate() {
        // Only the context is kept here; WeatherManager is fetched on each query.
        mContext = getContext();
        return true;
    }

    /**
     * Synchronized because the locations and the manager are kept in fields for the query, and
     * binder threads may run two queries at once.
     */
    @Override
    public synchronized Cursor query(
            final Uri uri,
            final String[] projection,
            final String selection,
            final String[] selectionArgs,
            final String sortOrder) {
        // The manager is fetched for every query and stored in a field that the add methods read.
        mWeatherManager = WeatherManager.getInstance(getContext());

        prepareWeatherLocations(uri);

        // Paths like current_conditions and current_conditions/selected under the authority map to
        // the codes registered in the static block; anything else ends in
        // IllegalArgumentException.
        final int match = URI_MATCHER.match(uri);
        switch (match) {
            case CURRENT_CONDITIONS_ALL:
            case CURRENT_CONDITIONS_SELECTED:
                return retrieveCurrentConditions();

            case DAILY_FORECAST_ALL:
            case DAILY_FORECAST_SELECTED:
                return retrieveDailyForecast();

            default:
                throw new IllegalArgumentException();
        }
    }

    @Override
    public int update(
            final Uri uri,
            final ContentValues values,
            final String selection,
            final String[] selectionArgs) {
        throw new UnsupportedOperationException("update() is unsupported");
    }
}
