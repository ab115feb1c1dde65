// Stand-in for the MoPub SDK (not served by any registry): where ads go in a stream; with server
// positioning the ad server would say, and there is none.
package com.mopub.nativeads;

public class MoPubNativeAdPositioning {

    public static MoPubServerPositioning serverPositioning() {
        return new MoPubServerPositioning();
    }

    public static class MoPubServerPositioning {
    }
}
