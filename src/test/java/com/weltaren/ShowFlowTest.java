/*
 * Robolectric tests that drive WeltarenBoardAd.show against a local AdServer stub serving FEED and
 * 42 points. setUp points every Config root at the stub, resets GlobalState and installs a
 * listener that records errors into events. tearDown clears the static listener and stops the
 * server. Config values and the listener are static, so they would otherwise carry over into the
 * next test.
 */
package com.weltaren;

import static com.weltaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.weltaren.stubs.AdServer;
import com.weltaren.util.ClientIdUtils;
import com.weltaren.util.HashUtils;
import com.weltaren.view.WeltarenBoardActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ShowFlowTest {
	/**
	 * One offer, so a board built from this feed should end with exactly one item.
	 */
	private static final String FEED = "{\"offers\": [{\"adId\": \"a1\", \"title\": \"Play\", \"credits\": 5}]}";
	private AdServer server;
	private Activity host;
	private final List<Object> events = new ArrayList<Object>();

	@Before
	public void setUp() throws Exception {
		// 42 is the points value that pointsReachTheListenerWithTheSignedRequest expects back.
		server = new AdServer(0, FEED, 42);
		Config.OFFERS_ROOT.set(server.root() + "/offers");
		Config.POINTS_ROOT.set(server.root() + "/points");
		Config.WINTRACK_ROOT.set(server.root() + "/track");
		// Reset so that a show left in progress by an earlier test cannot turn this one away.
		GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;
		Weltaren.listener = new WeltarenEventListener() {
			@Override
			public void onError(WeltarenError error) {
				events.add(error);
			}
		};
		host = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		Weltaren.listener = null;
		server.stop();
	}

	/**
	 * Waits for show's asynchronous steps to end in startActivity, then consumes that intent so a
	 * later peek sees only a newer start.
	 */
	private Intent startedBoard() throws Exception {
		final ShadowActivity shadow = shadowOf(host);
		waitFor(() -> shadow.peekNextStartedActivity() != null);
		return shadow.getNextStartedActivity();
	}

	@Test
	public void showStartsTheBoardWithItsExtras() throws Exception {
		// The empty app id is expected as "0" in APP_ID_EXTRA, and the null client id as the value
		// ClientIdUtils produces for null.
		new WeltarenBoardAd(host, "").setClientId(null).setLevel("7").setUserAge(30).show();
		Intent intent = startedBoard();
		// The progress dialog must already be gone once the board has been started.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		assertEquals(WeltarenBoardActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("0", intent.getStringExtra("APP_ID_EXTRA"));
		assertEquals(ClientIdUtils.getClientId(host, null), intent.getStringExtra("CLIENT_ID_EXTRA"));
		assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(host).getId(), intent.getStringExtra("ADVERTISER_ID_EXTRA"));
		assertEquals("7", intent.getStringExtra("LEVEL_EXTRA"));
		assertEquals(30, intent.getIntExtra("USER_AGE_EXTRA", 0));
		// These extras were never set, yet they must still be present on the intent.
		assertTrue(intent.hasExtra("CUSTOM_PARAMS_EXTRA") && intent.hasExtra("USR_STAT_EXTRA")
				&& intent.hasExtra("USER_GENDER_EXTRA"));

		// Builds the board from the recorded intent and waits until the stub's feed has produced
		// its single item.
		final RecyclerView board = TestSupport.board(Robolectric.buildActivity(WeltarenBoardActivity.class, intent).setup().get());
		waitFor(() -> board.getAdapter().getItemCount() == 1);
	}

	@Test
	public void secondShowWhileOneIsInProgressIsTurnedAway() throws Exception {
		new WeltarenBoardAd(host, "app").show();
		new WeltarenBoardAd(host, "app").show();

		// Checked without waiting, so the rejection must reach the listener during the second show
		// call itself.
		assertEquals(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER, events.get(0));
		startedBoard();
		// The sleep and idle give a late second start a chance to appear before asserting that
		// none happened.
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(host).getNextStartedActivity());
	}

	@Test
	public void pointsReachTheListenerWithTheSignedRequest() throws Exception {
		final List<Integer> points = new ArrayList<Integer>();
		new WeltarenBoardAd(host, "app").setClientId("c1").setSecretKey("s3cret")
				.setGetPointsListener(new WeltarenGetPointsListener() {
					@Override
					public void onGetPoints(int received) {
						points.add(received);
					}
				}).show();
		waitFor(() -> !points.isEmpty());

		assertEquals(Integer.valueOf(42), points.get(0));
		String advertiserId = AdvertisingIdClient.getAdvertisingIdInfo(host).getId();
		// The stub records path plus query. Parameters must come in this order, and the signature
		// excludes clientId.
		assertEquals("/points?appId=app&clientId=c1&advertiserId=" + advertiserId
				+ "&sig=" + HashUtils.sha1("app" + advertiserId + "s3cret"), server.requests.get(0));
	}
}
