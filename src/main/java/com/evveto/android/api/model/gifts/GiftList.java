/*
 * Maps one gift item: an integer price, its url and a string id.
 */
package com.evveto.android.api.model.gifts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class GiftList {
    @Expose
    @SerializedName("price")
    public int price;
    @Expose
    @SerializedName("url")
    public String url;
    @Expose
    @SerializedName("id")
    public String id;
}
