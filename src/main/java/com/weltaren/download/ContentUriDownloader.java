/*
 * Opens any content-scheme URI through the ContentResolver on a background task and hands the
 * stream to the callback. Completion runs afterwards on the main thread, even when opening failed
 * and the callback was skipped.
 */
package com.weltaren.download;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.InputStream;

public class ContentUriDownloader implements Downloader {
    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean canHandle(final String url) {
        // The prefix check covers every URL beginning with "content", so contact photo URIs match
        // here too; which downloader handles them depends on the order in which they are asked.
        return url.startsWith("content");
    }

    @Override
    public void download(final Context context, final String url, final String filename, final Callback callback, final Runnable completion) {
        AsyncTask<Void, Void, Void> downloader = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Throws if the provider cannot open the URI; the catch below then swallows
                    // it.
                    InputStream is = cr.openInputStream(Uri.parse(url));
                    callback.onDownloaded(ContentUriDownloader.this, is, null);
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
