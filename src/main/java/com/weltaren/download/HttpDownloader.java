/*
 * Fetches http and https URLs on a background task, adding headers from an optional provider, and
 * streams a 200 response to the callback. It follows 301 and 302 responses by hand, looping until
 * a final status arrives. Any other status is logged and ends the task without the callback, and
 * completion runs on the main thread in every case.
 */
package com.weltaren.download;

import android.content.Context;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

public class HttpDownloader implements Downloader {
	/**
	 * Stays null unless set elsewhere, and then no extra headers are sent.
	 */
	private DownloadHelper.HeaderProvider headerProvider;

	@Override
	public boolean isRemote() {
		return true;
	}

	@Override
	public boolean canHandle(final String url) {
		// Also matches "https", since only the prefix is checked.
		return url.startsWith("http");
	}

	@Override
	public void download(final Context context, final String url,
			final String filename, final Callback callback,
			final Runnable completion) {
		AsyncTask<Void, Void, Void> downloader = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				try {
					String thisUrl = url;
					// Each pass opens one connection; redirects replace thisUrl and loop again.
					while (true) {
						URL parsedUrl = new URL(thisUrl);
						HttpURLConnection urlConnection = (HttpURLConnection) parsedUrl
								.openConnection();
						// Android follows same-protocol redirects on its own, so the 301 and 302
						// branch mostly sees cross-protocol hops such as http to https.
						urlConnection.setInstanceFollowRedirects(true);

						if (headerProvider != null) {
							ArrayList<NameValuePair> props = headerProvider
									.getHeaders(context, url);

							if (props != null) {
								for (NameValuePair pair : props) {
									urlConnection.addRequestProperty(
											pair.getName(), pair.getValue());
								}
							}
						}

						if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_TEMP
								|| urlConnection.getResponseCode() == HttpURLConnection.HTTP_MOVED_PERM) {
							// A missing Location header leaves thisUrl null, so the next new URL
							// throws and the catch ends the task.
							thisUrl = urlConnection.getHeaderField("Location");
							urlConnection.disconnect();
						} else if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
							DownloadHelper.log("Response Code: "
									+ urlConnection.getResponseCode());
							urlConnection.disconnect();
							return null;
						} else {
							final InputStream is = urlConnection
									.getInputStream();
							// The connection stays open so the callback can read the stream.
							callback.onDownloaded(HttpDownloader.this, is, null);
							return null;
						}
					}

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
