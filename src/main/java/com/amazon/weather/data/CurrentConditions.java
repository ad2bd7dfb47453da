/*
 * Wraps current-conditions data points in the generic weather-data container and adds a Parcelable
 * creator, typed clone and convert results, and a version marker of its own in the serialized
 * form. Serialization lets the superclass go first and then writes or reads one trailing version
 * int, so both methods must keep that order. The imperial and metric helpers call convert with
 * each measurement class's default units.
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
import java.util.Arrays;
import java.util.Date;

/**
 * The current conditions model object.
 */
public class CurrentConditions extends AbstractWeatherData<CurrentConditionsDataPoint> {

    private static final String TAG = CurrentConditions.class.getSimpleName();

    private static final int EXTERNALIZABLE_VERSION = 1;

    private static final long serialVersionUID = 0L;

    /**********************************************************/
    /* Parcelable
    /**********************************************************/

    public static final Parcelable.Creator<CurrentConditions> CREATOR = new Parcelable.Creator<CurrentConditions>() {
        // Android rebuilds instances from a Parcel through the static CREATOR, which forwards to
        // the Parcel constructor here.
        public CurrentConditions createFromParcel(final Parcel in) {
            return new CurrentConditions(in);
        }

        // Only allocates an array of the given size filled with nulls, as Parcelable.Creator
        // requires.
        public CurrentConditions[] newArray(final int size) {
            return new CurrentConditions[size];
        }
    };

    /**********************************************************/
    /* Constructors
    /**********************************************************/

    public CurrentConditions() {
        super();
    }

    public CurrentConditions(final Parcel in) {
        super(in);
    }

    public CurrentConditions(CurrentConditionsDataPoint dataPoint, Date fetchTime, Date expireTime) {
        // Arrays.asList gives a fixed-size list holding just this one point.
        super(Arrays.asList(dataPoint), fetchTime, expireTime);
    }

    /**********************************************************/
    /* Cloneable
    /**********************************************************/

    @SuppressWarnings("unchecked")
    public CurrentConditions clone() {
        // The cast holds only when the superclass clone returns a CurrentConditions; any other
        // type throws ClassCastException.
        return (CurrentConditions) super.clone();
    }

    /**********************************************************/
    /* Convertible
    /**********************************************************/

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public CurrentConditions convert(Units temperatureUnits, Units precipitationUnits, Units windUnits) {
        // Narrows the superclass result to this type and throws ClassCastException if the
        // superclass returns another type.
        return (CurrentConditions) super.convert(temperatureUnits, precipitationUnits, windUnits);
    }

    /**********************************************************/
    /* Externalizable
    /**********************************************************/

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // This int is read after all superclass data because writeExternal writes it after
        // super.writeExternal. Values below 1 throw and values above 1 only log; nothing more is
        // read at any version.
        final int version = in.readInt();
        if (version < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass().getSimpleName()));
        }
        if (version > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), version));
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // This class's own version int, written after everything the superclass writes.
        out.writeInt(EXTERNALIZABLE_VERSION);
    }

    /**********************************************************/
    /* Public methods
    /**********************************************************/

    public CurrentConditions toImperial() {
        // Converts with the default imperial units for temperature, precipitation and wind, and
        // returns the converted result.
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS, Precipitation.DEFAULT_IMPERIAL_UNITS, Wind.DEFAULT_IMPERIAL_UNITS);
    }

    public CurrentConditions toMetric() {
        // Same as toImperial but with the default metric units of each measurement class.
        return convert(Temperature.DEFAULT_METRIC_UNITS, Precipitation.DEFAULT_METRIC_UNITS, Wind.DEFAULT_METRIC_UNITS);
    }

}
