package com.weltaren;

import android.util.Log;

/**
 * The SDK's log, under one tag. Level 0 is debug, 1 is warning.
 */
public class Logger {
	private static final String TAG = "Weltaren";

	public static void log(String message, int level) {
		if (level == 1) {
			Log.w(TAG, message);
		} else {
			Log.d(TAG, message);
		}
	}

	public static void log(Throwable e, int level) {
		log(Log.getStackTraceString(e), level);
	}
}
