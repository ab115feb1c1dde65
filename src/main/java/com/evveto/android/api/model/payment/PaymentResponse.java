/*
 * Top-level payment payload that is Serializable but does not extend BaseResponse, so it has no
 * validate.
 */
package com.evveto.android.api.model.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class PaymentResponse implements Serializable {

    @SerializedName("data")
    @Expose
    public Data data;

    /**
     * Returns null when data is absent, so callers must check before iterating.
     */
    public List<Subs> getSubs() {
        if(data != null)
            return data.subs;
        return null;
    }
}
