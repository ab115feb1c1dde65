// Stand-in for the MoPub SDK (not served by any registry): a loaded native ad. MoPubNative hands one
// to onNativeLoad when a network fills the request, which in this stand-in never happens.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {

    private final String adUnitId;
    private final MoPubAdRenderer renderer;
    private MoPubNativeEventListener eventListener;

    public NativeAd(String adUnitId, MoPubAdRenderer renderer) {
        this.adUnitId = adUnitId;
        this.renderer = renderer;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MoPubAdRenderer getMoPubAdRenderer() {
        return renderer;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /** Makes the view report clicks to the event listener. */
    public void prepare(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eventListener != null) {
                    eventListener.onClick(v);
                }
            }
        });
    }

    /** Fills the renderer's views with the ad's assets; the stand-in ad carries none. */
    public void renderAdView(View view) {
    }

    /** Releases the ad; the stand-in ad holds nothing to release. */
    public void destroy() {
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
