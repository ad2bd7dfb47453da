/*
 * Lists the units a measurement may carry, covering length, speed, pressure, temperature,
 * percentage and plain numbers. Each unit is paired with the display symbol that getSymbol
 * returns.
 */
package com.amazon.weather.measurement;

public enum Units
{
  FOOT("ft"),
  INCH("in"),
  MILE("mi"),
  MILLIMETER("mm"),
  CENTIMETER("cm"),
  METER("m"),
  KILOMETER("km"),
  KILOMETERS_PER_HOUR("km/h"),
  KNOTS("kt"),
  MILES_PER_HOUR("mph"),
  METERS_PER_SECOND("m/s"),
  HECTO_PASCAL("hPa"),
  INCHES_OF_MERCURY("inHg"),
  KILO_PASCAL("kPa"),
  MILLIBAR("mbar"),
  MILLIMETERS_OF_MERCURY("mmHg"),
  POUNDS_PER_SQUARE_INCH("psi"),
  CELSIUS("\u00b0C"),
  FAHRENHEIT("\u00b0F"),
  KELVIN("K"),
  PERCENT("%"),
  FLOAT(""),
  INTEGER(""),
  UNKNOWN("??");
  
  private final String mSymbol;
  
  private Units(String symbol)
  {
    mSymbol = symbol;
  }
  
  public String getSymbol()
  {
    return mSymbol;
  }
}
