package com.evveto.android.api.model.visitots;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Visitor event received over the socket
 * s - sender id
 * r - receiver id
 * n - param "Display name"
 * p - user icon
 * m - message
 * ts - timestamp
 */
public class VisitorSocket {
    @SerializedName("type")
    @Expose
    public String type;
    @SerializedName("s")
    @Expose
    public String s;
    @SerializedName("r")
    @Expose
    public String r;
    @SerializedName("ts")
    @Expose
    public long ts;
    @SerializedName("n")
    @Expose
    public String n;
    @SerializedName("p")
    @Expose
    public String p;
    @SerializedName("m")
    @Expose
    public String m;
}
