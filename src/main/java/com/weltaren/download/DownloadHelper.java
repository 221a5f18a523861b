package com.weltaren.download;

import android.content.Context;
import android.os.AsyncTask;

import com.weltaren.Logger;

import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class DownloadHelper {
    public interface HeaderProvider {
        ArrayList<NameValuePair> getHeaders(Context context, String url);
    }

    /**
     * Tried in this order: asset before file, and contact photo before content, because the later
     * ones also take the earlier ones' URLs.
     */
    private static final Downloader[] downloaders = {
            new AssetDownloader(), new FileUriDownloader(), new ContactPhotoDownloader(),
            new ContentUriDownloader(), new HttpDownloader() };

    /**
     * Returns the first downloader that takes the url, or null when none does.
     */
    public static Downloader getDownloader(String url) {
        for (Downloader downloader : downloaders) {
            if (downloader.canHandle(url)) {
                return downloader;
            }
        }
        return null;
    }

    public static void execute(AsyncTask<Void, Void, Void> task) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static void log(String message) {
        Logger.log(message, 0);
    }
}
