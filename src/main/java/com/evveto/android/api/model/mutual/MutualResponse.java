/*
 * Wraps the mutuals list; isEmpty() is true only for present data with no entries, and hasMore()
 * is its plain negation.
 */
package com.evveto.android.api.model.mutual;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class MutualResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean isEmpty() {
        return data != null && data.favs.isEmpty();
    }

    @Override
    public boolean validate() {
        return data != null && data.favs != null;
    }

    @Override
    public boolean hasMore() {
        // So missing data gives hasMore() true, because isEmpty() is then false; any non-empty
        // list also gives true.
        return !isEmpty();
    }
}
