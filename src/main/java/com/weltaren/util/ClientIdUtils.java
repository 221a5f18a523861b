package com.weltaren.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.weltaren.Logger;

import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Gets unique client id
 */
public class ClientIdUtils {
	
	private static final AtomicInteger counter = new AtomicInteger(1);

	/**
	 * Returns 1 through 0xffffff (16777215) and then wraps back to 1, so it never returns 0 or a
	 * negative value. The compare-and-set retry keeps each value unique under concurrent calls.
	 */
	public static int nextId() {
		while (true) {
			int result = counter.get();
			int newValue = result + 1;

			if (newValue > 0xffffff) {
				newValue = 1;
			}

			if (counter.compareAndSet(result, newValue)) {
				return result;
			}
		}
	}

	/**
	 * Returns constant passed ID  or generate new otherwise  
	 * @param ctx
	 * @param clientId
	 * @return
	 */
	public static final String getClientId(Context ctx, String clientId) {
		String result = clientId;
		// Only null triggers generation. An empty string is returned unchanged.
		if (clientId == null) {
			result = generateClientId(ctx);
		}
		return result;

	}

	/**
	 * Returns app Id or valid 0 app id
	 * @param appId
	 * @return
	 */
	public static final String orDefaultAppId(String appId) {
		if (TextUtils.isEmpty(appId)) {
			appId = "0";
		}
		return appId;
	}
	
	/**
	 * Uses Weltaren shared preferences storage to save and load client id string
	 * @param ctx
	 * @return
	 */
	public static String generateClientId(Context ctx) {
		String clientId = null;
		if (ctx == null) {
			Logger.log("generateClientId got null context, cannot produce clientId!", 0);
			// This fallback is not stored, so a later call with a context still creates or loads a
			// real id.
			clientId = "NA";
		} else {
			SharedPreferences preferences = PrefsUtils.getPrefs(ctx);
			clientId = preferences.getString("client_id", null);
			if (clientId == null) {
				// Holds 1 to 16 lowercase hex characters. Negative values appear in two's
				// complement, and leading zeros are dropped.
				clientId = Long.toHexString(new Random().nextLong());
				// commit writes synchronously, so later calls read the same id.
				preferences.edit().putString("client_id", clientId).commit();
			}
		}
		return clientId;
	}
}
