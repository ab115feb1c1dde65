/*
 * Maps one gift group with a price, a title and its gift_list of GiftList items, each carrying its
 * own price.
 */
package com.evveto.android.api.model.gifts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Gift {
    @Expose
    @SerializedName("price")
    public int price;
    @Expose
    @SerializedName("title")
    public String title;
    @Expose
    @SerializedName("gift_list")
    public List<GiftList> giftList = new ArrayList<>();
}
