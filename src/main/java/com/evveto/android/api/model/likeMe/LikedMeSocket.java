/*
 * Maps one flat JSON object onto public fields: five strings under single-letter keys, a long read
 * from ts, and a string type; absent keys leave null or 0.
 */
package com.evveto.android.api.model.likeMe;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LikedMeSocket {
    @Expose
    @SerializedName("m")
    public String m;
    @Expose
    @SerializedName("n")
    public String n;
    @Expose
    @SerializedName("p")
    public String p;
    @Expose
    @SerializedName("r")
    public String r;
    @Expose
    @SerializedName("s")
    public String s;
    @Expose
    @SerializedName("ts")
    public long ts;
    @Expose
    @SerializedName("type")
    public String type;
}
