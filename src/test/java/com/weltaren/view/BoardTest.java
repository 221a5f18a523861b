/*
 * Robolectric tests of WeltarenBoardActivity against the local AdServer. They cover how feed
 * offers render in OfferListView rows, how a rebound row drops an earlier offer's image, the empty
 * feed, click-through to an offer's URL, close tracking when the board finishes, and the board
 * closing after a failed feed. openBoard(feed) starts a server, points Config.OFFERS_ROOT and
 * Config.WINTRACK_ROOT at it, and launches the board with app, client and age extras. tearDown
 * clears the static listener and stops any server.
 */
package com.weltaren.view;

import static com.weltaren.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;
import com.weltaren.Config;
import com.weltaren.GlobalState;
import com.weltaren.TestSupport;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.WeltarenEventListener;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.stubs.AdServer;
import com.weltaren.view.offers.OfferListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BoardTest {
    /**
     * Two offers. a1 is an app install (conversionType 0) with credits 1500, price 0.99, a click
     * URL and an asset currency image. a2 is an accumulation offer (conversionType 1) with credits
     * 3 but accumulationOfferPoints 25, and with no price or image.
     */
    private static final String FEED = "{\"offers\": ["
            + "{\"adId\": \"a1\", \"title\": \"Install Foo\", \"description\": \"A game\", \"credits\": 1500,"
            + " \"price\": 0.99, \"conversionType\": 0, \"clickUrl\": \"https://click.test/a1\","
            + " \"currencyImageUrl\": \"file:///android_asset/ic_video.png\"},"
            + "{\"adId\": \"a2\", \"title\": \"Watch Bar\", \"description\": \"A trailer\", \"credits\": 3,"
            + " \"accumulationOfferPoints\": 25, \"isOfferForAccumulation\": true, \"conversionType\": 1}]}";
    /**
     * Set only by openBoard(feed), so it stays null in the failing-feed test and tearDown skips
     * it.
     */
    private AdServer server;

    private ActivityController<WeltarenBoardActivity> openBoard(String feed) throws Exception {
        // Port 0 lets the system pick a free port, which root() then reports. The points value of
        // 0 is not used here.
        server = new AdServer(0, feed, 0);
        Config.OFFERS_ROOT.set(server.root() + "/offers");
        Config.WINTRACK_ROOT.set(server.root() + "/track");
        return openBoard();
    }

    private ActivityController<WeltarenBoardActivity> openBoard() {
        // These extras become the appId=app1&clientId=c1 prefix checked on the first request.
        Intent intent = new Intent(Intent.ACTION_MAIN)
                .putExtra("APP_ID_EXTRA", "app1").putExtra("CLIENT_ID_EXTRA", "c1").putExtra("USER_AGE_EXTRA", 30);
        // setup drives the activity through create, start and resume, so the feed request starts
        // during this call.
        return Robolectric.buildActivity(WeltarenBoardActivity.class,
                intent.setClassName("com.weltaren", WeltarenBoardActivity.class.getName())).setup();
    }

    /**
     * findViewHolderForAdapterPosition gives null for a position not yet laid out, so callers wait
     * before using this.
     */
    private OfferItemView row(OfferListView list, int position) {
        return ((OfferListView.OfferViewHolder) list.findViewHolderForAdapterPosition(position)).getItemView();
    }

    @After
    public void tearDown() {
        Weltaren.listener = null;
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void boardListsTheFeedsOffers() throws Exception {
        final OfferListView list = TestSupport.board(openBoard(FEED).get());
        // Waiting for position 1 ensures that both rows are bound and laid out.
        waitFor(() -> list.findViewHolderForAdapterPosition(1) != null);

        assertTrue(server.requests.get(0).startsWith("/offers?appId=app1&clientId=c1&"));
        OfferItemView install = row(list, 0);
        assertEquals("Install Foo", install.getOfferTitleTextView().getText().toString());
        // 1500 credits are shown with a grouping comma, and the 0.99 price is shown with a dollar
        // sign.
        assertEquals("1,500", install.getOfferCreditTextView().getText().toString());
        assertEquals("$0.99", install.getOfferPriceTextView().getText().toString());
        assertEquals("A game", install.getOfferDescriptionTextView().getText().toString());
        OfferItemView video = row(list, 1);
        // The accumulation row shows its 25 accumulation points instead of its 3 credits, shows
        // "Free" with no price, and hides its description even though a2 has one.
        assertEquals("25", video.getOfferCreditTextView().getText().toString());
        assertEquals("Free", video.getOfferPriceTextView().getText().toString());
        assertEquals(View.GONE, video.getOfferDescriptionTextView().getVisibility());
        // A row is as tall as its offer, not as the list.
        assertEquals(install.getHeight(), ((View) install.getParent()).getHeight());
    }

    @Test
    public void reboundRowShowsNoCurrencyImageOfItsEarlierOffer() throws Exception {
        OfferListView list = TestSupport.board(openBoard(FEED).get());
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        RecyclerView.Adapter adapter = list.getAdapter();
        // A holder created and bound by hand, outside the list's layout, so each rebinding is
        // under the test's control.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        final ImageView currency = ((OfferListView.OfferViewHolder) holder).getItemView().getOfferCurrencyImageView();
        adapter.bindViewHolder(holder, 0);
        waitFor(() -> currency.getDrawable() != null);
        // Binding a2, which has no currency image URL, must clear the image left from a1.
        adapter.bindViewHolder(holder, 1);
        assertNull(currency.getDrawable());

        // The install offer's image arrives after the row shows the accumulation offer.
        adapter.bindViewHolder(holder, 0);
        adapter.bindViewHolder(holder, 1);
        // The sleep and idle let a1's image load finish and post to the main thread; it must not
        // land on the row now bound to a2.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(currency.getDrawable());
    }

    @Test
    public void emptyFeedShowsNoRows() throws Exception {
        final OfferListView list = TestSupport.board(openBoard("{\"offers\": []}").get());
        waitFor(() -> !server.requests.isEmpty());
        // After the request, the sleep and idle let the response be processed before the emptiness
        // is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(0, list.getChildCount());
    }

    @Test
    public void rowClickOpensTheOffersClickUrl() throws Exception {
        WeltarenBoardActivity board = openBoard(FEED).get();
        final OfferListView list = TestSupport.board(board);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);

        // A row click must start an ACTION_VIEW intent for that offer's clickUrl.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();

        Intent opened = shadowOf(board).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(Uri.parse("https://click.test/a1"), opened.getData());

        // A tap before the refreshed list is laid out again is ignored.
        list.setAdsData(new WeltarenOffer[0]);
        list.getChildAt(0).performClick();
        assertNull(shadowOf(board).getNextStartedActivity());
    }

    @Test
    public void finishingTheBoardTracksTheCloseAndLowersTheFlag() throws Exception {
        // Set before launch, so the test can see destroy set the flag back to NOT_SHOWING_AD.
        GlobalState.sUIState = GlobalState.UIState.SHOWING_AD;
        ActivityController<WeltarenBoardActivity> controller = openBoard(FEED);
        waitFor(() -> !server.requests.isEmpty());
        // finish is called before the lifecycle steps, in the same order as when a board closes on
        // a device.
        controller.get().finish();
        controller.pause().stop().destroy();

        assertEquals(GlobalState.UIState.NOT_SHOWING_AD, GlobalState.sUIState);
        // The second request is the close-tracking call, with the exposure time appended.
        waitFor(() -> server.requests.size() == 2);
        assertTrue(server.requests.get(1).startsWith("/track?appId=app1&clientId=c1&exposureTime="));
    }

    @Test
    public void failedFeedReportsServerErrorAndClosesTheBoard() throws Exception {
        final List<WeltarenError> errors = new ArrayList<WeltarenError>();
        Weltaren.listener = new WeltarenEventListener() {
            @Override
            public void onError(WeltarenError error) {
                errors.add(error);
            }
        };
        // An HttpServer of its own that answers every request with an empty 500. It is not stored
        // in the server field, so it is stopped here instead of in tearDown.
        HttpServer failing = TestSupport.serve(exchange -> TestSupport.respond(exchange, 500, new byte[0]));
        Config.OFFERS_ROOT.set(TestSupport.root(failing) + "/offers");
        final WeltarenBoardActivity board = openBoard().get();
        waitFor(() -> !errors.isEmpty());
        failing.stop(0);
        assertEquals(WeltarenError.API_ERROR_SERVER, errors.get(0));
        // A failed feed both reports API_ERROR_SERVER and finishes the board.
        assertTrue(board.isFinishing());
    }
}
