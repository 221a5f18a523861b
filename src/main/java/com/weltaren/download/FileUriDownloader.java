/*
 * Resolves a file URI to an absolute local path and gives the callback that path instead of a
 * stream. The work runs on a background task, and completion follows on the main thread.
 */
package com.weltaren.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.net.URI;

public class FileUriDownloader implements Downloader {
    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean canHandle(final String url) {
        // Asset URLs also start with "file:/", so they match here as well.
        return url.startsWith("file:/");
    }

    @Override
    public void download(final Context context, final String url, final String filename, final Callback callback, final Runnable completion) {
        AsyncTask<Void, Void, Void> downloader = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    // new File(URI) needs an absolute, hierarchical file URI; anything else
                    // throws, and the callback is then skipped.
                    callback.onDownloaded(FileUriDownloader.this, null, new File(new URI(url)).getAbsolutePath());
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
