package com.evveto.android.util.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.User;
import com.evveto.android.ui.view.ads.MoPubBannerAdView;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubRewardedVideos;
import com.mopub.nativeads.AdRendererRegistry;
import com.mopub.nativeads.MoPubAdRenderer;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.RequestParameters;
import com.mopub.nativeads.ViewBinder;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * MoPub ad units, view binders, targeting and the native ad requests of every ad screen. Like
 * the Facebook slots in the warm-up data, banners and natives have one ad unit for users on their
 * first day (day lifetime 0 or less) and one for everyone else.
 */
public class MopubUtils {

    public static final String REWARDED_VIDEO_ID = "YOUR_MOPUB_REWARDED_VIDEO_AD_UNIT_ID";
    private static final String BANNER_ID_0DAY = "YOUR_MOPUB_BANNER_AD_UNIT_ID_0DAY";
    private static final String BANNER_ID_1DAY = "YOUR_MOPUB_BANNER_AD_UNIT_ID_1DAY";
    private static final int BANNER_HEIGHT_DP = 50;

    /**
     * On-start native popups shown since the app was opened. SplashActivity resets it on each
     * start, so the popup shows at most once per app open.
     */
    private static int showNativeCount = 0;

    public static void refreshShowNativeCount() {
        showNativeCount = 0;
    }

    public static ViewBinder getMopubViewBinder(int layout, boolean withIcon) {
        return getViewBinder(layout, withIcon);
    }

    public static ViewBinder getFacebookViewBinder(int layout, boolean withIcon) {
        return getViewBinder(layout, withIcon);
    }

    public static ViewBinder getAdMobViewBinder(int layout, boolean withIcon) {
        return getViewBinder(layout, withIcon);
    }

    /**
     * The asset ids are those of the chat's ad row (see ChatRecyclerAdapter). Layouts without a
     * small icon, such as the on-start popup, pass withIcon false.
     */
    private static ViewBinder getViewBinder(int layout, boolean withIcon) {
        ViewBinder.Builder builder = new ViewBinder.Builder(layout)
                .titleId(R.id.title)
                .textId(R.id.text)
                .callToActionId(R.id.button)
                .privacyInformationIconImageId(R.id.imageView14);
        if (withIcon) {
            builder.iconImageId(R.id.avatar);
        }
        return builder.build();
    }

    /**
     * The placement reported to trackV2AdShow/trackV2AdClick is the ad unit that served the ad.
     */
    public static String getAdPlacementId(NativeAd nativeAd) {
        return nativeAd.getAdUnitId();
    }

    /**
     * The banner starts hidden; the listener's owner shows it once an ad has loaded.
     */
    public static MoPubBannerAdView getMoPubBanner(Activity activity, int dayLifetime,
                                                   MoPubBannerAdView.ModifiedBannerAdListener listener) {
        MoPubBannerAdView banner = new MoPubBannerAdView(activity, listener);
        banner.setAdUnitId(dayLifetime <= 0 ? BANNER_ID_0DAY : BANNER_ID_1DAY);
        banner.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Utils.pxFromDp(activity, BANNER_HEIGHT_DP)));
        banner.setVisibility(View.GONE);
        return banner;
    }

    /**
     * One ad unit per screen and lifetime group, e.g. YOUR_MOPUB_NATIVE_AD_UNIT_ID_CHAT_0DAY.
     */
    public static String getMoPubNativeId(Context context, ScreenNative screen, int dayLifetime) {
        return "YOUR_MOPUB_NATIVE_AD_UNIT_ID_" + screen.name() + (dayLifetime <= 0 ? "_0DAY" : "_1DAY");
    }

    /**
     * Network name for the tracking calls, from the class name of the adapter that served a
     * banner: "admob" for Google, "facebook", and "mopub" for MoPub's own ads or when unknown.
     */
    public static String getMopubNameAds(String customClassName) {
        if (customClassName == null) {
            return "mopub";
        }
        if (customClassName.contains("GooglePlayServices")) {
            return "admob";
        }
        if (customClassName.contains("Facebook")) {
            return "facebook";
        }
        return "mopub";
    }

    public static Map<String, Object> getParametersKeywords() {
        Map<String, Object> extras = new HashMap<>();
        extras.put("keywords", getKeywords());
        return extras;
    }

    public static RequestParameters getRequestParameters(Context context) {
        return getRequestParameters(context, EnumSet.allOf(RequestParameters.NativeAdAsset.class));
    }

    public static RequestParameters getRequestParameters(Context context,
                                                         EnumSet<RequestParameters.NativeAdAsset> desiredAssets) {
        return new RequestParameters(getKeywords(), desiredAssets);
    }

    /**
     * MoPub targeting keywords from the signed-in user, e.g. "m_gender:f,m_age:27"; empty without
     * a user.
     */
    private static String getKeywords() {
        User user = EvvetoApp.getUser_2();
        if (user == null) {
            return "";
        }
        return "m_gender:" + user.gender + ",m_age:" + user.age;
    }

    /**
     * Runs once the SDK is initialised, and preloads a video so RewardedVideoDialog can offer it
     * at once.
     */
    public static void initRewardedVideo(Activity activity) {
        MoPubRewardedVideos.initializeRewardedVideo(activity,
                new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings());
        MoPubRewardedVideos.loadRewardedVideo(REWARDED_VIDEO_ID);
    }

    /**
     * Builds and sends the native ad request of one screen.
     */
    public static class NativeAdBuilder {

        private final Context context;
        private final ScreenNative screen;
        private final AdRendererRegistry adRendererRegistry = new AdRendererRegistry();
        private MoPubNative.MoPubNativeNetworkListener listener;

        public NativeAdBuilder(Context context, ScreenNative screen) {
            this.context = context;
            this.screen = screen;
        }

        public NativeAdBuilder addRenderer(MoPubAdRenderer renderer) {
            adRendererRegistry.registerAdRenderer(renderer);
            return this;
        }

        public NativeAdBuilder addNativeListener(MoPubNative.MoPubNativeNetworkListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Sends the request at once. The on-start popup is capped: once per app open and
         * facebookOnStartFrequency times a calendar day (PreferenceManagerUtils.HelperSettings). Past
         * the cap nothing is requested and the listener gets onNativeFail, later on the main
         * thread like any failed request.
         */
        public MoPubNative build() {
            final boolean onStart = screen == ScreenNative.ON_START;
            MoPubNative moPubNative = new MoPubNative(context,
                    getMoPubNativeId(context, screen, Utils.getUserDayLifetime()), adRendererRegistry,
                    new MoPubNative.MoPubNativeNetworkListener() {
                        @Override
                        public void onNativeLoad(NativeAd nativeAd) {
                            if (onStart) {
                                showNativeCount++;
                                PreferenceManagerUtils.HelperSettings.setFacebookOnStartShow(context);
                            }
                            listener.onNativeLoad(nativeAd);
                        }

                        @Override
                        public void onNativeFail(NativeErrorCode errorCode) {
                            listener.onNativeFail(errorCode);
                        }
                    });
            moPubNative.setLocalExtras(getParametersKeywords());
            if (onStart && (showNativeCount > 0 || !PreferenceManagerUtils.HelperSettings.isShowFacebookAppOfDay(context))) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                    }
                });
            } else {
                moPubNative.makeRequest(getRequestParameters(context));
            }
            return moPubNative;
        }
    }
}
