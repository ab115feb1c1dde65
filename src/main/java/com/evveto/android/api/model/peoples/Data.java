/*
 * Holds a list of User objects, keyed by the field name because no SerializedName is given.
 */
package com.evveto.android.api.model.peoples;

import com.google.gson.annotations.Expose;
import com.evveto.android.api.model.user.User;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @Expose
    public List<User> people = new ArrayList<>();
}
