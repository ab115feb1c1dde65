/*
 * One answer option, pairing an int id with its answer text.
 */
package com.evveto.android.api.model.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Answer {

    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("answer")
    @Expose
    public String answer;
}
