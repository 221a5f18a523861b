package com.weltaren.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.weltaren.BitmapCallback;
import com.weltaren.BitmapLoader;
import com.weltaren.Logger;
import com.weltaren.download.DownloadHelper;
import com.weltaren.download.Downloader;

import java.io.InputStream;

public class ImageDownloader {

	/**
	 * Fetches the url with the first downloader that takes it and decodes it; the callback runs on
	 * the main thread. A name that no downloader takes is a bundled asset, loaded at once.
	 */
	public static void loadBitmap(Context context, String url, final BitmapCallback callback) {
		Downloader downloader = DownloadHelper.getDownloader(url);
		if (downloader == null) {
			BitmapLoader.loadBitmap(context, url, callback);
			return;
		}
		final Bitmap[] result = new Bitmap[1];
		downloader.download(context, url, NetworkUtils.getLastPathSegment(url), new Downloader.Callback() {
			@Override
			public void onDownloaded(Downloader downloader, InputStream is, String path) {
				try {
					result[0] = is != null ? BitmapFactory.decodeStream(is) : BitmapFactory.decodeFile(path);
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
					Logger.log(e, 1);
				}
			}
		}, new Runnable() {
			@Override
			public void run() {
				if (result[0] != null) {
					callback.onBitmapLoaded(result[0]);
				} else {
					callback.onLoadFailed();
				}
			}
		});
	}
}
