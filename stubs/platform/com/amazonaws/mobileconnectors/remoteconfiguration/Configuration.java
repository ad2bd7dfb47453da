/*
 * Stand-in for the remote-configuration client's configuration (com.amazonaws.mobileconnectors.
 * remoteconfiguration).
 */
package com.amazonaws.mobileconnectors.remoteconfiguration;

public interface Configuration {
}
