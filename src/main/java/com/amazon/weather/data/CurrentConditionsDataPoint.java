/*
 * Holds one observation of current weather on top of the base timestamp: condition, description,
 * air and felt temperature, precipitation, wind, humidity, UV index and a daytime flag. convert
 * clones the point and swaps in measurements converted to other units, while equals, hashCode and
 * toString cover the same fields plus the base time. Serialization writes the base version and
 * time first, then this class's version and its fields in a fixed order that readExternal reads
 * back the same way. The setters replace a null condition or description with defaults and reject
 * humidity or UV values out of range.
 */
package com.amazon.weather.data;

import android.util.Log;

import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Precipitation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.measurement.Wind;
import com.amazon.weather.util.ObjectUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CurrentConditionsDataPoint extends AbstractWeatherDataPoint {

    private static final String TAG = CurrentConditionsDataPoint.class.getSimpleName();

    private static final int EXTERNALIZABLE_VERSION = 2;

    private static final long serialVersionUID = 0L;

    private static final String EMPTY_STRING = "";
    /**
     * Marks an unset UV index. setUvIndex rejects negatives, so once a real index is set, this
     * marker cannot be restored through the setter.
     */
    private static final int INVALID_UV_INDEX = -1;
    /**
     * Marks unset humidity; the value lies outside the 0..100 range that setHumidity accepts.
     */
    private static final double INVALID_HUMIDITY = -1.0;

    /**
     * Kept non-null here and in setCondition so that equals, hashCode and writeExternal can call
     * it directly.
     */
    private Condition mCondition = Condition.UNKNOWN;
    private String mDescription = EMPTY_STRING;
    private Temperature mTemperature;
    private Temperature mRealFeelTemperature;
    private Precipitation mPrecipitation;
    private Wind mWind;
    private double mHumidity = INVALID_HUMIDITY;
    private int mUvIndex = INVALID_UV_INDEX;
    private boolean mIsDaytime;

    /**********************************************************/
    /* Cloneable
    /**********************************************************/

    public CurrentConditionsDataPoint clone() {
        // Shallow copy: the measurement objects stay shared with the original until convert
        // assigns new ones to the copy.
        return (CurrentConditionsDataPoint) super.clone();
    }

    /**********************************************************/
    /* Convertible
    /**********************************************************/

    @SuppressWarnings({"rawtypes", "unchecked"})
    @Override
    public CurrentConditionsDataPoint convert(Units temperatureUnits, Units precipitationUnits, Units windUnits) {
        // The copy starts out sharing measurement references with this point. Each non-null
        // measurement is converted and set on the copy only, so this point keeps its own. Null
        // measurements stay null, and humidity, UV, condition, description and time carry over
        // unchanged.
        final CurrentConditionsDataPoint erg = clone();

        final Temperature temperature = getTemperature();
        if (temperature != null) {
            erg.setTemperature(temperature.convert(temperatureUnits));
        }

        final Temperature realFeelTemperature = getRealFeelTemperature();
        if (realFeelTemperature != null) {
            erg.setRealFeelTemperature(realFeelTemperature.convert(temperatureUnits));
        }

        final Wind wind = getWind();
        if (wind != null) {
            erg.setWind(wind.convert(windUnits));
        }

        final Precipitation precipitation = getPrecipitation();
        if (precipitation != null) {
            erg.setPrecipitation(precipitation.convert(precipitationUnits));
        }

        return erg;
    }

    /**********************************************************/
    /* Object
    /**********************************************************/

    @Override
    public boolean equals(Object object) {
        if (object == this) {
            return true;
        }
        if (!(object instanceof CurrentConditionsDataPoint)) {
            return super.equals(object);
        }

        final CurrentConditionsDataPoint that = (CurrentConditionsDataPoint) object;

        // The weather time, compared by the base class, counts too, as it does in hashCode.
        return (super.equals(that) && mCondition == that.mCondition && mDescription.equals(that.mDescription)
                && ObjectUtil.nullSafeEquals(mTemperature, that.mTemperature)
                && ObjectUtil.nullSafeEquals(mRealFeelTemperature, that.mRealFeelTemperature)
                && ObjectUtil.nullSafeEquals(mPrecipitation, that.mPrecipitation) && ObjectUtil.nullSafeEquals(mWind, that.mWind)
                && mHumidity == that.mHumidity && mUvIndex == that.mUvIndex && mIsDaytime == that.mIsDaytime);
    }

    @Override
    public int hashCode() {
        // Each step adds one field's hash and multiplies by 31, and the final boolean is added
        // without multiplying. The fields match those used by equals, so equal points get equal
        // hashes. For example, if the base hash is 0 and the condition hash is 5, the second step
        // gives 31 * (0 + 5) = 155.
        int hash;

        // Data objects.
        hash = 31 * super.hashCode();
        hash = 31 * (hash + mCondition.hashCode());
        hash = 31 * (hash + mDescription.hashCode());

        // Convertible objects.
        hash = 31 * (hash + ObjectUtil.nullSafeHashCode(mTemperature));
        hash = 31 * (hash + ObjectUtil.nullSafeHashCode(mRealFeelTemperature));
        hash = 31 * (hash + ObjectUtil.nullSafeHashCode(mPrecipitation));
        hash = 31 * (hash + ObjectUtil.nullSafeHashCode(mWind));

        // Primitive values.
        hash = 31 * (hash + Double.valueOf(mHumidity).hashCode());
        hash = 31 * (hash + Integer.valueOf(mUvIndex).hashCode());
        hash = hash + Boolean.valueOf(mIsDaytime).hashCode();

        return hash;
    }

    @Override
    public String toString() {
        // Unset markers print as they are stored: humidity -1.0 rounds to "humidity:-1%" and the
        // UV index shows "uv index:-1".
        return new StringBuilder(super.toString()).append(String.format(" condition:%s", mCondition))
                .append(String.format(" description:'%s'", mDescription))
                .append(String.format(" temperature:%s", ObjectUtil.nullSafeToString(mTemperature)))
                .append(String.format(" real feel temperature:%s", ObjectUtil.nullSafeToString(mRealFeelTemperature)))
                .append(String.format(" precipitation:%s", ObjectUtil.nullSafeToString(mPrecipitation)))
                .append(String.format(" wind:%s", ObjectUtil.nullSafeToString(mWind)))
                .append(String.format(" humidity:%d%%", Math.round(mHumidity)))
                .append(String.format(" uv index:%d", mUvIndex)).append(String.format(" daytime:%b", mIsDaytime)).toString();
    }

    /**********************************************************/
    /* Externalizable
    /**********************************************************/

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // Same version rules as the base class: a version below 1 or exactly 1 throws, and one
        // above 2 logs a message and is read with the version 2 layout.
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

        try {
            // A name that is not in Condition, such as one from a newer enum, falls back to
            // UNKNOWN instead of failing the whole read.
            mCondition = Condition.valueOf(in.readUTF());
        }
        catch (final IllegalArgumentException e) {
            mCondition = Condition.UNKNOWN;
        }

        // Fields are read in exactly the order writeExternal writes them; reordering either side
        // misaligns every later value in the stream.
        mDescription = in.readUTF();
        // readObject can return null because writeExternal writes null measurements as is; a wrong
        // type throws ClassCastException at the cast.
        mTemperature = (Temperature) in.readObject();
        mRealFeelTemperature = (Temperature) in.readObject();
        mPrecipitation = (Precipitation) in.readObject();
        mWind = (Wind) in.readObject();
        mHumidity = in.readDouble();
        mUvIndex = in.readInt();
        mIsDaytime = in.readBoolean();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);

        out.writeInt(EXTERNALIZABLE_VERSION);
        // Stored by enum name so that readExternal can map it back with valueOf.
        out.writeUTF(mCondition.name());
        out.writeUTF(mDescription);
        out.writeObject(mTemperature);
        out.writeObject(mRealFeelTemperature);
        out.writeObject(mPrecipitation);
        out.writeObject(mWind);
        out.writeDouble(mHumidity);
        out.writeInt(mUvIndex);
        out.writeBoolean(mIsDaytime);
    }

    /**********************************************************/
    /* Getters/setters
    /**********************************************************/

    public Condition getCondition() {
        return mCondition;
    }

    public String getDescription() {
        return mDescription;
    }

    public double getHumidity() {
        return mHumidity;
    }

    public boolean getIsDaytime() {
        return mIsDaytime;
    }

    public Precipitation getPrecipitation() {
        return mPrecipitation;
    }

    public Temperature getRealFeelTemperature() {
        return mRealFeelTemperature;
    }

    public Temperature getTemperature() {
        return mTemperature;
    }

    public int getUvIndex() {
        return mUvIndex;
    }

    public Wind getWind() {
        return mWind;
    }

    /**********************************************************/
    /* Public methods
    /**********************************************************/

    public void setCondition(Condition condition) {
        // null becomes UNKNOWN, so mCondition is never null.
        mCondition = (condition != null ? condition : Condition.UNKNOWN);
    }

    public void setDescription(String description) {
        // null becomes the empty string, so equals and hashCode can use the description without a
        // null check.
        mDescription = (description != null ? description : EMPTY_STRING);
    }

    public void setHumidity(double relativeHumidity) {
        // The range is inclusive: 0 and 100 pass, while -0.1 or 100.5 throws.
        if (relativeHumidity < 0 || relativeHumidity > 100) {
            throw new IllegalArgumentException(String.format("Relative humidity value %f outside of valid range 0..100.",
                    relativeHumidity));
        }
        mHumidity = relativeHumidity;
    }

    public void setIsDayTime(boolean isDaytime) {
        mIsDaytime = isDaytime;
    }

    public void setPrecipitation(Precipitation precipitation) {
        mPrecipitation = precipitation;
    }

    public void setRealFeelTemperature(Temperature realFeelTemperature) {
        mRealFeelTemperature = realFeelTemperature;
    }

    public void setTemperature(Temperature temperature) {
        mTemperature = temperature;
    }

    public void setUvIndex(int uvIndex) {
        // Only negatives are rejected and there is no upper bound, so a value like 15 is accepted.
        if (uvIndex < 0) {
            throw new IllegalArgumentException(String.format("UV index value %d outside of valid range 0..11+.", uvIndex));
        }
        mUvIndex = uvIndex;
    }

    public void setWind(Wind wind) {
        mWind = wind;
    }

    /**
     * Returns a converted copy and leaves this point unchanged.
     */
    public CurrentConditionsDataPoint toImperial() {
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS, Precipitation.DEFAULT_IMPERIAL_UNITS, Wind.DEFAULT_IMPERIAL_UNITS);
    }

    public CurrentConditionsDataPoint toMetric() {
        return convert(Temperature.DEFAULT_METRIC_UNITS, Precipitation.DEFAULT_METRIC_UNITS, Wind.DEFAULT_METRIC_UNITS);
    }

}
