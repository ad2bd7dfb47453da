package com.amazon.weather.images;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.weather.WeatherManager;
import com.amazon.weather.data.AbstractWeatherData;
import com.amazon.weather.measurement.Units;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Date;
import java.util.List;

/**
 * Class that represents a set of weather images of one requested image size.
 * Implementing classes are not thread-safe. After construction care must be taken that any operations 
 * changing the internal data must not be applied in parallel to access operations. 
 *
 */
public class WeatherImages extends AbstractWeatherData<WeatherImage> {
	@SuppressWarnings("unused")
	private static final String TAG = WeatherImages.class.getSimpleName();

    /**
     * Used as both the externalized version and the parcel version. The parcel constructor reads
     * its version but ignores it.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;
	private static final long serialVersionUID = 0;

	public static final Parcelable.Creator<WeatherImages> CREATOR = new Parcelable.Creator<WeatherImages>() {
		@Override
		public WeatherImages createFromParcel(final Parcel in) {
			return new WeatherImages(in);
		}

		@Override
		public WeatherImages[] newArray(final int size) {
			return new WeatherImages[size];
		}
	};
	
	/** The requested image size. */
    private WeatherManager.ImageSize mImageSize;

    /** Default constructor required for serialization. */
	public WeatherImages() {
	}

    /**
     * Create a weather images object from a given parcel.
     * 
     * @param inParcel The input parcel that contains the previously parcelized weather images object.
     */
	public WeatherImages(final Parcel inParcel) {
		// Superclass state comes first, matching writeToParcel, which writes the superclass before
		// this class's fields.
		super(inParcel);

		// parcel version, not evaluated
		inParcel.readInt();

		// valueOf throws IllegalArgumentException for a name that is not an ImageSize constant.
		mImageSize = WeatherManager.ImageSize.valueOf(inParcel.readString());
	}

    /**
     * Creates a new instance with the given data.
     * 
     * @param images The weather images.
     * @param startDate The start date of the interval represented by this object
     * @param endDate The end date of the interval represented by this object
     * @param imageSize The requested image size for all images of this object.
     */
    public WeatherImages(final List<WeatherImage> images, final Date startDate, final Date endDate, final WeatherManager.ImageSize imageSize) {
        super(images, startDate, endDate);

        mImageSize = imageSize;
    }
    
    /**
     * Creates a copy of this instance.
     * 
     * @return Returns a copy of the instance. 
     */
    @Override
    public WeatherImages clone() {
        return (WeatherImages)super.clone();
    }

    /**
     * Images carry no unit-dependent values, so conversion returns a plain copy.
     */
    @Override
    public WeatherImages convert(
    		final Units targetTemperatureUnits,
    		final Units targetSpeedUnits,
    		final Units targetDistanceUnits) {
        return clone();
    }

    /**
     * Get the images size for all images in this object.
     * @return Returns the requested image size. 
     */
    public WeatherManager.ImageSize getImageSize() {
        return mImageSize;
    }
    
	@Override
	public void readExternal(final ObjectInput in) throws IOException, ClassNotFoundException {
		super.readExternal(in);
		
		final int version = in.readInt();
	    
		if(version < EXTERNALIZABLE_VERSION) {
	    	throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass().getSimpleName()));
	    } else if(version > EXTERNALIZABLE_VERSION) {
	    	Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), version));
	    }

	    // Reads the constant name written by writeExternal; an unknown name throws
	    // IllegalArgumentException.
	    mImageSize = WeatherManager.ImageSize.valueOf(in.readUTF());
	}
	
	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		super.writeExternal(out);
		
	    out.writeInt(EXTERNALIZABLE_VERSION);
	    
		// mImageSize must be set before writing. The default constructor leaves it null, and
		// name() then throws.
		out.writeUTF(mImageSize.name());
	}

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		super.writeToParcel(out, flags);

		// The parcel layout is superclass data, version, then the image size name.
		out.writeInt(EXTERNALIZABLE_VERSION);
		out.writeString(mImageSize.name());
	}
}
