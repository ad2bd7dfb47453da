/*
 * A read-only ContentProvider base whose subclass supplies only the authority. Each query rebuilds
 * a cursor from the default SharedPreferences at call time, so it reflects the values stored at
 * that moment. Every value is turned into text, so booleans arrive as "true" or "false" and
 * numbers in decimal form.
 */
package com.amazon.weather.preferences;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * Serves the app's default shared preferences to other apps, read-only. A query on
 * content://AUTHORITY gives a key/value row for every preference; one on content://AUTHORITY/KEY
 * gives the row of that key, if it is set. Writes are unsupported.
 */
public abstract class SecureGlobalSharedPreferencesContentProvider extends ContentProvider {

    public static final String COLUMN_KEY = "key";
    public static final String COLUMN_VALUE = "value";

    /**
     * @return the authority this provider is declared under
     */
    protected abstract String getAuthority();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder) {
        if (!getAuthority().equals(uri.getAuthority())) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        final SharedPreferences preferences =
                PreferenceManager.getDefaultSharedPreferences(getContext());
        final String key = uri.getLastPathSegment();
        final MatrixCursor cursor = new MatrixCursor(new String[] {COLUMN_KEY, COLUMN_VALUE});
        for (Map.Entry<String, ?> entry : preferences.getAll().entrySet()) {
            if (key == null || key.equals(entry.getKey())) {
                // String.valueOf turns a stored false into "false" and a null value into "null",
                // so the value column always holds text.
                cursor.addRow(new Object[] {entry.getKey(), String.valueOf(entry.getValue())});
            }
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Preferences are read-only.");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Preferences are read-only.");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Preferences are read-only.");
    }
}
