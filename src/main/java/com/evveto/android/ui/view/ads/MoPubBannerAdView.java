package com.evveto.android.ui.view.ads;

import android.content.Context;
import android.view.View;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;

/**
 * MoPub banner of MainActivity. It remembers whether an ad is showing and can fade in and out.
 */
public class MoPubBannerAdView extends MoPubView {

    private static final long FADE_DURATION = 300;

    private boolean adLoaded;

    public MoPubBannerAdView(Context context, final ModifiedBannerAdListener listener) {
        super(context);
        setBannerAdListener(new BannerAdListener() {
            @Override
            public void onBannerLoaded(MoPubView banner) {
                adLoaded = true;
                listener.onBannerLoaded(banner);
            }

            @Override
            public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                adLoaded = false;
                listener.onBannerFailed(banner, errorCode);
            }

            @Override
            public void onBannerClicked(MoPubView banner) {
                listener.onBannerClicked(banner);
            }

            @Override
            public void onBannerExpanded(MoPubView banner) {
                listener.onBannerExpanded(banner);
            }

            @Override
            public void onBannerCollapsed(MoPubView banner) {
                listener.onBannerCollapsed(banner);
            }
        });
    }

    /**
     * Class name of the network adapter that served the banner, for MopubUtils.getMopubNameAds.
     */
    public String getMopubCustomClassName() {
        return getCustomEventClassName();
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * With animate, showing fades the banner in and hiding fades it out before the new visibility
     * is set. A newer call cancels a running fade.
     */
    public void setVisibility(final int visibility, boolean animate) {
        animate().cancel();
        if (!animate) {
            setAlpha(1f);
            setVisibility(visibility);
        } else if (visibility == View.VISIBLE) {
            if (getVisibility() != View.VISIBLE) {
                setAlpha(0f);
                setVisibility(View.VISIBLE);
            }
            animate().alpha(1f).setDuration(FADE_DURATION);
        } else {
            animate().alpha(0f).setDuration(FADE_DURATION).withEndAction(new Runnable() {
                @Override
                public void run() {
                    setVisibility(visibility);
                    setAlpha(1f);
                }
            });
        }
    }

    /**
     * Banner callbacks in which only loading, clicks and, if wanted, failures are handled. By
     * default a failed banner is hidden, and expanding or collapsing is ignored.
     */
    public abstract static class ModifiedBannerAdListener implements BannerAdListener {

        @Override
        public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
            banner.setVisibility(View.GONE);
        }

        @Override
        public void onBannerExpanded(MoPubView banner) {
        }

        @Override
        public void onBannerCollapsed(MoPubView banner) {
        }
    }
}
