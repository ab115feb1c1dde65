/*
 * Wraps one page of contacts and answers the paging questions for it.
 */
package com.evveto.android.api.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.BaseResponse;

public class ContactResponse extends BaseResponse {
    @Expose
    @SerializedName("data")
    public Data data;

    /**
     * Checks validate first, so a reply with no data or no contacts list reports false instead of
     * throwing a NullPointerException.
     */
    @Override
    public boolean hasMore() {
        return validate() && data.hasMore;
    }

    /**
     * Also false on an invalid reply, so a false result does not mean contacts exist; call
     * validate to tell the cases apart.
     */
    @Override
    public boolean isEmpty() {
        return validate() && data.contacts.isEmpty();
    }

    @Override
    public boolean validate() {
        return data != null && data.contacts != null;
    }
}
