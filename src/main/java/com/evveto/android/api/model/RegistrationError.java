/*
 * Gson model of an error body with a nested error object that carries an integer code and a
 * message string.
 */
package com.evveto.android.api.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegistrationError {

    @Expose
    @SerializedName("error")
    public Error error;

    public class Error {

        @Expose
        @SerializedName("code")
        public int code;

        @Expose
        @SerializedName("message")
        public String message;
    }
}
