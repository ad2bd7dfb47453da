package com.amazon.weather.util;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;

/**
 * Provides utility method for serialization of objects to Strings/Files and inverse operations.
 */
public class SerializationUtil {

    // Singleton instance
    private static SerializationUtil sInstance = new SerializationUtil();

    /**
     * Private constructor for singleton pattern.
     */
    private SerializationUtil() {
        // Do nothing
    }

    /**
     * Gets the instance of SerializationUtil singleton.
     * @return the current instance.
     */
    public static SerializationUtil getInstance() {
        return sInstance;
    }

    /**
     * Sets test instance. Used only for unit testing.
     * @param serializationUtil test instance of SerializationUtil.
     */
    public static void setInstance(final SerializationUtil serializationUtil) {
        sInstance = serializationUtil;
    }

    /**
     * Replaces the instance with a new one. Used only for testing.
     */
    public static void reset() {
        sInstance = new SerializationUtil();
    }

    /**
     * Encodes the provided serializable object to a Base64 encoded String.
     *
     * @param object
     *      The object to serialize.
     * @param <T>
     *      Type parameter to allow methods to return generic Serializable objects.
     * @return
     *      The Base64 encoded String representation of the object.
     * @throws IOException
     *      The IOException thrown if serialization fails.
     */
    public <T extends Serializable> String encodeSerializableToString(final T object) throws IOException {
        // Null is rejected with IllegalArgumentException before any stream is opened.
        if (object == null) {
            throw new IllegalArgumentException("Object to serialize must not be null.");
        }

        ByteArrayOutputStream byteArrayOutputStream = null;
        ObjectOutputStream out = null;
        try {

            byteArrayOutputStream = new ByteArrayOutputStream();
            out = new ObjectOutputStream(byteArrayOutputStream);
            out.writeObject(object);
            // ObjectOutputStream buffers block data, so without this flush toByteArray could miss
            // trailing bytes.
            out.flush();
            // Base64.DEFAULT inserts line breaks; decodeSerializableFromString decodes with the
            // same flag, which accepts them.
            return Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT);

        } finally {
            // Closing the outermost stream that was created also closes the ones it wraps. Close
            // failures are swallowed so they cannot replace the return value or the original
            // exception.
            try {
                if (out != null) {
                    out.close();
                } else if (byteArrayOutputStream != null) {
                    byteArrayOutputStream.close();
                }
            } catch (final IOException e) {
                // Don't care
            }
        }
    }

    /**
     * Decodes a String encoded with Base64 to derive a serializable object.
     *
     * @param stringRepresentation
     *      The String to decode.
     * @param <T>
     *      Type parameter to allow methods to return generic Serializable objects.
     *
     * @return
     *      The serializable object.
     *
     * @throws IOException
     *      The IOException.
     * @throws ClassNotFoundException
     *      Thrown if object's class definition not found.
     */
    public <T extends Serializable> T decodeSerializableFromString(final String stringRepresentation) throws IOException, ClassNotFoundException {
        ByteArrayInputStream byteArrayInputStream = null;
        ObjectInputStream in = null;
        try {
            // Malformed Base64 makes decode throw IllegalArgumentException, which is not among the
            // declared exceptions.
            byte[] bytesForObject = Base64.decode(stringRepresentation, Base64.DEFAULT);
            byteArrayInputStream = new ByteArrayInputStream(bytesForObject);
            in = new SafeObjectInputStream(byteArrayInputStream);
            // Unchecked cast: a type mismatch shows up as a ClassCastException where the caller
            // assigns the result.
            return (T) (in.readObject());
        } finally {
            try {
                if (in != null) {
                    in.close();
                } else if (byteArrayInputStream != null) {
                    byteArrayInputStream.close();
                }
            } catch (final IOException e) {
                // Don't care
            }
        }
    }

    /**
     * Writes the provided serializable object to a file.
     *
     * @param file
     *      The File to write serialized object to.
     * @param object
     *      The serializable object.
     *
     * @throws IOException
     *      The IOException.
     */
    public void writeSerializableToFile(final File file, final Serializable object) throws IOException {
        // Null is rejected before the existing file is touched.
        if (object == null) {
            throw new IllegalArgumentException("Object to serialize must not be null.");
        }

        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream out = null;
        try {
            // The existing file is removed before writing, so a failure further on can leave the
            // file missing or partly written.
            file.delete();
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            out = new ObjectOutputStream(bos);
            out.writeObject(object);
        } finally {
            try {
                if (out != null) {
                    out.close();
                } else if (bos != null) {
                    bos.close();
                } else if (fos != null) {
                    fos.close();
                }
            } catch (final IOException e) {
                // Don't care
            }
        }
    }

    /**
     * Reads a serializable object from a file.
     *
     * @param file
     *      The File to deserialize object from.
     * @param <T>
     *      Type parameter to allow methods to return generic Serializable objects.
     *
     * @return
     *      The serializable object.
     *
     * @throws IOException
     *      The IOException.
     * @throws ClassNotFoundException
     *      Thrown if object's class definition not found.
     */
    public <T extends Serializable> T readSerializableFromFile(final File file) throws IOException, ClassNotFoundException {
        FileInputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream in = null;
        try {
            fis = new FileInputStream(file);
            bis = new BufferedInputStream(fis);
            in = new ObjectInputStream(bis);
            final T object = (T) in.readObject();
            return object;
        } finally {

            try {
                if (in != null) {
                    in.close();
                } else if (bis != null) {
                    bis.close();
                } else if (fis != null) {
                    fis.close();
                }
            } catch (final IOException e) {
                // Don't care
            }

        }
    }

    /**
     * Inner util class that overrides the serialVersionUID in the input stream with the one of
     * the local class when they differ. This prevents serialVersionUID exceptions when
     * deserializing objects whose class has changed since they were serialized. This being said,
     * the class must ensure that all changes to the object were back-compatible with the
     * previous state of the object.
     */
    private static class SafeObjectInputStream extends ObjectInputStream {
        private static final String TAG = SafeObjectInputStream.class.getSimpleName();

        /**
         * Constructor override to invoke the super constructor.
         */
        public SafeObjectInputStream(final InputStream in) throws IOException {
            super(in);
        }

        /**
         * Method override to replace the stream descriptor with the local descriptor when
         * their SUID values differ.
         */
        @Override
        protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
            // Called once for each class descriptor in the stream, including the classes of nested
            // fields.
            final ObjectStreamClass resultClassDescriptor = super.readClassDescriptor(); // initially streams descriptor
            final String className = resultClassDescriptor.getName();

            final Class<?> localClass; // the class in the local JVM that this descriptor represents.
            try {
                // When no local class exists, the stream descriptor is returned unchanged and
                // class resolution later fails with ClassNotFoundException.
                localClass = Class.forName(className);
            } catch (final ClassNotFoundException e) {
                Log.e(TAG, "No local class for " + className, e);
                return resultClassDescriptor;
            }
            // lookup returns null for classes that are not Serializable, and the stream descriptor
            // is then kept.
            final ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
            if (localClassDescriptor != null) {
                // only if class implements serializable
                final long localSUID = localClassDescriptor.getSerialVersionUID();
                final long streamSUID = resultClassDescriptor.getSerialVersionUID();
                if (streamSUID != localSUID) { // check for serialVersionUID mismatch.
                    Log.w(TAG, String.format(
                        "Potentially fatal deserialization operation - overriding stream serialVersionUID (%d -> %d) for class '%s'",
                            streamSUID, localSUID, className));
                    // The stream's field values are then read with the local field layout. This
                    // works only when the serialized fields still match.
                    return localClassDescriptor;
                }
            }
            return resultClassDescriptor;
        }
    }
}
