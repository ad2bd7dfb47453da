package com.amazon.weather.images;

import android.net.Uri;
import android.util.Log;

import com.amazon.weather.data.AbstractWeatherDataPoint;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.util.ObjectUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;

/**
 * Class for storing all data required to access a specific image and
 * it's dimensions.
 *
 */
public final class WeatherImage extends AbstractWeatherDataPoint {
    @SuppressWarnings("unused")
	private static final String TAG = WeatherImage.class.getSimpleName();

    /**
     * Marker for a null link in the stream: writeExternal writes nullSafeToString of the link, so
     * a null link yields exactly this string, and readExternal maps it back to null.
     */
    private static final String NULL_STRING = ObjectUtil.nullSafeToString(null);
    
    /**
     * Written after the superclass fields. readExternal rejects smaller values and reads larger
     * ones with this same field layout.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;
	private static final long serialVersionUID = 0;

	/** The URI of the image. */
    private Uri mImageLink;
    
    /** The width of the image in pixels. */
    private int mImageWidth;
    
    /** The height of the image in pixels. */
    private int mImageHeight;
    
	/**
	 * Default constructor required for serialization.
	 */
	public WeatherImage() {
	}
	
	/**
	 * Create an instance with the given image data. 
	 * 
	 * @param imageDate The date of the image
	 * @param imageLink The uri to the image
	 * @param imageWidth The width of the image in pixels. 
	 * @param imageHeight The height of the image in pixels.
	 */
    public WeatherImage(final Date imageDate, final Uri imageLink, final int imageWidth, final int imageHeight) {
        mImageLink = imageLink;
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
        
        setWeatherTime(imageDate);
    }

	/**
	 * Creates a copy of this instance.
	 * 
	 * @return Returns a copy of the instance. 
	 */
    @Override
    public WeatherImage clone() {
        return (WeatherImage)super.clone();
    }

    /**
     * Images hold no temperature, speed or distance values, so converting only returns a copy,
     * whatever the target units.
     */
    @Override
    public WeatherImage convert(
    		final Units targetTemperatureUnits, 
    		final Units targetSpeedUnits, 
    		final Units targetDistanceUnits) {
        return clone();
    }

    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        // Other types go to the superclass comparison instead of returning false here.
        if(!(obj instanceof WeatherImage)) {
            return super.equals(obj);
        }
        
        final WeatherImage weatherImage = (WeatherImage)obj;
        
        // The superclass state must match as well as the link and both dimensions.
        return super.equals(obj)
        && ObjectUtil.nullSafeEquals(mImageLink, weatherImage.mImageLink)
        && (mImageWidth == weatherImage.mImageWidth)
        && (mImageHeight == weatherImage.mImageHeight);
    }

    /**
     * Get the height of this image.
     * @return Returns the image height in pixels. 
     */
    public int getHeight() {
        return mImageHeight;
    }

    /**
     * Get the uri of the image.
     * @return Returns the image URI.
     */
    public Uri getLink() {
        return mImageLink;
    }

    /**
     * Get the width of the image.
     * @return Returns the image width in pixels. 
     */
    public int getWidth() {
        return mImageWidth;
    }

    @Override
    public int hashCode() {
        // Combines the same fields as equals, so equal images hash equally.
        int res = super.hashCode();
        res = (res * 31) + ObjectUtil.nullSafeHashCode(mImageLink);
        res = (res * 31) + mImageWidth;
        res = (res * 31) + mImageHeight;
        
        return res;
    }

	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		
		// The version follows the superclass fields and must stay in the position writeExternal
		// gives it.
		final int version = in.readInt();
	    
		if(version < EXTERNALIZABLE_VERSION) {
	    	throw new IOException(String.format("Invalid version number %d for class %s.", version, WeatherImage.class.getSimpleName()));
	    } else if(version > EXTERNALIZABLE_VERSION) {
	    	Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", WeatherImage.class.getSimpleName(), version));
	    }
	    
		// Must mirror writeExternal: link string, then width, then height.
		final String imageUri = (String)in.readObject();
	    mImageLink = NULL_STRING.equals(imageUri) ? null : Uri.parse(imageUri);
	    mImageWidth = in.readInt();
	    mImageHeight = in.readInt();
	}

	/**
	 * Set the image link. 
	 * @param imageLink The URI where the image can be accessed. 
	 */
    public void setLink(final Uri imageLink) {
        mImageLink = imageLink;
    }

    /**
     * Set the image size. 
     * @param imageWidth The width of the image in pixels. 
     * @param imageHeight The height of the image in pixels. 
     */
    public void setSize(final int imageWidth, final int imageHeight) {
        mImageWidth = imageWidth;
        mImageHeight = imageHeight;
    }

    /**
     * Generate a string representation of this object.
     * 
     * @return Returns a string representation of this object.
     */
    @Override
    public String toString() {
        final StringBuilder result = new StringBuilder(WeatherImage.class.getSimpleName());
        
        result.append(String.format(" date: [%s]", getWeatherTime()));
        result.append(String.format(" image: [%s]", ObjectUtil.nullSafeToString(mImageLink)));
        result.append(String.format(" size: [%dx%d]", mImageWidth, mImageHeight));
        
        return result.toString();
    }

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		super.writeExternal(out);
		
	    // Field order here must match readExternal exactly.
	    out.writeInt(EXTERNALIZABLE_VERSION);
	    
		out.writeObject(ObjectUtil.nullSafeToString(mImageLink));
	    out.writeInt(mImageWidth);
	    out.writeInt(mImageHeight);
	}
}
