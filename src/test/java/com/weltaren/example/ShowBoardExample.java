/*
 * Runs the full flow against a live ad server whose root is given by the weltaren.server system
 * property. It points every Config root at that server and shows the board from a host activity.
 * It waits for both the board start and the points, then builds the board and prints each offer
 * row and the points. Finally it finishes the board. The property has no default, so without it
 * every URL starts with "null".
 */
package com.weltaren.example;

import static com.weltaren.TestSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;

import com.weltaren.Config;
import com.weltaren.TestSupport;
import com.weltaren.WeltarenBoardAd;
import com.weltaren.WeltarenGetPointsListener;
import com.weltaren.view.OfferItemView;
import com.weltaren.view.WeltarenBoardActivity;
import com.weltaren.view.offers.OfferListView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The README's start: a host app that shows the board from the ad server at -Dweltaren.server.
 * Not part of the normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowBoardExample {

	@Test
	public void showBoard() throws Exception {
		String server = System.getProperty("weltaren.server");
		Config.OFFERS_ROOT.set(server + "/offers");
		Config.POINTS_ROOT.set(server + "/points");
		Config.WINTRACK_ROOT.set(server + "/track");

		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final List<Integer> points = new ArrayList<Integer>();
		new WeltarenBoardAd(host, "example-app").setClientId("example-user").setSecretKey("example-secret")
				.setGetPointsListener(new WeltarenGetPointsListener() {
					@Override
					public void onGetPoints(int received) {
						points.add(received);
					}
				}).show();
		final ShadowActivity shadowHost = shadowOf(host);
		// The board start and the points arrive independently, so the wait covers both.
		waitFor(() -> shadowHost.peekNextStartedActivity() != null && !points.isEmpty());

		ActivityController<WeltarenBoardActivity> board = Robolectric
				.buildActivity(WeltarenBoardActivity.class, shadowHost.getNextStartedActivity()).setup();
		final OfferListView list = TestSupport.board(board.get());
		waitFor(() -> list.getAdapter().getItemCount() > 0);
		RecyclerView.Adapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getItemCount(); i++) {
			// Creating and binding a fresh holder for each position yields every offer's row, not
			// only the ones the list laid out on screen.
			RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
			adapter.bindViewHolder(holder, i);
			OfferItemView row = ((OfferListView.OfferViewHolder) holder).getItemView();
			System.out.println("offer: " + row.getOfferTitleTextView().getText() + " | credits "
					+ row.getOfferCreditTextView().getText() + " | " + row.getOfferPriceTextView().getText()
					+ " | " + row.getOfferDescriptionTextView().getText());
		}
		System.out.println("points: " + points.get(0));

		// Finishing before destroy makes isFinishing true, so onDestroy reports the close and
		// resets the UI state.
		board.get().finish();
		board.pause().stop().destroy();
		// Gives background work started by the close time to run before the test ends.
		Thread.sleep(500);
	}
}
