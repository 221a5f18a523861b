package com.weltaren.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaren.Config;

public class PrefsUtils {

	/**
	 * Retrieves Weltaren settings shared preferences container
	 * @param ctx
	 * @return
	 */
	public static SharedPreferences getPrefs(Context ctx) {
		// MODE_PRIVATE keeps the file to this app. Every caller shares the one file named in
		// Config.
		return ctx.getSharedPreferences(Config.PREFS_NAME.get(), Context.MODE_PRIVATE);
	}
}
