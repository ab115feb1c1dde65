/*
 * One question with an int id, its text, a list of answer options and three boolean flags for
 * other answers, multiple answers and hidden results.
 */
package com.evveto.android.api.model.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("allow_other_answer")
    @Expose
    public boolean allowOtherAnswer;
    @SerializedName("allow_multiple_answer")
    @Expose
    public boolean allowMultipleAnswer;
    @SerializedName("hide_voting_result")
    @Expose
    public boolean hideVotingResult;
    @SerializedName("id")
    @Expose
    public int id;
    @SerializedName("question")
    @Expose
    public String question;
    /**
     * Starts empty; QuestionnaireResponse.validate calls size on it.
     */
    @SerializedName("answers")
    @Expose
    public List<Answer> answers = new ArrayList<>();
}
