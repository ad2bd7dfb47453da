package com.amazon.weather.util;

/**
 * A class to assist with java.lang.Object.
 */
public class ObjectUtil {
    
    private ObjectUtil() {
        // prevent instantiation
    }

    /**
     * Returns true if lhs and rhs are both null or lhs equals rhs
     */
    public static boolean nullSafeEquals(Object lhs, Object rhs) {
        // The identity check covers both null and the same instance. Otherwise the result depends
        // on lhs.equals.
        return (lhs == rhs) || ((lhs != null) && lhs.equals(rhs));
    }
    
    /**
     * Returns 0 if the object is null, otherwise the value from hashCode().
     */
    public static int nullSafeHashCode(Object obj) {
        // Null hashes to 0.
        return (obj != null) ? obj.hashCode() : 0;
    }

    /**
     * Returns "null" if the object is null, otherwise the value from toString().
     */
    public static String nullSafeToString(Object obj) {
        return (obj != null) ? obj.toString() : "null";
    }

}
