/*
 * Wraps the stickers array of a stickers response, with an empty list when the key is absent.
 */
package com.evveto.android.api.model.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("stickers")
    public List<Sticker> stickers = new ArrayList<>();
}
