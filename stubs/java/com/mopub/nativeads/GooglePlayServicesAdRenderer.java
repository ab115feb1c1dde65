// Stand-in for the MoPub SDK and its mediation adapters (not served by any registry): renderer for
// Google native ads mediated by MoPub.
package com.mopub.nativeads;

public class GooglePlayServicesAdRenderer implements MoPubAdRenderer {

    public GooglePlayServicesAdRenderer(ViewBinder viewBinder) {
    }
}
