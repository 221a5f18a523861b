/*
 * Receives the result of one bitmap load: either the decoded bitmap or a failure.
 */
package com.weltaren;

import android.graphics.Bitmap;

public interface BitmapCallback {
	void onBitmapLoaded(Bitmap bitmap);

	void onLoadFailed();
}
