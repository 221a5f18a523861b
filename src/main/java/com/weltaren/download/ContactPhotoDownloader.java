/*
 * Reads a contact's photo from a contacts content URI on a background task and passes the stream
 * to the callback. Completion runs afterwards on the main thread whether or not the read
 * succeeded. The callback is skipped when an exception is thrown, but still runs when the stream
 * is null.
 */
package com.weltaren.download;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import java.io.InputStream;

public class ContactPhotoDownloader implements Downloader {
    @Override
    public boolean isRemote() {
        return false;
    }

    @Override
    public boolean canHandle(final String url) {
        // Matches any URL that begins with the contacts content URI, including one contact's URI
        // with its id appended.
        return url.startsWith(ContactsContract.Contacts.CONTENT_URI.toString());
    }

    @Override
    public void download(final Context context, final String url, final String filename, final Callback callback, final Runnable completion) {
        AsyncTask<Void, Void, Void> downloader = new AsyncTask<Void, Void, Void>() {
            protected Void doInBackground(Void... params) {
                try {
                    ContentResolver cr = context.getContentResolver();
                    // Returns null when the contact has no photo, and that null reaches the
                    // callback unchanged.
                    InputStream is = ContactsContract.Contacts.openContactPhotoInputStream(cr, Uri.parse(url));
                    callback.onDownloaded(ContactPhotoDownloader.this, is, null);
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
