/*
 * Extends the location-and-locale cache key with an image size, so one place and locale can hold a
 * separate cached image per size. The size takes part in equality, hashing, text output and the
 * externalized form, so it must be set before any of these are used.
 */
package com.amazon.weather.cache;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.location.WeatherLocation;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

public class WeatherImageCacheKey
    extends WeatherDataCacheKey
{
    private static final int EXTERNALIZABLE_VERSION = 1;
    private static final long serialVersionUID = 0L;
    
    private WeatherManager.ImageSize mImageSize;
    
    public WeatherImageCacheKey()
    {
        // Empty constructor required by Externalizable
    }
    
    public WeatherImageCacheKey(WeatherLocation location, Locale locale, WeatherManager.ImageSize imageSize)
    {
        super(location, locale);
        mImageSize = imageSize;
    }

    @Override
    public boolean equals(Object object)
    {
        if (object == this)
        {
            return true;
        }

        // Against any other key type, the result is left entirely to the parent's comparison.
        if (!(object instanceof WeatherImageCacheKey))
        {
            return super.equals(object);
        }

        WeatherImageCacheKey key = (WeatherImageCacheKey) object;
        return mImageSize.equals(key.mImageSize) && super.equals(object);
    }
    
    public WeatherManager.ImageSize getImageSize()
    {
        return mImageSize;
    }

    @Override
    public int hashCode()
    {
        // Mixes the size into the parent's hash with the usual factor of 31, so keys that are
        // equal here hash alike.
        return super.hashCode() * 31 + mImageSize.hashCode();
    }

    @Override
    public void readExternal(ObjectInput input) 
        throws IOException, ClassNotFoundException
    {
        super.readExternal(input);
        
        // The version must still be consumed so that the size name after it is read from the right
        // place in the stream.
        @SuppressWarnings("unused")
        int externalizableVersion = input.readInt();

        // valueOf throws IllegalArgumentException if the stored name matches no ImageSize
        // constant.
        mImageSize = WeatherManager.ImageSize.valueOf(input.readUTF());
    }
    
    @Override
    public String toString()
    {
        return String.format("<%s,%s,%s>", getLocation().getInfo().getName(),
                getLocale().toString(), mImageSize.name());
    }

    @Override
    public void writeExternal(ObjectOutput output) throws IOException
    {
        // Parent data first, then the version, then the size name; readExternal reads them back in
        // this same order.
        super.writeExternal(output);
        output.writeInt(EXTERNALIZABLE_VERSION);
        output.writeUTF(mImageSize.name());
    }
}
