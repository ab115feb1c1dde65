/*
 * Shows a native ad at app start in a view that stays hidden until an ad arrives. onViewCreated
 * starts a MoPub native request with three renderers. When the ad loads, the listener picks a
 * display path by renderer type, hides the container that path does not use, and attaches an event
 * listener that reports impressions and clicks. playAnimation then reveals the dialog and wires
 * the close button. A load failure or a close click calls closeAd, which asks the fragment manager
 * helper to close the ads. Each callback checks isAdded because the ad arrives asynchronously and
 * the fragment may be detached by then.
 */
package com.evveto.android.ui.fragments.ads;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.AdType;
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

public class AdOnStartNativeFragment extends BaseFragment {

    /**
     * Inflated in onCreateView and also passed to the MoPub and Facebook view binders, so both
     * renderers bind into this fragment's own layout; the AdMob renderer uses a separate layout.
     */
    private int layoutId = R.layout.fragment_ads_native_on_start;

    /**
     * Attaches an empty argument bundle; nothing in this class reads arguments.
     */
    public static AdOnStartNativeFragment newInstance() {
        Bundle args = new Bundle();
        AdOnStartNativeFragment fragment = new AdOnStartNativeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(layoutId, container, false);
        ButterKnife.bind(this, view);
        // The root starts GONE so nothing is visible before an ad loads; playAnimation sets it
        // VISIBLE.
        view.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(final View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        //create ad
        MoPubNative.MoPubNativeNetworkListener moPubNativeNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
            @Override
            public void onNativeLoad(final NativeAd nativeAd) {
                // If the fragment was detached while the request was in flight, getView() would be
                // null and getResources() would throw, so the ad is ignored.
                if (isAdded()) {
                    // Read once per loaded ad so that the impression and click reports for that ad
                    // use the same label, "onStart_limited" or "onStart".
                    final boolean isMopubLimitedClick = EvvetoApp.getAds().getProvider() == AdType.MOPUB_LIMITED_CLICK;
                    NativeAd.MoPubNativeEventListener moPubNativeEventListener = new NativeAd.MoPubNativeEventListener() {
                        @Override
                        public void onImpression(View view) {
                            // Each impression is reported twice: to the older endpoint with
                            // format, network and label, and to the v2 endpoint keyed by the ad's
                            // placement id.
                            EvvetoApp.getApiService().trackAdShow("native", "mopub", isMopubLimitedClick? "onStart_limited": "onStart", EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdShow(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                        }

                        @Override
                        public void onClick(View view) {
                            EvvetoApp.getApiService().trackAdClick("native", "mopub", isMopubLimitedClick ? "onStart_limited" : "onStart", EvvetoApp.defaultResponse);
                            EvvetoApp.getApiService().trackV2AdClick(MopubUtils.getAdPlacementId(nativeAd), "mopub", EvvetoApp.defaultResponse);
                            // Only clicks also go to analytics; impressions are reported to the
                            // API alone.
                            AnalyticUtils.sendEvent("AdOnStart", "Click");
                        }
                    };
                    // The renderer type picks the layout. An AdMob ad gets its own inflated view,
                    // so both in-layout containers are hidden. A Facebook ad fills
                    // native_fb_container. Any other renderer fills native_ad_container.
                    if (nativeAd.getMoPubAdRenderer() instanceof GooglePlayServicesAdRenderer) {
                        view.findViewById(R.id.native_fb_container).setVisibility(View.GONE);
                        view.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                        Log.d("MopubTest", "Google");
                        showAdMobAds(nativeAd, moPubNativeEventListener);
                    } else if (nativeAd.getMoPubAdRenderer() instanceof FacebookAdRenderer) {
                        view.findViewById(R.id.native_ad_container).setVisibility(View.GONE);
                        showFacebookAds(nativeAd, moPubNativeEventListener);
                    } else {
                        view.findViewById(R.id.native_fb_container).setVisibility(View.GONE);
                        showOtherAds(nativeAd, moPubNativeEventListener);
                    }
                    // Runs after every branch, so the dialog is revealed and the close button
                    // wired only once some ad has been placed.
                    playAnimation(view);
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // With no ad the root stays hidden, so the whole ad screen is closed instead.
                if (isAdded()) {
                    closeAd();
                }
            }
        };

        // The static MoPub and Facebook renderers bind into layoutId, and the AdMob renderer binds
        // into view_ad_on_start_admob. Results come back only through moPubNativeNetworkListener,
        // because the built object is not kept.
        MopubUtils.NativeAdBuilder builder = new MopubUtils.NativeAdBuilder(getContext(), ScreenNative.ON_START)
                .addRenderer(new MoPubStaticNativeAdRenderer(
                        MopubUtils.getMopubViewBinder(layoutId, false)))
                .addRenderer(new FacebookAdRenderer(
                        MopubUtils.getFacebookViewBinder(layoutId, false)))
                .addRenderer(new GooglePlayServicesAdRenderer(
                        MopubUtils.getAdMobViewBinder(R.layout.view_ad_on_start_admob, false)))
                .addNativeListener(moPubNativeNetworkListener);
        builder.build();
    }

    /**
     * Inflates the AdMob layout using the dialog only as the parent for layout params
     * (attachToRoot is false). AdapterHelper fills that view with the ad, and the result is
     * inserted into the dialog.
     */
    private void showAdMobAds(NativeAd nativeAd, NativeAd.MoPubNativeEventListener moPubNativeEventListener) {
        View adView = LayoutInflater.from(getContext()).inflate(R.layout.view_ad_on_start_admob, (ViewGroup) getView().findViewById(R.id.dialog), false);
        View view = new AdapterHelper(getContext(),0,2).getAdView(adView,null, nativeAd);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ((ViewGroup) getView().findViewById(R.id.dialog)).addView(view, 1, layoutParams);
        nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);
    }

    /**
     * Facebook path: prepares native_fb_container and renders into the whole fragment root, then
     * attaches the tracking listener.
     */
    private void showFacebookAds(NativeAd nativeAd, NativeAd.MoPubNativeEventListener moPubNativeEventListener) {
        View view = getView().findViewById(R.id.native_fb_container);
        View mediaFrame = getView().findViewById(R.id.native_fb_media_frame);
        getView().findViewById(R.id.native_fb_button);
        // On phones the media frame becomes 16:9 of the content width, using integer division
        // first. For example, a width of 1080 gives 1080/16 = 67, then 67*9 = 603 px.
        if (!getResources().getBoolean(R.bool.isTablet) && isAdded()) {
            mediaFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getContentWidthDisplay(getContext()) / 16 * 9));
        }

        // prepare gets only the container, while renderAdView gets the full root view.
        nativeAd.prepare(view);
        nativeAd.renderAdView(getView());
        nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);
    }

    /**
     * Same steps as the Facebook path, applied to native_ad_container and its media frame.
     */
    private void showOtherAds(NativeAd nativeAd, NativeAd.MoPubNativeEventListener moPubNativeEventListener) {
        View view = getView().findViewById(R.id.native_ad_container);
        View mediaFrame = getView().findViewById(R.id.native_ad_media_frame);
        getView().findViewById(R.id.native_ad_button);
        if (!getResources().getBoolean(R.bool.isTablet) && isAdded()) {
            mediaFrame.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getContentWidthDisplay(getContext()) / 16 * 9));
        }

        nativeAd.prepare(view);
        nativeAd.renderAdView(getView());
        nativeAd.setMoPubNativeEventListener(moPubNativeEventListener);
    }

    /**
     * Scales the dialog from half size to full on both axes and fades the root from transparent to
     * opaque, with the set's duration at 300 ms. It also attaches the close handler to the view
     * passed in.
     */
    private void playAnimation(@NonNull View view) {
        ObjectAnimator dialogAnimation1 = ObjectAnimator.ofFloat(getView().findViewById(R.id.dialog), View.SCALE_X, 0.5f, 1f);
        ObjectAnimator dialogAnimation2 = ObjectAnimator.ofFloat(getView().findViewById(R.id.dialog), View.SCALE_Y, 0.5f, 1f);
        ObjectAnimator rootAnimation = ObjectAnimator.ofFloat(getView(), View.ALPHA, 0f, 1f);
        AnimatorSet animation = new AnimatorSet();
        animation.playSequentially(rootAnimation);
        animation.playTogether(dialogAnimation1, dialogAnimation2);
        animation.setDuration(300);
        // The root is still GONE from onCreateView; it must become visible before start(), or the
        // animation runs unseen.
        getView().setVisibility(View.VISIBLE);
        animation.start();

        // The close click listener is attached only here, so it exists only after an ad has
        // loaded.
        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAd();
            }
        });
    }

    /**
     * Skips the call when the fragment is detached or has no helper. Any exception thrown while
     * closing is printed and swallowed, so neither the failure callback nor the close click
     * propagates it.
     */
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
        super.onDestroy();
    }
}
