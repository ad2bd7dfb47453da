/*
 * Models one weather photo as ten image links, one for each pairing of orientation (portrait,
 * landscape) and size (small through xxlarge), plus a source and a description string. Instances
 * are built directly from field values, or rebuilt from a Parcel or an ObjectInput, and written
 * back through writeToParcel or writeExternal. Each reader must consume fields in exactly the
 * order its matching writer emits them. Links travel as strings: a null link is written as
 * NULL_STRING and turned back into null on read, while other links are re-parsed with Uri.parse.
 * Equality, hashing and toString cover the same twelve fields on top of the superclass state.
 */
package com.amazon.weather.photos;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.amazon.weather.data.AbstractWeatherDataPoint;
import com.amazon.weather.measurement.Units;
import com.amazon.weather.util.ObjectUtil;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Holds information about weather photos.
 */
public final class WeatherPhoto extends AbstractWeatherDataPoint implements Parcelable {

    /**
     * Log tag for the warning readExternal emits when it meets a stream version newer than
     * EXTERNALIZABLE_VERSION.
     */
    private static final String TAG = WeatherPhoto.class.getSimpleName();

    /**
     * The version number for Externalizable support.
     */
    private static final int EXTERNALIZABLE_VERSION = 1;

    /**
     * String used to transmit null values in objects across JVMs.
     */
    private static final String NULL_STRING = ObjectUtil.nullSafeToString(null);

    /**
     * Support for java.io.Serializable
     */
    private static final long serialVersionUID = 0L;

    /** The description of the photo. */
    private String mDescription;

    /**
     * The landscape large version of the photo.
     */
    private Uri mLandscapeLargeLink;

    /**
     * The landscape medium version of the photo.
     */
    private Uri mLandscapeMediumLink;

    /**
     * The landscape small version of the photo.
     */
    private Uri mLandscapeSmallLink;

    /**
     * The landscape xlarge version of the photo.
     */
    private Uri mLandscapeXLargeLink;

    /**
     * The landscape xxlarge version of the photo.
     */
    private Uri mLandscapeXXLargeLink;

    /**
     * The portrait large version of the photo.
     */
    private Uri mPortraitLargeLink;

    /**
     * The portrait medium version of the photo.
     */
    private Uri mPortraitMediumLink;

    /**
     * The portrait small version of the photo.
     */
    private Uri mPortraitSmallLink;

    /**
     * The portrait xlarge version of the photo.
     */
    private Uri mPortraitXLargeLink;

    /**
     * The portrait xxlarge version of the photo.
     */
    private Uri mPortraitXXLargeLink;

    /** The source of the photo */
    private String mSource;

    /**
     * Leaves all twelve fields null; readExternal fills them in after the instance is created.
     */
    public WeatherPhoto() {
    }

    /**
     * Arguments come in a different order from the field declarations: all portrait sizes from
     * small to xxlarge, then all landscape sizes, then source, then description. Callers must pass
     * links grouped by orientation. Values are stored as given, nulls included.
     */
    public WeatherPhoto(Uri portraitSmall, Uri portraitMedium, Uri portraitLarge, Uri portraitXLarge,
            Uri portraitXXLarge, Uri landscapeSmall, Uri landscapeMedium, Uri landscapeLarge, Uri landscapeXLarge,
            Uri landscapeXXLarge, String source, String description) {
        mPortraitSmallLink = portraitSmall;
        mPortraitMediumLink = portraitMedium;
        mPortraitLargeLink = portraitLarge;
        mPortraitXLargeLink = portraitXLarge;
        mPortraitXXLargeLink = portraitXXLarge;
        mLandscapeSmallLink = landscapeSmall;
        mLandscapeMediumLink = landscapeMedium;
        mLandscapeLargeLink = landscapeLarge;
        mLandscapeXLargeLink = landscapeXLarge;
        mLandscapeXXLargeLink = landscapeXXLarge;
        // Source and description are kept as plain strings with no validation or null
        // substitution.
        mSource = source;
        mDescription = description;
    }

    /**
     * Create a new {@code WeatherPhoto} instance from the {@link Parcel}.
     * 
     * @param p the parcel to read from
     */
    public WeatherPhoto(Parcel p) {
        // Version number
        p.readInt();

        // Load in the link fields
        String portraitSmallLink = (String) p.readSerializable();
        // The version int read just above is discarded, so a Parcel of any version is accepted.
        // Each link string equal to NULL_STRING becomes null, and any other is parsed into a Uri,
        // in the exact order writeToParcel wrote them.
        mPortraitSmallLink = (NULL_STRING.equals(portraitSmallLink) ? null : Uri.parse(portraitSmallLink));

        String portraitMediumLink = (String) p.readSerializable();
        mPortraitMediumLink = (NULL_STRING.equals(portraitMediumLink) ? null : Uri.parse(portraitMediumLink));

        String portraitLargeLink = (String) p.readSerializable();
        mPortraitLargeLink = (NULL_STRING.equals(portraitLargeLink) ? null : Uri.parse(portraitLargeLink));

        String portraitXLargeLink = (String) p.readSerializable();
        mPortraitXLargeLink = (NULL_STRING.equals(portraitXLargeLink) ? null : Uri.parse(portraitXLargeLink));

        String portraitXXLargeLink = (String) p.readSerializable();
        mPortraitXXLargeLink = (NULL_STRING.equals(portraitXXLargeLink) ? null : Uri.parse(portraitXXLargeLink));

        String landscapeSmallLink = (String) p.readSerializable();
        mLandscapeSmallLink = (NULL_STRING.equals(landscapeSmallLink) ? null : Uri.parse(landscapeSmallLink));

        String landscapeMediumLink = (String) p.readSerializable();
        mLandscapeMediumLink = (NULL_STRING.equals(landscapeMediumLink) ? null : Uri.parse(landscapeMediumLink));

        String landscapeLargeLink = (String) p.readSerializable();
        mLandscapeLargeLink = (NULL_STRING.equals(landscapeLargeLink) ? null : Uri.parse(landscapeLargeLink));

        String landscapeXLargeLink = (String) p.readSerializable();
        mLandscapeXLargeLink = (NULL_STRING.equals(landscapeXLargeLink) ? null : Uri.parse(landscapeXLargeLink));

        String landscapeXXLargeLink = (String) p.readSerializable();
        mLandscapeXXLargeLink = (NULL_STRING.equals(landscapeXXLargeLink) ? null : Uri.parse(landscapeXXLargeLink));

        // Source and description were written without NULL_STRING substitution, so a null written
        // by writeSerializable comes back here as null.
        mSource = (String) p.readSerializable();
        mDescription = (String) p.readSerializable();
    }

    @Override
    public WeatherPhoto clone() {
        // The copy is made by the superclass clone; the Uri and String fields hold immutable
        // types, so copies can share those references.
        return (WeatherPhoto) super.clone();
    }

    @Override
    public WeatherPhoto convert(Units resultUnits, Units targetUnits, Units conversionUnits) {
        // A photo holds only links and text, nothing measured in units, so conversion returns a
        // clone whatever the three Units arguments are.
        return clone();
    }

    @Override
    public int describeContents() {
        // Zero means the parcel carries no file descriptors; writeToParcel writes only an int and
        // strings.
        return 0;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }

        if (!(other instanceof WeatherPhoto)) {
            // An object that is not a WeatherPhoto is left to the superclass comparison instead of
            // producing false here.
            return super.equals(other);
        }

        WeatherPhoto otherPhoto = (WeatherPhoto) other;
        // Superclass state is compared first, then the ten links, source and description, each
        // through ObjectUtil.nullSafeEquals. The && chain stops at the first field that differs.
        return super.equals(otherPhoto)
                && ObjectUtil.nullSafeEquals(mPortraitSmallLink, otherPhoto.mPortraitSmallLink)
                && ObjectUtil.nullSafeEquals(mPortraitMediumLink, otherPhoto.mPortraitMediumLink)
                && ObjectUtil.nullSafeEquals(mPortraitLargeLink, otherPhoto.mPortraitLargeLink)
                && ObjectUtil.nullSafeEquals(mPortraitXLargeLink, otherPhoto.mPortraitXLargeLink)
                && ObjectUtil.nullSafeEquals(mPortraitXXLargeLink, otherPhoto.mPortraitXXLargeLink)
                && ObjectUtil.nullSafeEquals(mLandscapeSmallLink, otherPhoto.mLandscapeSmallLink)
                && ObjectUtil.nullSafeEquals(mLandscapeMediumLink, otherPhoto.mLandscapeMediumLink)
                && ObjectUtil.nullSafeEquals(mLandscapeLargeLink, otherPhoto.mLandscapeLargeLink)
                && ObjectUtil.nullSafeEquals(mLandscapeXLargeLink, otherPhoto.mLandscapeXLargeLink)
                && ObjectUtil.nullSafeEquals(mLandscapeXXLargeLink, otherPhoto.mLandscapeXXLargeLink)
                && ObjectUtil.nullSafeEquals(mSource, otherPhoto.mSource)
                && ObjectUtil.nullSafeEquals(mDescription, otherPhoto.mDescription);
    }

    /**
     * Each getter returns the stored reference directly; a value is null when it was passed as
     * null or decoded from NULL_STRING.
     */
    public String getDescription() {
        return mDescription;
    }

    public Uri getLandscapeLargeLink() {
        return mLandscapeLargeLink;
    }

    public Uri getLandscapeMediumLink() {
        return mLandscapeMediumLink;
    }

    public Uri getLandscapeSmallLink() {
        return mLandscapeSmallLink;
    }

    public Uri getLandscapeXLargeLink() {
        return mLandscapeXLargeLink;
    }

    public Uri getLandscapeXXLargeLink() {
        return mLandscapeXXLargeLink;
    }

    public Uri getPortraitLargeLink() {
        return mPortraitLargeLink;
    }

    /**
     * @return the portrait medium version of the photo link
     */
    public Uri getPortraitMediumLink() {
        return mPortraitMediumLink;
    }

    /**
     * @return the portrait small version of the photo link
     */
    public Uri getPortraitSmallLink() {
        return mPortraitSmallLink;
    }

    public Uri getPortraitXLargeLink() {
        return mPortraitXLargeLink;
    }

    public Uri getPortraitXXLargeLink() {
        return mPortraitXXLargeLink;
    }

    public String getSource() {
        return mSource;
    }

    @Override
    public int hashCode() {
        // Starts from the superclass hash and folds in each field with a multiplier of 31, using
        // the same fields as equals so equal photos hash alike. For example, a running hash of 2
        // and a field hash of 5 give 31 * 2 + 5 = 67. Overflow wraps around under int arithmetic.
        int hash = super.hashCode();
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mPortraitSmallLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mPortraitMediumLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mPortraitLargeLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mPortraitXLargeLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mPortraitXXLargeLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mLandscapeSmallLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mLandscapeMediumLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mLandscapeLargeLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mLandscapeXLargeLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mLandscapeXXLargeLink);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mSource);
        hash = 31 * hash + ObjectUtil.nullSafeHashCode(mDescription);
        return hash;
    }

    @Override
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        // Superclass fields come first in the stream because writeExternal writes them before the
        // version number.
        super.readExternal(in);
        int readVersion = in.readInt();
        // A version below 1 is rejected, for example a stream version of 0 throws. A version above
        // 1, such as 2, only logs a warning, and the fields are still read assuming the version-1
        // layout.
        if (readVersion < EXTERNALIZABLE_VERSION) {
            throw new IOException(String.format("Invalid version number %d for class %s.", readVersion,
                    WeatherPhoto.class.getSimpleName()));
        } else if (readVersion > EXTERNALIZABLE_VERSION) {
            Log.w(TAG, String.format("Deserializing instance of %s from future version number %d.",
                    WeatherPhoto.class.getSimpleName(), readVersion));
        }

        // Load in the link fields
        String portraitSmallLink = (String) in.readObject();
        // Decoding matches the Parcel constructor: NULL_STRING maps back to null and anything else
        // is parsed. The cast throws ClassCastException if the stream holds a non-String object at
        // this position.
        mPortraitSmallLink = (NULL_STRING.equals(portraitSmallLink) ? null : Uri.parse(portraitSmallLink));

        String portraitMediumLink = (String) in.readObject();
        mPortraitMediumLink = (NULL_STRING.equals(portraitMediumLink) ? null : Uri.parse(portraitMediumLink));

        String portraitLargeLink = (String) in.readObject();
        mPortraitLargeLink = (NULL_STRING.equals(portraitLargeLink) ? null : Uri.parse(portraitLargeLink));

        String portraitXLargeLink = (String) in.readObject();
        mPortraitXLargeLink = (NULL_STRING.equals(portraitXLargeLink) ? null : Uri.parse(portraitXLargeLink));

        String portraitXXLargeLink = (String) in.readObject();
        mPortraitXXLargeLink = (NULL_STRING.equals(portraitXXLargeLink) ? null : Uri.parse(portraitXXLargeLink));

        String landscapeSmallLink = (String) in.readObject();
        mLandscapeSmallLink = (NULL_STRING.equals(landscapeSmallLink) ? null : Uri.parse(landscapeSmallLink));

        String landscapeMediumLink = (String) in.readObject();
        mLandscapeMediumLink = (NULL_STRING.equals(landscapeMediumLink) ? null : Uri.parse(landscapeMediumLink));

        String landscapeLargeLink = (String) in.readObject();
        mLandscapeLargeLink = (NULL_STRING.equals(landscapeLargeLink) ? null : Uri.parse(landscapeLargeLink));

        String landscapeXLargeLink = (String) in.readObject();
        mLandscapeXLargeLink = (NULL_STRING.equals(landscapeXLargeLink) ? null : Uri.parse(landscapeXLargeLink));

        String landscapeXXLargeLink = (String) in.readObject();
        mLandscapeXXLargeLink = (NULL_STRING.equals(landscapeXXLargeLink) ? null : Uri.parse(landscapeXXLargeLink));

        // Source and description are read back exactly as written, with no NULL_STRING
        // translation.
        mSource = (String) in.readObject();
        mDescription = (String) in.readObject();
    }

    @Override
    public String toString() {
        // Links pass through nullSafeToString, so a null link prints as NULL_STRING. Source and
        // description go to %s directly, and String.format renders a null there as the text null.
        StringBuilder sb = new StringBuilder(WeatherPhoto.class.getSimpleName());
        sb.append(String.format(" small portrait link [%s]", ObjectUtil.nullSafeToString(mPortraitSmallLink)));
        sb.append(String.format(" medium portrait link [%s]", ObjectUtil.nullSafeToString(mPortraitMediumLink)));
        sb.append(String.format(" large portrait link [%s]", ObjectUtil.nullSafeToString(mPortraitLargeLink)));
        sb.append(String.format(" xlarge portrait link [%s]", ObjectUtil.nullSafeToString(mPortraitXLargeLink)));
        sb.append(String.format(" xxlarge portrait link [%s]", ObjectUtil.nullSafeToString(mPortraitXXLargeLink)));
        sb.append(String.format(" small landscape link [%s]", ObjectUtil.nullSafeToString(mLandscapeSmallLink)));
        sb.append(String.format(" medium landscape link [%s]", ObjectUtil.nullSafeToString(mLandscapeMediumLink)));
        sb.append(String.format(" large landscape link [%s]", ObjectUtil.nullSafeToString(mLandscapeLargeLink)));
        sb.append(String.format(" xlarge landscape link [%s]", ObjectUtil.nullSafeToString(mLandscapeXLargeLink)));
        sb.append(String.format(" xxlarge landscape link [%s]", ObjectUtil.nullSafeToString(mLandscapeXXLargeLink)));
        sb.append(String.format(" source [%s]", mSource));
        sb.append(String.format(" description [%s]", mDescription));
        return sb.toString();
    }

    @Override
    public void writeExternal(ObjectOutput out) throws IOException {
        // Superclass state is written first so that the super.readExternal call at the start of
        // readExternal reads its own data.
        super.writeExternal(out);
        // The version sits between the superclass fields and the links; readExternal checks it
        // before reading any link.
        out.writeInt(EXTERNALIZABLE_VERSION);

        // Each link is stored as its string form, with null replaced by NULL_STRING so the reader
        // can restore null instead of parsing it.
        out.writeObject(ObjectUtil.nullSafeToString(mPortraitSmallLink));
        out.writeObject(ObjectUtil.nullSafeToString(mPortraitMediumLink));
        out.writeObject(ObjectUtil.nullSafeToString(mPortraitLargeLink));
        out.writeObject(ObjectUtil.nullSafeToString(mPortraitXLargeLink));
        out.writeObject(ObjectUtil.nullSafeToString(mPortraitXXLargeLink));
        out.writeObject(ObjectUtil.nullSafeToString(mLandscapeSmallLink));
        out.writeObject(ObjectUtil.nullSafeToString(mLandscapeMediumLink));
        out.writeObject(ObjectUtil.nullSafeToString(mLandscapeLargeLink));
        out.writeObject(ObjectUtil.nullSafeToString(mLandscapeXLargeLink));
        out.writeObject(ObjectUtil.nullSafeToString(mLandscapeXXLargeLink));
        // Source and description are written directly; ObjectOutput.writeObject accepts null
        // references.
        out.writeObject(mSource);
        out.writeObject(mDescription);
    }

    /**
     * Writes the version and then the same twelve values in the same order as writeExternal; the
     * Parcel constructor reads them back in this order. The flags argument is not used.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Version number
        dest.writeInt(EXTERNALIZABLE_VERSION);

        // writeSerializable here pairs with readSerializable in the Parcel constructor; changing
        // the method on only one side would misread the parcel.
        dest.writeSerializable(ObjectUtil.nullSafeToString(mPortraitSmallLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mPortraitMediumLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mPortraitLargeLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mPortraitXLargeLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mPortraitXXLargeLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mLandscapeSmallLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mLandscapeMediumLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mLandscapeLargeLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mLandscapeXLargeLink));
        dest.writeSerializable(ObjectUtil.nullSafeToString(mLandscapeXXLargeLink));
        dest.writeSerializable(mSource);
        dest.writeSerializable(mDescription);
    }

    /**
     * Android finds this field by its name to rebuild parcelled instances, so it has to stay
     * public, static and named CREATOR.
     */
    public static final Parcelable.Creator<WeatherPhoto> CREATOR = new Parcelable.Creator<WeatherPhoto>() {
        @Override
        public WeatherPhoto createFromParcel(Parcel source) {
            // Delegates to the Parcel constructor, which consumes the version and the twelve
            // values in writeToParcel order.
            return new WeatherPhoto(source);
        }

        @Override
        public WeatherPhoto[] newArray(int size) {
            // Returns an array of the requested size with every slot null; the caller fills it
            // with parcelled instances.
            return new WeatherPhoto[size];
        }
    };
}
