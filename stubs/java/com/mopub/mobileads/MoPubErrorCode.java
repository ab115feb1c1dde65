// Stand-in for the MoPub SDK (not served by any registry): why a banner or rewarded video failed.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    /** No network had an ad to give; the stand-in, having no ad server, always answers this. */
    NO_FILL
}
