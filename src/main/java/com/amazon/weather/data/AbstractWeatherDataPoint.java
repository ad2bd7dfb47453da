/*
 * Holds the timestamp of one weather reading as epoch milliseconds and supplies the shared
 * cloning, equality, hashing, text form and versioned Externalizable layout that subclasses build
 * on. Subclasses call super.readExternal and super.writeExternal first, so a stream starts with
 * this class's version int and time long before any subclass fields. equals and hashCode here look
 * only at the time, and subclasses fold these results into their own.
 */
package com.amazon.weather.data;

import android.util.Log;

import com.amazon.weather.measurement.Units;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

public abstract class AbstractWeatherDataPoint implements Externalizable, Cloneable {

    private static final String TAG = AbstractWeatherDataPoint.class.getSimpleName();

    /**
     * Written first by writeExternal; readExternal rejects anything below 2.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;

    private static final long serialVersionUID = 0L;

    /**
     * Epoch milliseconds, where 0 means no time is set.
     */
    private long mWeatherTime;

    public AbstractWeatherDataPoint() {
    }

    /**********************************************************/
    /* Cloneable
    /**********************************************************/

    public AbstractWeatherDataPoint clone() {
        try {
            // Object.clone makes a shallow field copy; because this class implements Cloneable,
            // the catch branch is not expected to run.
            return (AbstractWeatherDataPoint) super.clone();
        }
        catch (CloneNotSupportedException e) {
            throw new RuntimeException("Unexpected cloneable not supported error.", e);
        }
    }

    /**********************************************************/
    /* Convertible
    /**********************************************************/

    @SuppressWarnings({"rawtypes", "unchecked"})
    public abstract AbstractWeatherDataPoint convert(Units temperature, Units precipitation, Units wind);

    /**********************************************************/
    /* Object
    /**********************************************************/

    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof AbstractWeatherDataPoint)) {
            // Object.equals compares identity, and identity was already ruled out above, so this
            // returns false.
            return super.equals(object);
        }

        final AbstractWeatherDataPoint that = (AbstractWeatherDataPoint) object;
        return mWeatherTime == that.mWeatherTime;
    }

    public int hashCode() {
        return Long.valueOf(mWeatherTime).hashCode();
    }

    public String toString() {
        final StringBuilder erg = new StringBuilder();

        Date time = getWeatherTime();
        if (time != null) {
            erg.append("[");
            erg.append(time.toString());
            erg.append("]");
        }

        return erg.toString();
    }

    /**********************************************************/
    /* Externalizable
    /**********************************************************/

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // A version of 0 or below throws, and 1 throws as unsupported. A version of 2 reads
        // normally, while 3, for example, logs a debug message and still reads one long with the
        // version 2 layout.
        final int version = in.readInt();
        if (version < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass().getSimpleName()));
        }
        if (version > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), version));
        }
        if (version == 1) {
            throw new IOException(String.format("Deserializing v%d %s is not supported.", version, getClass().getSimpleName()));
        }

        mWeatherTime = in.readLong();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(EXTERNALIZABLE_VERSION);
        out.writeLong(mWeatherTime);
    }

    /**********************************************************/
    /* Getters/setters
    /**********************************************************/

    public Date getWeatherTime() {
        // A stored 0 maps back to null, so a Date exactly at the epoch reads back as unset.
        return (mWeatherTime != 0 ? new Date(mWeatherTime) : null);
    }

    /**********************************************************/
    /* Public methods
    /**********************************************************/

    public void setWeatherTime(Date time) {
        // null is stored as 0, the same unset marker that getWeatherTime checks for.
        mWeatherTime = (time != null ? time.getTime() : 0);
    }

}
