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
import java.util.Date;

/**
 * <p>A weather data point for daily forecasts.</p>
 */
public class DailyForecastDataPoint extends AbstractWeatherDataPoint {

    /**
     * Written first by writeExternal and checked by readExternal. Raise it whenever fields are
     * appended, so older streams can still be read with their own layout.
     */
    private static final int EXTERNALIZABLE_VERSION = 3;

    private static final long serialVersionUID = 0L;

    private static final String TAG = DailyForecastDataPoint.class.getSimpleName();

    private static final String EMPTY_STRING = "";

    /**
     * Marks an unknown moon age. Version 2 streams carry no moon data, so reading one leaves this
     * value in place.
     */
    private static final int INVALID_MOON_AGE = -1;

    private Condition mDayCondition;

    private String mDayIconDescription;

    private String mDayShortDescription;

    private String mDayLongDescription;

    private Condition mNightCondition;

    private String mNightIconDescription;

    private String mNightShortDescription;

    private String mNightLongDescription;

    private Temperature mLowTemperature;

    private Temperature mHighTemperature;

    /**
     * The four times below are epoch milliseconds, and 0 means not set; the getters return null
     * for 0.
     */
    private long mSunriseTime;

    private long mSunsetTime;

    private long mMoonriseTime;

    private long mMoonsetTime;

    private String mMoonPhase;

    private int mMoonAge;

    /**
     * Default constructor.
     */
    public DailyForecastDataPoint() {
        super();
        // Initialize mandatory properties
        mDayCondition = Condition.UNKNOWN;
        // The strings and conditions are never null: the constructor, the setters and readExternal
        // all keep them non-null, so equals and hashCode call methods on them without checks.
        mDayIconDescription = EMPTY_STRING;
        mDayShortDescription = EMPTY_STRING;
        mDayLongDescription = EMPTY_STRING;
        mNightCondition = Condition.UNKNOWN;
        mNightIconDescription = EMPTY_STRING;
        mNightShortDescription = EMPTY_STRING;
        mNightLongDescription = EMPTY_STRING;
        mMoonPhase = EMPTY_STRING;
        mMoonAge = INVALID_MOON_AGE;
    }

    @Override
    public DailyForecastDataPoint clone() {
        return (DailyForecastDataPoint) super.clone();
    }

    /**
     * Only the high and low temperatures are converted. A null temperature stays null on the copy.
     */
    @Override
    public DailyForecastDataPoint convert(final Units temperatureUnits, final Units precipitationUnits, final Units windUnits) {
        // Conversion works on a clone, so this instance keeps its original units.
        DailyForecastDataPoint converted = clone();
        Temperature temperature = getHighTemperature();
        if (temperature != null) {
            converted.setHighTemperature(temperature.convert(temperatureUnits));
        }
        temperature = getLowTemperature();
        if (temperature != null) {
            converted.setLowTemperature(temperature.convert(temperatureUnits));
        }
        return converted;
    }

    @Override
    public boolean equals(final Object object) {
        if (object == this) {
            return true;
        }
        else if (!(object instanceof DailyForecastDataPoint)) {
            return super.equals(object);
        }

        final DailyForecastDataPoint that = (DailyForecastDataPoint) object;

        // Conditions are enum constants, so == is enough. The string fields are never null. The
        // temperatures may be null, so they go through nullSafeEquals. The weather time, compared
        // by the base class, counts too, as it does in hashCode.
        return super.equals(that)
                && this.mDayCondition == that.mDayCondition
                && this.mDayIconDescription.equals(that.mDayIconDescription)
                && this.mDayShortDescription.equals(that.mDayShortDescription)
                && this.mDayLongDescription.equals(that.mDayLongDescription)
                && this.mNightCondition == that.mNightCondition
                && this.mNightIconDescription.equals(that.mNightIconDescription)
                && this.mNightShortDescription.equals(that.mNightShortDescription)
                && this.mNightLongDescription.equals(that.mNightLongDescription)
                && ObjectUtil.nullSafeEquals(this.mLowTemperature, that.mLowTemperature)
                && ObjectUtil.nullSafeEquals(this.mHighTemperature, that.mHighTemperature)
                && this.mSunriseTime == that.mSunriseTime
                && this.mSunsetTime == that.mSunsetTime
                && this.mMoonriseTime == that.mMoonriseTime
                && this.mMoonsetTime == that.mMoonsetTime
                && this.mMoonPhase.equals(that.mMoonPhase)
                && this.mMoonAge == that.mMoonAge;
    }

    /**
     * Get condition during the day.
     *
     * @return condition during the day
     */
    public Condition getDayCondition() {
        return mDayCondition;
    }

    /**
     * Get human-readable icon description during the day.
     *
     * @return human-readable icon description during the day
     */
    public String getDayIconDescription() {
        return mDayIconDescription;
    }

    /**
     * Get long human-readable condition description during the day.
     *
     * @return long human-readable condition description during the day
     */
    public String getDayLongDescription() {
        return mDayLongDescription;
    }

    /**
     * Get short human-readable condition description during the day.
     *
     * @return short human-readable condition description during the day
     */
    public String getDayShortDescription() {
        return mDayShortDescription;
    }

    /**
     * Get high {@link Temperature} of the day.
     *
     * @return high {@link Temperature} of the day
     */
    public Temperature getHighTemperature() {
        return mHighTemperature;
    }

    /**
     * Get low {@link Temperature} of the night.
     *
     * @return low {@link Temperature} of the night
     */
    public Temperature getLowTemperature() {
        return mLowTemperature;
    }

    /**
     * Get the moon age (i.e. days into the lunar cycle) of the forecast time.
     *
     * @return the moon age
     */
    public int getMoonAge() {
        return mMoonAge;
    }

    /**
     * Get the moon phase of the forecast time.
     *
     * @return the moon phase
     */
    public String getMoonPhase() {
        return mMoonPhase;
    }

    /**
     * Get the moon-rise {@link Date}.
     *
     * @return the moon-rise {@link Date}, or {@code null} if not defined
     */
    public Date getMoonRiseTime() {
        return mMoonriseTime != 0 ? new Date(mMoonriseTime) : null;
    }

    /**
     * Get the moon-set {@link Date}.
     *
     * @return the moon-set {@link Date}, or {@code null} if not defined
     */
    public Date getMoonSetTime() {
        return mMoonsetTime != 0 ? new Date(mMoonsetTime) : null;
    }

    /**
     * Get condition during the night.
     *
     * @return condition during the night
     */
    public Condition getNightCondition() {
        return mNightCondition;
    }

    /**
     * Get human-readable icon description during the night.
     *
     * @return human-readable icon description during the night
     */
    public String getNightIconDescription() {
        return mNightIconDescription;
    }

    /**
     * Get long human-readable condition description during the night.
     *
     * @return long human-readable condition description during the night
     */
    public String getNightLongDescription() {
        return mNightLongDescription;
    }

    /**
     * Get short human-readable condition description during the night.
     *
     * @return short human-readable condition description during the night
     */
    public String getNightShortDescription() {
        return mNightShortDescription;
    }

    /**
     * Get the sun-rise {@link Date}.
     *
     * @return the sun-rise {@link Date}, or {@code null} if not defined
     */
    public Date getSunRiseTime() {
        // Because 0 means unset, a time set exactly at the epoch reads back as null. The same
        // holds for sunset, moon-rise and moon-set.
        return mSunriseTime != 0 ? new Date(mSunriseTime) : null;
    }

    /**
     * Get the sun-set {@link Date}.
     *
     * @return the sun-set {@link Date}, or {@code null} if not defined
     */
    public Date getSunSetTime() {
        return mSunsetTime != 0 ? new Date(mSunsetTime) : null;
    }

    @Override
    public int hashCode() {
        int hash = super.hashCode();
        // Each step computes hash * 31 + field hash; for example, a running hash of 1 and a field
        // hash of 2 give 33. Any field compared in equals must also be mixed in here.
        hash = hash * 31 + mDayCondition.hashCode();
        hash = hash * 31 + mDayIconDescription.hashCode();
        hash = hash * 31 + mDayShortDescription.hashCode();
        hash = hash * 31 + mDayLongDescription.hashCode();
        hash = hash * 31 + mNightCondition.hashCode();
        hash = hash * 31 + mNightIconDescription.hashCode();
        hash = hash * 31 + mNightShortDescription.hashCode();
        hash = hash * 31 + mNightLongDescription.hashCode();
        hash = hash * 31 + ObjectUtil.nullSafeHashCode(mLowTemperature);
        hash = hash * 31 + ObjectUtil.nullSafeHashCode(mHighTemperature);
        hash = hash * 31 + Long.valueOf(mSunriseTime).hashCode();
        hash = hash * 31 + Long.valueOf(mSunsetTime).hashCode();
        hash = hash * 31 + Long.valueOf(mMoonriseTime).hashCode();
        hash = hash * 31 + Long.valueOf(mMoonsetTime).hashCode();
        hash = hash * 31 + mMoonPhase.hashCode();
        hash = hash * 31 + Integer.valueOf(mMoonAge).hashCode();
        return hash;
    }

    @Override
    public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);

        // The parent's data is read first, matching writeExternal, and this class's own version
        // number follows it.
        int eVersion = in.readInt();
        if (eVersion < 1) {
            throw new IOException(String.format("Invalid version number %d for class %s.",
                    eVersion, getClass().getSimpleName()));
        }
        else if (eVersion > EXTERNALIZABLE_VERSION) {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.",
                    getClass().getSimpleName(), eVersion));
        }
        else if (eVersion == 1) {
            // Version 1 streams are refused. Versions above 3 are not refused and are read with
            // the version 3 layout.
            throw new IOException(String.format("Deserializing v%d %s is not supported.", eVersion, getClass().getSimpleName()));
        }

        // Daytime fields
        if (eVersion >= 2) {
            try {
                // A condition name not present in Condition falls back to UNKNOWN instead of
                // failing the whole read.
                mDayCondition = Condition.valueOf(in.readUTF());
            }
            catch (final IllegalArgumentException e) {
                mDayCondition = Condition.UNKNOWN;
            }
            mDayIconDescription = in.readUTF();
            mDayShortDescription = in.readUTF();
            mDayLongDescription = in.readUTF();

            // Nighttime fields
            try {
                mNightCondition = Condition.valueOf(in.readUTF());
            }
            catch (final IllegalArgumentException e) {
                mNightCondition = Condition.UNKNOWN;
            }
            mNightIconDescription = in.readUTF();
            mNightShortDescription = in.readUTF();
            mNightLongDescription = in.readUTF();

            // The field order here must match writeExternal exactly. The temperatures are read as
            // objects and may be null.
            mLowTemperature = (Temperature) in.readObject();
            mHighTemperature = (Temperature) in.readObject();
            mSunriseTime = in.readLong();
            mSunsetTime = in.readLong();
            mMoonriseTime = in.readLong();
            mMoonsetTime = in.readLong();
        }

        // Moon data
        if (eVersion >= 3) {
            // Version 2 streams end before the moon data, so phase and age keep the constructor
            // defaults: the empty string and -1.
            mMoonPhase = in.readUTF();
            mMoonAge = in.readInt();
        }
    }

    /**
     * Set condition during the day.
     *
     * @param condition condition during the day
     */
    public void setDayCondition(final Condition condition) {
        // Null becomes UNKNOWN, so the field is never null.
        mDayCondition = (condition == null) ? Condition.UNKNOWN : condition;
    }

    /**
     * Set human-readable icon description during the day.
     *
     * @param description human-readable icon description during the day
     */
    public void setDayIconDescription(final String description) {
        // Null becomes the empty string, which keeps equals and hashCode free of null checks.
        mDayIconDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set long human-readable condition description during the day.
     *
     * @param description long human-readable condition description during the day
     */
    public void setDayLongDescription(final String description) {
        mDayLongDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set short human-readable condition description during the day.
     *
     * @param description short human-readable condition description during the day
     */
    public void setDayShortDescription(final String description) {
        mDayShortDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set high {@link Temperature} of the day.
     *
     * @param temperature high {@link Temperature} of the day
     */
    public void setHighTemperature(final Temperature temperature) {
        // May be null; equals, hashCode, convert and toString all allow for that.
        mHighTemperature = temperature;
    }

    /**
     * Set low {@link Temperature} of the night.
     *
     * @param temperature low {@link Temperature} of the night
     */
    public void setLowTemperature(final Temperature temperature) {
        mLowTemperature = temperature;
    }

    /**
     * Set the moon age (i.e. days into the lunar cycle) of the forecast time.
     *
     * @param age the moon age
     */
    public void setMoonAge(final int age) {
        // There is no range check here. The constructor starts this field at -1 to mean unknown.
        mMoonAge = age;
    }

    /**
     * Set the moon phase of the forecast time.
     *
     * @param phase the moon phase
     * @see #getMoonPhase()
     */
    public void setMoonPhase(final String phase) {
        mMoonPhase = (phase == null) ? EMPTY_STRING : phase;
    }

    /**
     * Set the moon-rise {@link Date}.
     *
     * @param date the moon-rise {@link Date}
     */
    public void setMoonRiseTime(final Date date) {
        // The date must not be null, because getTime on null throws NullPointerException. A date
        // at the epoch is stored as 0 and reads back as null.
        mMoonriseTime = date.getTime();
    }

    /**
     * Set the moon-set {@link Date}.
     *
     * @param date the moon-set {@link Date}
     */
    public void setMoonSetTime(final Date date) {
        mMoonsetTime = date.getTime();
    }

    /**
     * Set condition during the night.
     *
     * @param condition condition during the night
     */
    public void setNightCondition(final Condition condition) {
        mNightCondition = (condition == null) ? Condition.UNKNOWN : condition;
    }

    /**
     * Set human-readable icon description during the night.
     *
     * @param description human-readable icon description during the night
     */
    public void setNightIconDescription(final String description) {
        mNightIconDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set long human-readable condition description during night.
     *
     * @param description long human-readable condition description during the night
     */
    public void setNightLongDescription(final String description) {
        mNightLongDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set short human-readable condition description during the night.
     *
     * @param description short human-readable condition description during the night
     */
    public void setNightShortDescription(final String description) {
        mNightShortDescription = (description == null) ? EMPTY_STRING : description;
    }

    /**
     * Set the sun-rise {@link Date}.
     *
     * @param date the sun-rise {@link Date}
     */
    public void setSunRiseTime(final Date date) {
        // The same rules apply as for setMoonRiseTime: a non-null date is required, and the epoch
        // reads back as null.
        mSunriseTime = date.getTime();
    }

    /**
     * Set the sun-set {@link Date}.
     *
     * @param date the sun-set {@link Date}
     */
    public void setSunSetTime(final Date date) {
        mSunsetTime = date.getTime();
    }

    public DailyForecastDataPoint toImperial() {
        return convert(Temperature.DEFAULT_IMPERIAL_UNITS, Precipitation.DEFAULT_IMPERIAL_UNITS,
                Wind.DEFAULT_IMPERIAL_UNITS);
    }

    public DailyForecastDataPoint toMetric() {
        return convert(Temperature.DEFAULT_METRIC_UNITS, Precipitation.DEFAULT_METRIC_UNITS,
                Wind.DEFAULT_METRIC_UNITS);
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(super.toString());
        sb.append(" day: {");
        sb.append(String.format(" condition:%s", mDayCondition));
        sb.append(String.format(" icon description:'%s'", mDayIconDescription));
        sb.append(String.format(" short description:'%s'", mDayShortDescription));
        sb.append(String.format(" long description:'%s'", mDayLongDescription));
        sb.append(" }");
        sb.append(" night: {");
        sb.append(String.format(" condition:%s", mNightCondition));
        sb.append(String.format(" icon description:'%s'", mNightIconDescription));
        sb.append(String.format(" short description:'%s'", mNightShortDescription));
        sb.append(String.format(" long description:'%s'", mNightLongDescription));
        sb.append(" }");
        sb.append(String.format(" low temperature:%s", ObjectUtil.nullSafeToString(mLowTemperature)));
        sb.append(String.format(" high temperature:%s", ObjectUtil.nullSafeToString(mHighTemperature)));
        // Times are printed as they are stored, so an unset time (0) shows as the epoch rather
        // than as absent.
        sb.append(String.format(" sunrise:%s", new Date(mSunriseTime)));
        sb.append(String.format(" sunset:%s", new Date(mSunsetTime)));
        sb.append(String.format(" moonrise:%s", new Date(mMoonriseTime)));
        sb.append(String.format(" moonset:%s", new Date(mMoonsetTime)));
        sb.append(String.format(" moon phase:%s", mMoonPhase));
        sb.append(String.format(" moon age:%d", mMoonAge));

        return sb.toString();
    }

    @Override
    public void writeExternal(final ObjectOutput out) throws IOException {
        super.writeExternal(out);

        // The version number comes after the parent's data and before this class's fields.
        // readExternal expects the same order.
        out.writeInt(EXTERNALIZABLE_VERSION);
        // Daytime fields
        out.writeUTF(mDayCondition.name());
        out.writeUTF(mDayIconDescription);
        out.writeUTF(mDayShortDescription);
        out.writeUTF(mDayLongDescription);

        // Nighttime fields
        out.writeUTF(mNightCondition.name());
        out.writeUTF(mNightIconDescription);
        out.writeUTF(mNightShortDescription);
        out.writeUTF(mNightLongDescription);

        out.writeObject(mLowTemperature);
        out.writeObject(mHighTemperature);
        out.writeLong(mSunriseTime);
        out.writeLong(mSunsetTime);
        out.writeLong(mMoonriseTime);
        out.writeLong(mMoonsetTime);

        // Moon data
        out.writeUTF(mMoonPhase);
        out.writeInt(mMoonAge);
    }
}
