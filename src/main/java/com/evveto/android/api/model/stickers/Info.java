/*
 * Name and preview strings that describe one sticker pack; RecentStickersList builds one that has
 * only a name.
 */
package com.evveto.android.api.model.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Info {
    @Expose
    @SerializedName("name")
    public String name;
    @Expose
    @SerializedName("preview")
    public String preview;
}
