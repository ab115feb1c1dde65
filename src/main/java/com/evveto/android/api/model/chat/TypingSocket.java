/*
 * Typing event from a socket carrying s, r and type as strings; MessageSocket uses an int for
 * type.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class TypingSocket {

    @Expose
    @SerializedName("s")
    public String s;

    @Expose
    @SerializedName("r")
    public String r;

    @Expose
    @SerializedName("type")
    public String type;

}
