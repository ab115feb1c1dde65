/*
 * Payload of a chat page: the messages, the thread record, a has_more paging flag, a question
 * string and an integer read from deep_for_attach.
 */
package com.evveto.android.api.model.chat;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedList;

public class Data {
    /**
     * Starts as an empty list, but an explicit JSON null overwrites it, and ChatResponse.validate
     * rejects that case.
     */
    @Expose
    @SerializedName("messages")
    public LinkedList<Message> messages = new LinkedList<>();

    @Expose
    @SerializedName("thread")
    public Thread thread;

    @Expose
    @SerializedName("has_more")
    public boolean hasMore;

    @Expose
    @SerializedName("question")
    public String question;

    @Expose
    @SerializedName("deep_for_attach")
    public int deepDialog;
}
