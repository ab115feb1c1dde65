// Stand-in for the MoPub SDK (not served by any registry): why a native ad request failed.
package com.mopub.nativeads;

public enum NativeErrorCode {
    /** No network had an ad to give; the stand-in, having no ad server, always answers this. */
    NETWORK_NO_FILL
}
