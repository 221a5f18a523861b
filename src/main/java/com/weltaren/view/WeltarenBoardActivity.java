/*
 * Shows the offer board. onCreate records the open time, reads the extras, builds the offer list
 * and requests the offers feed with those extras as query parameters. A successful feed is parsed
 * into WeltarenOffer objects and handed to the list. A failed request or parse reports
 * API_ERROR_SERVER and finishes the board. A click on an offer opens its click URL with
 * ACTION_VIEW. When the board really finishes, onDestroy reports how long it was open and resets
 * the shared UI state.
 */
package com.weltaren.view;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;

import com.weltaren.Config;
import com.weltaren.GlobalState;
import com.weltaren.Logger;
import com.weltaren.Network;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.model.WeltarenOffer;
import com.weltaren.util.AppDimens;
import com.weltaren.util.OfferUtils;
import com.weltaren.view.offers.OfferListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The offer board, started by WeltarenBoardAd with its extras. It lists the ad server's offers
 * and reports its close.
 */
public class WeltarenBoardActivity extends Activity {
	private String appId;
	private String clientId;
	/**
	 * Milliseconds of SystemClock.elapsedRealtime, which counts through sleep and ignores
	 * wall-clock changes.
	 */
	private long openedAt;
	private OfferListView offerListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A board recreated on rotation keeps the time it was first opened.
		openedAt = savedInstanceState != null ? savedInstanceState.getLong("openedAt")
				: SystemClock.elapsedRealtime();
		Intent intent = getIntent();
		appId = intent.getStringExtra("APP_ID_EXTRA");
		clientId = intent.getStringExtra("CLIENT_ID_EXTRA");

		// Density and screen size are set before the list is built, because rows are sized from
		// them.
		AppDimens.initDensity(this);
		AppDimens.initScreenSize(this);
		boolean landscape = AppDimens.getOrientation(this) == Configuration.ORIENTATION_LANDSCAPE;
		// Passes 3 in landscape and 2 in portrait.
		offerListView = new OfferListView(this, landscape ? 3 : 2);
		setContentView(offerListView);

		// userAge is always sent, with a missing extra giving "0". The string extras are skipped
		// below when null.
		String[][] params = { { "appId", appId }, { "clientId", clientId },
				{ "advertiserId", intent.getStringExtra("ADVERTISER_ID_EXTRA") },
				{ "customParams", intent.getStringExtra("CUSTOM_PARAMS_EXTRA") },
				{ "usrStat", intent.getStringExtra("USR_STAT_EXTRA") },
				{ "level", intent.getStringExtra("LEVEL_EXTRA") },
				{ "userAge", String.valueOf(intent.getIntExtra("USER_AGE_EXTRA", 0)) },
				{ "userGender", intent.getStringExtra("USER_GENDER_EXTRA") } };
		Uri.Builder offersUrl = Uri.parse(Config.OFFERS_ROOT.get()).buildUpon();
		for (String[] param : params) {
			// A null extra is left out rather than sent as "null".
			if (param[1] != null) {
				offersUrl.appendQueryParameter(param[0], param[1]);
			}
		}
		Network.sendRequest(this, offersUrl.build().toString(), new Network.ResponseListener() {
			@Override
			public void onResponse(String responseContent) {
				try {
					JSONArray offers = new JSONObject(responseContent).getJSONArray("offers");
					// The array is sized from the feed, so an empty "offers" array hands the list
					// an empty array.
					WeltarenOffer[] weltarenOffers = new WeltarenOffer[offers.length()];
					for (int i = 0; i < offers.length(); i++) {
						weltarenOffers[i] = new WeltarenOffer(offers.getJSONObject(i));
					}
					offerListView.setAdsData(weltarenOffers);
				} catch (Exception e) {
					// A feed that is not JSON, or names an unknown conversionType, is a server error.
					onError(e);
				}
			}

			@Override
			public void onError(Exception e) {
				Logger.log(e, 1);
				if (Weltaren.getEventListener() != null) {
					Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);
				}
				// Closing here also runs onDestroy, so a failed board still reports its close.
				finish();
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This key must match the one onCreate reads back.
		outState.putLong("openedAt", openedAt);
	}

	public void offerWallItemClicked(WeltarenOffer offer, int[] location) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.getClickUrl())));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only a board that closes is reported, not one recreated on rotation.
		if (isFinishing()) {
			// Elapsed time since opening: for example, opened at 10000 and destroyed at 25000
			// gives 15000 ms. The application context is used because this activity is going away.
			OfferUtils.trackOfferClosed(getApplicationContext(), appId, clientId,
					SystemClock.elapsedRealtime() - openedAt);
			GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;
		}
	}
}
