/*
 * Maps one message entry with its timestamps, user ids, last text and read state; getCounter()
 * turns the unread count into a label, and hashCode() keys on the two user ids.
 */
package com.evveto.android.api.model.message;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.util.Utils;

public class Message {
    @Expose
    @SerializedName("ts")
    public long ts;
    @Expose
    @SerializedName("user_id")
    public long userId;

    @Expose
    @SerializedName("last_user_id")
    public long lastUserId;

    @Expose
    @SerializedName("last_message")
    public String lastMessage;

    @Expose
    @SerializedName("ts_last_read")
    public long tsLastRead;

    @Expose
    public String thumb;

    @Expose
    public String name;

    @Expose
    @SerializedName("show_crown")
    public boolean isCrown;

    @Expose
    @SerializedName("counter")
    public int counter;

    public boolean isTyping;

    @Expose
    @SerializedName("read")
    public boolean read;

    @Expose
    @SerializedName("type")
    public int type;

    @Expose
    @SerializedName("online")
    public boolean online;

    @Override
    public String toString() {
        return "Message{" +
                "ts=" + ts +
                ", name='" + name + '\'' +
                ", userId=" + userId +
                ", lastMessage='" + lastMessage + '\'' +
                ", read=" + read +
                '}';
    }

    /**
     * Worked cases: counter 5 and unread gives Utils.formatCounter(5); read gives an empty string
     * whatever the counter; counter 0 and unread falls through to "1".
     */
    public String getCounter() {
        if (counter > 0 && !read) {
            return Utils.formatCounter(counter);
        } else if (read) {
            return "";
        }
        return "1";
    }

    @Override
    public int hashCode() {
        // Hashes the text userId_lastUserId, so ids 7 and 9 give "7_9"; ts, read state and message
        // text never affect it.
        return String.valueOf(userId + "_" + lastUserId).hashCode();
    }
}
