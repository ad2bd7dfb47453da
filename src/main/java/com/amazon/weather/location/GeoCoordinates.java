/*
 * Holds a latitude and longitude in decimal degrees plus an elevation, and measures surface
 * distances from them with the platform's Location.distanceBetween. The value constructors reject
 * coordinates out of range. The no-argument constructor leaves every field at 0 until readExternal
 * fills it in. writeExternal and readExternal share a versioned field order, and equals and
 * hashCode both cover all three doubles.
 */
package com.amazon.weather.location;

import android.location.Location;
import android.util.Log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Represents coordinates on the world map.
 */
public final class GeoCoordinates implements Externalizable {
    private static final long serialVersionUID = 0L;

    private static final String TAG = GeoCoordinates.class.getSimpleName();
    /**
     * Written as the first int of every externalized instance; readExternal accepts 1 (no
     * elevation) and 2, and reads any higher number with this layout after logging it.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;

    private double mLatitude;
    private double mLongitude;
    /**
     * Stays 0 when the two-argument constructor is used or a version 1 stream is read; no range
     * check applies to it.
     */
    private double mElevation;

    public GeoCoordinates(final double latitude, final double longitude) {
        // Bounds are inclusive: 90 passes, while 90.5 throws IllegalArgumentException.
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException(String.format("Latitude value %f outside of valid range -90..+90.", latitude));
        }
        mLatitude = latitude;

        // Also inclusive, so both -180 and 180 are accepted.
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException(String.format("Longitude value %f outside of valid range -180..+180.", longitude));
        }
        mLongitude = longitude;
    }

    public GeoCoordinates(final double latitude, final double longitude, final double elevation) {
        this(latitude, longitude);
        mElevation = elevation;
    }

    /**
     * Constructor for serialization.
     */
    public GeoCoordinates() {
    }

    public double getLatitude() {
        return mLatitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public double getElevation() {
        return mElevation;
    }

    /**
     * Calculate the distance from these coordinates to the given point on the planet.
     *
     * @param latitude  In decimal degrees.
     * @param longitude In decimal degrees.
     * @return Distance in meters.
     */
    public double getDistanceTo(final double latitude, final double longitude) {
        // Validate range.
        if (latitude < -90 || latitude > 90) {
            throw new IllegalArgumentException(String.format("Latitude value %f outside of valid range -90..+90.", latitude));
        }
        if (longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException(String.format("Longitude value %f outside of valid range -180..+180.", longitude));
        }

        // distanceBetween writes the distance in meters into results[0] as a float, so one slot is
        // enough; elevation plays no part. From 0,0 to 1,0 it gives roughly 111 km.
        final float[] results = new float[1];
        Location.distanceBetween(mLatitude, mLongitude, latitude, longitude, results);

        return Math.abs(results[0]);
    }

    /**
     * Calculate the distance between two GeoCoordinates objects on the planet.
     *
     * @param otherCoordinates The other coordinates.
     * @return Distance in meters.
     */
    public double getDistanceTo(final GeoCoordinates otherCoordinates) {
        // Only the other point's latitude and longitude are used, and the overload checks them
        // again; a null argument throws NullPointerException.
        return getDistanceTo(otherCoordinates.getLatitude(), otherCoordinates.getLongitude());
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        int externalizableVersion = in.readInt();

        // A version below 1 is rejected with IOException before any field changes.
        if (externalizableVersion < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.", externalizableVersion, getClass().getSimpleName()));
        } else if (externalizableVersion > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), externalizableVersion));
        }

        mLatitude = in.readDouble();
        mLongitude = in.readDouble();
        // Version 1 streams carry no elevation, so it is reset to 0 instead of being read.
        if (externalizableVersion >= 2) {
            mElevation = in.readDouble();
        } else {
            mElevation = 0;
        }
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Always writes the current version, then the three doubles in the order readExternal
        // reads them. A layout change needs a new version number and a branch there.
        out.writeInt(EXTERNALIZABLE_VERSION);
        out.writeDouble(mLatitude);
        out.writeDouble(mLongitude);
        out.writeDouble(mElevation);
    }

    @Override
    public boolean equals(Object obj) {
        boolean equals;
        if (obj == this) {
            equals = true;
        } else if (!(obj instanceof GeoCoordinates)) {
            // Any other type, null included, falls to Object identity equality, which is false
            // here because the identity case was handled above.
            equals = super.equals(obj);
        } else {
            GeoCoordinates otherCoordinates = (GeoCoordinates) obj;
            // Exact double comparison with no tolerance, so 1.0 and 1.0000001 differ.
            equals = mLatitude == otherCoordinates.mLatitude
                    && mLongitude == otherCoordinates.mLongitude
                    && mElevation == otherCoordinates.mElevation;
        }

        return equals;
    }

    @Override
    public int hashCode() {
        int hash = ((Double) mLatitude).hashCode();

        hash = hash * 31 + ((Double) mLongitude).hashCode();
        hash = hash * 31 + ((Double) mElevation).hashCode();

        return hash;
    }

    @Override
    public String toString() {
        // %f uses the default locale and six decimals. For example, 47.6, -122.3, 0 gives
        // "47.600000, -122.300000 (0.000000 m)" in an English locale.
        return String.format("%f, %f (%f m)", mLatitude, mLongitude, mElevation);
    }
}
