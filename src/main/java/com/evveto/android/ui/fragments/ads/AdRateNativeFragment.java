/*
 * Shows a native ad screen and picks its layouts from how many days the user has used the app.
 * onCreateView computes isLt2 from that day count and inflates the matching fragment layout.
 * onViewCreated uses isLt2 again to choose each renderer's binder layout and, when an ad loads,
 * the ad view layout for that renderer type. The loaded ad view is inserted at index 1 of the
 * root, the root is revealed, and the ad is kept in loadedAd. The previous ad is destroyed on
 * replacement and the current one in onDestroy. OnShowListener hears about impressions and load
 * failures. The instance is retained, so fields outlive view recreation.
 */
package com.evveto.android.ui.fragments.ads;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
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

public class AdRateNativeFragment extends BaseFragment {

    /**
     * Set in onCreateView from isLt2 just before inflation.
     */
    private int layoutId;
    /**
     * Optional; may be null, and each call site checks for that.
     */
    private OnShowListener onShowListener;
    /**
     * True when the user's lifetime is 2–4 or 8–12 days. It is written in onCreateView and read by
     * onViewCreated and the load callback.
     */
    private boolean isLt2=false;
    /**
     * The ad currently on screen, owned by this fragment. It is destroyed when a newer ad replaces
     * it or in onDestroy.
     */
    private NativeAd loadedAd;
    public interface OnShowListener{
        void onShow();
        void onError();
    }

    /**
     * Uses the caller's bundle as the arguments unchanged.
     */
    public static AdRateNativeFragment newInstance(Bundle args) {
        AdRateNativeFragment fragment = new AdRateNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A retained instance keeps loadedAd, isLt2 and onShowListener across configuration
        // changes while its view is rebuilt. This is why the load callback compares getView() with
        // the view the request was made for.
        setRetainInstance(true);
        Utils.closeKeyboard(getActivity());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        int userDayLifeTime = Utils.getUserDayLifetime();
        // Examples: day 3 gives true, day 5 false, day 10 true, day 13 false; day 1 and day 7 are
        // false.
        isLt2 = (userDayLifeTime >= 2 && userDayLifeTime <= 4) || (userDayLifeTime >= 8 && userDayLifeTime <= 12);
        if (isLt2){
            layoutId = R.layout.fragment_ads_native_rate;
        } else {
            layoutId = R.layout.fragment_ads_native_interstitial;
        }
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);
        // Kept hidden until an ad view has been added in the load callback.
        view.setVisibility(View.GONE);
        return view;
    }

    /**
     * Only events fired after this call reach the listener; a null listener silences onShow and
     * onError.
     */
    public void setOnShowListener(OnShowListener onShowListener) {
        this.onShowListener = onShowListener;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                // Accepts the ad only if the fragment is still attached and its current view is
                // the one this request was made for. An ad for an older view, such as one from
                // before a rotation, falls through to destroy() so it is not held.
                if (isAdded() && getView() == view) {
                    NativeAd.MoPubNativeEventListener moPubNativeEventListener = new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            // The older endpoint gets an empty label here, and the v2 endpoint
                            // gets the placement id.
                            EvvetoApp.getApiService().trackAdShow("native", "mopub", "", EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdShow(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                            // onShow fires on the impression, not on load, so it may come after
                            // the view is already visible.
                            if (onShowListener != null) {
                                onShowListener.onShow();
                            }
                        }

                        @Override
                        public void onClick(View view) {
                            EvvetoApp.getApiService().trackAdClick("native", "mopub", "", EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdClick(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                            AnalyticUtils.sendEvent("AdNativeInterstitial", "Click");
                        }
                    };
                    // The layout is chosen by renderer type and isLt2, and matches the layout
                    // handed to that renderer's binder in the builder below.
                    View nativeAdView;
                    if (nativeAd.getMoPubAdRenderer() instanceof GooglePlayServicesAdRenderer) {
                        if (isLt2){
                            nativeAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_interstitial_admob, (ViewGroup) getView(), false);
                        } else {
                            nativeAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_ad_rate_admob, (ViewGroup) getView(), false);
                        }
                    } else if (nativeAd.getMoPubAdRenderer() instanceof FacebookAdRenderer) {
                        if (isLt2){
                            nativeAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_interstitial_facebook, (ViewGroup) getView(), false);
                        } else {
                            nativeAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_ad_rate_facebook, (ViewGroup) getView(), false);
                        }
                    } else {
                        if (isLt2) {
                            nativeAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_interstitial_native, (ViewGroup) getView(), false);
                        } else {
                            nativeAdView = LayoutInflater.from(getContext()).inflate(R.layout.view_ad_rate_native, (ViewGroup) getView(), false);
                        }
                    }
                    // AdapterHelper binds the ad into nativeAdView. This local shadows the outer
                    // view parameter.
                    View view = new AdapterHelper(getContext(), 0, 2).getAdView(nativeAdView, null, nativeAd);
                    // Fills the parent, and weight 1 takes the remaining space; the weight takes
                    // effect only if the root is a LinearLayout.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    layoutParams.weight = 1;
                    ((ViewGroup) getView()).addView(view, 1, layoutParams);
                    getView().setVisibility(View.VISIBLE);
                    nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);
                    // The old ad is destroyed only after the new one is on screen, so the fragment
                    // holds at most one ad.
                    if (loadedAd != null) {
                        loadedAd.destroy();
                    }
                    loadedAd = nativeAd;
                } else {
                    // Ads that are not shown are destroyed at once.
                    nativeAd.destroy();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Reported whether or not the fragment is attached; the view simply stays hidden.
                if (onShowListener != null) {
                    onShowListener.onError();
                }
            }
        };

        // onViewCreated runs after onCreateView, so isLt2 is already set when the binder layouts
        // are chosen.
        MopubUtils.NativeAdBuilder builder = new MopubUtils.NativeAdBuilder(getContext(), ScreenNative.RATE)
                .addRenderer(new MoPubStaticNativeAdRenderer(
                        MopubUtils.getMopubViewBinder(isLt2? R.layout.view_interstitial_native : R.layout.view_ad_rate_native, true)))
                .addRenderer(new FacebookAdRenderer(
                        MopubUtils.getFacebookViewBinder(isLt2? R.layout.view_interstitial_facebook : R.layout.view_ad_rate_facebook, true)))
                .addRenderer(new GooglePlayServicesAdRenderer(
                        MopubUtils.getAdMobViewBinder(isLt2? R.layout.view_interstitial_admob : R.layout.view_ad_rate_admob, true)))
                .addNativeListener(moPubNativeNetworkListener);
        builder.build();
    }

    private void showAdMobAds(NativeAd nativeAd, NativeAd.MoPubNativeEventListener moPubNativeEventListener) {

    }

    /**
     * Renders into native_ad_container. On phones the media frame is sized to 16:9 of the content
     * width (1080 gives 1080/16*9 = 603 px). The root is then revealed and the tracking listener
     * attached.
     */
    private void showOtherAds(NativeAd nativeAd, NativeAd.MoPubNativeEventListener moPubNativeEventListener) {
        View view = getView().findViewById(R.id.native_ad_container);
        View mediaFrame = getView().findViewById(R.id.native_ad_media_frame);
        getView().findViewById(R.id.native_ad_button);
        // The RelativeLayout params here assume the media frame's parent is a RelativeLayout.
        if (!getResources().getBoolean(R.bool.isTablet)) {
            mediaFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getContentWidthDisplay(getContext()) / 16 * 9));
        }
        nativeAd.prepare(view);
        nativeAd.renderAdView(view);
        getView().setVisibility(View.VISIBLE);
        nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);
    }

    /**
     * Facebook counterpart of showOtherAds, working on native_fb_container and its media frame.
     */
    private void showFacebookAds(NativeAd nativeAd, NativeAd.MoPubNativeEventListener moPubNativeEventListener) {
        View view = getView().findViewById(R.id.native_fb_container);
        View mediaFrame = getView().findViewById(R.id.native_fb_media_frame);
        getView().findViewById(R.id.native_fb_button);
        if (!getResources().getBoolean(R.bool.isTablet)) {
            mediaFrame.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getContentWidthDisplay(getContext()) / 16 * 9));
        }
        nativeAd.prepare(view);
        nativeAd.renderAdView(view);
        getView().setVisibility(View.VISIBLE);
        nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);
    }

    @Override
    @Optional
    @OnClick(R.id.ic_menu)
    protected void menuButton() {
        ((MainActivity) getActivity()).openMenu();
    }

    /**
     * Wired to the close view by the generated binding. Exceptions thrown while closing are
     * printed and swallowed.
     */
    @OnClick({R.id.close})
    protected void closeAd() {
        try {
            if (isAdded() && getFragmentManagerHelper() != null) {
                getFragmentManagerHelper().closeAds();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroy() {
        // The ad is released when the fragment itself is destroyed, not when its view is, matching
        // the retained instance.
        if (loadedAd != null) {
            loadedAd.destroy();
            loadedAd = null;
        }
        super.onDestroy();
    }
}
