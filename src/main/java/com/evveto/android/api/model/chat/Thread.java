/*
 * Thread record sent with a chat page: read flag and read time, a timestamp, owner, user and
 * last-user ids, type, a mutual flag, importance and the last message text, with type and
 * importance kept as strings.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * This name hides java.lang.Thread inside this package, so code here that needs the JDK class has
 * to qualify it.
 */
public class Thread {

    @Expose
    @SerializedName("read")
    public boolean isRead;

    @Expose
    @SerializedName("read_time")
    public long readTime;

    @Expose
    @SerializedName("ts")
    public long ts;

    @Expose
    @SerializedName("owner_id")
    public String ownerId;

    @Expose
    @SerializedName("user_id")
    public String userId;

    @Expose
    @SerializedName("last_user_id")
    public String lastUserId;

    @Expose
    @SerializedName("type")
    public String type;

    @Expose
    @SerializedName("is_mutual")
    public boolean isMutual;

    @Expose
    @SerializedName("importance")
    public String importance;

    @Expose
    @SerializedName("last_message")
    public String lastMessage;

}
