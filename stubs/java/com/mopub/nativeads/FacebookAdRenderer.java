// Stand-in for the MoPub SDK and its mediation adapters (not served by any registry): renderer for
// Facebook native ads mediated by MoPub.
package com.mopub.nativeads;

public class FacebookAdRenderer implements MoPubAdRenderer {

    public FacebookAdRenderer(ViewBinder viewBinder) {
    }
}
