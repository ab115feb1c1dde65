/*
 * Chat message as exchanged with the API, with single-letter JSON keys mapped to fields of the
 * same name, plus local-only state in keyAttach and two transient status fields. Builder fills one
 * fresh Message stamped with the current time in seconds, and build returns that same instance.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.model.MessageReadType;
import com.evveto.android.model.MessageViewType;

public class Message {

    /**
     * Defaults to an empty string rather than null, and keeps that value unless the JSON or
     * setUserId supplies another.
     */
    @Expose
    @SerializedName("s")
    public String s = "";

    @Expose
    @SerializedName("p")
    public String p;

    @Expose
    @SerializedName("ts")
    public long ts;

    @Expose
    @SerializedName("t")
    public int t;

    @Expose
    @SerializedName("m")
    public String m;

    @Expose
    @SerializedName("a")
    public String a;

    @Expose
    @SerializedName("gft")
    public String gft;

    @Expose
    @SerializedName("gif")
    public Gif gif;

    @Expose
    @SerializedName("sc")
    public Sc sc;

    public String keyAttach;

    /**
     * Returns the literal "empty" when there is no sticker or no image path, so callers never get
     * null from it.
     */
    public String getStickerImage(){
        return (sc != null && sc.image != null) ? sc.image : "empty";
    }

    /**
     * transient keeps these two fields out of Gson parsing and output; every new Message starts at
     * START and NONE.
     */
    public transient MessageViewType status = MessageViewType.START;

    public transient MessageReadType readType = MessageReadType.NONE;

    public static class Sc {

        @Expose
        @SerializedName("android_img")
        public String image;

    }

    /**
     * Each setter writes straight into a single Message, and build hands back that instance
     * without copying it, so setter calls made after build still change the returned message.
     */
    public static class Builder {

        private Message message;

        public Builder() {
            message = new Message();
            // The time is in epoch seconds with the remainder dropped, e.g. 12345678 ms becomes
            // 12345; setTs can replace it.
            message.ts = System.currentTimeMillis()/1000;
        }

        public Builder setUserId(String userId) {
            message.s = userId;
            return this;
        }

        public Builder setMessage(String msg) {
            message.m = msg;
            return this;
        }

        public Builder setAttach(String attach) {
            message.a = attach;
            return this;
        }

        public Builder setTs(long ts) {
            message.ts = ts;
            return this;
        }

        public Builder setType(int type) {
            message.t = type;
            return this;
        }

        public Builder setGift(String gift) {
            message.gft = gift;
            return this;
        }

        /**
         * Wraps the path in a new Sc and replaces any earlier sticker; getStickerImage then
         * returns this path unless it is null.
         */
        public Builder setSticker(String path){
            Sc sc = new Sc();
            sc.image = path;
            message.sc = sc;
            return this;
        }

        public Builder setKeyAttach(String key) {
            message.keyAttach = key;
            return this;
        }

        public Message build() {
            return message;
        }
    }

    @Override
    public String toString() {
        // Joins s, m and t with no separators, e.g. s "5", m "hi" and t 1 give
        // Message{id=5message='hi 'type='1 '}.
        return "Message{" +
                "id=" + s +
                "message='" + m + " '" +
                "type='" + t + " '" +
                '}';
    }
}
