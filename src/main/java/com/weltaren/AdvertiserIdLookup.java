package com.weltaren;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weltaren.download.DownloadHelper;

public class AdvertiserIdLookup {

	/**
	 * Asks Google Play Services for the advertising id in the background, then tells the listener
	 * on the main thread.
	 */
	public static void lookup(final Activity activity, String appId, final AdvertiserListener listener) {
		DownloadHelper.execute(new AsyncTask<Void, Void, Void>() {
			private String advertiserId;

			protected Void doInBackground(Void... params) {
				try {
					advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
				} catch (Exception e) {
					Logger.log(e, 1);
				}
				return null;
			}

			protected void onPostExecute(Void aVoid) {
				if (advertiserId == null) {
					listener.onAdvertiserLookupFailed();
				} else {
					listener.onAdvertiserIdReceived(advertiserId);
				}
			}
		});
	}
}
