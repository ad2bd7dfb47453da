/*
 * Holds a non-negative precipitation amount in centimeters, inches, millimeters, meters or feet,
 * using the value and units fields inherited from Scalar. The two-argument constructor stores both
 * through Scalar and then rejects other units and negative values. convert picks a scaling factor
 * by switching on the source unit and then the target unit, and it builds each result through that
 * same constructor. toImperial and toMetric are shortcuts to convert with inches or centimeters.
 * Externalization writes Scalar's data first and then this class's version number, and
 * readExternal must read them back in that same order.
 */
package com.amazon.weather.measurement;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Precipitation extends Scalar {

    /**
     * Log tag for the debug message readExternal writes when it meets a newer stream version.
     */
    private static final String TAG = Precipitation.class.getSimpleName();

    // Externalization.
    private static final long serialVersionUID = 0L;
    /**
     * Written after Scalar's own data. On reading, a smaller number throws IOException, while a
     * larger one is accepted and only logged.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;

    /**
     * Target of toMetric. For example, 0.5 in becomes 1.27 cm.
     */
    public static final Units DEFAULT_METRIC_UNITS = Units.CENTIMETER;
    public static final Units DEFAULT_IMPERIAL_UNITS = Units.INCH;

    /**
     * Inch-based factors. For example, 2 in times 25.4 gives 50.8 mm.
     */
    private static final double CONVERT_INCH_TO_CENTIMETER = 2.54;
    // Inches per foot; the value is divided by it.
    private static final double CONVERT_INCH_TO_FOOT = 12.0;
    private static final double CONVERT_INCH_TO_METER = 0.0254;
    private static final double CONVERT_INCH_TO_MILLIMETER = 25.4;

    /**
     * The centimeter-to-foot factor is 1/30.48, so 30.48 cm times this factor gives about 1.0 ft.
     */
    private static final double CONVERT_CENTIMETER_TO_FOOT = 0.0328083989501;
    private static final double CONVERT_CENTIMETER_TO_INCH = 0.393700787402;
    private static final double CONVERT_CENTIMETER_TO_METER = 0.01;
    private static final double CONVERT_CENTIMETER_TO_MILLIMETER = 10;

    private static final double CONVERT_FOOT_TO_CENTIMETER = 30.48;
    private static final double CONVERT_FOOT_TO_INCH = 12;
    private static final double CONVERT_FOOT_TO_METER = 0.3048;
    private static final double CONVERT_FOOT_TO_MILLIMETER = 304.8;

    /**
     * Metric-to-metric factors are exact powers of ten. The factors into feet and inches are
     * rounded reciprocals of the foot and inch factors.
     */
    private static final double CONVERT_METER_TO_CENTIMETER = 100;
    private static final double CONVERT_METER_TO_FOOT = 3.28083989501;
    private static final double CONVERT_METER_TO_INCH = 39.3700787402;
    private static final double CONVERT_METER_TO_MILLIMETER = 1000;

    private static final double CONVERT_MILLIMETER_TO_CENTIMETER = 0.1;
    private static final double CONVERT_MILLIMETER_TO_FOOT = 0.00328083989501;
    private static final double CONVERT_MILLIMETER_TO_INCH = 0.0393700787402;
    private static final double CONVERT_MILLIMETER_TO_METER = 0.001;

    /**
     * Public no-argument constructor, which Externalizable needs in order to rebuild an instance.
     * It leaves the value at 0 and the units at UNKNOWN, and convert throws for those units.
     */
    public Precipitation() {
        super();
    }

    /**
     * Constructor based on passed-in parameters.
     *
     * @param value The passed-in value.
     * @param units The units of measurement in which the value is expressed.
     */
    public Precipitation(double value, Units units) {
        // Scalar stores the value and units first, so the checks below read mUnits. A null units
        // argument makes the enum switch throw NullPointerException.
        super(value, units);
        switch (mUnits) {
            // These cases are all valid.
            case CENTIMETER:
            case INCH:
            case MILLIMETER:
            case METER:
            case FOOT:
                break;

             // Any other cases are invalid.
            default:
                throw new IllegalArgumentException("Invalid units for precipitation data: "
                    + mUnits);
        }
        // Zero is accepted, so 0 cm is a valid no-rain reading. Any value below zero is rejected
        // after the units check.
        if (value < 0) {
            throw new IllegalArgumentException("Invalid value for precipitation data: "
                + value);
        }
    }

    /**
     * Converts the units on this <code>Precipitation</code> object into the units specified in the
     * parameters, returning the converted object. This method will use a scaling factor to convert
     * the value, and will return an object that uses the requested units.
     *
     * @param units The units of measure into which the precipitation will be converted.
     *
     * @return The converted precipitation.
     */
    public Precipitation convert(Units units) {
        // The outer switch selects the stored unit and the inner switch selects the target unit.
        // All 25 pairs of the five valid units are covered. A same-unit request returns this
        // object rather than a copy. Every other pair builds a new instance through the validating
        // constructor, so a non-negative input stays non-negative.
        switch (mUnits) {
            case CENTIMETER:
                switch (units) {
                    case CENTIMETER:
                        return this;
                    case INCH:
                        return new Precipitation(mValue * CONVERT_CENTIMETER_TO_INCH, units);
                    case METER:
                        return new Precipitation(mValue * CONVERT_CENTIMETER_TO_METER, units);
                    case FOOT:
                        return new Precipitation(mValue * CONVERT_CENTIMETER_TO_FOOT, units);
                    case MILLIMETER:
                        return new Precipitation(mValue * CONVERT_CENTIMETER_TO_MILLIMETER,
                                                 units);
                    default:
                        throw new IllegalArgumentException(
                            "Invalid destination units for precipitation data: "
                                + units);
                }

            case INCH:
                switch (units) {
                    case CENTIMETER:
                        return new Precipitation(mValue * CONVERT_INCH_TO_CENTIMETER, units);
                    case INCH:
                        return this;
                    case METER:
                        return new Precipitation(mValue * CONVERT_INCH_TO_METER, units);
                    case FOOT:
                        // This case divides instead of multiplying: 6 in / 12 gives 0.5 ft.
                        return new Precipitation(mValue / CONVERT_INCH_TO_FOOT, units);
                    case MILLIMETER:
                        return new Precipitation(mValue * CONVERT_INCH_TO_MILLIMETER, units);
                    default:
                        throw new IllegalArgumentException(
                            "Invalid destination units for precipitation data: "
                                + units);
                }

            case FOOT:
                switch (units) {
                    case CENTIMETER:
                        return new Precipitation(mValue * CONVERT_FOOT_TO_CENTIMETER, units);
                    case INCH:
                        return new Precipitation(mValue * CONVERT_FOOT_TO_INCH, units);
                    case MILLIMETER:
                        return new Precipitation(mValue * CONVERT_FOOT_TO_MILLIMETER, units);
                    case METER:
                        return new Precipitation(mValue * CONVERT_FOOT_TO_METER, units);
                    case FOOT:
                        return this;
                    default:
                        throw new IllegalArgumentException(
                            "Invalid destination units for precipitation data: "
                                + units);
                }

            case METER:
                switch (units) {
                    case CENTIMETER:
                        return new Precipitation(mValue * CONVERT_METER_TO_CENTIMETER, units);
                    case INCH:
                        return new Precipitation(mValue * CONVERT_METER_TO_INCH, units);
                    case MILLIMETER:
                        return new Precipitation(mValue * CONVERT_METER_TO_MILLIMETER, units);
                    case METER:
                        return this;
                    case FOOT:
                        return new Precipitation(mValue * CONVERT_METER_TO_FOOT, units);
                    default:
                        throw new IllegalArgumentException(
                            "Invalid destination units for precipitation data: "
                                + units);
                }

            case MILLIMETER:
                switch (units) {
                    case MILLIMETER:
                        return this;
                    case CENTIMETER:
                        return new Precipitation(mValue * CONVERT_MILLIMETER_TO_CENTIMETER, units);
                    case INCH:
                        return new Precipitation(mValue * CONVERT_MILLIMETER_TO_INCH, units);
                    case METER:
                        return new Precipitation(mValue * CONVERT_MILLIMETER_TO_METER, units);
                    case FOOT:
                        return new Precipitation(mValue * CONVERT_MILLIMETER_TO_FOOT, units);
                    default:
                        throw new IllegalArgumentException(
                            "Invalid destination units for precipitation data: "
                                + units);
                }

            // Reached when the stored units are not one of the five length units. This happens,
            // for example, with UNKNOWN from the no-argument constructor or from Scalar's fallback
            // for an unrecognised unit name.
            default:
                throw new IllegalArgumentException(
                    "Invalid source units for precipitation data: "
                        + mUnits);
        }
    }

    @Override
    public void readExternal (ObjectInput objectInput) throws IOException {
        // Scalar reads its own version, then the value, then the unit name. Only after that does
        // this class's version follow in the stream, so this order must mirror writeExternal.
        super.readExternal(objectInput);
        int version = objectInput.readInt();
        // A version below 1 cannot have been written by this class, so reading stops with an
        // IOException.
        if (version < EXTERNALIZABLE_VERSION) {
            throw new IOException(String.format(
                "Invalid version number %d for class %s.",
                version, Precipitation.class.getSimpleName()));
        }
        else if (version > EXTERNALIZABLE_VERSION) {
            // Newer versions are accepted; the message is only logged.
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.",
                Precipitation.class.getSimpleName(), version));
        }
    }

    /**
     * Calls convert() to convert the precipitation in inches, returning itself if it is already in inches.
     *
     * @return The converted precipitation.
     */
    public Precipitation toImperial() {
        // Enum identity comparison. An object already in inches is returned as is, without going
        // through convert.
        return mUnits ==  DEFAULT_IMPERIAL_UNITS ? this : convert(DEFAULT_IMPERIAL_UNITS);
    }

    /**
     * Calls convert() to convert the precipitation in centimeters, returning itself if it is already in centimeters.
     *
     * @return The converted precipitation.
     */
    public Precipitation toMetric() {
        // Same shortcut for centimeters. For example, 10 mm goes through convert and becomes 1.0
        // cm.
        return mUnits ==  DEFAULT_METRIC_UNITS ? this : convert(DEFAULT_METRIC_UNITS);
    }

    @Override
    public void writeExternal (ObjectOutput objectOutput) throws IOException {
        // Scalar's version, value and unit name are written first and this class's version last.
        // readExternal depends on this exact sequence.
        super.writeExternal(objectOutput);
        objectOutput.writeInt(EXTERNALIZABLE_VERSION);
    }
}
