/*
 * Serves URLs under the app's bundled assets by opening them on a background task and handing the
 * stream to the callback. The callback runs on the worker thread, and completion then runs in
 * onPostExecute on the main thread. If the asset cannot be opened, the error is only printed, so
 * completion still runs without the callback.
 */
package com.weltaren.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;

public class AssetDownloader implements Downloader {
    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean canHandle(final String url) {
        return url.startsWith("file:///android_asset/");
    }

    @Override
    public void download(final Context context, final String url, final String filename, final Callback callback, final Runnable completion) {
        AsyncTask<Void, Void, Void> downloader = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    final String relativePath = url.replaceFirst("file:///android_asset/", "");
                    InputStream is = context.getAssets().open(relativePath);
                    // The stream is passed on open; closing it is left to the callback.
                    callback.onDownloaded(AssetDownloader.this, is, null);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                return null;
            }

            protected void onPostExecute(Void aVoid) {
                completion.run();
            }
        };

        DownloadHelper.execute(downloader);
    }
}
