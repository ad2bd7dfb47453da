/*
 * Stand-in for the remote-configuration client's attributes (com.amazonaws.mobileconnectors.
 * remoteconfiguration): the device attributes a sync would send.
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Attributes {
    private final Map<String, String> mAttributes = new ConcurrentHashMap<String, String>();

    public void addAttribute(String key, String value) {
        mAttributes.put(key, value);
    }
}
