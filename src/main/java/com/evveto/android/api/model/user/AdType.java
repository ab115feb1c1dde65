/*
 * Ad provider choices that Ads.getProvider maps from the server's provider string.
 */
package com.evveto.android.api.model.user;

public enum AdType {
    MOPUB,
    MOPUB_LIMITED_CLICK,
    FACEBOOK,
    FACEBOOK_LIMITED_CLICK,
    DFP
}
