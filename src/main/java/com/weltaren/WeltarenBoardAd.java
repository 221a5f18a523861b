/*
 * Gathers show-time settings through chained setters, then on show() opens the offer board screen.
 * The shared GlobalState.sUIState flag marks a show in progress, and a progress indicator covers
 * the advertiser id lookup. Once an id arrives, points tracking starts and WeltarenBoardActivity
 * is launched with every setting as an Intent extra. If the lookup fails, the indicator is hidden
 * and the flag is reset so show() can run again.
 */
package com.weltaren;

import android.app.Activity;
import android.content.Intent;

import com.weltaren.util.ClientIdUtils;
import com.weltaren.view.ProgressHelper;
import com.weltaren.view.WeltarenBoardActivity;

public class WeltarenBoardAd {

	private Activity parentActivity;
	private String appId;
	private String clientId;
	private String customParams;
	private String usrStat;
	private String level;
	private int userAge;
	private String userGender;
	private WeltarenGetPointsListener getPointsListener;
	private String secretKey;

	/**
	 * Only the activity and app id are set here; the other settings stay null, or 0 for userAge,
	 * until their setters are called.
	 */
	public WeltarenBoardAd(Activity parentActivity, String appId) {
		this.parentActivity = parentActivity;
		this.appId = appId;
	}

	/**
	 * Reads the fields at call time, so setters must run before show() for their values to be
	 * sent.
	 */
	public void show() {
		requestAdAndShow(parentActivity, appId, clientId, customParams, usrStat,
				level, userAge, userGender, getPointsListener, secretKey);
	}

	private void requestAdAndShow(final Activity parentActivity,
			final String appId, final String clientId,
			final String customParams, final String usrStat, final String level,
			final int userAge, final String userGender,
			final WeltarenGetPointsListener getPointsListener,
			final String secretKey) {
		// A second call is turned away with an error. The error reaches the listener only when
		// Weltaren.listener is set.
		if (GlobalState.sUIState == GlobalState.UIState.SHOWING_AD) {
			// The flag is cleared here as well, so the call after a rejected one starts a fresh
			// lookup.
			GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;
			if (Weltaren.listener != null) {
				Weltaren.listener.onError(WeltarenError.API_ERRROR_ALREADY_SHOWING_OFFER);
			}
		} else {
			// Set before the lookup starts, so a show() made while it runs is turned away.
			GlobalState.sUIState = GlobalState.UIState.SHOWING_AD;
			ProgressHelper.showProgress(parentActivity);
			// The resolved id drives both the lookup and the launched screen.
			final String finalAppId = ClientIdUtils.orDefaultAppId(appId);
			AdvertiserIdLookup.lookup(parentActivity, finalAppId, new AdvertiserListener() {

				@Override
				public void onAdvertiserLookupFailed() {
					ProgressHelper.hideProgress();
					GlobalState.sUIState = GlobalState.UIState.NOT_SHOWING_AD;
				}

				@Override
				public void onAdvertiserIdReceived(String advertiserId) {

					PointsTracker pointsTracker = PointsTracker.getInstance();
					// Points tracking receives appId as passed in, not the resolved finalAppId.
					pointsTracker.trackPoints(getPointsListener, appId,
							clientId, advertiserId, secretKey);

					String passedClientId = ClientIdUtils.getClientId(parentActivity,
							clientId);
					// The indicator is hidden before the launch, and sUIState is left as
					// SHOWING_AD on this path.
					ProgressHelper.hideProgress();
					launchBoardActivity(parentActivity, finalAppId,
							customParams, advertiserId, passedClientId,
							usrStat, level, userAge, userGender);
				}
			});
		}
	}

	private void launchBoardActivity(Activity parentActivity, String appId,
			String customParams, String advertiserId, String passedClientId,
			String usrStat, String level, int userAge, String userGender) {
		// Settings that were never set are still put as extras, so they arrive as null strings or
		// an age of 0.
		Intent showOffersIntent = new Intent(parentActivity,
				WeltarenBoardActivity.class);
		showOffersIntent.putExtra("APP_ID_EXTRA", appId);
		showOffersIntent.putExtra("CLIENT_ID_EXTRA", passedClientId);
		showOffersIntent.putExtra("ADVERTISER_ID_EXTRA", advertiserId);
		showOffersIntent.putExtra("CUSTOM_PARAMS_EXTRA", customParams);
		showOffersIntent.putExtra("USR_STAT_EXTRA", usrStat);
		showOffersIntent.putExtra("LEVEL_EXTRA", level);
		showOffersIntent.putExtra("USER_AGE_EXTRA", userAge);
		showOffersIntent.putExtra("USER_GENDER_EXTRA", userGender);

		parentActivity.startActivity(showOffersIntent);
	}

	/**
	 * Each setter returns this, so calls can be chained ahead of show().
	 */
	public WeltarenBoardAd setAppId(String appId) {
		this.appId = appId;
		return this;
	}

	public WeltarenBoardAd setClientId(String clientId) {
		this.clientId = clientId;
		return this;
	}

	public WeltarenBoardAd setCustomParams(String customParams) {
		this.customParams = customParams;
		return this;
	}

	public WeltarenBoardAd setUsrStat(String usrStat) {
		this.usrStat = usrStat;
		return this;
	}

	public WeltarenBoardAd setLevel(String level) {
		this.level = level;
		return this;
	}

	public WeltarenBoardAd setUserAge(int userAge) {
		this.userAge = userAge;
		return this;
	}

	public WeltarenBoardAd setUserGender(String userGender) {
		this.userGender = userGender;
		return this;
	}

	public WeltarenBoardAd setGetPointsListener(WeltarenGetPointsListener getPointsListener) {
		this.getPointsListener = getPointsListener;
		return this;
	}

	public WeltarenBoardAd setSecretKey(String secretKey) {
		this.secretKey = secretKey;
		return this;
	}

}
