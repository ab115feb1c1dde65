/*
 * Holds the hotusers array as UserLight entries; it stays an empty list when the JSON omits that
 * key.
 */
package com.evveto.android.api.model.hot;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evveto.android.api.model.user.UserLight;

import java.util.ArrayList;
import java.util.List;

public class Data {
    @Expose
    @SerializedName("hotusers")
    public List<UserLight> people = new ArrayList<>();
}
