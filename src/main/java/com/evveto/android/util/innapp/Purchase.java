package com.evveto.android.util.innapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it (the signed purchase JSON), once its signature
 * has been checked.
 */
public class Purchase {
    private final String mSku;
    private final String mOriginalJson;

    Purchase(String jsonPurchaseInfo) throws JSONException {
        mOriginalJson = jsonPurchaseInfo;
        mSku = new JSONObject(jsonPurchaseInfo).optString("productId");
    }

    public String getSku() {
        return mSku;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }
}
