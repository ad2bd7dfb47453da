package com.amazon.weather.location;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Stores service provider specific information to be able to identify the
 * location and access data for it. Implementing classes are not thread-safe.
 * Objects of this type are used to identify a location with a provider.
 *  
 */
public class WeatherLocationInfo implements Parcelable, Externalizable {
	private static final String TAG = WeatherLocationInfo.class.getSimpleName();

    private static final String EMPTY_STRING = "";

    private static final String DEFAULT_ADMIN_AREA_ID = EMPTY_STRING;
    private static final String DEFAULT_COUNTRY_ID = EMPTY_STRING;
    
    /**
     * Version 2 appended admin area id and country id after the country. Version 1 data gets empty
     * strings for both. The parcel uses the same numbering.
     */
    private static final int EXTERNALIZABLE_VERSION = 2;
	private static final long serialVersionUID = 0;
    
	/** The name of the administrative area; empty if not given. */
	private String mAdminArea;

	/**
	 * The identifier of the administrative area.
	 * Setting it is mandatory; though as default the empty string can be used if no id is available.
	 */
	private String mAdminAreaId;

	/** The name of the country; empty if not given. */
	private String mCountry;

	/**
	 * The identifier of the country. Setting it is mandatory; though as default the empty
	 * string can be used if no id is available.
	 */
	private String mCountryId;

	/** The identifier of the location in the provider's system. */
    private String mLocationId;
    
    /** The name of the location. */
    private String mLocationName;
    
    /** The provider that is used for this location. */
    private WeatherProvider mProvider;

    /**
     * Default constructor required for serialization.
     */
	public WeatherLocationInfo() {
	}

    /**
     * Creates a WeatherLocationInfo from the given parcel. 
     * 
     * @param inParcel The input parcel that contains the previously serialized weather location info object.
     */
	public WeatherLocationInfo(final Parcel inParcel) {
		// Unlike the other parcel constructors, this one uses the version to decide whether the
		// two ids follow.
		final int parcelableVersion = inParcel.readInt();
		
		mProvider = (WeatherProvider)inParcel.readSerializable();
		mLocationId = inParcel.readString();
		mLocationName = inParcel.readString();
		mAdminArea = inParcel.readString();
		mCountry = inParcel.readString();
		
		 // The ids come after the country, matching writeToParcel.
		 if(parcelableVersion >= 2){
		    mAdminAreaId = inParcel.readString();
		    mCountryId = inParcel.readString();
		} else {
			mAdminAreaId = DEFAULT_ADMIN_AREA_ID;
			mCountryId = DEFAULT_COUNTRY_ID;
		}
	}

	/**
     * Creates a new instance with the given data.
     * 
     * @param provider The data source for this location.
     * @param locationId The data provider's identifier for this location.
     * @param locationName The locations name.
     * @param adminAreaId Optional id of the region (state, province, etc.) of the country that this location 
     * is in. Use the empty string "" if this information is not available.
     * @param adminArea The name of the region (state, province, etc.) of the country that this location is in. May be null.
     * @param countryId Optional id of country in which this location is located. Use the empty string ""
     * if this information is not available.
     * @param country The name of the country this location is in. May be null.
     * 
     * @throws IllegalArgumentException If provider, locationId, adminAreaId or countryId is null,
     * or locationName is null or empty.
     */
    public WeatherLocationInfo(
    		final WeatherProvider provider,
    		final String locationId,
    		final String locationName,
    		final String adminAreaId,
    		final String adminArea,
    		final String countryId,
    		final String country) {
    	// Checked in this order, so with several bad arguments the first failing check decides the
    	// message.
    	if(provider == null) {
    		throw new IllegalArgumentException("Weather provider can not be null.");
    	}
    	if(locationId == null) {
    		throw new IllegalArgumentException("Location's id can not be null.");
    	}
    	if(adminAreaId == null) {
    		throw new IllegalArgumentException("Location's administrative area id can not be null.");
    	}
    	if(countryId == null) {
    		throw new IllegalArgumentException("Location's country id can not be null.");
    	}
    	if(TextUtils.isEmpty(locationName)) {
    		throw new IllegalArgumentException("Location's name can not be empty or null.");
    	}

    	mProvider = provider;
    	mLocationId = locationId;
        mLocationName = locationName;
        mAdminAreaId = adminAreaId;
        // Null or empty names become "", so equals, hashCode, toString and writeUTF can use them
        // without null checks.
        mAdminArea = TextUtils.isEmpty(adminArea) ? EMPTY_STRING : adminArea;
        mCountryId = countryId;
        mCountry = TextUtils.isEmpty(country) ? EMPTY_STRING : country;
    }

    @Override
    public int describeContents() {
    	return 0;
    }

    /**
     * Compares this instance with an object.
     * 
     * @param obj The object to be compared with this instance.
     * 
     * @return Returns true, if the object is a {@link WeatherLocationInfo} instance and all elements are equal,
     * otherwise false.
     */
    @Override
    public boolean equals(final Object obj) {
        if(obj == this) {
            return true;
        }
        if(!(obj instanceof WeatherLocationInfo)) {
            return super.equals(obj);
        }

        final WeatherLocationInfo info = (WeatherLocationInfo)obj;
        
        // Identity comparison works because provider values are enum constants.
        return (mProvider == info.mProvider)
        && mLocationId.equals(info.mLocationId)
        && mLocationName.equals(info.mLocationName)
        && mAdminAreaId.equals(info.mAdminAreaId)
        && mAdminArea.equals(info.mAdminArea)
        && mCountryId.equals(info.mCountryId)
        && mCountry.equals(info.mCountry);
    }

    /**
     * Get the administrative area of this location. The range of values is different from country to country.
     * @return The administrative area of this location or an empty string if not available. 
     */
    public String getAdministrativeArea() {
    	return mAdminArea;
    }

    /**
     * Get the administrative area identifier of the location.
     * 
     * @return The administrative area identifier.
     */
    public String getAdministrativeAreaId() {
    	return mAdminAreaId;
    }

    /**
     * Get the country of this location.
     * @return The country of this location or an empty string if not available. 
     */
    public String getCountry() {
    	return mCountry;
    }

    /**
     * Get the country identifier.
     * 
     * @return The country identifier.
     */
    public String getCountryId() {
    	return mCountryId;
    }
    
    /**
     * Get the locations name.
     * 
     * @return Returns this location's name.
     */
    public String getName() {
        return mLocationName;
    }

    /**
     * Returns the provider for this location.
     *
     * @return the provider.
     */
    public WeatherProvider getProvider() {
        return mProvider;
    }

    /**
     * Get the provider specific location identifier.
     * 
     * @return Returns this location's provider specific id.
     */
    public String getProviderLocationId() {
        return mLocationId;
    }

    @Override
    public int hashCode() {
        int res = mProvider.hashCode();
        
        res = (res * 31) + mLocationId.hashCode();
        res = (res * 31) + mLocationName.hashCode();
        res = (res * 31) + mAdminAreaId.hashCode();
        res = (res * 31) + mAdminArea.hashCode();
        res = (res * 31) + mCountryId.hashCode();
        res = (res * 31) + mCountry.hashCode();
        
        return res;
    }

    @Override
	public void readExternal(final ObjectInput in) throws IOException {
		final int version = in.readInt();
	    
		if(version < 1) {
	    	throw new IOException(String.format("Invalid version number %d for class %s.", version, getClass().getSimpleName()));
	    } else if(version > EXTERNALIZABLE_VERSION) {
	    	Log.d(TAG, String.format("Deserializing instance of %s from future version number %d.", getClass().getSimpleName(), version));
	    }

	    // fall back to UNKNOWN in case the stored provider name is not a known provider
	    try {
	    	// The provider name is consumed even when unknown, so the following fields stay
	    	// aligned. An unknown name becomes UNKNOWN.
	    	mProvider = WeatherProvider.valueOf(in.readUTF());
	    }
	    catch(final IllegalArgumentException e) {
	    	mProvider = WeatherProvider.UNKNOWN;
	    }

	    // Order must match writeExternal: provider, location id, name, admin area, country, then
	    // the two version 2 ids.
	    mLocationId = in.readUTF();
	    mLocationName = in.readUTF();
	    mAdminArea = in.readUTF();
	    mCountry = in.readUTF();
	    
	    if(version >= 2){
		    mAdminAreaId= in.readUTF();
		    mCountryId = in.readUTF();
		} else {
			mAdminAreaId = DEFAULT_ADMIN_AREA_ID;
			mCountryId = DEFAULT_COUNTRY_ID;
		}
	}

	@Override
	public void writeExternal(final ObjectOutput out) throws IOException {
		out.writeInt(EXTERNALIZABLE_VERSION);

		// writeUTF throws on null, so every string field must be set. An instance from the default
		// constructor cannot be written.
		out.writeUTF(mProvider.name());
	    out.writeUTF(mLocationId);
	    out.writeUTF(mLocationName);
	    out.writeUTF(mAdminArea);
	    out.writeUTF(mCountry);
	    
	    out.writeUTF(mAdminAreaId);
	    out.writeUTF(mCountryId);
	}

    /**
     * Generate a string representation of this object.
     * 
     * @return Returns a string representation of this object. This is
     * different from the location's name and must not be used to lookup 
     * a location.
     */
    @Override
    public String toString() {
    	// The admin area is shown only together with a country. For example: "Name (42) in Area
    	// (A1), Country (C1)". With only a country: "Name (42) in Country (C1)". Otherwise just
    	// the name.
    	if(!mCountry.isEmpty() && !mAdminArea.isEmpty()) {
    		return String.format("%s (%s) in %s (%s), %s (%s)", 
    				mLocationName, mLocationId, mAdminArea, mAdminAreaId, mCountry, mCountryId);
    	}
    	else if(!mCountry.isEmpty()) {
    		return String.format("%s (%s) in %s (%s)", mLocationName, mLocationId, mCountry, mCountryId);
    	}
    	else {
    		return mLocationName;
    	}
    }

	/**
	 * Always builds a plain WeatherLocationInfo, so a parceled subclass instance comes back as the
	 * base class.
	 */
	public static final Creator<WeatherLocationInfo> CREATOR = new Creator<WeatherLocationInfo>() {
		@Override
		public WeatherLocationInfo createFromParcel(final Parcel in) {
			return new WeatherLocationInfo(in);
		}

		@Override
		public WeatherLocationInfo[] newArray(final int size) {
			return new WeatherLocationInfo[size];
		}
	};

	@Override
	public void writeToParcel(final Parcel out, final int flags) {
		out.writeInt(EXTERNALIZABLE_VERSION);

		// The provider is parceled as a Serializable enum, while the externalized form writes its
		// name.
		out.writeSerializable(mProvider);
	    out.writeString(mLocationId);
	    out.writeString(mLocationName);
	    out.writeString(mAdminArea);
	    out.writeString(mCountry);
	    out.writeString(mAdminAreaId);
	    out.writeString(mCountryId);
		
	}
}
