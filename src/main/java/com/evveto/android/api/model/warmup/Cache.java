package com.evveto.android.api.model.warmup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * this class describe if was modify on server in corresponding section
 */
public class Cache {

    /**
     * All four counters read 0 when a key is missing from the response.
     */
    @SerializedName("stickers")
    @Expose
    public int stickers = 0;
    @SerializedName("interests")
    @Expose
    public int interests = 0;
    @SerializedName("payments")
    @Expose
    public int payments = 0;
    @SerializedName("complains")
    @Expose
    public int complains = 0;
}
