/*
 * Holds the subscription and in-app lists, both starting empty; since Subs and InApp are
 * Serializable too, a PaymentResponse can be serialized whole.
 */
package com.evveto.android.api.model.payment;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Data implements Serializable {

    @SerializedName("subs")
    @Expose
    public List<Subs> subs = new ArrayList<>();
    @SerializedName("inapp")
    @Expose
    public List<InApp> inapp = new ArrayList<>();
}
