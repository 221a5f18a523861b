package com.weltaren.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.weltaren.Logger;
import com.weltaren.Network;

public class NetworkUtils {
	
	/**
	 * Returns carrier name
	 * @param appContext
	 * @return
	 */
	public static String getCarrierName(Context appContext) {

		TelephonyManager telephonyManager = ((TelephonyManager) appContext
					.getSystemService(Context.TELEPHONY_SERVICE));

		// May be empty when the device is not registered on a network.
		return telephonyManager.getNetworkOperatorName();

	}
	
	/**
	 * Returns the part of the url after the last slash.
	 * @param url
	 * @return last path segment, or null for a null url 
	 */
	public static String getLastPathSegment(String url) {
		String result = null;
		if (url != null) {
			int offset = url.lastIndexOf("/");

			// If there is no slash, offset is -1 and the whole string is returned. For example,
			// "a/b.png?x=1" gives "b.png?x=1", and "a/b/" gives "".
			result = url.substring(offset + 1);
		}
		return result;
	}
	
	/**
	 * Removes the query string params from a Url
	 * @param url
	 * @return
	 */
	public static String stripQuery(String url) {
	// url must not be null. Everything from the first '?' onward is dropped.
	int queryIndex = url.indexOf('?');
	
	if (queryIndex != -1)
		url = url.substring(0, queryIndex);
	
	return url;
	}
	
	/**
	 * Prepends "https:" to a given url if it does not already start with "http"
	 * @param url
	 * @return url with the prefix, or an empty string for an empty url
	 */
	public static String applyUrlPrefix(String url) {
		
		String urlWithPrefix = "";
		
		if (TextUtils.isEmpty(url)) 
			return urlWithPrefix;
		
		if (!url.startsWith("http")) {
			urlWithPrefix = "https:" + url;
		} else {
			urlWithPrefix = url;
		}
		
		Logger.log("applyUrlPrefixIfNeeded: " + url + " --> " + urlWithPrefix, 0);
		
		return urlWithPrefix;
	}
	
	/**
	 * Returns the Wi-Fi IP address of the device, or a placeholder when the Wi-Fi state permission is missing.
	 *
	 * @param ctx
	 * @return
	 */
	public static String getIpAddress2(Context ctx) {
		String ipAddr;
		boolean isPermissionGranted = false;

		if (ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_WIFI_STATE)
				== PackageManager.PERMISSION_GRANTED) {
			isPermissionGranted = true;
		}

		if (!isPermissionGranted) {
			// Fixed placeholder address returned when the Wi-Fi state permission is missing.
			ipAddr = "1.2.3.4";
		} else {
			WifiManager wifiManager = (WifiManager) ctx.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ip = wifiInfo.getIpAddress();
			ipAddr = Formatter.formatIpAddress(ip);
		}

		return ipAddr;
	}

	/**
	 *
	 * @param context
	 * @return connection type
	 */

	public static String getConnectionType(Context context) {
		String connectionType = null;

		String networkAccessType = Network.getConnectionType(context);

		// "WIFI" maps to "1" and "MOBILE" maps to "0". Any other value leaves the result null.
		if (networkAccessType == "WIFI") {
			connectionType = "1";
		} else if (networkAccessType == "MOBILE") {
			connectionType = "0";
		}

		return connectionType;
	}
}
