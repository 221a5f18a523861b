/*
 * Sends HTTP GET requests on the AsyncTask thread pool and reports the device's active connection
 * type. In sendRequest, the background step sets either the body or the error. onPostExecute then
 * reads whichever was set on the main thread and calls one of the two listener methods. readAll
 * drains the response stream into one UTF-8 string, and the connection is closed whether reading
 * succeeds or fails. getConnectionType asks ConnectivityManager directly, on the calling thread,
 * and needs a real context, unlike sendRequest.
 */
package com.weltaren;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.weltaren.download.DownloadHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Network {

	public interface ResponseListener {
		void onResponse(String responseContent);

		void onError(Exception e);
	}

	/**
	 * Sends a GET off the main thread. The listener is called on the main thread: onResponse with
	 * the body for a 200, onError for any other code or failure. The context may be null.
	 */
	public static void sendRequest(Context context, final String url, final ResponseListener listener) {
		DownloadHelper.execute(new AsyncTask<Void, Void, Void>() {
			// Both fields are written on the background thread and read in onPostExecute, and
			// AsyncTask orders these steps, so no locking is needed.
			private String body;
			private Exception error;

			protected Void doInBackground(Void... params) {
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						// Any status other than 200, including other 2xx codes such as 204,
						// becomes an IOException carrying the code and URL, so it reaches onError.
						int code = connection.getResponseCode();
						if (code != HttpURLConnection.HTTP_OK) {
							throw new IOException("Response Code: " + code + " for " + url);
						}
						body = readAll(connection.getInputStream());
					} finally {
						connection.disconnect();
					}
				} catch (Exception e) {
					// Every failure ends here, including a malformed URL string; body stays null
					// in that case.
					error = e;
				}
				return null;
			}

			protected void onPostExecute(Void aVoid) {
				if (error != null) {
					listener.onError(error);
				} else {
					listener.onResponse(body);
				}
			}
		});
	}

	/**
	 * Reads 4096-byte chunks until -1 and decodes the whole buffer once, so a multibyte UTF-8
	 * character split across two chunks still decodes correctly.
	 */
	private static String readAll(InputStream is) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = is.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			return out.toString("UTF-8");
		} finally {
			is.close();
		}
	}

	/**
	 * Returns "WIFI" or "MOBILE" for the active network, else null.
	 */
	public static String getConnectionType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// No connected network gives null; other network types, such as ethernet, also fall
		// through to null below.
		if (info == null) {
			return null;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return "MOBILE";
		}
		return null;
	}
}
