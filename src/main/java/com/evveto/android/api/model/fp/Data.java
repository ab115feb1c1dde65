/*
 * Holds two string lists, questions and users, both starting empty so absent keys leave empty
 * lists rather than null.
 */
package com.evveto.android.api.model.fp;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Data {
    @Expose
    @SerializedName("questions")
    public ArrayList<String> questions = new ArrayList<>();
    @Expose
    @SerializedName("users")
    public ArrayList<String> users = new ArrayList<>();
}
