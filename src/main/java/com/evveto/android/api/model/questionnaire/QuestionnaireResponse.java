/*
 * Wraps one question under BaseResponse; validate also requires at least one answer, so a question
 * with zero answers is rejected.
 */
package com.evveto.android.api.model.questionnaire;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class QuestionnaireResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null && data.answers.size() > 0;
    }
}
