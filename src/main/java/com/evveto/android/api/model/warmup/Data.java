/*
 * Warmup payload parsed by Gson: a server timestamp, per-section cache markers, ad and adwords
 * settings, a country code, node and upload URLs, an update flag and a time for resetting limits.
 */
package com.evveto.android.api.model.warmup;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Data {

    @SerializedName("ts")
    @Expose
    public long ts;
    /**
     * Nested objects start as fresh instances, so their own defaults remain when the server leaves
     * the key out; the adwords list likewise starts empty rather than null.
     */
    @SerializedName("cache")
    @Expose
    public Cache cache = new Cache();
    @SerializedName("adwords")
    @Expose
    public List<Adwords> adwords = new ArrayList<Adwords>();
    @SerializedName("chlen_metrics")
    @Expose
    public boolean chlenMetrics;
    @SerializedName("app_of_the_day")
    @Expose
    public AppOfTheDay appOfTheDay = new AppOfTheDay();
    @SerializedName("country_code")
    @Expose
    public String countryСode;
    /**
     * Plain strings and primitives here have no defaults, so absent keys give null, false or 0.
     */
    @SerializedName("node_url")
    @Expose
    public String nodeUrl;
    @SerializedName("need_update")
    @Expose
    public boolean needUpdate;
    @SerializedName("signup_type")
    @Expose
    public String signupType;
    @SerializedName("fb_ads_slots")
    @Expose
    public AdsSlot fbAdsSlots = new AdsSlot();
    @SerializedName("photo_upload_url")
    @Expose
    public String photoUploadUrl;
    @SerializedName("attach_upload_url")
    @Expose
    public String attachUploadUrl;
    @SerializedName("ts_reset_limits")
    @Expose
    public long tsResetLimit;
}
