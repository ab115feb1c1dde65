/*
 * Title and text for the app-of-the-day prompt, with English defaults kept when the JSON omits
 * those keys.
 */
package com.evveto.android.api.model.warmup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppOfTheDay {

    @SerializedName("title")
    @Expose
    public String title = "App of the day";
    @SerializedName("text")
    @Expose
    public String text = "Hey, check out app of the day!";
}
