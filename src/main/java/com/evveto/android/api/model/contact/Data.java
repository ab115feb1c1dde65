/*
 * Carries one contact page: has_more tells whether another page follows, and contacts holds the
 * entries parsed as Visitor objects rather than Contact.
 */
package com.evveto.android.api.model.contact;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.visitots.Visitor;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("has_more")
    public boolean hasMore;
    @Expose
    @SerializedName("contacts")
    public List<Visitor> contacts = new ArrayList<>();
}
