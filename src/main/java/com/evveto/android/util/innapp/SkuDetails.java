/*
 * SkuDetails parses a product's details JSON once, in the constructor, into immutable fields. It
 * also keeps the raw text so that getJsonInfo can hand it back unchanged.
 */
package com.evveto.android.util.innapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A product's store listing, parsed from the billing service's details JSON.
 */
public class SkuDetails {
    private final String mJson;
    private final String mSku;
    private final String mType;
    private final String mTitle;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        // Input that is not a JSON object throws JSONException here, before any field is assigned.
        JSONObject o = new JSONObject(jsonSkuDetails);
        mJson = jsonSkuDetails;
        // optString yields an empty string rather than null when the key is absent, so the getters
        // never return null for a missing field.
        mSku = o.optString("productId");
        // The JSON's own "type" wins, and the caller's itemType is used only when the JSON has
        // none.
        mType = o.optString("type", itemType);
        mTitle = o.optString("title");
        // Prices are in millionths of the currency unit, so 1990000 means 1.99. A missing value
        // becomes 0.
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() {
        return mSku;
    }

    public String getType() {
        return mType;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getPriceAmountMicros() {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode() {
        return mPriceCurrencyCode;
    }

    public String getJsonInfo() {
        return mJson;
    }
}
