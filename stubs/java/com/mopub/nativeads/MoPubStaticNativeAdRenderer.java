// Stand-in for the MoPub SDK and its mediation adapters (not served by any registry): renderer for
// MoPub's own native ads.
package com.mopub.nativeads;

public class MoPubStaticNativeAdRenderer implements MoPubAdRenderer {

    public MoPubStaticNativeAdRenderer(ViewBinder viewBinder) {
    }
}
