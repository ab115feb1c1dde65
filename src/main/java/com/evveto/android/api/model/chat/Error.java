/*
 * Error body part holding a numeric code and a message, matched to JSON by field name.
 */
package com.evveto.android.api.model.chat;

public class Error {
    public int code;
    public String message;
}
