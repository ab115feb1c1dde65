/*
 * Adds a thread message text and an integer thread type to the UserLight fields for each feed
 * entry.
 */
package com.evveto.android.api.model.feed;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.user.UserLight;

public class Feed extends UserLight {
    @Expose
    @SerializedName("thread_msg")
    public String threadMsg;
    @Expose
    @SerializedName("thread_type")
    public int threadType;

}
