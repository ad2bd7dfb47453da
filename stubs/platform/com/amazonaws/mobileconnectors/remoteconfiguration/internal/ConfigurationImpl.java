/*
 * Stand-in for the remote-configuration client's configuration (com.amazonaws.mobileconnectors.
 * remoteconfiguration.internal): a JSON object.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration.internal;

import com.amazonaws.mobileconnectors.remoteconfiguration.Configuration;

import org.json.JSONObject;

public class ConfigurationImpl implements Configuration {
    private final JSONObject mJson;

    public ConfigurationImpl(JSONObject json) {
        mJson = json;
    }

    public JSONObject asJsonObject() {
        return mJson;
    }
}
