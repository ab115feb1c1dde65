// Stand-in for the MoPub SDK (not served by any registry): a banner container that never receives
// an ad; loadAd reports NO_FILL to the listener on the main thread.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

    private String adUnitId;
    private BannerAdListener bannerAdListener;

    public MoPubView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setBannerAdListener(BannerAdListener bannerAdListener) {
        this.bannerAdListener = bannerAdListener;
    }

    /**
     * Class name of the network adapter that served the current ad; null while no ad is shown,
     * which in this stand-in is always.
     */
    public String getCustomEventClassName() {
        return null;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (bannerAdListener != null) {
                    bannerAdListener.onBannerFailed(MoPubView.this, MoPubErrorCode.NO_FILL);
                }
            }
        });
    }

    public void destroy() {
        bannerAdListener = null;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
