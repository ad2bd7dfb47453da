/*
 * Holds a series of hourly forecast data points spanning a start and end time; the base class
 * keeps the data, and this class adds typed clone and convert results, imperial and metric
 * shortcuts, and its own version tag. Instances are rebuilt either from an Android Parcel, through
 * CREATOR and the Parcel constructor, or through writeExternal and readExternal, where the base
 * class's state always comes before this class's version number.
 */
package com.amazon.weather.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.weather.measurement.Precipitation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.measurement.Wind;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

/**
 * <p>A collection of {@link HourlyForecastDataPoint}s covering a specified time period.</p>
 */
public class HourlyForecast extends AbstractWeatherData<HourlyForecastDataPoint> {

    /**
     * Written after the base class's data; version 1 adds no fields of its own, so the tag is the
     * only thing this class stores.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;

    private static final long serialVersionUID = 0L;

    private static final String TAG = HourlyForecast.class.getSimpleName();

    /**
     * Android uses this to rebuild instances and arrays on the receiving side of a Parcel.
     */
    public static final Parcelable.Creator<HourlyForecast> CREATOR = new Parcelable.Creator<HourlyForecast>() {

        @Override
        public HourlyForecast createFromParcel(final Parcel parcel) {
            return new HourlyForecast(parcel);
        }

        @Override
        public HourlyForecast[] newArray(final int size) {
            return new HourlyForecast[size];
        }
    };

    /**
     * Default constructor.
     */
    public HourlyForecast() {
        super();
    }

    /**
     * Parcel constructor.
     *
     * @param parcel the {@link Parcel} from which to read data
     */
    public HourlyForecast(final Parcel parcel) {
        super(parcel);
    }

    /**
     * Constructor that initializes a forecast with data points spanning a specific time period.
     *
     * @param dataPoints the data points making up this forecast
     * @param startTime the forecast start time
     * @param endTime the forecast end time
     */
    public HourlyForecast(final List<HourlyForecastDataPoint> dataPoints, final Date startTime, final Date endTime) {
        super(dataPoints, startTime, endTime);
    }

    @Override
    public HourlyForecast clone() {
        return (HourlyForecast) super.clone();
    }

    @Override
    public HourlyForecast convert(final Units temperatureUnits, final Units precipitationUnits, final Units windUnits) {
        // The cast needs the base class to return an instance of this class; any other type would
        // throw ClassCastException.
        return (HourlyForecast) super.convert(temperatureUnits, precipitationUnits, windUnits);
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        // The base class's data must be read first, because writeExternal writes it before the
        // version number.
        super.readExternal(in);

        final int eVersion = in.readInt();
        if (eVersion < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.",
                                                eVersion,
                                                getClass().getSimpleName()));
        }
        else if (eVersion > EXTERNALIZABLE_VERSION) {
            // A newer version only logs a warning and reads nothing more, so any fields a later
            // version adds are left unread.
            Log.w(TAG, String.format("Deserializing instance of %s from future version number %d.",
                          getClass().getSimpleName(),
                          eVersion));
        }
    }

    public HourlyForecast toImperial() {
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS, Precipitation.DEFAULT_IMPERIAL_UNITS, Wind.DEFAULT_IMPERIAL_UNITS);
    }

    public HourlyForecast toMetric() {
        return convert(Temperature.DEFAULT_METRIC_UNITS, Precipitation.DEFAULT_METRIC_UNITS, Wind.DEFAULT_METRIC_UNITS);
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // Must stay after the base class's write to match the order readExternal expects.
        out.writeInt(EXTERNALIZABLE_VERSION);
    }
}
