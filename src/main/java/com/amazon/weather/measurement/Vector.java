/*
 * Abstract Scalar subtype that adds a direction in degrees, normalized into [0, 360) when built
 * from values. equals, hashCode and toString extend Scalar's versions with the direction. The
 * serialized form appends a version int and the direction after Scalar's data.
 */
package com.amazon.weather.measurement;

import android.util.Log;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public abstract class Vector
  extends Scalar
{
  private static final int EXTERNALIZABLE_VERSION = 1;
  private static final long serialVersionUID = 0L;
  private static final String TAG = Vector.class.getSimpleName();
  public double mDirection;
  
  public Vector() {}
  
  public Vector(double value, Units units, double direction)
  {
    super(value, units);
    // Normalize the direction into [0, 360)
    direction %= 360.0D;
    // Java's % keeps the dividend's sign, so -90 stays -90 and needs +360 to reach 270, while 725
    // reduces to 5 directly.
    if (direction < 0.0D) {
      direction += 360.0D;
    }
    mDirection = direction;
  }
  
  @Override
  public boolean equals(Object o)
  {
    if (o == this) {
      return true;
    }
    // A non-Vector is left to Scalar's equals. Otherwise the directions must match exactly with
    // ==, in addition to the Scalar parts.
    if (!(o instanceof Vector)) {
      return super.equals(o);
    }
    Vector vector = (Vector)o;
    return mDirection == vector.mDirection && super.equals(vector);
  }
  
  public double getDirection()
  {
    return mDirection;
  }
  
  @Override
  public int hashCode()
  {
    int hash = super.hashCode() * 31;
    return Double.valueOf(mDirection).hashCode() + hash;
  }
  
  @Override
  public void readExternal(ObjectInput input)
    throws IOException
  {
    // Reads in writeExternal's order: Scalar data, then version, then direction. getClass() names
    // the runtime subclass in the messages.
    super.readExternal(input);
    int version = input.readInt();
    if (version < EXTERNALIZABLE_VERSION) {
      throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass().getSimpleName()));
    }
    if (version > EXTERNALIZABLE_VERSION) {
      Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), version));
    }
    mDirection = input.readDouble();
  }
  
  @Override
  public String toString()
  {
    return String.format("%s, %2.1f degrees", super.toString(), mDirection);
  }
  
  @Override
  public void writeExternal(ObjectOutput output)
    throws IOException
  {
    super.writeExternal(output);
    output.writeInt(EXTERNALIZABLE_VERSION);
    output.writeDouble(mDirection);
  }
}
