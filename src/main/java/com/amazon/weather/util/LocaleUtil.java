package com.amazon.weather.util;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Common methods for working with {@link Locale}s.
 * 
 */
public class LocaleUtil {

    /**
     * A single shared instance that setInstance can replace and reset recreates.
     */
    private static LocaleUtil sInstance = new LocaleUtil();

    /**
     * Gets the single instance of the locale utility.
     * 
     * @return Returns an instance of the locale utility.
     */
    public static LocaleUtil getInstance() {
        return sInstance;
    }

    /**
     * Resets the utility.
     */
    public static void reset() {
        sInstance = new LocaleUtil();
    }

    /**
     * Sets the instance of the locale utility.
     * 
     * @param localeUtil Instance to set.
     */
    public static void setInstance(LocaleUtil localeUtil) {
        sInstance = localeUtil;
    }

    private LocaleUtil() {
        // This class is meant to be used as a singleton.
    }

    /**
     * Creates a {@link Locale} from a {@link String}.
     * 
     * @param localeString The string to convert to a {@link Locale}.
     * @return Returns a {@link Locale} representing the given locale string or the default locale if string is null or empty.
     */
    public Locale createLocaleFromString(String localeString) {
        if (TextUtils.isEmpty(localeString)) {
            return Locale.getDefault();
        } else {
            // Splits on runs of '_' or '-'. The limit of 3 keeps further separators inside the
            // variant. "en-US" gives ["en", "US"], and "ja_JP_JP_x" gives ["ja", "JP", "JP_x"].
            // With a positive limit, trailing empty pieces are kept, so "en_" gives ["en", ""].
            final String[] localePieces = localeString.split("[_\\-]+", 3);

            if (1 == localePieces.length) {
                return new Locale(localePieces[0]);
            } else if (2 == localePieces.length) {
                return new Locale(localePieces[0], localePieces[1]);
            } else {
                return new Locale(localePieces[0], localePieces[1], localePieces[2]);
            }
        }
    }
}
