package com.weltaren;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltaren.model.WeltarenAdType;

import java.io.InputStream;
import java.util.Locale;

/**
 * Loads the SDK's bundled images from the assets. The callback has run when a call returns.
 */
public class BitmapLoader {

	public static void loadBitmap(Context context, String name, BitmapCallback callback) {
		Bitmap bitmap = null;
		try {
			InputStream is = context.getAssets().open(name);
			try {
				bitmap = BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Logger.log("No bundled image " + name + ": " + e, 1);
		}
		if (bitmap != null) {
			callback.onBitmapLoaded(bitmap);
		} else {
			callback.onLoadFailed();
		}
	}

	/**
	 * Loads the icon of an ad type, for example ic_video.png for VIDEO.
	 */
	public static void loadBitmap(Context context, WeltarenAdType type, BitmapCallback callback) {
		loadBitmap(context, "ic_" + type.name().toLowerCase(Locale.US) + ".png", callback);
	}
}
