package com.weltaren;

import android.content.Context;
import android.net.Uri;

/**
 * Builds a tracking URL: the root with appId, clientId and exposureTime as URL-encoded query
 * parameters.
 */
public class TrackingUrlBuilder {
	private final Uri.Builder builder;

	public TrackingUrlBuilder(Context context, Config root) {
		builder = Uri.parse(root.get()).buildUpon();
	}

	public TrackingUrlBuilder setAppId(String appId) {
		builder.appendQueryParameter("appId", appId);
		return this;
	}

	public TrackingUrlBuilder setClientId(String clientId) {
		builder.appendQueryParameter("clientId", clientId);
		return this;
	}

	/**
	 * @param exposureTime how long the board was open, in ms
	 */
	public void setExposureTime(long exposureTime) {
		builder.appendQueryParameter("exposureTime", String.valueOf(exposureTime));
	}

	public String build() {
		return builder.build().toString();
	}
}
