/*
 * Says whether one attachment type is allowed in a thread, with a message string alongside the
 * flag.
 */
package com.evveto.android.api.model.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BlockAttach {
    @Expose
    @SerializedName("allowed")
    public boolean isAllow;
    @Expose
    @SerializedName("message")
    public String message;

}
