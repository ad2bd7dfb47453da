/*
 * Identifies one cached weather entry by a location paired with a locale, and serializes itself in
 * a versioned Externalizable format. Equality and hashing use both fields, so the same location in
 * two locales gives two distinct map entries.
 */
package com.amazon.weather.cache;

import com.amazon.weather.location.WeatherLocation;
import com.amazon.weather.util.LocaleUtil;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

public class WeatherDataCacheKey implements Externalizable
{
    private static final long serialVersionUID = 0L;

    /**
     * writeExternal writes this first, and readExternal branches on it to pick which layout to
     * read.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;

    private WeatherLocation mLocation;

    private Locale mLocale;

    public WeatherDataCacheKey(WeatherLocation location, Locale locale)
    {
        mLocation = location;
        mLocale = locale;
    }

    /**
     * Externalizable deserialization needs this public no-argument constructor; both fields stay
     * null until readExternal fills them.
     */
    public WeatherDataCacheKey()
    {
    }

    public WeatherLocation getLocation()
    {
        return mLocation;
    }

    public Locale getLocale()
    {
        return mLocale;
    }

    @Override
    public void readExternal(ObjectInput input) throws IOException, ClassNotFoundException
    {
        int version = input.readInt();
        // Version 2 stores the locale as its toString text and rebuilds it through LocaleUtil,
        // while version 1 stored the Locale as a serialized object; both layouts put the location
        // first.
        if (version >= 2)
        {
            mLocation = (WeatherLocation) input.readObject();
            String localeName = input.readUTF();
            mLocale = LocaleUtil.getInstance().createLocaleFromString(localeName);
        }
        else
        {
            mLocation = (WeatherLocation) input.readObject();
            mLocale = (Locale) input.readObject();
        }
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // This always writes version 2, so a key read in the version-1 layout is upgraded the next
        // time it is written.
        output.writeInt(EXTERNALIZABLE_VERSION);
        output.writeObject(mLocation);
        output.writeUTF(mLocale.toString());
    }

    @Override
    public boolean equals(Object o)
    {
        boolean result;
        if (this == o)
        {
            result = true;
        }
        else if (!(o instanceof WeatherDataCacheKey))
        {
            result = super.equals(o);
        }
        else
        {
            WeatherDataCacheKey other = (WeatherDataCacheKey) o;
            result = (mLocale.equals(other.mLocale) && mLocation.equals(other.mLocation));
        }

        return result;
    }

    @Override
    public int hashCode()
    {
        // Both fields must be non-null here, and also in equals and writeExternal.
        int result = mLocale.hashCode();
        result = 31 * result + mLocation.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return String.format("<%s,%s>", mLocation.getInfo().getName(), mLocale.toString());
    }
}
