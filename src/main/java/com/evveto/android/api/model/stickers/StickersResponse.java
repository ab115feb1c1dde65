/*
 * Response carrying the sticker packs under data.
 */
package com.evveto.android.api.model.stickers;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class StickersResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        // Rejects a missing data object and also a pack list with no entries, so an empty
        // catalogue counts as invalid.
        return data != null && !data.stickers.isEmpty();
    }
}
