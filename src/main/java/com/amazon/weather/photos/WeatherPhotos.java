package com.amazon.weather.photos;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.measurement.Units;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

/**
 * A group of weather photos.
 */
public class WeatherPhotos extends AbstractWeatherData<WeatherPhoto> {


    /**
     * Fixed at 0; the Externalizable layout is versioned by EXTERNALIZABLE_VERSION, not by this
     * field.
     */
    private static final long serialVersionUID = 0L;
    private static final String TAG = WeatherPhotos.class.getSimpleName();
    /**
     * readExternal rejects any version below 1 and does not reject a higher one.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;

    /**
     * Default constructor
     */
    public WeatherPhotos() {
    }

    /**
     * Restores an instance from the given parcel.
     */
    public WeatherPhotos(final Parcel in) {
        // This class adds no fields of its own, so the parcel holds only what the superclass
        // reads.
        super(in);
    }

    /**
     * Constructor that takes a list of photos and two times.
     *
     * @param photos
     *            List of weather photos in the given order.
     * @param sunriseTime
     *            The sunrise time.
     * @param sunsetTime
     *            The sunset time.
     */
    public WeatherPhotos(final List<WeatherPhoto> photos, final Date sunriseTime, final Date sunsetTime) {
        super(photos, sunriseTime, sunsetTime);
    }

    /**
     * Returns a memberwise clone of this object
     */
    @Override
    public WeatherPhotos clone() {
        return (WeatherPhotos) super.clone();
    }

    @Override
    public WeatherPhotos convert(final Units desiredTemperatureUnits, final Units desiredSpeedUnits, final Units desiredPressureUnits) {
        // The requested units are ignored. A clone is returned, so the caller never gets this same
        // instance.
        return clone();
    }

    /**
     * Sets state reading from an external byte stream
     *
     * @param in
     *            The input stream from which to read an object's persistent state.
     * @throws IOException
     *             Thrown when an IO exception of some sort has occurred.
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // The version int follows the superclass state in the stream, so it must be read only
        // after super.readExternal.
        final int version = in.readInt();
        if (version < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.", version, this.getClass().getSimpleName()));
        } else if (version > EXTERNALIZABLE_VERSION) {
            Log.w(TAG, String.format("Deserializing instance of %s from future version number %d.", this.getClass().getSimpleName(), version));
        }
    }

    /**
     * Returns state to an external byte stream
     *
     * @param out
     *            The output stream to which to write state
     * @throws IOException
     *             If an I/O error occurs
     */
    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);
        // Written after the superclass state, in the position readExternal reads it from.
        out.writeInt(EXTERNALIZABLE_VERSION);
    }

    /**
     * Parcelable Creator for WeatherPhotos. And also the restore function for Parcelable.
     */
    public static final Parcelable.Creator<WeatherPhotos> CREATOR = new Parcelable.Creator<WeatherPhotos>() {

        public WeatherPhotos createFromParcel(final Parcel in) {
            return new WeatherPhotos(in);
        }

        public WeatherPhotos[] newArray(final int size) {
            return new WeatherPhotos[size];
        }
    };
}
