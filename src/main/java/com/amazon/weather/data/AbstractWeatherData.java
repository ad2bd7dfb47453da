/*
 * Holds a list of weather data points along with the time they were fetched and the time they
 * expire. It carries them across processes as a Parcelable and to disk as an Externalizable, and
 * each format begins with a version number. isExpired judges freshness by comparing the two times
 * with the current clock, and it treats inconsistent or implausible times as expired. clone and
 * convert give copies with their own point lists, which can change without touching this object's
 * list.
 */
package com.amazon.weather.data;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.weather.measurement.Units;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public abstract class AbstractWeatherData<D extends AbstractWeatherDataPoint> implements Parcelable, Externalizable,
        Cloneable, Iterable<D>
{
    private static final String TAG = AbstractWeatherData.class.getSimpleName();

    private static final long serialVersionUID = 0L;

    private static final int EXTERNALIZABLE_VERSION = 2;

    /**
     * Six hours, or 21,600,000 ms; an expire time further past the current clock than this is
     * treated as a clock error.
     */
    private static final long MAX_SANE_TTL_MILLISECONDS = 6 * 60 * 60 * 1000;

    private static final long ONE_HOUR_IN_MILLISECONDS = 60 * 60 * 1000;

    private static final long ONE_MINUTE_IN_MILLISECONDS = 60 * 1000;

    /** List of weather data points. */
    private List<D> mDataPoints;

    /** The time this data was fetched from the provider. */
    private Date mFetchTime;

    /** The time this data expires. */
    private Date mExpireTime;

    public AbstractWeatherData(List<D> dataPoints, Date fetchTime, Date expireTime)
    {
        if (dataPoints == null)
        {
            throw new IllegalArgumentException("Data points can not be null.");
        }
        if (fetchTime == null)
        {
            throw new IllegalArgumentException("Fetch time can not be null.");
        }
        if (expireTime == null)
        {
            throw new IllegalArgumentException("Expire time can not be null.");
        }

        // The list is copied, so later changes to the caller's list do not affect this object.
        mDataPoints = new ArrayList<D>(dataPoints);
        mFetchTime = fetchTime;
        mExpireTime = expireTime;
    }

    protected AbstractWeatherData(Parcel in)
    {
        // version
        in.readInt();

        // The version read above is discarded, and the fields are read in the same order that
        // writeToParcel writes them.
        List<D> dataPoints = new ArrayList<D>();
        in.readList(dataPoints, getClass().getClassLoader());
        // Points read from a Parcel are unmodifiable, but clone replaces the list with a fresh
        // ArrayList, so convert still works on such instances.
        mDataPoints = Collections.unmodifiableList(dataPoints);

        mFetchTime = (Date) in.readSerializable();
        mExpireTime = (Date) in.readSerializable();
    }

    /**
     * Externalizable needs this constructor; the times stay null until readExternal sets them, so
     * isExpired, equals, hashCode and toString must not run before then.
     */
    public AbstractWeatherData()
    {
        mDataPoints = Collections.emptyList();
    }

    @SuppressWarnings("unchecked")
    @Override
    public AbstractWeatherData<D> clone()
    {

        try
        {
            // Object.clone copies fields shallowly, so the copy shares the two Date objects, while
            // each point is cloned into a new list.
            AbstractWeatherData<D> cloned = (AbstractWeatherData<D>) super.clone();

            cloned.mDataPoints = new ArrayList<D>();
            for (D dataPoint : mDataPoints)
            {
                cloned.mDataPoints.add((D) dataPoint.clone());
            }

            return cloned;
        }
        catch (CloneNotSupportedException e)
        {
            throw new RuntimeException("Unexpected cloneable not supported error.", e);
        }
    }

    @SuppressWarnings("unchecked")
    public AbstractWeatherData<D> convert(Units temperatureUnit, Units precipitationUnit, Units windUnit)
    {
        AbstractWeatherData<D> data = clone();
        // The clone's points are thrown away and rebuilt from this object's points, each converted
        // to the requested temperature, precipitation and wind units; this object's own list is
        // left unchanged.
        data.mDataPoints.clear();

        for (D dataPoint : mDataPoints)
        {
            data.mDataPoints.add((D) dataPoint.convert(temperatureUnit, precipitationUnit, windUnit));
        }

        return data;
    }

    public List<D> getDataPoints()
    {
        return mDataPoints;
    }

    public boolean isEmpty()
    {
        return mDataPoints.isEmpty();
    }

    @Override
    public Iterator<D> iterator()
    {
        return mDataPoints.iterator();
    }

    public void setFetchTime(Date fetchTime)
    {
        if (fetchTime == null)
        {
            throw new IllegalArgumentException("Fetch time can not be null.");
        }
        mFetchTime = fetchTime;
    }

    public Date getFetchTime()
    {
        return mFetchTime;
    }

    public void setExpireTime(Date expireTime)
    {
        if (expireTime == null)
        {
            throw new IllegalArgumentException("Expire time can not be null.");
        }
        mExpireTime = expireTime;
    }

    public Date getExpireTime()
    {
        return mExpireTime;
    }

    public boolean isExpired()
    {
        Date now = new Date();
        boolean result = false;

        // The checks run in this order, and the first one that matches decides the result.
        if (mExpireTime.equals(mFetchTime) || mExpireTime.before(mFetchTime))
        {
            /*
             * Data fetched at or after its expire time has no usable TTL info, so treat it as expired.
             */
            Log.d(TAG, String.format("%s expired (invalid) - fetch:%s expire:%s", getClass().getSimpleName(),
                    mFetchTime, mExpireTime));
            result = true;
        }
        else if (mFetchTime.after(now))
        {
            Log.d(TAG, String.format("%s expired (future fetch) - fetch:%s now:%s expire:%s",
                    getClass().getSimpleName(), mFetchTime, now, mExpireTime));
            result = true;
        }
        else
        {
            // Example: with now at 12:00 and fetch at 11:00, an expire time of 19:00 is past 18:00
            // and counts as expired. An expire time of 13:00 stays fresh until the clock passes
            // 13:00, and exactly 13:00 is still fresh because after is strict.
            Date maxSaneExpire = new Date(now.getTime() + MAX_SANE_TTL_MILLISECONDS);
            if (mExpireTime.after(maxSaneExpire))
            {
                Log.d(TAG, String.format("%s expired (clock skew) - fetch:%s now:%s expire:%s",
                        getClass().getSimpleName(), mFetchTime, now, mExpireTime));
                result = true;
            }
            else
            {
                result = now.after(mExpireTime);
                if (result)
                {
                    Log.d(TAG, String.format("%s expired (normal) - fetch:%s now:%s expire:%s",
                            getClass().getSimpleName(), mFetchTime, now, mExpireTime));
                }
            }
        }

        return result;
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // The Parcel layout is version, then point list, then fetch time, then expire time, which
        // matches the Parcel constructor.
        dest.writeInt(EXTERNALIZABLE_VERSION);
        dest.writeList(mDataPoints);
        dest.writeSerializable(mFetchTime);
        dest.writeSerializable(mExpireTime);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        int version = input.readInt();

        // Versions below 1 are rejected, while versions above 2 are only logged and then read with
        // the version-2 layout.
        if (version < 1)
        {
            throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass()
                    .getSimpleName()));
        }
        if (version > EXTERNALIZABLE_VERSION)
        {
            Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass()
                    .getSimpleName(), version));
        }

        if (version >= 2)
        {
            mDataPoints = (List<D>) input.readObject();
            // Version 2 stores the times as epoch milliseconds, while version 1 stored them as
            // serialized Date objects.
            mFetchTime = new Date(input.readLong());
            mExpireTime = new Date(input.readLong());
        }
        else
        {
            mDataPoints = (List<D>) input.readObject();
            mFetchTime = (Date) input.readObject();
            mExpireTime = (Date) input.readObject();
        }

    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // This always writes version 2, so data read in the version-1 layout is upgraded on its
        // next write.
        output.writeInt(EXTERNALIZABLE_VERSION);
        output.writeObject(mDataPoints);
        output.writeLong(mFetchTime.getTime());
        output.writeLong(mExpireTime.getTime());
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result = true;

        if (o == this)
        {
            result = true;
        }
        else if (!(o instanceof AbstractWeatherData))
        {
            result = super.equals(o);
        }
        else
        {
            AbstractWeatherData<?> other = (AbstractWeatherData<?>) o;
            // This uses the same fetch time, expire time and point list as hashCode, so equal
            // objects get equal hashes.
            result = (mFetchTime.equals(other.mFetchTime) && mExpireTime.equals(other.mExpireTime) && mDataPoints
                    .equals(other.mDataPoints));
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        int result = mFetchTime.hashCode();
        result = 31 * result + mExpireTime.hashCode();
        result = 31 * result + mDataPoints.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        StringBuilder tmp = new StringBuilder();

        int i = 0;

        tmp.append(getClass().getSimpleName());
        tmp.append(" fetch:");
        tmp.append(mFetchTime.toString());
        tmp.append(" expire:");
        tmp.append(mExpireTime.toString());

        tmp.append("\n");

        for (D data : mDataPoints)
        {
            // Points are numbered from 01, always two digits wide.
            tmp.append(String.format("\t[%02d] %s\n", ++i, data.toString()));
        }

        return tmp.toString();
    }
}
