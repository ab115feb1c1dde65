/*
 * One sticker pack: its Info plus the list of Item entries it contains, which is empty by default.
 */
package com.evveto.android.api.model.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Sticker {
    @Expose
    @SerializedName("info")
    public Info info;
    @Expose
    @SerializedName("items")
    public List<Item> items = new ArrayList<>();
}
