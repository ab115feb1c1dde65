/*
 * Holds the status code that Gson reads from a response's "status" field. It stays 0 when the
 * field is absent.
 */
package com.evveto.android.util.gif.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Meta implements Serializable {

    @SerializedName("status")
    @Expose
    private int status;

    public int getStatus() {
        return status;
    }
}
