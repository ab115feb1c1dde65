// Stand-in for the MoPub SDK (not served by any registry): a native ad request. There is no ad
// server, so every request ends in onNativeFail(NETWORK_NO_FILL), delivered on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Map;

public class MoPubNative {

    private final MoPubNativeNetworkListener listener;

    public MoPubNative(Context context, String adUnitId, AdRendererRegistry adRendererRegistry,
                       MoPubNativeNetworkListener listener) {
        this.listener = listener;
    }

    /** Extras for the mediated networks, which no request reaches here. */
    public void setLocalExtras(Map<String, Object> localExtras) {
    }

    public void makeRequest(RequestParameters requestParameters) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
            }
        });
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
