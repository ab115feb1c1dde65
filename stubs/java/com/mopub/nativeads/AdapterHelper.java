// Stand-in for the MoPub SDK (not served by any registry): puts a native ad into a given view.
package com.mopub.nativeads;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdapterHelper {

    public AdapterHelper(Context context, int start, int interval) {
    }

    public View getAdView(View convertView, ViewGroup parent, NativeAd nativeAd) {
        nativeAd.renderAdView(convertView);
        nativeAd.prepare(convertView);
        return convertView;
    }
}
