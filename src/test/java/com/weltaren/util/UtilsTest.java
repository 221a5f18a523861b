/*
 * Robolectric tests for the util helpers: OfferUtils close tracking and feed filtering,
 * ClientIdUtils ids, HashUtils digests, NetworkUtils URL and connection helpers, LocationUtils,
 * PlayStoreUtils, AppDimens screen metrics and StageText. System services are faked through
 * Robolectric shadows: permissions, wifi, connectivity, telephony, location and installed
 * packages. Several tests set static state that the code under test reads, namely
 * Weltaren.listener, Config roots and LocationUtils.enabled. Some of these tests set that state
 * back before they end, but not all of them do.
 */
package com.weltaren.util;

import static com.weltaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;
import com.weltaren.Config;
import com.weltaren.StageText;
import com.weltaren.TestSupport;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	/**
	 * The Robolectric application, used both as the Context argument and as the target of the
	 * shadow setup.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void closeTrackingSendsOneGetAndReportsAServerError() throws Exception {
		// Records each request as "METHOD URI" so the exact query string can be compared.
		final List<String> requests = new ArrayList<String>();
		HttpServer server = TestSupport.serve(exchange -> {
			requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI());
			// Every request gets an empty 500, so each tracking call ends in a server error.
			TestSupport.respond(exchange, 500, new byte[0]);
		});
		// Close tracking reads this root, so it must be set before trackOfferClosed runs.
		Config.WINTRACK_ROOT.set(TestSupport.root(server) + "/track");
		final List<WeltarenError> errors = new ArrayList<WeltarenError>();
		Weltaren.listener = new WeltarenEventListener() {
			@Override
			public void onError(WeltarenError error) {
				errors.add(error);
			}
		};
		// The space in "app 1" comes out as %20 in the query, and 1500 is sent as exposureTime.
		OfferUtils.trackOfferClosed(app, "app 1", "c1", 1500);
		waitFor(() -> !errors.isEmpty());
		assertEquals("GET /track?appId=app%201&clientId=c1&exposureTime=1500", requests.get(0));
		// A 500 answer is reported to the listener as API_ERROR_SERVER.
		assertEquals(WeltarenError.API_ERROR_SERVER, errors.get(0));

		// With no listener, a failed call must neither report anything nor throw.
		Weltaren.listener = null;
		OfferUtils.trackOfferClosed(app, "app", "c1", 1);
		waitFor(() -> requests.size() == 2);
		// The sleep and idle let any error delivery posted to the main thread run before the count
		// is checked. It stays at 1.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		server.stop(0);
		assertEquals(1, errors.size());
	}

	/**
	 * Wraps the given offer objects in an "offers" array; an empty string gives an empty array.
	 */
	private static JSONObject feed(String offers) throws Exception {
		return new JSONObject("{\"offers\": [" + offers + "]}");
	}

	@Test
	public void feedHelpers() throws Exception {
		// conversionType 0 counts as an app-install feed and 1 does not. A feed with no offers is
		// not one either.
		assertTrue(OfferUtils.isAppInstallFeed(feed("{\"conversionType\": 0}")));
		assertFalse(OfferUtils.isAppInstallFeed(feed("{\"conversionType\": 1}")));
		assertFalse(OfferUtils.isAppInstallFeed(feed("")));

		JSONObject offer = new JSONObject("{\"appId\": \"com.new.game\"}");
		// The two offers are replaced by the given one, and offersCount is set to 1.
		JSONObject single = OfferUtils.withSingleOffer(feed("{}, {}"), offer);
		assertEquals(1, single.getInt("offersCount"));
		assertEquals(offer, single.getJSONArray("offers").get(0));
		// A null offer yields an empty offers array and an offersCount of 0.
		JSONObject none = OfferUtils.withSingleOffer(feed("{}"), null);
		assertEquals(0, none.getInt("offersCount"));
		assertEquals(0, none.getJSONArray("offers").length());

		PackageInfo installed = new PackageInfo();
		installed.packageName = "com.installed.game";
		shadowOf(app.getPackageManager()).installPackage(installed);
		// The activity is only built, not set up; it serves as the Context for the package lookup.
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		// The offer for the installed package is skipped and the next one is returned. When every
		// offer's app is installed, the result is null.
		JSONObject found = OfferUtils.findValidOffer(activity,
				feed("{\"appId\": \"com.installed.game\"}, {\"appId\": \"com.new.game\"}"));
		assertEquals("com.new.game", found.getString("appId"));
		assertNull(OfferUtils.findValidOffer(activity, feed("{\"appId\": \"com.installed.game\"}")));
	}

	@Test
	public void clientIds() {
		// Every id lies in 1..0xffffff, and the first value comes back after 0xffffff calls
		// (16,777,215), the count of values in that range.
		int first = ClientIdUtils.nextId();
		for (int i = 1; i < 0xffffff; i++) {
			int id = ClientIdUtils.nextId();
			if (id < 1 || id > 0xffffff) {
				throw new AssertionError("out of range: " + id);
			}
		}
		assertEquals(first, ClientIdUtils.nextId());

		// A given client id is returned unchanged.
		assertEquals("given", ClientIdUtils.getClientId(app, "given"));
		// A null id produces 1 to 16 lowercase hex characters. The same value is returned again
		// and stored under "client_id" in the Config.PREFS_NAME preferences.
		String made = ClientIdUtils.getClientId(app, null);
		assertTrue(made.matches("[0-9a-f]{1,16}"));
		assertEquals(made, ClientIdUtils.getClientId(app, null));
		assertEquals(made, app.getSharedPreferences(Config.PREFS_NAME.get(), Context.MODE_PRIVATE)
				.getString("client_id", null));

		// Both null and empty app ids become "0".
		assertEquals("0", ClientIdUtils.orDefaultAppId(""));
		assertEquals("0", ClientIdUtils.orDefaultAppId(null));
		assertEquals("app", ClientIdUtils.orDefaultAppId("app"));
	}

	@Test
	public void hashes() {
		// Digests come back as lowercase hex, 32 characters for MD5 and 40 for SHA-1.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", HashUtils.md5("abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", HashUtils.sha1("abc"));
	}

	@Test
	public void networkUtils() throws Exception {
		// The last segment keeps its query string, a value without a slash is returned whole, and
		// null stays null.
		assertEquals("b.png?x=1", NetworkUtils.getLastPathSegment("a/b.png?x=1"));
		assertEquals("name", NetworkUtils.getLastPathSegment("name"));
		assertNull(NetworkUtils.getLastPathSegment(null));
		// Everything from the first '?' onwards is cut off.
		assertEquals("http://a.test/b", NetworkUtils.stripQuery("http://a.test/b?c=d?e"));
		// A protocol-relative URL gets "https:" prepended; a URL that already has a scheme, and
		// the empty string, are left unchanged.
		assertEquals("https://a.test/b", NetworkUtils.applyUrlPrefix("//a.test/b"));
		assertEquals("http://a.test/b", NetworkUtils.applyUrlPrefix("http://a.test/b"));
		assertEquals("", NetworkUtils.applyUrlPrefix(""));

		// Without ACCESS_WIFI_STATE, the result is the fixed value asserted here instead of an
		// address from WifiManager.
		shadowOf(app).denyPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		assertEquals("1.2.3.4", NetworkUtils.getIpAddress2(app));
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
		shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.5"));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifiInfo);
		// With the permission granted, the wifi connection's address is returned in dotted form.
		assertEquals("127.0.0.5", NetworkUtils.getIpAddress2(app));

		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// An active wifi network gives "1", mobile gives "0" and no active network gives null.
		assertEquals("1", NetworkUtils.getConnectionType(app));
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("0", NetworkUtils.getConnectionType(app));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertNull(NetworkUtils.getConnectionType(app));

		// The carrier name is the TelephonyManager network operator name.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
		assertEquals("Carrier", NetworkUtils.getCarrierName(app));
	}

	@Test
	public void locationAndCountry() {
		// While disabled, getLatitude gives null.
		LocationUtils.enabled = false;
		assertNull(LocationUtils.getLatitude(app));

		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(52.5);
		location.setLongitude(13.4);
		// The last known fix is set before initLocation runs.
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		LocationUtils.enabled = true;
		LocationUtils.initLocation(app);
		// Latitude and longitude are only read once tracking is enabled and initLocation has run.
		assertEquals(52.5, LocationUtils.getLatitude(app), 0);
		assertEquals(13.4, LocationUtils.getLongitude(app), 0);
		// Turned off again so that later tests see the disabled state.
		LocationUtils.enabled = false;

		TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setSimCountryIso("de");
		// Format 0 gives the SIM's two-letter code, format 1 gives the three-letter upper-case
		// code, and any other format gives "".
		assertEquals("de", LocationUtils.getCountryCode(app, 0));
		assertEquals("DEU", LocationUtils.getCountryCode(app, 1));
		assertEquals("", LocationUtils.getCountryCode(app, 2));
		assertEquals("", LocationUtils.getCountryCode(app, -1));
		shadowOf(tm).setSimCountryIso("");
		// With an empty SIM country, format 0 falls back to the three-letter country of the
		// configured locale.
		assertEquals(app.getResources().getConfiguration().locale.getISO3Country(), LocationUtils.getCountryCode(app, 0));
	}

	@Test
	public void playStore() {
		// A Play Store URL is recognized by the play.google.com host or by the market: scheme.
		assertTrue(PlayStoreUtils.isPlayStoreUrl("https://play.google.com/store/apps/details?id=com.x"));
		assertTrue(PlayStoreUtils.isPlayStoreUrl("market://details?id=com.x"));
		assertFalse(PlayStoreUtils.isPlayStoreUrl("https://example.test/details?id=com.x"));

		// The check is for the com.android.vending package.
		assertFalse(PlayStoreUtils.isPlayStoreInstalled(app));
		PackageInfo store = new PackageInfo();
		store.packageName = "com.android.vending";
		shadowOf(app.getPackageManager()).installPackage(store);
		assertTrue(PlayStoreUtils.isPlayStoreInstalled(app));

		// The id parameter is found after other parameters and after a parameter with no value; a
		// null URL gives "".
		assertEquals("com.x", PlayStoreUtils.getPlayStoreAppId("https://play.google.com/store/apps/details?id=com.x&hl=en"));
		assertEquals("com.x", PlayStoreUtils.getPlayStoreAppId("market://details?ref&id=com.x"));
		assertEquals("", PlayStoreUtils.getPlayStoreAppId(null));
		assertEquals("https://play.google.com/store/apps/details?id=com.x", PlayStoreUtils.buildPlayStoreUrl("com.x"));
	}

	@Test
	public void screenMetrics() {
		// 360x640 dp at xhdpi gives density 2, so the shorter side is 360 × 2 = 720 px.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Both init calls must run before the static fields and getters below are read.
		AppDimens.initScreenSize(activity);
		AppDimens.initDensity(activity);

		assertEquals(2.0f, AppDimens.density, 0);
		assertEquals(720, AppDimens.getMinDimension());
		assertEquals(AppDimens.getDisplayHeight(), AppDimens.getMaxDimension());
		assertTrue(AppDimens.getMaxDimension() > 720);
		// 0.1 of the 720 px minimum dimension gives 72.
		assertEquals(72, AppDimens.toIndependentPixels(0.1f));
		// 16 dp at density 2 gives 32 px.
		assertEquals(32f, AppDimens.dpToPx(app, 16), 0);
		assertEquals(Configuration.ORIENTATION_PORTRAIT, AppDimens.getOrientation(activity));
		// Orientation is read from the current configuration on each call, so changing the
		// qualifiers alone flips the result.
		RuntimeEnvironment.setQualifiers("land");
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, AppDimens.getOrientation(activity));
	}

	@Test
	public void stageText() {
		// Ordinal 1 maps to STAGE_2, and toString joins the name and the ordinal with a space.
		assertEquals(StageText.STAGE_2, StageText.fromOrdinal(1));
		assertEquals("STAGE_2 1", StageText.STAGE_2.toString());
	}
}
