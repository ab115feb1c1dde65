/*
 * Wraps a message page: validate() needs data and its list, hasMore() takes the has_more flag, and
 * isEmpty() is true only for a present, empty list.
 */
package com.evveto.android.api.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class MessageResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.messages != null;
    }

    @Override
    public boolean hasMore() {
        // False when data is missing, so paging relies on has_more alone.
        return data != null && data.hasMore;
    }

    @Override
    public boolean isEmpty() {
        return data != null && data.messages != null && data.messages.isEmpty();
    }
}
