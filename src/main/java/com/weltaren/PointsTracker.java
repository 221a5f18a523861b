/*
 * Fetches the user's points from the points endpoint with a signed query and passes the integer to
 * the host's listener, through Network.sendRequest. A single shared instance keeps no state
 * between calls.
 */
package com.weltaren;

import android.net.Uri;

import com.weltaren.util.HashUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the ad server for the user's points and hands them to the host's listener.
 */
public class PointsTracker {
	private static final PointsTracker instance = new PointsTracker();

	public static PointsTracker getInstance() {
		return instance;
	}

	public void trackPoints(final WeltarenGetPointsListener listener, String appId, String clientId,
			String advertiserId, String secretKey) {
		// Without a listener there is nothing to deliver, so no request is sent.
		if (listener == null) {
			return;
		}
		// Uri.Builder URL-encodes each value. The sig hashes appId, advertiserId and secretKey
		// concatenated in that order; clientId is not part of it.
		String url = Uri.parse(Config.POINTS_ROOT.get()).buildUpon()
				.appendQueryParameter("appId", appId)
				.appendQueryParameter("clientId", clientId)
				.appendQueryParameter("advertiserId", advertiserId)
				.appendQueryParameter("sig", HashUtils.sha1(appId + advertiserId + secretKey))
				.build().toString();
		Network.sendRequest(null, url, new Network.ResponseListener() {
			@Override
			public void onResponse(String responseContent) {
				try {
					listener.onGetPoints(new JSONObject(responseContent).getInt("points"));
				} catch (JSONException e) {
					// A body that is not JSON, or that lacks an integer "points", is handled like
					// a network failure.
					onError(e);
				}
			}

			@Override
			public void onError(Exception e) {
				Logger.log(e, 1);
				if (Weltaren.getEventListener() != null) {
					Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
				}
			}
		});
	}
}
