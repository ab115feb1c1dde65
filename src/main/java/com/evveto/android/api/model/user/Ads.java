/*
 * Ad configuration from the user response: frequency and repeat counts, a flow string, a list of
 * installed apps, and a provider string that is exposed only as an AdType.
 */
package com.evveto.android.api.model.user;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Ads {
    /**
     * These initial values apply when the JSON omits a key, because the class has a no-arg
     * constructor that Gson uses to build it.
     */
    @Expose
    @SerializedName("repeat")
    public int repeat = 7;
    @Expose
    @SerializedName("global_interstitial_frequency")
    public int globalInterstitialFrequency = 25;
    @Expose
    @SerializedName("sympathy_interstitial_frequency")
    public int sympathyInterstitialFrequency = 5;
    @Expose
    @SerializedName("facebook_on_start_frequency")
    public int facebookOnStartFrequency = 2;
    @Expose
    @SerializedName("flow")
    public String flow;
    @Expose
    @SerializedName("provider")
    private String provider;
    @Expose
    @SerializedName("installed_apps")
    public String[] installedApps = new String[0];

    /**
     * Null, empty and any string outside the five cases all map to the same constant as "mopub",
     * so the result is never null. Matching is case-sensitive.
     */
    public AdType getProvider() {
        if (TextUtils.isEmpty(provider)) {
            return AdType.MOPUB;
        }

        switch (provider) {
            case "mopub":
                return AdType.MOPUB;
            case "facebook":
                return AdType.FACEBOOK;
            case "facebook_limited_click":
                return AdType.FACEBOOK_LIMITED_CLICK;
            case "dfp":
                return AdType.DFP;
            case "mopub_limited_click":
                return AdType.MOPUB_LIMITED_CLICK;
            default:
                return AdType.MOPUB;
        }
    }
}
