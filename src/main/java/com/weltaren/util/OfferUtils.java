/*
 * Sends an offer-closed tracking URL asynchronously and trims JSON offer feeds. findValidOffer
 * picks the first offer whose appId package is not installed. withSingleOffer rewrites a feed in
 * place to carry only that offer and a matching offersCount.
 */
package com.weltaren.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.weltaren.Config;
import com.weltaren.Logger;
import com.weltaren.Network;
import com.weltaren.TrackingUrlBuilder;
import com.weltaren.Weltaren;
import com.weltaren.WeltarenError;
import com.weltaren.model.WeltarenAdType;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferUtils {

    public static void trackOfferClosed(Context appContext, String appId, String passedClientId, long openTimeMillis) {

        TrackingUrlBuilder tub = new TrackingUrlBuilder(appContext, Config.WINTRACK_ROOT);

        tub.setAppId(appId).setClientId(passedClientId);


        tub.setExposureTime(openTimeMillis);

        final String finalURL = tub.build();


        Logger.log("closed offer: " + finalURL, 0);
        sendClosedUrl(appContext, finalURL);
    }

    /***
     * sends the closing URL
     *
     * @param appContext
     * @param closedUrl
     */
    private static void sendClosedUrl(Context appContext, String closedUrl) {

        // Nothing is returned to the caller: responses are only logged, and failures go to the
        // event listener as a server error.
        Network.sendRequest(appContext, closedUrl, new Network.ResponseListener() {

            @Override
            public void onResponse(String responseContent) {
                if (responseContent != null) {
                    try {
                        Logger.log("Result" + responseContent, 0);
                    } catch (Exception e) {
                        Logger.log(e, 0);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                // The listener is optional; without one the error is only logged.
                if (Weltaren.getEventListener() != null)
                    Weltaren.getEventListener().onError(WeltarenError.API_ERROR_SERVER);

                Logger.log(e, 0);
            }
        });
    }


    /**
     * Returns true whenever the first offer of the feed is app install type
     * @param offerJson
     * @return
     */
    public static boolean isAppInstallFeed(JSONObject offerJson) {
        boolean isAppInstallFeed = false;
        try {
            // A missing or empty offers array, or an absent or non-integer conversionType, throws
            // into the catch below, so the result is false.
            JSONArray offers = offerJson.optJSONArray("offers");
            JSONObject offerData = offers.getJSONObject(0);
            // conversionType is read as an ordinal of WeltarenAdType.
            int offersType = offerData.getInt("conversionType");
            if (WeltarenAdType.fromOrdinal(offersType) == WeltarenAdType.APP_INSTALL) {
                isAppInstallFeed = true;
            }
        } catch (Exception e) {
            Logger.log("isAppInstallFeed | error: " + e.getLocalizedMessage(), 0);
        }
        return isAppInstallFeed;
    }



    /**
     * converts a full feed to single offer feed
     */
    public static JSONObject withSingleOffer(JSONObject orig, JSONObject offer)
    {
        try
        {
            // orig is changed and returned, not copied; its old offers array is replaced.
            JSONArray offersArr = new JSONArray();
            if (offer != null)
            {
                offersArr.put(offer);
                orig.put("offersCount", 1);
            }
            else
            {
                // A null offer yields an empty offers array with count 0, for example when
                // findValidOffer found nothing.
                orig.put("offersCount", 0);
            }
            orig.put("offers", offersArr);
        }
        catch (JSONException e)
        {
            Logger.log(e, 0);
            // On a JSON error the caller gets null.
            orig = null;
        }
        return orig;
    }

    /**
     * this method finds a valid offer from a full feed
     *
     * @param activity
     * @param origFeed
     * @return JSONObject of single offer or null if non found
     */
    public static JSONObject findValidOffer(Activity activity, JSONObject origFeed)
    {
        JSONArray offersArr = origFeed.optJSONArray("offers");
        JSONObject validOffer = null;
        // Installed packages are fetched once and reused for every offer checked.
        List<PackageInfo> installedPackages = PackageUtils.getInstalledPackages(activity);

        String packageName = null;
        // origFeed must hold an offers array. Offers are checked in feed order, so the earliest
        // uninstalled app wins.
        for (int i = 0; i < offersArr.length(); i++)
        {
            JSONObject offer = offersArr.optJSONObject(i);
            // optString gives "" rather than null for a missing appId, so such offers still reach
            // the install check.
            packageName = offer.optString("appId");
            if (packageName != null)
            {
                if (!PackageUtils.isPackageInstalled(packageName, installedPackages))
                {
                    // valid offer found
                    validOffer = offer;
                    break;
                }
            }
        }

        // case no valid offer exist
        if (validOffer == null)
            Logger.log("Weltaren got no valid offer. Nothing to display.", 1);

        // null means every listed app is installed or the array is empty.
        return validOffer;
    }

}
