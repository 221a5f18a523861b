/*
 * Holds one process-wide switch for allowing mixed content in web views, on by default.
 */
package com.weltaren;

public class WeltarenDev {
	private static boolean allowMixedContentInWebviews = true;

	public static boolean getAllowMixedContentInWebviews() {
		return allowMixedContentInWebviews;
	}

	public static void setAllowMixedContentInWebviews(boolean allow) {
		allowMixedContentInWebviews = allow;
	}
}
