/*
 * Wraps the shop categories under BaseResponse; validate requires only a non-null body and does
 * not check the categories.
 */
package com.evveto.android.api.model.pet.shop;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class ShopResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null;
    }
}
