/*
 * Message event parsed from a socket payload, keeping the short JSON keys as field names. The gif
 * entry arrives as a JSON string and is decoded only when asked for.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MessageSocket {

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("p")
    public String p;

    @Expose
    @SerializedName("s")
    public String s;

    @Expose
    @SerializedName("r")
    public String r;

    @Expose
    @SerializedName("n")
    public String n;

    @Expose
    @SerializedName("m")
    public String m;

    @Expose
    @SerializedName("a")
    public String a;

    @Expose
    @SerializedName("ts")
    public long ts;

    @Expose
    @SerializedName("gif")
    private String gifJson;

    /**
     * Parses gifJson with a new Gson on every call, so repeated calls return separate Gif objects;
     * a null gifJson gives null.
     */
    public Gif getGif(){
        return new Gson().fromJson(gifJson, Gif.class);
    }
}
