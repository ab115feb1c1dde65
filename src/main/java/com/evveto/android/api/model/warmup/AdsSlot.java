/*
 * Holds ad placement ids for native and banner slots in 0day and 1day variants; Gson keeps each
 * placeholder default unless the JSON contains that key.
 */
package com.evveto.android.api.model.warmup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdsSlot {

    @SerializedName("native_0day")
    @Expose
    public String native_0day = "YOUR_FB_PLACEMENT_ID_NATIVE_0DAY";
    @SerializedName("native_1day")
    @Expose
    public String native_1day = "YOUR_FB_PLACEMENT_ID_NATIVE_1DAY";
    @SerializedName("banner_0day")
    @Expose
    public String banner_0day = "YOUR_FB_PLACEMENT_ID_BANNER_0DAY";
    @SerializedName("banner_1day")
    @Expose
    public String banner_1day = "YOUR_FB_PLACEMENT_ID_BANNER_1DAY";
}
