/*
 * Wraps the gifts reply; unlike the other validate checks here, it also rejects an empty list, so
 * {"data":{"gifts":[]}} counts as invalid.
 */
package com.evveto.android.api.model.gifts;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class GiftsResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.gifts != null && !data.gifts.isEmpty();
    }
}
