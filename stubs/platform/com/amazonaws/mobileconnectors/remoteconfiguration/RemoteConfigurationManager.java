/*
 * Stand-in for the remote-configuration client (com.amazonaws.mobileconnectors.
 * remoteconfiguration). There is no configuration server on this host: the manager serves the
 * default configuration its builder was given, and a sync reports it unmodified.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import android.content.Context;

import com.amazonaws.mobileconnectors.remoteconfiguration.internal.ConfigurationImpl;

import org.json.JSONObject;

public class RemoteConfigurationManager {
    private final Attributes mAttributes = new Attributes();
    private final ConfigurationImpl mConfiguration;

    private RemoteConfigurationManager(JSONObject defaultConfiguration) {
        mConfiguration = new ConfigurationImpl(defaultConfiguration);
    }

    public Attributes getAttributes() {
        return mAttributes;
    }

    public Configuration openConfiguration() {
        return mConfiguration;
    }

    public void sync(ConfigurationSyncCallback callback) {
        callback.onConfigurationUnmodified(mConfiguration);
    }

    public static class Builder {
        private JSONObject mDefaultConfiguration = new JSONObject();

        public Builder(Context context, String appConfigId) {
        }

        public Builder setDefaultConfiguration(JSONObject configuration) {
            mDefaultConfiguration = configuration;
            return this;
        }

        public RemoteConfigurationManager createOrGet() {
            return new RemoteConfigurationManager(mDefaultConfiguration);
        }
    }
}
