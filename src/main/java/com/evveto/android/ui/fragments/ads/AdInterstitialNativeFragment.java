/*
 * Fragment that shows one MoPub native ad as an interstitial. Its layout starts hidden.
 * onViewCreated builds a native request with static, Facebook and AdMob renderers. When an ad
 * loads, the fragment inflates the layout matching the renderer, inserts the ad view and makes the
 * root visible. Impressions and clicks are reported to the app's tracking API under a screen label
 * derived from screenNative and the ad provider. The OnShowListener hears about impressions and
 * load failures. The close button asks the fragment manager helper to close the ads.
 */
package com.evveto.android.ui.fragments.ads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.AdType;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.evveto.android.util.ads.ScreenNative;
import com.mopub.nativeads.AdapterHelper;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;

public class AdInterstitialNativeFragment extends BaseFragment {

    /**
     * Placement used for the request and for the tracking label; defaults to GLOBAL, and
     * setScreenNative ignores null.
     */
    private ScreenNative screenNative = ScreenNative.GLOBAL;
    private OnShowListener onShowListener;
    private int layoutId = R.layout.fragment_ads_native_interstitial;

    public static AdInterstitialNativeFragment newInstance(Bundle args) {
        AdInterstitialNativeFragment fragment = new AdInterstitialNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is retained across activity recreation, so a screenNative and
        // onShowListener set on it carry over configuration changes.
        setRetainInstance(true);
        Utils.closeKeyboard(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, rootView);
        // Hidden until an ad is loaded; if loading fails, the view stays hidden.
        rootView.setVisibility(View.GONE);

        return rootView;
    }

    public void setScreenNative(@Nullable ScreenNative screenNative) {
        if (screenNative != null) {
            this.screenNative = screenNative;
        }
    }

    public void setOnShowListener(@Nullable OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        final MoPubNative.MoPubNativeNetworkListener networkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd bannerView) {
                // A load finishing after the fragment was detached is ignored.
                if (isAdded()) {
                    boolean isLimited = EvvetoApp.getAds().getProvider() == AdType.MOPUB_LIMITED_CLICK;
                    // APP_OF_DAY gives "menu". Otherwise a MOPUB_LIMITED_CLICK provider gives
                    // "global_limited" and any other provider gives "global".
                    final String trackScreen = screenNative == ScreenNative.APP_OF_DAY ? "menu" : (isLimited ? "global_limited" : "global");

                    NativeAd.MoPubNativeEventListener nativeEventListener = new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            // Each impression goes to both the older and the v2 tracking call.
                            // onShow fires on impression, not on load.
                            EvvetoApp.getApiService().trackAdShow("native", "mopub", trackScreen, EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdShow(MopubUtils.getAdPlacementId(bannerView), "mopub", EvvetoApp.defaultResponse);

                            if (onShowListener != null) {
                                onShowListener.onShow();
                            }
                        }

                        @Override
                        public void onClick(View view) {
                            EvvetoApp.getApiService().trackAdClick("native", "mopub", trackScreen, EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdClick(MopubUtils.getAdPlacementId(bannerView), "mopub", EvvetoApp.defaultResponse);

                            AnalyticUtils.sendEvent("AdNativeInterstitial", "Click");

                        }
                    };


                    // The layout follows the renderer that produced the ad: AdMob and Facebook
                    // each have their own, and any other renderer uses the static native layout.
                    View v = bannerView.getMoPubAdRenderer() instanceof GooglePlayServicesAdRenderer ? LayoutInflater.from(getContext()).inflate(R.layout.view_interstitial_admob, (ViewGroup) getView(), false) : bannerView.getMoPubAdRenderer() instanceof FacebookAdRenderer
                            ? LayoutInflater.from(getContext()).inflate(R.layout.view_interstitial_facebook, ((ViewGroup) getView()), false) :
                            LayoutInflater.from(getContext()).inflate(R.layout.view_interstitial_native, ((ViewGroup) getView()), false);
                    AdapterHelper helper = new AdapterHelper(getContext(), 0, 2);
                    v = helper.getAdView(v, null, bannerView);
                    // Full width, wrapped height and weight 1 let the ad take the free space when
                    // the root is a LinearLayout. It is added at index 1, after the root's first
                    // child, which therefore must exist.
                    LinearLayout.LayoutParams r = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    r.weight = 1;

                    ((ViewGroup) getView()).addView(v, 1, r);

                    getView().setVisibility(View.VISIBLE);
                    bannerView.setMoPubNativeEventListener(nativeEventListener);

                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Failures reach the listener even when the fragment is no longer added.
                if (onShowListener != null) {
                    onShowListener.onError();
                }
            }
        };

        new MopubUtils.NativeAdBuilder(getContext(), screenNative)
                .addRenderer(new MoPubStaticNativeAdRenderer(
                        MopubUtils.getMopubViewBinder(R.layout.view_interstitial_native, true)))
                .addRenderer(new FacebookAdRenderer(
                        MopubUtils.getFacebookViewBinder(R.layout.view_interstitial_facebook, true)))
                .addRenderer(new GooglePlayServicesAdRenderer(
                        MopubUtils.getAdMobViewBinder(R.layout.view_interstitial_admob, true)))
                .addNativeListener(networkListener)
                .build();
    }


    /**
     * Bound only when the layout has ic_menu. The host activity must be MainActivity, or the cast
     * throws ClassCastException.
     */
    @Override
    @Optional
    @OnClick(R.id.ic_menu)
    protected void menuButton() {
        ((MainActivity) getActivity()).openMenu();
    }


    @OnClick(R.id.close)
    protected void closeAd() {
        // Any exception while closing is printed and swallowed, so it does not propagate to the
        // click handler.
        try {
            if (isAdded() && getFragmentManagerHelper() != null) {
                getFragmentManagerHelper().closeAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface OnShowListener {

        /**
         * Called on each impression of the loaded ad.
         */
        void onShow();

        /**
         * Called when the native request fails.
         */
        void onError();
    }
}
