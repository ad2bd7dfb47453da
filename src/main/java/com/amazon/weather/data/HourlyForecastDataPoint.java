package com.amazon.weather.data;

import com.amazon.weather.measurement.Condition;
import com.amazon.weather.measurement.Precipitation;
import com.amazon.weather.measurement.Temperature;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.measurement.Wind;
import com.amazon.weather.util.ObjectUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Model object containing hourly forecast data.
 */
public class HourlyForecastDataPoint extends AbstractWeatherDataPoint {

    private static final String       EMPTY_STRING                   = "";
    /**
     * Version number written by {@link #writeExternal(ObjectOutput)}.
     */
    private static final int          EXTERNALIZABLE_VERSION         = 3;
    /**
     * Represents an invalid Humidity value.  Using a value such as -1.0
     * helps differentiate between a missing value and a 0% humidity.
     */
    private static final double       INVALID_HUMIDITY               = -1.0d;
    /**
     * Represents an invalid UvIndex value.  Using a value such as -1
     * helps differentiate between a missing value and a zero UvIndex.
     */
    private static final int          INVALID_UV_INDEX               = -1;

    /**
     * Serialized form is controlled by writeExternal and the EXTERNALIZABLE_VERSION number rather
     * than by this UID.
     */
    private static final long         serialVersionUID               = 0L;

    private static final String       TAG                            = HourlyForecastDataPoint.class
                                                                             .getSimpleName();

    /**
     * Defaults to UNKNOWN rather than null so equals, hashCode and writeExternal can use it
     * without null checks.
     */
    private Condition mCondition                       = Condition.UNKNOWN;

    /**
     * Kept non-null so equals and hashCode can call methods on it directly.
     */
    private String    mDescription                     = EMPTY_STRING;

    private Temperature mRealFeelTemperature            = null;

    private Temperature  mTemperature                   = null;

    private Precipitation mIcePrecipitation             = null;

    private Precipitation mRainPrecipitation            = null;

    private Precipitation mSnowPrecipitation            = null;

    private Precipitation mTotalPrecipitation           = null;

    /**
     * Probability of occurrence of total precipitation.
     */
    private double        mTotalPrecipitationProbability = 0.0;

    /**
     * Probability of occurrence of rain precipitation.
     */
    private double        mRainPrecipitationProbability  = 0.0;

    /**
     * Probability of occurrence of snow precipitation.
     */
    private double        mSnowPrecipitationProbability  = 0.0;

    /**
     * Probability of occurrence of ice precipitation.
     */
    private double        mIcePrecipitationProbability   = 0.0;

    private Wind          mWind                          = null;

    /**
     * Starts at the -1.0 sentinel, which setHumidity cannot assign, so once set the value cannot
     * go back to unknown.
     */
    private double        mHumidity                      = INVALID_HUMIDITY;

    /**
     * Starts at the -1 sentinel, which setUvIndex rejects, so once set the index cannot go back to
     * unknown.
     */
    private int           mUvIndex                       = INVALID_UV_INDEX;

    @Override
    public HourlyForecastDataPoint clone() {
        // The cast holds only while super.clone() returns an object of the runtime class.
        return (HourlyForecastDataPoint) super.clone();
    }

    /**
     * Returns a copy of this HourlyForecastDataPoint converted to the given
     * units.
     *
     * @param temperatureUnits converts temperature and real feel temperature
     *        fields of this data point to given {@code temperatureUnits}
     * @param precipitationUnits converts total, rain, snow, and ice
     *        precipitation fields of this data point to given
     *        {@code precipitationUnits}
     * @param windUnits converts wind field of this data point to given
     *        {@code windUnits}
     * @return HourlyForecastDataPoint instance with the given units
     */
    @Override
    public HourlyForecastDataPoint convert(Units temperatureUnits,
            Units precipitationUnits, Units windUnits) {
        // Only the clone is modified below; the setters are never called on this instance.
        HourlyForecastDataPoint convertedDataPoint = this.clone();

        Temperature temperature = this.getTemperature();
        // Null measurements are skipped and stay null on the copy, so a partly filled data point
        // converts without error.
        if (temperature != null) {
            convertedDataPoint.setTemperature(temperature.convert(temperatureUnits));
        }

        Temperature realFeelTemperature = this.getRealFeelTemperature();
        if (realFeelTemperature != null) {
            convertedDataPoint.setRealFeelTemperature(realFeelTemperature
                    .convert(temperatureUnits));
        }

        Precipitation totalPrecipitation = this.getTotalPrecipitation();
        if (totalPrecipitation != null) {
            convertedDataPoint.setTotalPrecipitation(totalPrecipitation
                    .convert(precipitationUnits));
        }

        Precipitation rainPrecipitation = this.getRainPrecipitation();
        if (rainPrecipitation != null) {
            convertedDataPoint.setRainPrecipitation(rainPrecipitation
                    .convert(precipitationUnits));
        }

        Precipitation snowPrecipitation = this.getSnowPrecipitation();
        if (snowPrecipitation != null) {
            convertedDataPoint.setSnowPrecipitation(snowPrecipitation
                    .convert(precipitationUnits));
        }

        Precipitation icePrecipitation = this.getIcePrecipitation();
        if (icePrecipitation != null) {
            convertedDataPoint.setIcePrecipitation(icePrecipitation
                    .convert(precipitationUnits));
        }

        // Wind has its own unit argument because its units are independent of temperature and
        // precipitation units.
        Wind wind = this.getWind();
        if (wind != null) {
            convertedDataPoint.setWind(wind.convert(windUnits));
        }

        return convertedDataPoint;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        } else if (!(o instanceof HourlyForecastDataPoint)) {
            return super.equals(o);
        }

        final HourlyForecastDataPoint that = (HourlyForecastDataPoint)o;

        // Doubles are compared with ==, so the -1.0 humidity sentinel matches only another -1.0
        // and never 0.0. The weather time, compared by the base class, counts too, as it does in
        // hashCode.
        return super.equals(that)
                && this.mCondition == that.mCondition
                && this.mDescription.equals(that.mDescription)
                && ObjectUtil.nullSafeEquals(this.mTemperature, that.mTemperature)
                && ObjectUtil.nullSafeEquals(this.mRealFeelTemperature, that.mRealFeelTemperature)
                && ObjectUtil.nullSafeEquals(this.mTotalPrecipitation, that.mTotalPrecipitation)
                && ObjectUtil.nullSafeEquals(this.mRainPrecipitation, that.mRainPrecipitation)
                && ObjectUtil.nullSafeEquals(this.mSnowPrecipitation, that.mSnowPrecipitation)
                && ObjectUtil.nullSafeEquals(this.mIcePrecipitation, that.mIcePrecipitation)
                && ObjectUtil.nullSafeEquals(this.mWind, that.mWind)
                && this.mHumidity == that.mHumidity
                && this.mUvIndex == that.mUvIndex
                && this.mTotalPrecipitationProbability == that.mTotalPrecipitationProbability
                && this.mRainPrecipitationProbability == that.mRainPrecipitationProbability
                && this.mSnowPrecipitationProbability == that.mSnowPrecipitationProbability
                && this.mIcePrecipitationProbability == that.mIcePrecipitationProbability;
    }

    /**
     * @return weather condition associated with this model, or
     *         Condition.UNKNOWN if no condition is set or the stored name
     *         was not recognized
     */
    public Condition getCondition() {
        return this.mCondition;
    }

    /**
     * @return Textual description of weather summary condition at this data
     *         point.
     */
    public String getDescription() {
        return this.mDescription;
    }

    /**
     * Percentage value in the range of [0.0, 100.0] representing the relative
     * humidity value percentage. The value of {@code -1.0} represents an
     * unknown value.
     *
     * @return Percentage value in the range of [0.0, 100.0] representing the
     *         relative humidity value percentage.
     */
    public double getHumidity() {
        return this.mHumidity;
    }

    /**
     * @return Ice precipitation in user units.
     */
    public Precipitation getIcePrecipitation() {
        return this.mIcePrecipitation;
    }

    /**
     * @return Probability of occurrence of ice precipitation.
     */
    public double getIcePrecipitationProbability() {
        return this.mIcePrecipitationProbability;
    }

    /**
     * @return Rain precipitation in user units.
     */
    public Precipitation getRainPrecipitation() {
        return this.mRainPrecipitation;
    }

    /**
     * @return Probability of occurrence of rain precipitation.
     */
    public double getRainPrecipitationProbability() {
        return this.mRainPrecipitationProbability;
    }

    /**
     * @return Real-feel temperature in user units.
     */
    public Temperature getRealFeelTemperature() {
        return this.mRealFeelTemperature;
    }

    /**
     * @return Snow precipitation in user units.
     */
    public Precipitation getSnowPrecipitation() {
        return this.mSnowPrecipitation;
    }

    /**
     * @return Probability of occurrence of snow precipitation.
     */
    public double getSnowPrecipitationProbability() {
        return this.mSnowPrecipitationProbability;
    }

    /**
     * Returns temperature in user units.
     *
     * @return temperature in user units, or null if not set.
     */
    public Temperature getTemperature() {
        return this.mTemperature;
    }

    /**
     * @return Total precipitation in user units.
     */
    public Precipitation getTotalPrecipitation() {
        return this.mTotalPrecipitation;
    }

    /**
     * @return Probability of occurrence of total precipitation.
     */
    public double getTotalPrecipitationProbability() {
        return this.mTotalPrecipitationProbability;
    }

    /**
     * @return The UV index value, or {@code -1} if unknown.
     */
    public int getUvIndex() {
        return this.mUvIndex;
    }

    /**
     * @return Weather wind description in user units.
     */
    public Wind getWind() {
        return this.mWind;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        // mCondition and mDescription are never null, because the defaults, both setters and
        // readExternal all assign non-null values, so no null-safe wrapper is needed here.
        result = 31 * result + this.mCondition.hashCode();
        result = 31 * result + this.mDescription.hashCode();
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mTemperature);
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mRealFeelTemperature);
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mTotalPrecipitation);
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mRainPrecipitation);
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mSnowPrecipitation);
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mIcePrecipitation);
        result = 31 * result + ObjectUtil.nullSafeHashCode(this.mWind);
        // Double.hashCode hashes the raw bits, so 0.0 and -0.0 hash differently even though == in
        // equals treats them as equal.
        result = 31 * result + Double.valueOf(this.mHumidity).hashCode();
        result = 31 * result + Integer.valueOf(this.mUvIndex).hashCode();
        result = 31 * result + Double.valueOf(this.mTotalPrecipitationProbability).hashCode();
        result = 31 * result + Double.valueOf(this.mRainPrecipitationProbability).hashCode();
        result = 31 * result + Double.valueOf(this.mSnowPrecipitationProbability).hashCode();
        result = 31 * result + Double.valueOf(this.mIcePrecipitationProbability).hashCode();
        return result;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException {
        super.readExternal(input);

        // Superclass data is read first because writeExternal writes it first; the version int
        // follows it in the stream.
        final int version = input.readInt();
        // Zero or negative versions never come from writeExternal, so the stream is treated as
        // corrupt rather than read further.
        if (version < 1) {
            throw new IOException(String.format(
                    "Invalid version number %d for class %s.", version,
                    this.getClass().getSimpleName()));
        } else if (version > EXTERNALIZABLE_VERSION) {
            String.format(
                    "Deserializing instance of %s from future "
                            + "version number %d.", this.getClass()
                            .getSimpleName(), version);
        }

        // Version 1 streams are rejected outright, so every stream read past this point is version
        // 2 or later.
        if (version == 1) {
            throw new IOException(String.format(
                    "Deserializing v%d %s is not supported.", version,
                    this.getClass().getSimpleName()));
        }

        if (version >= 2) {
            try {
                // The condition is stored by enum name, not ordinal, so reordering Condition
                // constants does not change what older streams decode to.
                this.mCondition = Condition.valueOf(input.readUTF());
            } catch (IllegalArgumentException iae) {
                /*
                 * Unrecognized condition names fall back to UNKNOWN.
                 */
                this.mCondition = Condition.UNKNOWN;
            }

            // Reads from here on must stay in exactly the order writeExternal writes them;
            // swapping two readObject calls would cast a Wind into a Precipitation or misplace a
            // double.
            this.mDescription = input.readUTF();
            this.mTemperature = (Temperature) input.readObject();
            this.mRealFeelTemperature = (Temperature) input.readObject();
            this.mTotalPrecipitation = (Precipitation) input.readObject();
            this.mRainPrecipitation = (Precipitation) input.readObject();
            this.mSnowPrecipitation = (Precipitation) input.readObject();
            this.mIcePrecipitation = (Precipitation) input.readObject();
            this.mWind = (Wind) input.readObject();
            this.mHumidity = input.readDouble();
            this.mUvIndex = input.readInt();
        }

        // A version 2 stream has no probability fields, so these keep the values already on the
        // instance (0.0 on a freshly constructed one).
        if (version >= 3) {
            this.mTotalPrecipitationProbability = input.readDouble();
            this.mRainPrecipitationProbability = input.readDouble();
            this.mSnowPrecipitationProbability = input.readDouble();
            this.mIcePrecipitationProbability = input.readDouble();
        }
    }

    /**
     * @param condition weather condition to set to this data point.
     *            Setting <b>null</b> will set the condition to UNKNOWN.
     *
     * @see Condition
     */
    public void setCondition(Condition condition) {
        // Null maps to UNKNOWN so the field matches its default and stays safe for equals and
        // hashCode.
        this.mCondition = (condition == null ? Condition.UNKNOWN : condition);
    }

    /**
     * @param description Set the weather description at this data point.
     */
    public void setDescription(String description) {
        // Null maps to the empty string so getDescription never returns null.
        this.mDescription = description == null ? EMPTY_STRING : description;
    }

    /**
     * Relative humidity value percentage in the range of {@code [0.0, 100.0]}.
     *
     * @param humidity Humidity amount in the range of {@code [0.0, 100.0]}.
     * @throws IllegalArgumentException when {@code humidity} is out of range
     *         of {@code [0.0, 100.0]}
     */
    public void setHumidity(double humidity) {
        // Both bounds are inclusive: 0.0 and 100.0 are accepted, while -0.1 or 100.1 throw.
        if (humidity < 0 || humidity > 100d) {
            throw new IllegalArgumentException(String.format(
                    "Relative humidity value %f outside of valid range 0..100.",
                            humidity));
        }
        this.mHumidity = humidity;
    }

    /**
     * @param icePrecipitation Ice precipitation to set to this data point.
     */
    public void setIcePrecipitation(Precipitation icePrecipitation) {
        this.mIcePrecipitation = icePrecipitation;
    }

    /**
     * @param iceProbability Probability of occurrence of ice precipitation.
     */
    public void setIcePrecipitationProbability(double iceProbability) {
        // No range is enforced on any of the four probability setters; the value is stored as
        // given.
        this.mIcePrecipitationProbability = iceProbability;
    }

    /**
     * @param rainPrecipitation Rain precipitation to set to this data point.
     */
    public void setRainPrecipitation(Precipitation rainPrecipitation) {
        this.mRainPrecipitation = rainPrecipitation;
    }

    /**
     * @param rainProbability Probability of occurrence of rain precipitation.
     */
    public void setRainPrecipitationProbability(double rainProbability) {
        this.mRainPrecipitationProbability = rainProbability;
    }

    /**
     * @param realFeelTemperature Real feel temperature to set to this data
     *            point.
     */
    public void setRealFeelTemperature(Temperature realFeelTemperature) {
        this.mRealFeelTemperature = realFeelTemperature;
    }

    /**
     * @param snowPrecipitation Snow precipitation to set to this data point.
     */
    public void setSnowPrecipitation(Precipitation snowPrecipitation) {
        this.mSnowPrecipitation = snowPrecipitation;
    }

    /**
     * @param snowProbability Probability of occurrence of snow precipitation.
     */
    public void setSnowPrecipitationProbability(double snowProbability) {
        this.mSnowPrecipitationProbability = snowProbability;
    }

    /**
     * Set the temperature for this data point.
     *
     * @param temperature is in user units to set.
     */
    public void setTemperature(Temperature temperature) {
        this.mTemperature = temperature;
    }

    /**
     * @param totalPrecipitation Total precipitation to set to this data point.
     */
    public void setTotalPrecipitation(Precipitation totalPrecipitation) {
        this.mTotalPrecipitation = totalPrecipitation;
    }

    /**
     * @param totalProbability Probability of occurrence of total precipitation.
     */
    public void setTotalPrecipitationProbability(double totalProbability) {
        this.mTotalPrecipitationProbability = totalProbability;
    }

    /**
     * @param uvIndex the UV index value; must not be negative.
     */
    public void setUvIndex(int uvIndex) {
        // Zero is accepted and there is no upper bound, so a value such as 14 is stored as given
        // despite the 11+ wording in the message.
        if (uvIndex >= 0) {
            this.mUvIndex = uvIndex;
        } else {
            throw new IllegalArgumentException(String.format(
                    "UV index value %d outside of valid range 0..11+.",
                            uvIndex));
        }
    }

    /**
     * @param wind Weather wind description to set to this data point.
     */
    public void setWind(Wind wind) {
        this.mWind = wind;
    }

    /**
     * Returns an instance of HourlyForecastDataPoint converted to imperial
     * units.
     *
     * @return HourlyForecastDataPoint instance with units specified by
     *         {@link Temperature#DEFAULT_IMPERIAL_UNITS},
     *         {@link Precipitation#DEFAULT_IMPERIAL_UNITS} and
     *         {@link Wind#DEFAULT_IMPERIAL_UNITS}
     * @see #convert(Units, Units, Units)
     */
    public HourlyForecastDataPoint toImperial() {
        // Delegates to convert, so this data point is left as is and a converted copy is returned.
        return this.convert(Temperature.DEFAULT_IMPERIAL_UNITS,
                Precipitation.DEFAULT_IMPERIAL_UNITS, Wind.DEFAULT_IMPERIAL_UNITS);
    }

    /**
     * Returns an instance of HourlyForecastDataPoint converted to metric units.
     *
     * @return HourlyForecastDataPoint instance with units specified by
     *         {@link Temperature#DEFAULT_METRIC_UNITS},
     *         {@link Precipitation#DEFAULT_METRIC_UNITS} and
     *         {@link Wind#DEFAULT_METRIC_UNITS}
     * @see #convert(Units, Units, Units)
     */
    public HourlyForecastDataPoint toMetric() {
        // Delegates to convert, so this data point is left as is and a converted copy is returned.
        return this.convert(Temperature.DEFAULT_METRIC_UNITS,
                Precipitation.DEFAULT_METRIC_UNITS, Wind.DEFAULT_METRIC_UNITS);
    }

    @Override
    public String toString() {
        return new StringBuilder(super.toString())
                .append(String.format(" condition:%s", this.mCondition))
                .append(String.format(" description:'%s'", this.mDescription))
                .append(String.format(" temperature:%s",
                        ObjectUtil.nullSafeToString(this.mTemperature)))
                .append(String.format(" real feel temperature:%s",
                        ObjectUtil.nullSafeToString(this.mRealFeelTemperature)))
                .append(String.format(" total precipitation:%s",
                        ObjectUtil.nullSafeToString(this.mTotalPrecipitation)))
                .append(String.format(" rain precipitation:%s",
                        ObjectUtil.nullSafeToString(this.mRainPrecipitation)))
                .append(String.format(" snow precipitation:%s",
                        ObjectUtil.nullSafeToString(this.mSnowPrecipitation)))
                .append(String.format(" ice precipitation:%s",
                        ObjectUtil.nullSafeToString(this.mIcePrecipitation)))
                .append(String.format(" wind:%s",
                        ObjectUtil.nullSafeToString(this.mWind)))
                .append(String.format(" humidity:%d%%",
                        Math.round(this.mHumidity)))
                .append(String.format(" uv index:%d", this.mUvIndex))
                .append(String.format(" %% total precipitation:%2.1f", this.mTotalPrecipitationProbability))
                .append(String.format(" %% rain precipitation:%2.1f", this.mRainPrecipitationProbability))
                .append(String.format(" %% snow precipitation:%2.1f", this.mSnowPrecipitationProbability))
                .append(String.format(" %% ice precipitation:%2.1f", this.mIcePrecipitationProbability))
                .toString();
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException {
        super.writeExternal(output);

        // Bump EXTERNALIZABLE_VERSION whenever a field is added here, and add a matching
        // version-gated block to readExternal, so older streams still decode.
        output.writeInt(EXTERNALIZABLE_VERSION);

        // Writing name() keeps the stream independent of enum ordinals; readExternal maps unknown
        // names back to UNKNOWN.
        output.writeUTF(this.mCondition.name());
        // writeUTF throws UTFDataFormatException when the modified UTF-8 encoding exceeds 65535
        // bytes, so very long descriptions cannot be serialized.
        output.writeUTF(this.mDescription);
        // Null temperature, precipitation and wind values are written as null objects, and
        // readExternal restores them as null.
        output.writeObject(this.mTemperature);
        output.writeObject(this.mRealFeelTemperature);
        output.writeObject(this.mTotalPrecipitation);
        output.writeObject(this.mRainPrecipitation);
        output.writeObject(this.mSnowPrecipitation);
        output.writeObject(this.mIcePrecipitation);
        output.writeObject(this.mWind);
        output.writeDouble(this.mHumidity);
        output.writeInt(this.mUvIndex);
        output.writeDouble(this.mTotalPrecipitationProbability);
        output.writeDouble(this.mRainPrecipitationProbability);
        output.writeDouble(this.mSnowPrecipitationProbability);
        output.writeDouble(this.mIcePrecipitationProbability);
    }
}
