/*
 * Holds one offer read once from a feed JSON object and unchanged afterwards. Absent keys never
 * throw except for the type: a missing string reads as an empty string, a missing or non-numeric
 * number as 0, a missing boolean as false. The getters return the stored values as read.
 */
package com.weltaren.model;

import org.json.JSONObject;

/**
 * One offer of the ad server's feed.
 */
public class WeltarenOffer {
    private final String adId;
    private final String title;
    private final String description;
    private final String squareImageUrl;
    private final String currencyImageUrl;
    private final String clickUrl;
    /**
     * Credits, points and price are kept as doubles. PriceFormatter turns a price of 0 into "Free"
     * and, for example, 0.99 into "$0.99".
     */
    private final double credits;
    private final double accumulationOfferPoints;
    private final double price;
    private final boolean isOfferForAccumulation;
    private final boolean isApkOffer;
    private final WeltarenAdType type;

    /**
     * A missing conversionType reads as 0, which is APP_INSTALL. Any value outside 0..1 makes the
     * constructor throw, which the board treats as a server error.
     */
    public WeltarenOffer(JSONObject offer) {
        adId = offer.optString("adId");
        title = offer.optString("title");
        description = offer.optString("description");
        squareImageUrl = offer.optString("squareImageUrl");
        currencyImageUrl = offer.optString("currencyImageUrl");
        clickUrl = offer.optString("clickUrl");
        credits = offer.optDouble("credits", 0);
        accumulationOfferPoints = offer.optDouble("accumulationOfferPoints", 0);
        price = offer.optDouble("price", 0);
        isOfferForAccumulation = offer.optBoolean("isOfferForAccumulation");
        isApkOffer = offer.optBoolean("isApkOffer");
        // conversionType is an ordinal of WeltarenAdType, as OfferUtils reads it.
        type = WeltarenAdType.fromOrdinal(offer.optInt("conversionType"));
    }

    public String getAdId() {
        return adId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getSquareImageUrl() {
        return squareImageUrl;
    }

    public String getCurrencyImageUrl() {
        return currencyImageUrl;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public double getCredits() {
        return credits;
    }

    public double getAccumulationOfferPoints() {
        return accumulationOfferPoints;
    }

    public double getPrice() {
        return price;
    }

    public boolean getIsOfferForAccumulation() {
        return isOfferForAccumulation;
    }

    public boolean getIsApkOffer() {
        return isApkOffer;
    }

    public WeltarenAdType getType() {
        return type;
    }
}
