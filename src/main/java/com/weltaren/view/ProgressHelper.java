package com.weltaren.view;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * The spinner shown while the board is being prepared. One at a time.
 */
public class ProgressHelper {
	private static ProgressDialog progressDialog;

	public static void showProgress(Activity activity) {
		hideProgress();
		progressDialog = ProgressDialog.show(activity, null, "Loading...", true);
	}

	public static void hideProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}
}
