/*
 * Bundles location info, GeoCoordinates and a TimeZone into one value that can travel in an
 * Android Parcel or be stored through Java serialization. The public constructor rejects null
 * parts. The Parcel constructor and readExternal fill the fields from data written by
 * writeToParcel or writeExternal, and each reader must take fields in its writer's order. The
 * parcel form stores all three parts as Serializable objects. The version 2 externalized form
 * stores the time zone only by its ID, and the transient temporary flag is kept by neither form.
 */
package com.amazon.weather.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.TimeZone;

/**
 * Represents a location for which weather is available.
 */
public final class WeatherLocation implements Parcelable, Externalizable {
    private static final long serialVersionUID = 0L;

    private static final String TAG = WeatherLocation.class.getSimpleName();
    /**
     * Written first in both the parcel and the externalized form; readExternal branches on it,
     * while the Parcel constructor discards it.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;

    private WeatherLocationInfo mInfo;
    private GeoCoordinates mCoordinates;
    private TimeZone mTimeZone;
    /**
     * Marks a location shown for the moment rather than saved; it takes no part in equals.
     */
    private transient boolean mTemporaryLocation;

    public WeatherLocation(final WeatherLocationInfo info, final GeoCoordinates coordinates, final TimeZone timeZone) {
        // All three parts are required because equals, hashCode and toString dereference them
        // without null checks.
        if (info == null) {
            throw new IllegalArgumentException("Weather location info can not be null.");
        }
        if (coordinates == null) {
            throw new IllegalArgumentException("Coordinates can not be null.");
        }
        if (timeZone == null) {
            throw new IllegalArgumentException("Time zone can not be null.");
        }

        mInfo = info;
        mCoordinates = coordinates;
        mTimeZone = timeZone;
    }

    /**
     * Reads exactly in writeToParcel's order: the version int, then info, coordinates and time
     * zone as Serializable objects. The version is read only to move past it.
     */
    protected WeatherLocation(Parcel in) {
        // Read the version number, currently unused
        in.readInt();
        mInfo = (WeatherLocationInfo) in.readSerializable();
        mCoordinates = (GeoCoordinates) in.readSerializable();
        mTimeZone = (TimeZone) in.readSerializable();
    }

    /**
     * Constructor for serialization.
     */
    public WeatherLocation() {
    }

    public WeatherLocationInfo getInfo() {
        return mInfo;
    }

    public GeoCoordinates getCoordinates() {
        return mCoordinates;
    }

    public TimeZone getTimeZone() {
        return mTimeZone;
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals;
        if (obj == this) {
            equals = true;
        } else if (!(obj instanceof WeatherLocation)) {
            // Any other type, null included, falls to Object identity equality, which is false
            // here since the identity case came first.
            equals = super.equals(obj);
        } else {
            WeatherLocation otherLocation = (WeatherLocation) obj;
            // An instance from the no-argument constructor has null fields until readExternal
            // runs, so calling equals, hashCode or toString on it throws NullPointerException.
            equals = mInfo.equals(otherLocation.mInfo)
                    && mCoordinates.equals(otherLocation.mCoordinates)
                    && mTimeZone.equals(otherLocation.mTimeZone);
        }

        return equals;
    }

    @Override
    public int hashCode() {
        // Folds in the hash codes of the same three parts that equals compares, each multiplied
        // through by 31.
        int hash = mInfo.hashCode();

        hash = hash * 31 + mCoordinates.hashCode();
        hash = hash * 31 + mTimeZone.hashCode();

        return hash;
    }

    @Override
    public String toString() {
        // getDisplayName gives the zone's long name in the default locale, not its ID.
        return String.format("%s - coordinates:%s timezone:%s", mInfo.toString(), mCoordinates.toString(), mTimeZone.getDisplayName());
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors, so no content flags are set.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // GeoCoordinates goes through Java serialization here, which calls its writeExternal since
        // it is Externalizable.
        dest.writeInt(EXTERNALIZABLE_VERSION);
        dest.writeSerializable(mInfo);
        dest.writeSerializable(mCoordinates);
        dest.writeSerializable(mTimeZone);
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int externalizableVersion = in.readInt();

        if (externalizableVersion < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.", externalizableVersion, getClass().getSimpleName()));
        } else if (externalizableVersion > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), externalizableVersion));
        }

        // Version 2 and newer store the zone as its ID string; TimeZone.getTimeZone maps an
        // unknown ID to GMT instead of failing.
        if (externalizableVersion >= 2) {
            mInfo = (WeatherLocationInfo) in.readObject();
            mCoordinates = (GeoCoordinates) in.readObject();
            String timeZoneId = in.readUTF();
            mTimeZone = TimeZone.getTimeZone(timeZoneId);
        } else {
            // Version 1 streams hold the TimeZone as a serialized object.
            mInfo = (WeatherLocationInfo) in.readObject();
            mCoordinates = (GeoCoordinates) in.readObject();
            mTimeZone = (TimeZone) in.readObject();
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(EXTERNALIZABLE_VERSION);
        out.writeObject(mInfo);
        out.writeObject(mCoordinates);
        // Only the zone ID is written, and readExternal rebuilds the zone from that ID.
        out.writeUTF(mTimeZone.getID());
    }

    /**
     * Only this setter changes the flag. It starts false and is false again on any instance
     * rebuilt from a parcel or a stream.
     */
    public void setTemporaryLocation(final boolean temporaryLocation) {
        mTemporaryLocation = temporaryLocation;
    }

    /**
     * Android's Parcelable mechanism finds this static CREATOR field by name to rebuild instances;
     * createFromParcel defers to the Parcel constructor.
     */
    public static final Creator<WeatherLocation> CREATOR = new Creator<WeatherLocation>() {
        @Override
        public WeatherLocation createFromParcel(Parcel in) {
            return new WeatherLocation(in);
        }

        @Override
        public WeatherLocation[] newArray(int size) {
            return new WeatherLocation[size];
        }
    };
}
