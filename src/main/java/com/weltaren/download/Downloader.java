package com.weltaren.download;

import android.content.Context;

import java.io.InputStream;

/**
 * Fetches one kind of URL. The callback gets a stream or a file path; the completion runs on the
 * main thread afterwards, whether or not the callback ran.
 */
public interface Downloader {
    interface Callback {
        void onDownloaded(Downloader downloader, InputStream is, String path);
    }

    boolean isRemote();

    boolean canHandle(String url);

    void download(Context context, String url, String filename, Callback callback, Runnable completion);
}
