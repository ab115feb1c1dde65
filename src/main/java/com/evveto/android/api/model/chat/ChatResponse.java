/*
 * Chat page response whose hasMore and isEmpty both check validate first, which requires data, its
 * message list and its thread to be non-null.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class ChatResponse extends BaseResponse{

    @Expose
    @SerializedName("data")
    public Data data;

    @Override
    public boolean hasMore() {
        // Because validate runs first, a missing data object gives false instead of a
        // NullPointerException.
        return validate() && data.hasMore;
    }

    @Override
    public boolean validate() {
        return data != null && data.messages != null && data.thread != null;
    }

    @Override
    public boolean isEmpty() {
        return validate() && data.messages.isEmpty();
    }
}
