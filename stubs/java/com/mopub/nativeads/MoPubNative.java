// Stand-in for the MoPub SDK (not served by any registry): a native ad request. There is no ad
// server, so every request ends in onNativeFail(NETWORK_NO_FILL), delivered on the main thread.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MoPubNative {

    private final String adUnitId;
    private final AdRendererRegistry adRendererRegistry;
    private final MoPubNativeNetworkListener listener;
    private Map<String, Object> localExtras = new HashMap<>();

    public MoPubNative(Context context, String adUnitId, AdRendererRegistry adRendererRegistry,
                       MoPubNativeNetworkListener listener) {
        this.adUnitId = adUnitId;
        this.adRendererRegistry = adRendererRegistry;
        this.listener = listener;
    }

    public void setLocalExtras(Map<String, Object> localExtras) {
        this.localExtras = new HashMap<>(localExtras);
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
