/*
 * Helpers for the Robolectric tests: a polling wait that drives the main looper, an accessor for
 * the board's offer list, and a small HTTP server on loopback with helpers to reply and to build
 * its root URL.
 */
package com.weltaren;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.weltaren.view.offers.OfferListView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

public final class TestSupport {

	/** Runs the main looper, frames included, until the condition holds; fails after 10 s. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// The sleep lets AsyncTask threads progress. idleFor then runs main-looper work due
			// within 20 ms, such as onPostExecute callbacks.
			Thread.sleep(5);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
	}

	/** The offer list that a board shows. */
	public static OfferListView board(Activity activity) {
		// setContentView puts the list as the first child of the content frame, so the cast holds
		// only while the board's content view is an OfferListView.
		return (OfferListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** A server on this machine's loopback, handling every path. */
	public static HttpServer serve(HttpHandler handler) throws IOException {
		// Port 0 lets the system pick a free port; root reads it back.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		return server;
	}

	public static void respond(HttpExchange exchange, int status, byte[] body) throws IOException {
		// A length of -1 tells HttpServer that no body follows; otherwise the exact body length is
		// declared.
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static String root(HttpServer server) {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}
}
