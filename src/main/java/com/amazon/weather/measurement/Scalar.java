package com.amazon.weather.measurement;

import android.util.Log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Base class for unique scalar classes (such as temperature, precipitation, etc.). This class implements
 * <code>Externalizable</code>. Derived classes that want to implement <code>Externalizable</code> must call
 * the constructor(s) in this class and must have their own constructor.
 */
public abstract class Scalar implements Externalizable {

    private static final String TAG = Scalar.class.getSimpleName();

    // Serializable
    private static final long serialVersionUID = 0L;
    private static final int EXTERNALIZABLE_VERSION = 1;

    public double mValue; // For concrete classes to access directly -- be careful!
    public Units mUnits;  // For concrete classes to access directly -- be careful!

    /**
     * Constructor which creates a default object with a value of zero and unknown units.
     */
    public Scalar() {
        // mValue keeps its default of 0.0.
        mUnits = Units.UNKNOWN;
    }

    /**
     * Construct a <code>Scalar</code> based on the specified value and units.
     * @param value The value.
     * @param units The units of measurement for the value.
     */
    public Scalar(double value, Units units) {
        this.mValue = value;
        this.mUnits = units;
    }

    @Override
    public boolean equals(Object object) {
        boolean equal = false;
        if (object == this) {
            equal = true;
        }
        else {
            if (object instanceof Scalar) {
                Scalar other = (Scalar) object;
                // The doubles are compared exactly and the units must match, so 1.0 cm and 10.0 mm
                // are not equal.
                equal = (this.mValue == other.mValue)
                    && (this.mUnits == other.mUnits);
            }
            else {
                equal = super.equals(object);
            }
        }
        return equal;
    }

    /**
     * Returns the <code>Units</code> that the value of this object is expressed in.
     *
     * @return The <code>Units</code> that this object is expressed in.
     */
    public Units getUnits() {
        return mUnits;
    }

    /**
     * Get the value of this <code>Scalar</code>
     *
     * @return The value of this <code>Scalar</code>, which will be expressed in units as defined by a call to getUnits()
     */
    public double getValue() {
        return mValue;
    }

    @Override
    public int hashCode() {
        // Built from the same two fields that equals compares.
        int result = Double.valueOf(mValue).hashCode();
        result = 31 * result + mUnits.hashCode();
        return result;
    }

    @Override
    public void readExternal(ObjectInput objectInput) throws IOException {
        int version = objectInput.readInt();
        if (version < EXTERNALIZABLE_VERSION) {
            throw new IOException(String.format(
                "Invalid version number %d for class %s.",
                version, this.getClass().getSimpleName()));
        }
        else if (version > EXTERNALIZABLE_VERSION) {
            // Newer versions are accepted; the message is only logged.
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.",
                this.getClass().getSimpleName(), version));
        }
        // The field order must match writeExternal: version int, value double, then the units
        // name.
        mValue = objectInput.readDouble();
        try {
            // Units are stored by name. Reordering the Units constants keeps old data readable,
            // but renaming or removing a constant makes it read back as UNKNOWN.
            mUnits = Units.valueOf(objectInput.readUTF());
        }
        catch (IllegalArgumentException e) {
            // If an out of date externalized instance has a unit that no longer exists, set it to unknown.
            mUnits = Units.UNKNOWN;
        }
    }

    @Override
    public String toString() {
        // One decimal place in the default locale, so 2.54 prints as "2.5", and some locales use a
        // comma as the separator.
        return String.format("%2.1f %s", mValue, mUnits != null ? mUnits.getSymbol() : "<null>");
    }

    @Override
    public void writeExternal(ObjectOutput objectOutput) throws IOException {
        objectOutput.writeInt(EXTERNALIZABLE_VERSION);
        objectOutput.writeDouble(mValue);
        // mUnits must be non-null here, since name() is called on it.
        objectOutput.writeUTF(mUnits.name());
    }
}
