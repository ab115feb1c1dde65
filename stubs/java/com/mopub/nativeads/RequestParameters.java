// Stand-in for the MoPub SDK (not served by any registry): targeting keywords and wanted assets of
// a native ad request.
package com.mopub.nativeads;

import java.util.EnumSet;

public class RequestParameters {

    public RequestParameters(String keywords, EnumSet<NativeAdAsset> desiredAssets) {
    }

    public enum NativeAdAsset {
        TITLE, TEXT, ICON_IMAGE, MAIN_IMAGE, CALL_TO_ACTION_TEXT
    }
}
