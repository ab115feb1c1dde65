/*
 * Wraps the quest list under BaseResponse; validate requires only a non-null body and does not
 * look at the list.
 */
package com.evveto.android.api.model.pet.quest;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class QuestResponse extends BaseResponse {

    @SerializedName("data")
    @Expose
    public Data data;

    @Override
    public boolean validate() {
        return data != null;
    }
}
