package com.weltaren.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

public class PlayStoreUtils {
	
	/**
	 * Verifies a url points to the Google Play market by https url or market scheme 
	 * @param url
	 * @return
	 */
	public static boolean isPlayStoreUrl (String url) {
		boolean result = false;
		
		result = url.startsWith("https://play.google.com/store/apps/details"); 
		if (result)
			return result;
		// if we got here, the url is still not recognized, check for the market scheme 
		String scheme = Uri.parse(url).getScheme();
		if ("market".equals(scheme))
			result = true;
		
		return result;
	}
	
	/**
	 * Checks whether the Google Play Store app is installed on the device
	 * @return
	 */
	@SuppressLint("WrongConstant")
	public static boolean isPlayStoreInstalled(Context context) {
		boolean isInstalled = false;
		final PackageManager pm = context.getPackageManager(); 
		if(pm != null) {   
			// GET_UNINSTALLED_PACKAGES also lists packages removed with their data kept.
			List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
			if (installedPackages != null) {
				for (PackageInfo pInfo : installedPackages) {
					
					// Either store package name counts as installed.
					if (!TextUtils.isEmpty(pInfo.packageName) && (pInfo.packageName.equals("com.google.market") || pInfo.packageName.equals("com.android.vending"))) {
						isInstalled = true;
						break;
					}
				}
			}
		}
		return 	isInstalled;
	}
	
	/**
	 * Retrieves the app id from a Google Play url string
	 * @param marketUrl
	 * @return the application id string
	 */
	public static String getPlayStoreAppId(String marketUrl) {
		
		String appId = "";
		
		if (TextUtils.isEmpty(marketUrl))
			return appId;
		
		// Only text after the first '?' is read. For example, "...details?id=com.x&hl=en" gives
		// "com.x".
		int paramsIndex = marketUrl.indexOf("?");
		
		if (paramsIndex != -1) {
			String params = marketUrl.substring(paramsIndex + 1);
			
			String[] paramArr = params.split("&");
			
			for (String param: paramArr) {
				
				String[] keyValuePair = param.split("=");
				
				// A parameter that lacks exactly one '=' is skipped. For example, "?ref&id=a" gives
				// "a", and "id=" gives "" because split drops the empty value.
				if (keyValuePair.length != 2)
					continue;
				
				String key = keyValuePair[0];
				String value = keyValuePair[1];
				
				if (!TextUtils.isEmpty(key) && key.equals("id")) {
					if (!TextUtils.isEmpty(value))
						appId = value;
					
					break;
				}
			}
		}
			
		return appId;
	}
	
	public static String buildPlayStoreUrl (String appId) {
		// appId is appended as is, with no encoding.
		return "https://play.google.com/store/apps/details?id=" + appId;
	}
	
}
