/*
 * Reads a bundled JSON configuration from the app's assets and returns it as a UTF-8 string.
 * getDefaultConfig prefers a copy in a device-type folder under arcus_configs and otherwise uses
 * the file directly under arcus_configs. It uses fileExistsInAssets to probe for the device-type
 * copy. Any failure comes back as a RuntimeException.
 */
package com.amazon.weather.arcus;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;

public final class DefaultConfigurationProvider {
    private static final String TAG = "Weather:DefaultConfigurationProvider";
    private static final String CONFIG_PATH = "arcus_configs";
    private static final String PATH_SEPARATOR = "/";
    private static final String ATTR_SEPARATOR = "-";
    private static final String ATTR_TYPE = "DeviceType";

    /**
     * Probes by opening the asset and closing it again. Any IOException, including a missing file,
     * counts as absent.
     */
    private boolean fileExistsInAssets(final AssetManager assets, final String name) {
        InputStream stream = null;
        try {
            stream = assets.open(name);
            return stream != null;
        } catch (IOException e) {
            return false;
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                    // Ignore IOException when closing the stream
                }
            }
        }
    }

    /**
     * For example, with file name "a.json" and device type "X", it tries
     * arcus_configs/DeviceType-X/a.json first, then arcus_configs/a.json.
     */
    public String getDefaultConfig(final Context context, final String defaultFileName, String deviceType) {
        InputStream stream = null;
        try {
            final AssetManager assets = context.getAssets();
            String assetFilePath = CONFIG_PATH + PATH_SEPARATOR + defaultFileName;
            String attributeBasedAssetPath = CONFIG_PATH + PATH_SEPARATOR + ATTR_TYPE
                    + ATTR_SEPARATOR + deviceType + PATH_SEPARATOR + defaultFileName;
            // if attribute based default file exists, use it
            if (fileExistsInAssets(assets, attributeBasedAssetPath)) {
                assetFilePath = attributeBasedAssetPath;
            }
            stream = assets.open(assetFilePath);
            // available() is taken as the full asset size, and a single read must fill the buffer.
            // A short read throws rather than returning partial JSON.
            final int size = stream.available();
            final byte[] buffer = new byte[size];
            int bytesRead = stream.read(buffer);
            if (bytesRead != size) {
                throw new RuntimeException("Unable to read all the bytes from the stream");
            }
            Log.i(TAG, "Read the Arcus default configuration successfully ");
            return new String(buffer, "UTF-8");
        } catch (final Exception e) {
            // Every failure, including a missing asset or a short read, is wrapped, so callers
            // handle a single exception type.
            throw new RuntimeException("Unable to get the default configuration due to "
                    + "exception", e);
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (Exception ignored) {
                    // ignore failure to close stream
                }
            }
        }
    }
}
