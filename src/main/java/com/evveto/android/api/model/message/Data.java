/*
 * Holds one page of messages plus the has_more flag, which stays false when that key is absent.
 */
package com.evveto.android.api.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Data {
    @Expose
    @SerializedName("has_more")
    public boolean hasMore;
    @Expose
    @SerializedName("messages")
    public ArrayList<Message> messages = new ArrayList<>();
}
