/*
 * Wraps the feed reply; validate requires both data and its feed list to be present.
 */
package com.evveto.android.api.model.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class FeedResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    /**
     * Runs validate first, so a missing data or feed list yields false rather than a
     * NullPointerException.
     */
    @Override
    public boolean isEmpty() {
        return validate() && data.feed.isEmpty();
    }

    @Override
    public boolean validate() {
        return data != null && data.feed != null;
    }
}
