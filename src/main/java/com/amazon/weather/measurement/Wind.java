/*
 * Models wind as a speed in km/h, knots, mph or m/s, plus Vector's direction in degrees and a text
 * direction abbreviation. The value constructor accepts only those four units, a non-negative
 * speed and a non-empty abbreviation. convert maps any pair of them with a direct factor and
 * carries the direction and abbreviation over through the same constructor. Serialization writes
 * Scalar data, Vector data, then this class's version and abbreviation, and readExternal reads
 * them back in that order.
 */
package com.amazon.weather.measurement;

import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class Wind
  extends Vector
{
  /**
   * Each pair of speed units has its own factor rather than passing through a base unit, for
   * example 1.852 km/h per knot and 1.609344 km/h per mph. The reverse factors are their rounded
   * reciprocals.
   */
  private static final double CONVERT_KILOMETERS_PER_HOUR_TO_KNOTS = 0.539956803456D;
  private static final double CONVERT_KILOMETERS_PER_HOUR_TO_METER_PER_SECOND = 0.277777777778D;
  private static final double CONVERT_KILOMETERS_PER_HOUR_TO_MILES_PER_HOUR = 0.621371192237D;
  private static final double CONVERT_KNOTS_TO_KILOMETERS_PER_HOUR = 1.852D;
  private static final double CONVERT_KNOTS_TO_METERS_PER_SECOND = 0.514444444444D;
  private static final double CONVERT_KNOTS_TO_MILES_PER_HOUR = 1.15077944802D;
  private static final double CONVERT_METERS_PER_SECOND_TO_KILOMETERS_PER_HOUR = 3.6D;
  private static final double CONVERT_METERS_PER_SECOND_TO_KNOTS = 1.94384449244D;
  private static final double CONVERT_METERS_PER_SECOND_TO_MILES_PER_HOUR = 2.23693629205D;
  private static final double CONVERT_MILES_PER_HOUR_TO_KILOMETERS_PER_HOUR = 1.609344D;
  private static final double CONVERT_MILES_PER_HOUR_TO_KNOTS = 0.868976241901D;
  private static final double CONVERT_MILES_PER_HOUR_TO_METER_PER_SECOND = 0.44704D;
  public static final Units DEFAULT_IMPERIAL_UNITS = Units.MILES_PER_HOUR;
  public static final Units DEFAULT_METRIC_UNITS = Units.KILOMETERS_PER_HOUR;
  private static final int EXTERNALIZABLE_VERSION = 1;
  private static final long serialVersionUID = 0L;
  private static final String TAG = Wind.class.getSimpleName();
  /**
   * Set by the value constructor and by readExternal. equals, hashCode and writeExternal
   * dereference it, so it must be non-null before they run.
   */
  public String mDirectionAbbreviation;
  
  /**
   * Public no-argument constructor required by Externalizable. It leaves the abbreviation null
   * until readExternal sets it.
   */
  public Wind() {}
  
  public Wind(double value, Units units, double direction, String directionAbbreviation)
  {
    super(value, units, direction);
    // Runs after Vector has normalized the direction. A unit outside the four speed units goes to
    // default and throws before the speed or abbreviation is checked. TextUtils.isEmpty rejects
    // both null and an empty string.
    switch (mUnits) {
    default: 
      throw new IllegalArgumentException("Invalid units for wind data: " + mUnits);
    case KILOMETERS_PER_HOUR: 
    case KNOTS: 
    case MILES_PER_HOUR: 
    case METERS_PER_SECOND: 
      if (value < 0.0D) {
        throw new IllegalArgumentException("Invalid value for wind data: " + value);
      }
      if (TextUtils.isEmpty(directionAbbreviation)) {
        throw new IllegalArgumentException("Invalid direction abbreviation for wind data: " + directionAbbreviation);
      }
      mDirectionAbbreviation = directionAbbreviation;
    }
  }
  
  /**
   * Chooses the factor by source unit and then destination unit, and returns this when they match.
   * Example: 10 m/s to km/h is 10 * 3.6 = 36, and 10 knots to km/h is 18.52. Every factor is
   * positive, so a non-negative speed stays non-negative and passes the constructor's check.
   */
  public Wind convert(Units units)
  {
    switch (mUnits)
    {
    case KILOMETERS_PER_HOUR: 
      switch (units)
      {
      case KILOMETERS_PER_HOUR: 
        return this;
      case KNOTS: 
        return new Wind(CONVERT_KILOMETERS_PER_HOUR_TO_KNOTS * mValue, units, mDirection, mDirectionAbbreviation);
      case MILES_PER_HOUR: 
        return new Wind(mValue * CONVERT_KILOMETERS_PER_HOUR_TO_MILES_PER_HOUR, units, mDirection, mDirectionAbbreviation);
      case METERS_PER_SECOND: 
        return new Wind(CONVERT_KILOMETERS_PER_HOUR_TO_METER_PER_SECOND * mValue, units, mDirection, mDirectionAbbreviation);
      default: 
        throw new IllegalArgumentException("Invalid destination units for wind data: " + units);
      }
    case KNOTS: 
      switch (units)
      {
      case KILOMETERS_PER_HOUR: 
        return new Wind(CONVERT_KNOTS_TO_KILOMETERS_PER_HOUR * mValue, units, mDirection, mDirectionAbbreviation);
      case KNOTS: 
        return this;
      case MILES_PER_HOUR: 
        return new Wind(mValue * CONVERT_KNOTS_TO_MILES_PER_HOUR, units, mDirection, mDirectionAbbreviation);
      case METERS_PER_SECOND: 
        return new Wind(CONVERT_KNOTS_TO_METERS_PER_SECOND * mValue, units, mDirection, mDirectionAbbreviation);
      default: 
        throw new IllegalArgumentException("Invalid destination units for wind data: " + units);
      }
    case MILES_PER_HOUR: 
      switch (units)
      {
      case KILOMETERS_PER_HOUR: 
        return new Wind(CONVERT_MILES_PER_HOUR_TO_KILOMETERS_PER_HOUR * mValue, units, mDirection, mDirectionAbbreviation);
      case KNOTS: 
        return new Wind(mValue * CONVERT_MILES_PER_HOUR_TO_KNOTS, units, mDirection, mDirectionAbbreviation);
      case MILES_PER_HOUR: 
        return this;
      case METERS_PER_SECOND: 
        return new Wind(CONVERT_MILES_PER_HOUR_TO_METER_PER_SECOND * mValue, units, mDirection, mDirectionAbbreviation);
      default: 
        throw new IllegalArgumentException("Invalid destination units for wind data: " + units);
      }
    case METERS_PER_SECOND: 
      switch (units)
      {
      case KILOMETERS_PER_HOUR: 
        return new Wind(CONVERT_METERS_PER_SECOND_TO_KILOMETERS_PER_HOUR * mValue, units, mDirection, mDirectionAbbreviation);
      case KNOTS: 
        return new Wind(mValue * CONVERT_METERS_PER_SECOND_TO_KNOTS, units, mDirection, mDirectionAbbreviation);
      case MILES_PER_HOUR: 
        return new Wind(CONVERT_METERS_PER_SECOND_TO_MILES_PER_HOUR * mValue, units, mDirection, mDirectionAbbreviation);
      case METERS_PER_SECOND: 
        return this;
      default: 
        throw new IllegalArgumentException("Invalid destination units for wind data: " + units);
      }
    default: 
      throw new IllegalArgumentException("Invalid source units for wind data: " + mUnits);
    }
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (this == o) {
      return true;
    }
    // A non-Wind object is compared by Vector's equals. Two Wind instances must also have
    // case-sensitively equal abbreviations.
    if (!(o instanceof Wind)) {
      return super.equals(o);
    }
    return super.equals(o) && mDirectionAbbreviation.equals(((Wind)o).mDirectionAbbreviation);
  }
  
  public String getDirectionAbbreviation()
  {
    return mDirectionAbbreviation;
  }
  
  @Override
  public int hashCode()
  {
    // Combines Vector's hash, multiplied by 31, with the abbreviation's hash, the same fields that
    // equals compares.
    int hash = super.hashCode() * 31;
    return mDirectionAbbreviation.hashCode() + hash;
  }
  
  @Override
  public void readExternal(ObjectInput input)
    throws IOException
  {
    // Scalar and Vector data come first through super, then this class's version, then the
    // abbreviation via readUTF, mirroring writeExternal. Versions below 1 throw, and higher ones
    // are logged before reading continues.
    super.readExternal(input);
    int version = input.readInt();
    if (version < EXTERNALIZABLE_VERSION) {
      throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass().getSimpleName()));
    }
    if (version > EXTERNALIZABLE_VERSION) {
      Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), version));
    }
    mDirectionAbbreviation = input.readUTF();
  }
  
  /**
   * Anything not already in mph is converted, so 10 knots becomes 10 * 1.15077944802, about 11.51
   * mph.
   */
  public Wind toImperial()
  {
    if (mUnits == DEFAULT_IMPERIAL_UNITS) {
      return this;
    }
    return convert(DEFAULT_IMPERIAL_UNITS);
  }
  
  /**
   * Knots, mph and m/s are turned into km/h, so 10 knots becomes 18.52. An instance already in
   * km/h returns itself.
   */
  public Wind toMetric()
  {
    if (mUnits == DEFAULT_METRIC_UNITS) {
      return this;
    }
    return convert(DEFAULT_METRIC_UNITS);
  }
  
  @Override
  public String toString()
  {
    // Appends the abbreviation to Vector's text, which already ends with the direction in degrees.
    return String.format("%s %s", super.toString(), mDirectionAbbreviation);
  }
  
  @Override
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    super.writeExternal(output);
    output.writeInt(EXTERNALIZABLE_VERSION);
    output.writeUTF(mDirectionAbbreviation);
  }
}
