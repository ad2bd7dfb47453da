/*
 * Represents a temperature in Celsius, Fahrenheit or Kelvin, built on the value and units that
 * Temperature inherits from Scalar. The value constructor rejects any other units and any reading
 * below absolute zero for the given scale. convert creates its results through that same
 * constructor, so converted values are checked too, and toImperial and toMetric are shortcuts into
 * convert. Serialization appends only a format version after Scalar's data, so readExternal must
 * read in the order writeExternal wrote.
 */
package com.amazon.weather.measurement;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public final class Temperature
  extends Scalar {
  private static final double CONVERT_CELSIUS_TO_FAHRENHEIT_FACTOR = 1.8D;
  private static final double CONVERT_CELSIUS_TO_FAHRENHEIT_OFFSET = 32.0D;
  private static final double CONVERT_CELSIUS_TO_KELVIN_OFFSET = 273.15D;
  /**
   * 1.8 and 0.5555555555555556 are 9/5 and 5/9. The values -273.15 °C, -459.67 °F and 0 K each
   * mark absolute zero, which the constructor uses as lower bounds.
   */
  private static final double CONVERT_FAHRENHEIT_TO_CELSIUS_FACTOR = 0.5555555555555556D;
  private static final double CONVERT_FAHRENHEIT_TO_CELSIUS_OFFSET = -32.0D;
  private static final double CONVERT_FAHRENHEIT_TO_KELVIN_FACTOR = 0.5555555555555556D;
  private static final double CONVERT_FAHRENHEIT_TO_KELVIN_OFFSET = 459.67D;
  private static final double CONVERT_KELVIN_TO_CELSIUS_OFFSET = -273.15D;
  private static final double CONVERT_KELVIN_TO_FAHRENHEIT_FACTOR = 1.8D;
  private static final double CONVERT_KELVIN_TO_FAHRENHEIT_OFFSET = -459.67D;
  public static final Units DEFAULT_IMPERIAL_UNITS = Units.FAHRENHEIT;
  public static final Units DEFAULT_METRIC_UNITS = Units.CELSIUS;
  private static final int EXTERNALIZABLE_VERSION = 1;
  private static final long serialVersionUID = 0L;
  private static final String TAG = Temperature.class.getSimpleName();
  
  /**
   * Externalizable needs a public no-argument constructor. readExternal then fills the instance,
   * and the range checks below are not applied to it.
   */
  public Temperature() {}
  
  public Temperature(double value, Units units)
  {
    super(value, units);
    // mUnits and mValue are the inherited fields, read after the super call. A unit other than the
    // three temperature scales reaches default and throws, even though default is written first.
    switch (mUnits) {
    default: 
      throw new IllegalArgumentException("Invalid units for temperature data: " + mUnits);
    case CELSIUS: 
      if (value < CONVERT_KELVIN_TO_CELSIUS_OFFSET) {
        throw new IllegalArgumentException("Invalid value for Celsius temperature: " + mValue);
      }
      break;
    case FAHRENHEIT: 
      if (value < CONVERT_KELVIN_TO_FAHRENHEIT_OFFSET) {
        throw new IllegalArgumentException("Invalid value for Fahrenheit temperature: " + mValue);
      }
      break;
    case KELVIN: 
      if (value < 0.0D) {
        throw new IllegalArgumentException("Invalid value for Kelvin temperature: " + mValue);
      }
      break;
    }
  }
  
  /**
   * Picks a formula by the source scale and then the destination scale. When the two match it
   * returns this, so the result may be the same object. Example: 20 °C to Fahrenheit is 20 * 1.8 +
   * 32 = 68, and 68 °F back to Celsius is (68 - 32) * 5/9 = 20.
   */
  public Temperature convert(Units units)
  {
    switch (mUnits)
    {
    case CELSIUS: 
      switch (units)
      {
      case CELSIUS: 
        return this;
      case FAHRENHEIT: 
        return new Temperature(mValue * CONVERT_CELSIUS_TO_FAHRENHEIT_FACTOR + CONVERT_CELSIUS_TO_FAHRENHEIT_OFFSET, units);
      case KELVIN: 
        return new Temperature(mValue + CONVERT_CELSIUS_TO_KELVIN_OFFSET, units);
      default: 
        throw new IllegalArgumentException("Invalid destination units for temperature data: " + units);
      }
    case FAHRENHEIT: 
      switch (units)
      {
      case CELSIUS: 
        return new Temperature((mValue + CONVERT_FAHRENHEIT_TO_CELSIUS_OFFSET) * CONVERT_FAHRENHEIT_TO_CELSIUS_FACTOR, units);
      case FAHRENHEIT: 
        return this;
      case KELVIN: 
        // Fahrenheit is first shifted to the Rankine origin: 32 °F gives (32 + 459.67) * 5/9 =
        // 273.15 K.
        return new Temperature((mValue + CONVERT_FAHRENHEIT_TO_KELVIN_OFFSET) * CONVERT_FAHRENHEIT_TO_KELVIN_FACTOR, units);
      default: 
        throw new IllegalArgumentException("Invalid destination units for temperature data: " + units);
      }
    case KELVIN: 
      switch (units)
      {
      case CELSIUS: 
        return new Temperature(mValue + CONVERT_KELVIN_TO_CELSIUS_OFFSET, units);
      case FAHRENHEIT: 
        return new Temperature(mValue * CONVERT_KELVIN_TO_FAHRENHEIT_FACTOR + CONVERT_KELVIN_TO_FAHRENHEIT_OFFSET, units);
      case KELVIN: 
        return this;
      default: 
        throw new IllegalArgumentException("Invalid destination units for temperature data: " + units);
      }
    default: 
      throw new IllegalArgumentException("Invalid source units for temperature data: " + mUnits);
    }
  }
  
  @Override
  public void readExternal(ObjectInput input)
    throws IOException
  {
    // Scalar's data comes first, then the version int, matching writeExternal. A version below 1
    // is rejected, and a higher one is only logged.
    super.readExternal(input);
    int version = input.readInt();
    if (version < EXTERNALIZABLE_VERSION) {
      throw new IOException(String.format("Invalid version number %d for class %s.", version, Temperature.class.getSimpleName()));
    }
    if (version > EXTERNALIZABLE_VERSION) {
      Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", Temperature.class.getSimpleName(), version));
    }
  }
  
  /**
   * Celsius and Kelvin values go through convert to Fahrenheit. An instance already in Fahrenheit
   * is returned as is.
   */
  public Temperature toImperial()
  {
    if (mUnits == DEFAULT_IMPERIAL_UNITS) {
      return this;
    }
    return convert(DEFAULT_IMPERIAL_UNITS);
  }
  
  public Temperature toMetric()
  {
    if (mUnits == DEFAULT_METRIC_UNITS) {
      return this;
    }
    return convert(DEFAULT_METRIC_UNITS);
  }
  
  @Override
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    super.writeExternal(output);
    output.writeInt(EXTERNALIZABLE_VERSION);
  }
}
