package com.evveto.android.api.model.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One sticker of a pack. Equality and hash follow key alone, so a recent-sticker entry finds the
 * same sticker again after the list is reloaded.
 */
public class Item {
    @Expose
    @SerializedName("key")
    public String key;
    @Expose
    @SerializedName("android_img")
    public String androidImg;
    @Expose
    @SerializedName("ios_scale2x")
    public String iosScale2x;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Item item = (Item) o;
        return key != null ? key.equals(item.key) : item.key == null;
    }

    @Override
    public int hashCode() {
        return key != null ? key.hashCode() : 0;
    }
}
