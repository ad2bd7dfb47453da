package com.amazon.weather.service.cache;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Locale;

/**
 * Cache key made of a location geohash and a locale.
 *
 */
public class WeatherLocationCacheKey implements Externalizable {
    /**
     * Written ahead of the fields; readExternal reads this value and discards it.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;

    private static final long serialVersionUID = 0L;

    // Object fields
    private String mGeohash;
    private Locale mLocale;

    /**
     * Deserialization constructor
     */
    public WeatherLocationCacheKey() {
        // Externalizable needs a public no-argument constructor; readExternal then fills both
        // fields.
        super();
    }

    /**
     * @param geohash the location geohash
     * @param locale the locale of the cached location data
     */
    public WeatherLocationCacheKey(String geohash, Locale locale) {
        super();
        this.mGeohash = geohash;
        this.mLocale = locale;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        if (this == o) {
            result = true;
        } else if (!(o instanceof WeatherLocationCacheKey)) {
            result = super.equals(o);
        } else {
            final WeatherLocationCacheKey that = (WeatherLocationCacheKey) o;
            // Keys are equal only when both the locale and the geohash match. Both fields must be
            // non-null, otherwise this, hashCode and toString throw NullPointerException.
            result = mLocale.equals(that.mLocale) && mGeohash
                    .equals(that.mGeohash);
        }

        return result;
    }

    /**
     * @return the mGeohash
     */
    public String getGeohash() {
        return mGeohash;
    }

    /**
     * @return the mLocale
     */
    public Locale getLocale() {
        return mLocale;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // The locale hash is scaled by 31 and the geohash hash is added, for example 31 * 2 + 5 =
        // 67. Both fields feed this and equals, so equal keys hash alike.
        int result = 31 * mLocale.hashCode();
        result += mGeohash.hashCode();

        return result;
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#readExternal(java.io.ObjectInput)
     */
    @Override
    public void readExternal(ObjectInput in)
            throws IOException, ClassNotFoundException {
        // Version number, currently not evaluated
        in.readInt();

        // Read order must mirror writeExternal: int version, then the UTF geohash, then the locale
        // object.
        this.mGeohash = in.readUTF();
        this.mLocale = (Locale) in.readObject();
    }

    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString() {
        return String.format("<%s,%s>", mGeohash, mLocale.toString());
    }

    /* (non-Javadoc)
     * @see java.io.Externalizable#writeExternal(java.io.ObjectOutput)
     */
    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // readExternal consumes the values in this order; changing it breaks streams already
        // written.
        out.writeInt(EXTERNALIZABLE_VERSION);

        // writeUTF rejects strings over 65,535 encoded bytes, so this limits the geohash length.
        out.writeUTF(this.mGeohash);
        out.writeObject(this.mLocale);
    }
}
