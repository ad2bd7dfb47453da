/*
 * Reports whether the device has an Ethernet, Wi-Fi or mobile connection by querying
 * ConnectivityManager on every call, logs each available type's state at debug level, and sorts
 * the active link into a ConnectionType and a short name. getCurrentConnectionName builds on
 * getCurrentConnectionType, which calls isConnected and then the per-type checks in a fixed
 * priority. The only state is the static instance that getInstance returns; setInstance replaces
 * it and reset restores a new default.
 */
package com.amazon.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.util.Log;

public class ConnectionUtil {
	
	private static final String TAG = ConnectionUtil.class.getSimpleName();
	/**
	 * Built when the class loads, so getInstance returns this default until setInstance or reset
	 * replaces it.
	 */
	private static ConnectionUtil sInstance = new ConnectionUtil();
	
	private ConnectionUtil() {
	}
	
	public static void setInstance(ConnectionUtil util) {
		ConnectionUtil.sInstance = util;
	}

	public static void reset() {
		ConnectionUtil.sInstance = new ConnectionUtil();
	}
	
	public static ConnectionUtil getInstance() {
		return sInstance;
	}	
	
	/**
	 * Returns true when any one of the three types is connected. getNetworkInfo returns null for a
	 * type the device does not support, hence the null checks. A type appears in the log only if
	 * it is available: for example, Wi-Fi available but not connected with no other type available
	 * logs "Connection info { wifi:false }" and returns false.
	 */
	public boolean isConnected(Context context) {
		final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		
    	final NetworkInfo netEthernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    	final boolean avEthernetInfo = netEthernetInfo != null && netEthernetInfo.isAvailable();
    	final boolean isEthernetInfo = netEthernetInfo != null && netEthernetInfo.isConnected();
    	
    	final NetworkInfo netWiFiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	final NetworkInfo netMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	
    	final boolean avWiFiInfo = netWiFiInfo != null && netWiFiInfo.isAvailable();
    	final boolean isWiFiInfo = netWiFiInfo != null && netWiFiInfo.isConnected();

    	final boolean avMobileInfo = netMobileInfo != null && netMobileInfo.isAvailable();
    	final boolean isMobileInfo = netMobileInfo != null && netMobileInfo.isConnected();
    	
    	final StringBuilder message = new StringBuilder();
    	message.append("Connection info {");
    	if (avEthernetInfo) {
    		message.append(" ethernet:" + isEthernetInfo);
    	}
    	if (avWiFiInfo) {
    		message.append(" wifi:" + isWiFiInfo);
    	}
    	if (avMobileInfo) {
    		message.append(" mobile:" + isMobileInfo);
    	}
    	message.append(" }");
    	Log.d(TAG, message.toString());
    	
		return isEthernetInfo || isWiFiInfo || isMobileInfo;
	}

	public boolean isConnectedToMobile(Context context) {
    	final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo netMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	
    	final boolean isMobileInfo = netMobileInfo != null && netMobileInfo.isConnected();
    	final boolean avMobileInfo = netMobileInfo != null && netMobileInfo.isAvailable();
    	
    	if (avMobileInfo) {
    		final StringBuilder message = new StringBuilder();
    		message.append("Connection info (mobile:" + isMobileInfo + ")");
    		Log.d(TAG, message.toString());
    	}
    	
		return isMobileInfo;
	}
	
	/**
	 * True when the mobile network is available or is connected or connecting, so unlike
	 * isConnectedToMobile it does not need an established link; nothing is logged.
	 */
	public boolean isConnectionToMobilePossible(Context context) {
    	final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo netMobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
    	
		return netMobileInfo != null && (netMobileInfo.isAvailable() || netMobileInfo.isConnectedOrConnecting());
	}
	
	public boolean isConnectedToWiFi(Context context) {
    	final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo netWiFiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
    	
    	final boolean isWiFiInfo = netWiFiInfo != null && netWiFiInfo.isConnected();
    	final boolean avWiFiInfo = netWiFiInfo != null && netWiFiInfo.isAvailable();
    	
    	if (avWiFiInfo) {
    		final StringBuilder message = new StringBuilder();
    		message.append("Connection info (wifi:" + isWiFiInfo + ")");
    		Log.d(TAG, message.toString());
    	}
    	
		return isWiFiInfo;
	}
	
	public boolean isConnectedToEthernet(Context context) {
    	final ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	final NetworkInfo netEthernetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    	
    	final boolean isEthernetInfo = netEthernetInfo != null && netEthernetInfo.isConnected();
    	final boolean avEthernetInfo = netEthernetInfo != null && netEthernetInfo.isAvailable();
    	
    	if (avEthernetInfo) {
    		final StringBuilder message = new StringBuilder();
    		message.append("Connection info (ethernet:" + isEthernetInfo + ")");
    		Log.d(TAG, message.toString());
    	}
    	
		return isEthernetInfo;
	}
	
	/**
	 * For WAN the label joins the operator code and the numeric network type from TelephonyManager
	 * as "wan_<operator>_<type>"; without a telephony service, as for OTHER, it is "unknown".
	 */
	public String getCurrentConnectionName(Context context) {
		String name;
		switch (getCurrentConnectionType(context)) {
		case NONE:
			name = "none";
			break;
		case ETHERNET:
			name = "ethernet";
			break;
		case WIFI:
			name = "wifi";
			break;
		case WAN:
			final TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (telephonyManager == null) {
				name = "unknown";
			}
			else {
				name = "wan_" + telephonyManager.getNetworkOperator() + "_" + telephonyManager.getNetworkType();
			}
			break;
		case OTHER:
			name = "unknown";
			break;
		default:
			name = "unknown";
		}
		return name;
	}
	
	/**
	 * The order sets priority: Ethernet before Wi-Fi before mobile, so a device with both Ethernet
	 * and Wi-Fi connected reports ETHERNET. Each check queries the system again and logs its own
	 * line, so one call can log several lines. OTHER results when isConnected was true but every
	 * later check returns false.
	 */
	public ConnectionType getCurrentConnectionType(Context context) {
		ConnectionType connectionType;

		if (!isConnected(context)) {
			connectionType = ConnectionType.NONE;
		} else if (isConnectedToEthernet(context)) {
        	connectionType = ConnectionType.ETHERNET;
        } else if (isConnectedToWiFi(context)) {
        	connectionType = ConnectionType.WIFI;
        } else if (isConnectedToMobile(context)) {
        	connectionType = ConnectionType.WAN;
        } else {
        	connectionType = ConnectionType.OTHER;
        }
		
		return connectionType;
	}
	
	/**
	 * NONE means no connection; OTHER means connected, yet none of the per-type checks matched.
	 */
	public static enum ConnectionType {
		NONE, ETHERNET, WIFI, WAN, OTHER
	}
}
