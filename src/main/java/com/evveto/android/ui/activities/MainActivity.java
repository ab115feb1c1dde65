/*
 * Hosts the app's main screen: a drawer menu, one content container whose fragments are swapped or
 * stacked, and an overlay container for ads and in-app popups. onCreate builds the drawer,
 * restores or picks the starting fragment, sets up billing, ads and notification channels, and
 * loads the user profile before connecting a long-polling channel. Server push messages, broadcast
 * intents, notification taps and deep links are all turned into fragment transactions through
 * switchFragment, switchFragmentStack and switchAdsFragment. Otto event handlers run only between
 * onResume and onPause, and the broadcast receiver only between onStart and onStop.
 */
package com.evveto.android.ui.activities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.JobIntentService;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.PurchaseEvent;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.gson.Gson;
import com.evveto.android.fcm.EvvetoGcmListenerService;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.chat.MessageSocket;
import com.evveto.android.api.model.counters.Counters;
import com.evveto.android.api.model.counters.CountersResponse;
import com.evveto.android.api.model.fp.FastSpeakResponse;
import com.evveto.android.api.model.likeMe.LikedMeSocket;
import com.evveto.android.api.model.payment.PaymentResponse;
import com.evveto.android.api.model.payment.Subs;
import com.evveto.android.api.model.user.AdType;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.visitots.VisitorSocket;
import com.evveto.android.api.model.warmup.AdsSlot;
import com.evveto.android.api.model.warmup.AppOfTheDay;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.event.AdsEvent;
import com.evveto.android.event.ApiEvent;
import com.evveto.android.event.ConnectionEvent;
import com.evveto.android.event.SocketEvent;
import com.evveto.android.event.ToastEvent;
import com.evveto.android.listeners.IFragmentCycleListener;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.listeners.ILoadingListener;
import com.evveto.android.listeners.IMenuClickListener;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.model.Menu;
import com.evveto.android.service.GeoService;
import com.evveto.android.service.PurchaseDataService;
import com.evveto.android.service.TrackingHelperService;
import com.evveto.android.ui.activities.invite.InviteFriendActivity;
import com.evveto.android.ui.activities.login.LoginActivitiesFabric;
import com.evveto.android.ui.activities.pet.SplashPetActivity;
import com.evveto.android.ui.activities.sms.SmsActivity;
import com.evveto.android.ui.activities.sms.SmsVerifyType;
import com.evveto.android.ui.adapters.MenuRecycleAdapter;
import com.evveto.android.ui.dialogs.FastSpeakDialog;
import com.evveto.android.ui.dialogs.PremiumPromoDialog;
import com.evveto.android.ui.dialogs.PromoPetDialog;
import com.evveto.android.ui.dialogs.RateApplicationDialog;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.ui.fragments.ContactFragment;
import com.evveto.android.ui.fragments.FeedFragment;
import com.evveto.android.ui.fragments.HotTabFragment;
import com.evveto.android.ui.fragments.MessageFragment;
import com.evveto.android.ui.fragments.MyProfileFragment;
import com.evveto.android.ui.fragments.NotificationTabFragment;
import com.evveto.android.ui.fragments.PeopleNearFragment;
import com.evveto.android.ui.fragments.RateUserFragment;
import com.evveto.android.ui.fragments.SettingsFragment;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.fragments.ads.AdInterstitialNativeFragment;
import com.evveto.android.ui.fragments.ads.AdOnStartNativeFragment;
import com.evveto.android.ui.fragments.base.PhotoUploadHelper;
import com.evveto.android.ui.fragments.base.TypePhoto;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.InAppNotification;
import com.evveto.android.ui.view.QuestionnaireView;
import com.evveto.android.ui.view.ads.MoPubBannerAdView;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.LongPolling;
import com.evveto.android.util.PaymentsTracking;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.evveto.android.util.ads.ScreenNative;
import com.evveto.android.util.ads.VoluumTrackingUtils;
import com.evveto.android.util.innapp.IabHelper;
import com.evveto.android.util.innapp.IabResult;
import com.evveto.android.util.innapp.Inventory;
import com.evveto.android.util.innapp.Purchase;
import com.evveto.android.util.innapp.SkuDetails;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.DrawerBuilder;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.mopub.common.MoPub;
import com.mopub.common.SdkConfiguration;
import com.mopub.common.SdkInitializationListener;
import com.mopub.mobileads.GooglePlayServicesBanner;
import com.mopub.mobileads.GooglePlayServicesRewardedVideo;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.GooglePlayServicesNative;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;

import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Fragments reach navigation through the IMenuClickListener and IFragmentManagerListener callbacks
 * implemented below, so every screen change funnels into the same few transaction helpers.
 */
public class MainActivity extends AppCompatActivity implements IMenuClickListener, IFragmentManagerListener {
    private MenuRecycleAdapter menuAdapter;
    private InAppNotification inAppNotification;
    private LongPolling longPolling;
    private boolean isAppOpen;
    private List<Menu> menus = new ArrayList<>();
    private Drawer drawer;
    private FragmentManager fragmentManager;
    /**
     * Counts fragment switches since the last global interstitial; checkFragmentsStackSize
     * increments it and resets it to zero when an interstitial is triggered.
     */
    private int openFragmentsSize = 0;
    /**
     * Fixed for the life of this activity instance and sent as connectionId in every long-polling
     * channel string, including after reconnects.
     */
    private String randomId = getRandomId();
    /**
     * Menu index chosen in the drawer; it may run ahead of lastMenuId until the drawer closes on
     * phones.
     */
    private int menuId;
    /**
     * Menu index whose fragment is actually displayed; saved as "position" in onSaveInstanceState.
     */
    private int lastMenuId;
    /**
     * Time in milliseconds of the last back press that showed the exit toast; zero until the first
     * such press.
     */
    private long back_pressed;
    private View menu;
    private static final int START_PAGE = 0;
    /**
     * MoPub banner; only one of mAdView or adView is created, depending on the ad provider chosen
     * in showBanner.
     */
    private MoPubBannerAdView mAdView;
    /**
     * Back-stack size seen at the previous change, used to tell a pop from a push.
     */
    private int oldBackStackCount;
    /**
     * Visibility last requested for the MoPub banner, reapplied when a banner finishes loading and
     * kept across recreation under the key "adview".
     */
    private int lastAdViewVisibility;
    /**
     * Facebook Audience Network banner, created only when the provider is FACEBOOK or
     * FACEBOOK_LIMITED_CLICK.
     */
    private AdView adView;

    @Override
    protected void onPostResume() {
        super.onPostResume();
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The language is applied before setContentView so the layout and every string loaded
        // after it use the chosen locale.
        Utils.setInterfaceLanguage(this, PreferenceManagerUtils.HelperSettings.getLanguage(this));
        setContentView(R.layout.activity_main);

        SdkConfiguration.Builder configBuilder = new SdkConfiguration.Builder("YOUR_MOPUB_AD_UNIT_ID");
        configBuilder.withMediationSettings(
                new GooglePlayServicesBanner.GooglePlayServicesMediationSettings(),
                new GooglePlayServicesRewardedVideo.GooglePlayServicesMediationSettings(),
                new GooglePlayServicesNative.GooglePlayServicesMediationSettings());
        // Banner, rewarded video and the start-up native popup are only requested from
        // initSdkListener, after the SDK reports initialisation finished.
        MoPub.initializeSdk(this, configBuilder.build(), initSdkListener());
        fragmentManager = getSupportFragmentManager();
        // Every push or pop on the back stack runs checkCountFragmentState, which notifies the
        // fragment that becomes visible again after a pop.
        fragmentManager.addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                checkCountFragmentState();
            }
        });
        // createMenuView must run before the saved-state branch below, because changeMarkerMenu
        // uses the menuAdapter it creates.
        createMenuView(savedInstanceState);
        inAppNotification = new InAppNotification(this, (FrameLayout) findViewById(R.id.ad_container));
        // Popup taps open the matching screen on top of the stack; "visit" and "like" open the
        // notification tabs at index 0 and 1, and any other type is ignored.
        inAppNotification.setOnClickListener(new InAppNotification.InAppPopupListener() {
            @Override
            public void onClickPopup(Bundle bundle, String type) {
                if ("chat".equals(type)) {
                    switchFragmentStack(ChatFragment.newInstance(bundle));
                } else if ("visit".equals(type)) {
                    switchFragmentStack(NotificationTabFragment.newInstance(bundle, 0));
                } else if ("like".equals(type)) {
                    switchFragmentStack(NotificationTabFragment.newInstance(bundle, 1));
                }
            }
        });
        // On a fresh start the root fragment is the rate screen; after recreation the fragment
        // manager restores the fragments itself and only the menu index and highlight are
        // restored.
        if (savedInstanceState == null) {
            switchFragment(RateUserFragment.newInstance());
            menuId = 0;
            lastMenuId = 0;
        } else {
            menuId = savedInstanceState.getInt("position", 0);
            lastMenuId = menuId;
            changeMarkerMenu(lastMenuId);
        }

        // A launch from a notification or deep link is handled immediately, on top of the root
        // fragment just chosen.
        checkPushAction(getIntent());

        try {
            // The billing helper is stored app-wide; a failed constructor or setup is only logged,
            // and later billing calls check EvvetoApp.getIabHelper() for null.
            EvvetoApp.setIabHelper(new IabHelper(this, getString(R.string.base64PublicKey)));
            EvvetoApp.getIabHelper().startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (result.isSuccess() && EvvetoApp.getIabHelper() != null) {
                        // PurchaseDataService is queued only after a successful setup;
                        // onPurchaseDataLoad later receives the PaymentResponse it is subscribed
                        // to and queries the inventory.
                        JobIntentService.enqueueWork(MainActivity.this, PurchaseDataService.class, PurchaseDataService.JOB_ID, new Intent());
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Geo tracking, tracking helper start and the pending photo upload run once per launch,
        // not again after a configuration change.
        if (savedInstanceState == null) {
            GeoService.startActionGeo(this);
            TrackingHelperService.startTrackingHelper(this);
            if (getIntent().hasExtra("activity_upload_photo_path")) {
                new PhotoUploadHelper(TypePhoto.PHOTO, getIntent().getStringExtra("activity_upload_photo_path"), true).uploadPhoto();
            }
        }
        // The profile is refreshed first; referral handling, promos, the menu header and the
        // socket all depend on the rebuilt user, while a failed request still connects the socket
        // with whatever user data is stored.
        EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(this), new retrofit.Callback<UserResponse>() {
            @Override
            public void success(UserResponse userResponse, Response response) {
                PreferenceManagerUtils.saveUserProfile(MainActivity.this, new Gson().toJson(userResponse));
                EvvetoApp.rebuildAll();
                checkReferral(getIntent());
                showPetPromo();
                showFastSpeak();
                updateMenu();
                connectSocket();
            }

            @Override
            public void failure(RetrofitError error) {
                connectSocket();
            }
        });
        if (longPolling != null && !longPolling.isListening()){
            connectSocket();
        }

        // Default banner visibility is VISIBLE; after recreation the value saved under "adview" is
        // used, so a banner hidden earlier stays hidden.
        if (savedInstanceState == null){
            lastAdViewVisibility = View.VISIBLE;
        } else {
            lastAdViewVisibility = savedInstanceState.getInt("adview", View.VISIBLE);
        }
        // Notification channels exist only from Android O, and setUpChannels is annotated to
        // require it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUpChannels();
        }
    }

    /**
     * Runs once the MoPub SDK is ready: it shows the banner, prepares rewarded video and, once the
     * app-open counter reaches 2 or more, shows the native popup on start.
     */
    private SdkInitializationListener initSdkListener() {
        return new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                showBanner();
                MopubUtils.initRewardedVideo(MainActivity.this);
                if (PreferenceManagerUtils.HelperOpen.getAppOpen(MainActivity.this) >= 2) {
                    showNativePopup();
                }
            }
        };
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    public void setUpChannels() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationChannel androidChannel = new NotificationChannel("messages",
                getString(R.string.common_google_play_services_notification_channel_name),
                NotificationManager.IMPORTANCE_HIGH);
        androidChannel.enableLights(true);
        androidChannel.setLightColor(ContextCompat.getColor(this, R.color.colorAccent));
        androidChannel.enableVibration(true);
        // Android reads the pattern as alternating off and on durations: wait 200 ms, vibrate 300
        // ms, wait 200 ms, vibrate 300 ms.
        androidChannel.setVibrationPattern(new long[]{200, 300, 200, 300});
        mNotificationManager.createNotificationChannel(androidChannel);
    }

    /**
     * Handles referral or profile data carried in the launch intent, or in the result returned
     * from InviteFriendActivity.
     */
    private void checkReferral(Intent intent) {
        int userDayLifetime = Utils.getUserDayLifetime();
        String id = EvvetoApp.getUser_2().id(this);
        // A "userId" extra takes priority and just opens that profile on the stack; the invite
        // branches below run only when it is absent and the extras are non-empty.
        if (intent.hasExtra("userId")) {
            switchFragmentStack(UserProfileFragment.newInstance(intent.getStringExtra("userId")));
        } else if (!(intent.getExtras() == null || intent.getExtras().isEmpty())) {
            final Bundle data = intent.getExtras();
            Intent newI = new Intent(this, InviteFriendActivity.class);
            // Invites are honoured only while getUserDayLifetime is below 1 and only when the
            // inviting user's id differs from the current id, so opening one's own invite does
            // nothing.
            if (data.containsKey("invite_in") && userDayLifetime < 1) {
                // The "user" extra must hold a serialized User here; the id comparison reads
                // user.id directly.
                final User user = (User) data.getSerializable("user");
                final String invite_user_id = user.id;
                if (!id.equals(invite_user_id)) {
                    Branch.getInstance().setIdentity(EvvetoApp.getUser_2().id(this));
                    newI.putExtras(data);
                    // Request code 666 returns to onActivityResult, which resets to the rate
                    // screen and runs checkReferral again on the returned data.
                    startActivityForResult(newI, 666);
                }
            } else if (!data.containsKey("invite_in") && data.containsKey("user")) {
                newI.putExtras(data);
                startActivityForResult(newI, 666);
            }
        }
    }

    /**
     * Shows the pet promo dialog only while no pet exists; the user id must parse as an int
     * because its parity picks the dialog variant.
     */
    private void showPetPromo() {
        long lastTime = PreferenceManagerUtils.getLastPetPromoTime(this);
        int lifeMillis = Utils.getUserDayLifetime();
        int myId = Integer.parseInt(EvvetoApp.getUser_2().id(this));
        if (EvvetoApp.getPet() == null) {

            // New accounts, with a day lifetime of 1 or less, always see the dialog: an even id
            // such as 42 gets the skippable version, an odd id such as 43 the unskippable one, and
            // no timestamp is recorded.
            if(lifeMillis<=1) {

                if(myId%2==0) {
                    AnalyticUtils.sendEvent("New_user_pet_promo", "show skipable dialog");
                    PromoPetDialog.newInstance().show(fragmentManager);
                } else {
                    AnalyticUtils.sendEvent("New_user_pet_promo", "show unskipable dialog");
                    PromoPetDialog.newInstance(true).show(fragmentManager);
                }

            } else {
                // Older accounts see it at most once per 24 hours; a stored time of 0 means it was
                // never shown, so the first check passes.
                if (Utils.getHoursBetween(lastTime, System.currentTimeMillis()) >= 24 || lastTime == 0) {
                    PreferenceManagerUtils.setLastPetPromoTime(this, System.currentTimeMillis());
                    PromoPetDialog.newInstance().show(fragmentManager);

                }
            }
        }
    }

    /**
     * Fetches the fast-speak data only while its preference flag is set, and calls setFastSpeak
     * only after a dialog is actually shown, so a failed request or a closed app leaves the flag
     * untouched for a later start.
     */
    private void showFastSpeak() {
        if (!PreferenceManagerUtils.HelperOpen.hasFastSpeak(this)) return;
        EvvetoApp.getApiService().getFastSpeak(new retrofit.Callback<FastSpeakResponse>() {
            @Override
            public void success(FastSpeakResponse fastSpeakResponse, Response response) {
                // isAppOpen is false after onStop, which keeps the dialog from being shown while
                // the activity is in the background.
                if (fastSpeakResponse.data == null || !isAppOpen) return;
                // FastSpeakDialog closes itself with fewer than five photos or questions.
                if (fastSpeakResponse.data.users == null || fastSpeakResponse.data.users.size() < 5
                        || fastSpeakResponse.data.questions == null || fastSpeakResponse.data.questions.size() < 5) return;
                Bundle args = new Bundle();
                args.putStringArrayList("images", fastSpeakResponse.data.users);
                args.putStringArrayList("questions", fastSpeakResponse.data.questions);
                FastSpeakDialog dialog = new FastSpeakDialog();
                dialog.setArguments(args);
                dialog.show(fragmentManager, FastSpeakDialog.class.getSimpleName());
                PreferenceManagerUtils.HelperOpen.setFastSpeak(MainActivity.this);
            }

            @Override
            public void failure(RetrofitError error) {
            }
        });
    }

    /**
     * When the back stack shrank, for example from 3 to 2 entries, the fragment now in
     * frame_container gets onResumeCycle; pushes only update the stored count.
     */
    private void checkCountFragmentState() {
        boolean isBack = fragmentManager.getBackStackEntryCount() < oldBackStackCount;
        oldBackStackCount = fragmentManager.getBackStackEntryCount();
        if (isBack) {
            Fragment fragment = fragmentManager.findFragmentById(R.id.frame_container);
            if (fragment != null && fragment instanceof IFragmentCycleListener) {
                ((IFragmentCycleListener) fragment).onResumeCycle();
            }
        }
    }

    /**
     * VIP users get no banner; otherwise the ad provider decides between a Facebook AdView and a
     * MoPub banner, both appended to rootView.
     */
    private void showBanner() {
        if (!EvvetoApp.getUser_2().isVip()) {
            if(EvvetoApp.getAds().getProvider() == AdType.FACEBOOK || EvvetoApp.getAds().getProvider() == AdType.FACEBOOK_LIMITED_CLICK){
                String mid_sized_0day = null;
                String mid_sized_1day = null;
                // Placement ids come from the cached warmup when it validates, otherwise from the
                // defaults of a new AdsSlot.
                if(PreferenceManagerUtils.getWarmup(this) != null && PreferenceManagerUtils.getWarmup(EvvetoApp.getContext()).validate()) {
                    AdsSlot slots = PreferenceManagerUtils.getWarmup(this).data.fbAdsSlots;
                    mid_sized_0day = slots.banner_0day;
                    mid_sized_1day = slots.banner_1day;
                } else {
                    AdsSlot slots = new AdsSlot();
                    mid_sized_0day = slots.banner_0day;
                    mid_sized_1day = slots.banner_1day;
                }
                // Accounts with a day lifetime of 0 or less use the 0-day placement, all others
                // the 1-day placement.
                adView = new AdView(this, Utils.getUserDayLifetime() <= 0 ? mid_sized_0day : mid_sized_1day, AdSize.BANNER_HEIGHT_50);
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdClicked(Ad ad) {
                        // Clicks and loads are reported to the API with the placement id and the
                        // provider name "facebook".
                        EvvetoApp.getApiService().trackV2AdClick(adView.getPlacementId(), "facebook", EvvetoApp.defaultResponse);
                        AnalyticUtils.sendEvent("AdBanner", "Click");
                    }

                    @Override
                    public void onLoggingImpression(Ad ad) {

                    }

                    @Override
                    public void onAdLoaded(Ad ad) {
                        EvvetoApp.getApiService().trackV2AdShow(adView.getPlacementId(), "facebook", EvvetoApp.defaultResponse);
                    }

                    @Override
                    public void onError(Ad ad, AdError adError) {

                    }
                });

                ((LinearLayout) findViewById(R.id.rootView)).addView(adView);
                adView.loadAd();
            } else {
                // The MoPub banner is picked by MopubUtils from the day lifetime; its callbacks
                // report show and click events with the provider name derived from the mediation
                // class.
                mAdView = MopubUtils.getMoPubBanner(this, Utils.getUserDayLifetime(), new MoPubBannerAdView.ModifiedBannerAdListener() {
                    @Override
                    public void onBannerLoaded(final MoPubView banner) {
                        // The banner's visibility is set only once it has loaded, using the last
                        // requested value so a hide requested earlier is kept.
                        mAdView.setVisibility(lastAdViewVisibility);
                        String provider = MopubUtils.getMopubNameAds(((MoPubBannerAdView)banner).getMopubCustomClassName());
                        EvvetoApp.getApiService().trackV2AdShow(banner.getAdUnitId(), provider, EvvetoApp.defaultResponse);
                    }

                    @Override
                    public void onBannerClicked(final MoPubView banner) {
                        String provider = MopubUtils.getMopubNameAds(((MoPubBannerAdView)banner).getMopubCustomClassName());
                        EvvetoApp.getApiService().trackV2AdClick(banner.getAdUnitId(), provider, EvvetoApp.defaultResponse);
                        AnalyticUtils.sendEvent("AdBanner", "Click");
                    }

                    @Override
                    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                        super.onBannerFailed(banner, errorCode);

                    }
                });

                ((LinearLayout) findViewById(R.id.rootView)).addView(mAdView);
                mAdView.loadAd();
            }
        }
    }

    @Subscribe
    public void changeStateBanner(AdsEvent.Banner event) {
        if (event != null) {
            if (mAdView != null && mAdView.isAdLoaded()) {
                mAdView.setVisibility(event.visibility, event.withAnimation);
                lastAdViewVisibility = event.visibility;
            }

            if (adView != null) {
                adView.setVisibility(event.visibility);
            }
        }
    }

    @Subscribe
    public void onPurchaseDataLoad(final PaymentResponse payments) {
        if (payments != null) {
            try {
                List<String> skuList = new ArrayList<String>();
                for (Subs subs : payments.getSubs()) {
                    skuList.add(subs.id);
                }
                EvvetoApp.getIabHelper().queryInventoryAsync(true, null, skuList, mGotInventoryListener);
            } catch (Exception e) {
                Crashlytics.logException(e);
                e.printStackTrace();
            }
        }
    }


    /**
     * After a successful inventory query it stores the inventory app-wide and sends the original
     * purchase JSON of every owned subscription for validation; when none is owned, validation is
     * sent with null.
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            if (EvvetoApp.getIabHelper() == null) return;
            if (result.isFailure()) {
                return;
            } else {
                EvvetoApp.setInventory(inventory);
                boolean hasSubs = false;
                for (Subs subs : PreferenceManagerUtils.getPayments(MainActivity.this).getSubs()) {
                    if (inventory.hasPurchase(subs.id)) {
                        hasSubs = true;
                        EvvetoApp.getApiService().setPaymentsValidation(inventory.getPurchase(subs.id).getOriginalJson(), EvvetoApp.defaultResponse);
                    }
                }
                if (!hasSubs) {
                    EvvetoApp.getApiService().setPaymentsValidation(null, EvvetoApp.defaultResponse);
                }
            }
        }

    };

    /**
     * Starts the subscription flow for sku; the SKUs of subscriptions already owned are passed
     * along with it, and the developer payload is the md5 of the user id concatenated with sku.
     */
    public void buySubscription(String context, final String sku, final ILoadingListener listener) {
        // Billing must be set up before this call, because getIabHelper() is used here without a
        // null check.
        if (!EvvetoApp.getIabHelper().subscriptionsSupported()) {
            Toast.makeText(this, "Subscription not supported", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            List<String> skuList = new ArrayList<>();
            for (Subs subs : PreferenceManagerUtils.getPayments(this).getSubs()) {
                if (EvvetoApp.getInventory().hasPurchase(subs.id)) {
                    skuList.add(EvvetoApp.getInventory().getPurchase(subs.id).getSku());
                }
            }
            // Request code 10001 brings the result back through onActivityResult, where
            // IabHelper.handleActivityResult finishes the flow and calls the listener below.
            EvvetoApp.getIabHelper().launchSubscriptionPurchaseFlow(this, sku, 10001,
                    skuList, new IabHelper.OnIabPurchaseFinishedListener() {
                        public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                            // details and sub may be null when the inventory has no details for
                            // sku or the payment list has no matching subscription; the tracking
                            // calls are skipped then.
                            final SkuDetails details = EvvetoApp.getInventory().getSkuDetails(sku);
                            final Subs sub = getSub(details);
                            // Called after the purchase is reported to the server; only a
                            // successful report grants VIP locally and navigates.
                            final retrofit.Callback<Response> callback = new retrofit.Callback<Response>() {

                                @Override
                                public void success(Response response, Response response2) {
                                    if (sub != null) {
                                        // VIP lasts sub.days from now: for 30 days that is 30 ×
                                        // 86,400,000 = 2,592,000,000 ms added to the current time.
                                        PreferenceManagerUtils.setVipTo(MainActivity.this, System.currentTimeMillis() + TimeUnit.MILLISECONDS.convert(sub.days, TimeUnit.DAYS));
                                    }
                                    if (listener != null) {
                                        listener.success();
                                    }
                                    // The stack is cleared back to the rate screen and the
                                    // own-profile screen is opened on top of it.
                                    switchFragment(RateUserFragment.newInstance());
                                    switchFragmentStack(MyProfileFragment.newInstance(Bundle.EMPTY));

                                    if (sub != null && details != null) {
                                        // Step 5 marks a purchase confirmed by the server; a price
                                        // of 4990000 micros becomes 4.99, and 30 days becomes
                                        // 2,592,000 seconds.
                                        PaymentsTracking.getInstance().trackStep(5, context,
                                                BigDecimal.valueOf(details.getPriceAmountMicros() / 1000000d),
                                                details.getPriceCurrencyCode(),
                                                TimeUnit.SECONDS.convert(sub.days, TimeUnit.DAYS));
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    if (listener != null) {
                                        listener.failure();
                                    }

                                    if (sub != null && details != null) {
                                        // Step 6 marks a purchase that the server report failed
                                        // for; the listener has already been told about the
                                        // failure.
                                        PaymentsTracking.getInstance().trackStep(6, context,
                                                BigDecimal.valueOf(details.getPriceAmountMicros() / 1000000d),
                                                details.getPriceCurrencyCode(),
                                                TimeUnit.SECONDS.convert(sub.days, TimeUnit.DAYS));
                                    }
                                }
                            };
                            if (result.isSuccess()) {
                                AnalyticUtils.sendEvent("Buy", "Success");
                                // Handle a successful purchase
                                if (sub != null && purchase != null) {
                                    AnalyticUtils.sendEventPurchase(context, EvvetoApp.getInventory().getSkuDetails(sub.id));
                                    EvvetoApp.getApiService().setPayments("android:" + context, purchase.getOriginalJson(),
                                            EvvetoApp.getInventory().getSkuDetails(sub.id).getJsonInfo(), callback);
                                }
                            } else {
                                if (details != null && sub != null) {
                                    // Step 7 marks a failed or cancelled purchase flow; a failed
                                    // purchase is also logged to Answers with success set to
                                    // false.
                                    PaymentsTracking.getInstance().trackStep(7, context,
                                            BigDecimal.valueOf(details.getPriceAmountMicros() / 1000000d),
                                            details.getPriceCurrencyCode(),
                                            TimeUnit.SECONDS.convert(sub.days, TimeUnit.DAYS));
                                    if (Answers.getInstance() != null) {
                                        Answers.getInstance().logPurchase(new PurchaseEvent()
                                                .putItemPrice(BigDecimal.valueOf(details.getPriceAmountMicros() / 1000000d))
                                                .putCurrency(Currency.getInstance(details.getPriceCurrencyCode()))
                                                .putItemName(details.getTitle())
                                                .putItemType(details.getType())
                                                .putItemId(details.getSku())
                                                .putSuccess(false));
                                    }
                                }
                                AnalyticUtils.sendEvent("Buy", "Failed "+result.getMessage());
                            }
                        }
                    }, Utils.md5(EvvetoApp.getUser_2().id(MainActivity.this) + sku));
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception while launching the flow is only logged, and a short toast is shown.
            Toast.makeText(this, R.string.thx_purc, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Finds the stored subscription whose id equals the SKU of the given details, or returns null
     * when none matches.
     */
    private Subs getSub(SkuDetails sku) {
        for (Subs subs : PreferenceManagerUtils.getPayments(this).getSubs()) {
            if (sku.getSku().equals(subs.id)) {
                return subs;
            }
        }
        return null;
    }


    @Subscribe
    public void responseUserStatusDelete(ApiEvent.Error.RemoveUser user) {
        AccountDeleteActivity.startAccountDeleteActivity(this);
    }

    @Subscribe
    public void responseStatusBan(ApiEvent.Error.BanUser user) {
        SmsActivity.startSmsActivity(this, SmsVerifyType.UNBAN_PROFILE);
    }

    @Subscribe
    public void verifySms(@Nullable ApiEvent.Error.SmsVerify sms) {
        SmsActivity.startSmsActivity(this, SmsVerifyType.VALIDATE_PROFILE);
    }

    @Subscribe
    public void showInterstitial(ApiEvent.Success.ShowInterstitial interstitial) {
        loadNativeInterstitial(ScreenNative.GLOBAL, null);
    }

    @Subscribe
    public void showRateAppPopup(ApiEvent.Success.RateApp rateApp) {
        // The dialog is shown only if one tagged with its class name is not already present, so
        // repeated events do not stack dialogs.
        if(getSupportFragmentManager().findFragmentByTag(RateApplicationDialog.class.getSimpleName()) == null) {
            new RateApplicationDialog().show(getSupportFragmentManager());
        }
    }

    @Subscribe
    public void sendMessage(SocketEvent.SendMessage message) {
        if (PreferenceManagerUtils.getWarmup(this) == null || !PreferenceManagerUtils.getWarmup(this).validate()) return;
        if (message == null || message.data == null) return;
        JSONObject json = message.data;
        FormEncodingBuilder builder = new FormEncodingBuilder();
        try {
            // Every top-level key becomes one form field whose value is the string form of the
            // JSON value; if reading a value throws, the remaining keys are skipped but the fields
            // already added are still sent.
            Iterator<?> keys = json.keys();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                builder.add(key, json.getString(key));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder().url(PreferenceManagerUtils.getWarmup(this).data.nodeUrl + "/publish").post(formBody).build();
        com.squareup.okhttp.Call call = EvvetoApp.getOkHttpClient().newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
            }
        });
    }

    /**
     * Posts is_open_app as "false" from onStop and "true" from onStart to the same /publish
     * endpoint, with no other fields.
     */
    public void sendStatusUser(boolean appClosed) {
        if (PreferenceManagerUtils.getWarmup(this) == null || !PreferenceManagerUtils.getWarmup(this).validate()) return;
        FormEncodingBuilder builder = new FormEncodingBuilder();
        if (appClosed) {
            builder.add("is_open_app", "false");
        } else {
            builder.add("is_open_app", "true");
        }
        RequestBody formBody = builder.build();
        Request request = new Request.Builder().url(PreferenceManagerUtils.getWarmup(this).data.nodeUrl + "/publish").post(formBody).build();
        com.squareup.okhttp.Call call = EvvetoApp.getOkHttpClient().newCall(request);
        call.enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

            }

            @Override
            public void onResponse(com.squareup.okhttp.Response response) throws IOException {
            }
        });
    }

    @Subscribe
    public void changeStatusConnection(ConnectionEvent event) {
        if (event != null && longPolling != null && !longPolling.isListening()) {
            if (ConnectionEvent.Status.CONNECT == event.status) {
                connectSocket();
            }
        }
    }

    @Subscribe
    public void tokenExpire(ApiEvent.Error.TokenExpire event) {
        if (event != null) {
            SettingsFragment.logOutUser(this);
        }
    }

    @Subscribe
    public void showQuestionnaire(ApiEvent.Success.Questionnaire questionnaire) {
        if(questionnaire != null) {
            QuestionnaireView questionnaireView = new QuestionnaireView(this, (ViewGroup) findViewById(R.id.ad_container));
            questionnaireView.showDelay();
        }
    }

    @Subscribe
    public void showPremiumMessage(ApiEvent.Error.PremiumMessage event) {
        if(event != null) {
            // No dialog is shown once the fragment manager has been destroyed, because the show
            // would go through it.
            if(fragmentManager.isDestroyed()) return;
                Bundle data = new Bundle();
                switch (event.error_code) {
                    case 418:
                        data.putInt("event", PremiumPromoDialog.Event.USER_FILTER.ordinal());
                        break;
                    case 419:
                        data.putInt("event", PremiumPromoDialog.Event.LIKE_POPULAR.ordinal());
                        break;
                    case 420:
                        data.putInt("event", PremiumPromoDialog.Event.LIKE_TIME.ordinal());
                        PreferenceManagerUtils.PremiumHelper.setIsUserLimitLikes(this, true);
                        break;
                    case 421:
                        data.putInt("event", PremiumPromoDialog.Event.MUTUAL.ordinal());
                        break;
                    case 422:
                        data.putInt("event", PremiumPromoDialog.Event.USER_POPULAR.ordinal());
                        break;
                    case 423:
                        data.putInt("event", PremiumPromoDialog.Event.BUY_PREMIUM.ordinal());
                        break;
                    case 424:
                        data.putInt("event", PremiumPromoDialog.Event.MESSAGES_END.ordinal());
                        break;
                    case 425:
                        data.putInt("event", PremiumPromoDialog.Event.PREMIUM.ordinal());
                        break;
                    default:
                        data.putInt("event", PremiumPromoDialog.Event.PREMIUM.ordinal());
                }
                PremiumPromoDialog.newInstance(data).show(fragmentManager);
        }

    }

    @Subscribe
    public void toastView(ToastEvent event) {
        if (event != null) {
            Toast.makeText(this, event.textToast, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows the start-up native ad in the ads container for non-VIP users only.
     */
    private void showNativePopup() {
        if (!EvvetoApp.getUser_2().isVip()) {
            switchAdsFragment(AdOnStartNativeFragment.newInstance());
        }
    }

    /**
     * Replaces whatever is in the ads container with a new native interstitial for the given
     * screen and closes the drawer so the ad is not hidden behind it; listener may be null.
     */
    public void loadNativeInterstitial(ScreenNative screen, AdInterstitialNativeFragment.OnShowListener listener) {
        AdInterstitialNativeFragment fragment = AdInterstitialNativeFragment.newInstance(Bundle.EMPTY);
        fragment.setOnShowListener(listener);
        fragment.setScreenNative(screen);
        switchAdsFragment(fragment);
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        }
    }

    private String getChannel() {
        // The chat salt is URI-encoded, and appOpen reflects isAppOpen at the moment the string is
        // built.
        return "?key=" + Uri.encode(EvvetoApp.getUser_2().chat_salt) + "&connectionId=" + randomId + "&appOpen=" + isAppOpen;
    }

    /**
     * Replaces any existing long-polling connection with a new one on the node URL; it needs a
     * validated warmup and a non-empty chat salt, and without a salt it only logs an analytics
     * event.
     */
    public void connectSocket() {
        if (PreferenceManagerUtils.getWarmup(this) == null || !PreferenceManagerUtils.getWarmup(this).validate()) return;
        if (EvvetoApp.getUser_2().chat_salt.isEmpty()) {
            AnalyticUtils.sendEvent("Node connection", "User id: "+EvvetoApp.getUser_2().id(this)+" has no node key.");
            return;
        }
        if (longPolling != null){
            longPolling.disconnect();
            longPolling = null;
        }
        longPolling = new LongPolling(getApplicationContext(), PreferenceManagerUtils.getWarmup(this).data.nodeUrl, getChannel(), new LongPolling.OnMessageListener() {
            @Override
            public void onMessage(String s) {
                super.onMessage(s);
                // Blank payloads are skipped; a trimmed payload starting with '[' is read as an
                // array of events and one starting with '{' as a single event, anything else is
                // ignored.
                if (!s.trim().isEmpty()) {
                    try {
                        Log.i("LongPolling", s);
                        if (s.trim().charAt(0) == '[') {
                            JSONArray jsonArray = new JSONArray(s);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject json = jsonArray.getJSONObject(i);
                                // A JSONException from one element ends the loop, so later
                                // elements in the same array are dropped.
                                addSocketObject(json);
                            }
                        } else if (s.trim().charAt(0) == '{') {
                            JSONObject json = new JSONObject(s);
                            addSocketObject(json);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        longPolling.setOnReconnectListener(new LongPolling.OnReconnectListener() {
            @Override
            public boolean onReconnect() {
                if (longPolling != null) {
                    longPolling.setChannel(getChannel());
                }
                return true;
            }
        });
        longPolling.connect();
    }

    /**
     * Both "type" and "s" must be present, since getString throws JSONException otherwise; the
     * type then picks which bus event is posted and which popup is shown.
     */
    private void addSocketObject(JSONObject json) throws JSONException {
        String type = json.getString("type");
        String s = json.getString("s");
        if (type == null) {
            type = String.valueOf(json.getInt("type"));
        }
        switch (type) {
            // The numeric message types 1, 51, 56, 57 and 101 are all read as chat messages.
            case "1":
            case "51":
            case "56":
            case "57":
            case "101":

                MessageSocket messageSocket = new Gson().fromJson(json.toString(), MessageSocket.class);
                EvvetoApp.getBus().post(new SocketEvent.Message(messageSocket));
                showPopupMessage(messageSocket);
                break;
            case "visitor":
                VisitorSocket visitorSocket = new Gson().fromJson(json.toString(), VisitorSocket.class);
                EvvetoApp.getBus().post(new SocketEvent.VisitEvent(visitorSocket));
                showPopupVisitors(visitorSocket);
                break;
            case "like":
                LikedMeSocket likedMeSocket = new Gson().fromJson(json.toString(), LikedMeSocket.class);
                EvvetoApp.getBus().post(new SocketEvent.LikedMeEvent(likedMeSocket));
                showPopupLikedMe(likedMeSocket);
                break;
            // Typing and read receipts carry only the "s" value and show no popup; unknown types
            // are ignored.
            case "typing":
                EvvetoApp.getBus().post(new SocketEvent.Typing(s));
                break;
            case "was_read":
                EvvetoApp.getBus().post(new SocketEvent.WasRead(s));
                break;
        }
    }

    /**
     * Builds six characters drawn uniformly from 36 symbols, giving 36^6 = 2,176,782,336 possible
     * ids.
     */
    private String getRandomId() {
        char[] alphabet = "abcdefghijklmnopqrstuvwxyz0123456789".toCharArray();
        Random r = new Random();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            sb.append(alphabet[r.nextInt(alphabet.length)]);
        }
        return sb.toString();
    }

    private void disconnectSocket() {
        if (longPolling != null) {
            longPolling.disconnect();
        }
    }

    private void showPopupMessage(MessageSocket messageSocket) {
        // No popup is shown for the thread recorded as the last opened chat, when message
        // notifications are turned off, or while a fragment tagged MessageFragment is in the
        // content container.
        if (!PreferenceManagerUtils.getLastChatId(this).equals(messageSocket.s)) {
            if (inAppNotification == null || !PreferenceManagerUtils.HelperSettings.getNotifMessage(this)) {
                return;
            }
            Fragment fragmentById = fragmentManager.findFragmentById(R.id.frame_container);
            if (fragmentById != null && MessageFragment.class.getSimpleName().equals(fragmentById.getTag())) {
                return;
            }
            if (PreferenceManagerUtils.HelperSettings.getNotifInApp(this)) {
                inAppNotification.showPopup(messageSocket);
            }
        }
    }

    /**
     * Like and visitor popups depend only on the in-app notification setting.
     */
    private void showPopupLikedMe(LikedMeSocket likedMeSocket) {
        if (inAppNotification == null) {
            return;
        }
        if (PreferenceManagerUtils.HelperSettings.getNotifInApp(this)) {
            inAppNotification.showPopup(likedMeSocket);
        }
    }

    private void showPopupVisitors(VisitorSocket visitorSocket) {
        if (inAppNotification == null) {
            return;
        }
        if (PreferenceManagerUtils.HelperSettings.getNotifInApp(this)) {
            inAppNotification.showPopup(visitorSocket);
        }
    }

    /**
     * Builds the custom drawer view: header, pet section, app-of-the-day block and the menu list,
     * then creates the drawer either inline for landscape tablets or as a sliding drawer.
     */
    private void createMenuView(Bundle saved) {
        menu = View.inflate(this, R.layout.view_menu, null);
        menu.findViewById(R.id.profileView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchFragmentStack(MyProfileFragment.newInstance(Bundle.EMPTY));
                drawer.closeDrawer();
            }
        });
        // The header shows a create-pet prompt when there is no pet, otherwise the pet image, its
        // points and, when any exist, the first equipment image.
        if (EvvetoApp.getPet() == null) {
            ((ViewGroup)menu.findViewById(R.id.headerView)).addView(View.inflate(this, R.layout.view_menu_header_create_pet, null));
        } else {
            ((ViewGroup)menu.findViewById(R.id.headerView)).addView(View.inflate(this, R.layout.view_menu_header_pet, null));
            Picasso.with(this).load(EvvetoApp.getPet().image).into((ImageView) menu.findViewById(R.id.petImage));
            ((TextView)menu.findViewById(R.id.coins)).setText(String.valueOf(EvvetoApp.getPet().points));
            if (!EvvetoApp.getPet().equipImages.isEmpty())
                Picasso.with(this).load(EvvetoApp.getPet().equipImages.get(0)).into((ImageView) menu.findViewById(R.id.imagePetCap));
        }
        menu.findViewById(R.id.action_pet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 11 returns to onActivityResult, which passes the returned "type" to
                // onQuestRedirect.
                startActivityForResult(new Intent(MainActivity.this, SplashPetActivity.class), 11);
            }
        });
        ((ImageView) menu.findViewById(R.id.pulseCircle)).startAnimation(AnimationUtils.loadAnimation(this, R.anim.anim_pulse));
        updateMenu();
        updateAdMenu(menu);
        RecyclerView recycle = (RecyclerView) menu.findViewById(R.id.recycleMenu);
        recycle.setHasFixedSize(true);
        recycle.getItemAnimator().setChangeDuration(0);
        recycle.setLayoutManager(new LinearLayoutManager(MainActivity.this));
        recycle.setNestedScrollingEnabled(false);
        // Fills menus from the cached counters before the adapter is created, so the adapter
        // starts with all eight items and their badges.
        getMenuItems(PreferenceManagerUtils.getCounters(this));
        menuAdapter = new MenuRecycleAdapter(menus);
        menuAdapter.setOnItemMenuClickListener(new IOnItemClickListener() {
            @Override
            public void onItemClick(int pos) {
                // Position 7 opens settings on top of the stack and does not move the menu
                // selection; every other position records menuId.
                if (pos == 7) {
                    switchFragmentStack(getFragmentWithPosition(pos));
                } else {
                    menuId = pos;
                    // switchFragmentMenu switches right away only on landscape tablets; on phones
                    // the switch waits until onDrawerClosed.
                    switchFragmentMenu(getFragmentWithPosition(pos));
                    changeMarkerMenu(menuId);
                }
                drawer.closeDrawer();
            }
        });
        recycle.setAdapter(menuAdapter);
        DrawerBuilder builder = new DrawerBuilder().withActivity(this).withCustomView(menu).withFullscreen(true).withOnDrawerListener(new Drawer.OnDrawerListener() {

            private boolean isOpened = false;
            @Override
            public void onDrawerOpened(View drawerView) {
                KeyboardUtil.hideKeyboard(MainActivity.this);
                // Opening the drawer broadcasts UPDATE_COUNTER, which updateUserUI answers by
                // fetching counters and refreshing the badges.
                sendBroadcast(new Intent("com.evveto.android.UPDATE_COUNTER"));
                VoluumTrackingUtils.trackImpr("menu_app_of_the_day");
                isOpened = true;
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                if (!isTabletHorizontal()) {
                    // The new fragment is created only when the selection actually changed, so
                    // tapping the current item just closes the drawer.
                    if (menuId != lastMenuId) {
                        lastMenuId = menuId;
                        switchFragment(getFragmentWithPosition(menuId));
                        changeMarkerMenu(menuId);
                    }
                }
                isOpened = false;
            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The scroll position is reset to the top only while sliding open from closed;
                // isOpened stays true until the drawer finishes closing.
                if (!isOpened) {
                    menu.findViewById(R.id.scrollView).scrollTo(0, 0);
                }
            }
        }).withSavedInstance(saved);
        // On landscape tablets the drawer is built as a plain view and placed permanently in
        // frame_menu instead of sliding over the content.
        if (isTabletHorizontal()) {
            drawer = builder.buildView();
            ((FrameLayout) findViewById(R.id.frame_menu)).addView(drawer.getSlider());

        } else {
            drawer = builder.build();
        }
        new KeyboardUtil(this, findViewById(R.id.rootView));
    }

    @Override
    public boolean isStackFragment(Class clazz) {
        return fragmentManager != null && fragmentManager.findFragmentByTag(clazz.getSimpleName()) != null;
    }

    /**
     * Fills the app-of-the-day title and text from the cached warmup when it validates; otherwise
     * the layout's own text stays.
     */
    private void updateAdMenu(View menu) {
        TextView title = (TextView) menu.findViewById(R.id.title);
        TextView text = (TextView) menu.findViewById(R.id.text);
        WarmupResponse warmup = PreferenceManagerUtils.getWarmup(this);
        if (warmup != null && warmup.validate()) {
            AppOfTheDay aotd = warmup.data.appOfTheDay;
            title.setText(aotd.title);
            text.setText(aotd.text);
        }
        menu.findViewById(R.id.adContent).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    /**
     * Shows a loading dialog while a native interstitial loads in the ads container; the dialog is
     * dismissed when the ad shows or fails, and a failure also shows a toast.
     */
    public void openAppOfTheDay(ScreenNative where) {
        final MaterialDialog mLoadingAds = new MaterialDialog.Builder(this).content(R.string.com_facebook_loading).progress(true, -1).build();
        loadNativeInterstitial(where,
                new AdInterstitialNativeFragment.OnShowListener() {
                    @Override
                    public void onShow() {
                        try {
                            mLoadingAds.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError() {
                        try {
                            Toast.makeText(MainActivity.this, "Sorry, there are no available offers right now. Check out later", Toast.LENGTH_SHORT).show();
                            mLoadingAds.dismiss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        mLoadingAds.show();
    }

    /**
     * Refreshes the drawer header with the current profile photo, name and age; the top margin
     * adds the status bar height because the drawer is drawn full screen.
     */
    private void updateMenu() {
        if (EvvetoApp.getUser_2() != null) {
            CircleImageView profileImage = (CircleImageView) menu.findViewById(R.id.profile_image);
            LinearLayout.LayoutParams layoutparams = new LinearLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.sizePhoto72dp), getResources().getDimensionPixelSize(R.dimen.sizePhoto72dp));
            layoutparams.setMargins(Utils.pxFromDp(this, 16f), Utils.pxFromDp(this, 16f) + Utils.getStatusBarHeight(this), 0, 0);
            profileImage.setLayoutParams(layoutparams);
            Picasso.with(this).load(EvvetoApp.getUser_2().getPhotoThumb()).placeholder(R.color.colorWhiteTransp).error(R.color.colorWhiteTransp).into(profileImage);
            ImageView backProfile = (ImageView) menu.findViewById(R.id.background);
            Picasso.with(this).load(R.drawable.menu_background).into(backProfile);
            ((TextView) menu.findViewById(R.id.profile_name)).setText(EvvetoApp.getUser_2().name);
            ((TextView) menu.findViewById(R.id.profile_age)).setText(EvvetoApp.getUser_2().age(this));
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        Bundle bundle = drawer.saveInstanceState(outState);
        super.onSaveInstanceState(bundle);
        bundle.putInt("position", lastMenuId);
        bundle.putInt("adview", lastAdViewVisibility);
    }

    @Override
    public void onBackPressed() {
        if (drawer != null && drawer.isDrawerOpen()) {
            drawer.closeDrawer();
        } else {
            try {
                // Removes the "ads" fragment only when it exists, is not already being removed and
                // has a visible view; any exception from the check falls through to normal back
                // handling.
                if (fragmentManager.findFragmentByTag("ads") != null && !fragmentManager.findFragmentByTag("ads").isRemoving() && fragmentManager.findFragmentByTag("ads").getView() != null && fragmentManager.findFragmentByTag("ads").getView().getVisibility() == View.VISIBLE) {
                    fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("ads")).commitAllowingStateLoss();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (fragmentManager.getBackStackEntryCount() > 0) {
                    fragmentManager.popBackStack();
                } else if (back_pressed + 2000 > System.currentTimeMillis()) {
                    finish();
                } else {
                    Toast.makeText(this, R.string.exit_toast, Toast.LENGTH_SHORT).show();
                    back_pressed = System.currentTimeMillis();
                }
        }
    }

    @Override
    public void onClickMenu() {
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack();
        } else {
            drawer.openDrawer();
        }
    }

    public void openMenu() {
        drawer.openDrawer();
    }


    /**
     * Every entry added by switchFragmentStack is named "back", so the inclusive pop by that name
     * empties the whole back stack.
     */
    private void clearStack() {
        if (fragmentManager.getBackStackEntryCount() > 0)
            fragmentManager.popBackStack("back", FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Switches only on landscape tablets, where the drawer is always visible and no close event
     * follows a selection.
     */
    private void switchFragmentMenu(Fragment fragment) {
        if (isTabletHorizontal()) {
            if (menuId != lastMenuId) {
                lastMenuId = menuId;
                switchFragment(fragment);
            }
        }
    }

    /**
     * Clears the stack, then replaces the root content fragment; each call counts toward the
     * global interstitial frequency.
     */
    private void switchFragment(Fragment fragment) {
        clearStack();
        if (fragmentManager == null || fragmentManager.isDestroyed())
            return;
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.frame_container, fragment, fragment.getClass().getSimpleName()).commitAllowingStateLoss();
        checkFragmentsStackSize();
    }

    /**
     * Everything placed in the ads container is tagged "ads", which onBackPressed and closeAds
     * look up to remove it.
     */
    private void switchAdsFragment(Fragment fragment) {
        if (fragmentManager == null || fragmentManager.isDestroyed())
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.ad_container, fragment, "ads").commitAllowingStateLoss();
    }

    private void changeMarkerMenu(int index) {
        menuAdapter.setSelectedIndex(index);
    }

    /**
     * Adds over the current fragment, so the one below keeps its state, and records a back-stack
     * entry named "back"; each call also counts toward the interstitial frequency.
     */
    private void switchFragmentStack(Fragment fragment) {
        if (fragmentManager == null || fragmentManager.isDestroyed())
            return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.add(R.id.frame_container, fragment, fragment.getClass().getSimpleName()).addToBackStack("back").commitAllowingStateLoss();
        checkFragmentsStackSize();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MoPub.onResume(this);
        // Bus events are delivered only while the activity is resumed, since onPause unregisters
        // it.
        EvvetoApp.getBus().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        MoPub.onStart(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.evveto.android.UPDATE_USER");
        filter.addAction("com.evveto.android.UPDATE_COUNTER");
        filter.addAction("com.evveto.android.UPDATE_MENU");
        filter.addAction("com.evveto.android.action.push.CHAT");
        filter.addAction("com.evveto.android.action.push.PROFILE");
        filter.addAction("com.evveto.android.action.push.MYPROFILE");
        filter.addAction("com.evveto.android.action.push.VISITORS");
        filter.addAction("com.evveto.android.action.push.FAVS");
        filter.addAction("com.evveto.android.action.push.MUTUAL");
        filter.addAction("com.evveto.android.action.push.INTERSTITIAL");
        filter.addAction("com.evveto.android.action.push.PET");
        // The receiver covers profile, counter and menu updates plus each push action, and stays
        // registered until onStop.
        registerReceiver(updateUserUI, filter);
        // isAppOpen is set before sendStatusUser so the app-open state and any channel built later
        // agree.
        isAppOpen = true;
        sendStatusUser(false);
    }

    @Override
    protected void onStop() {
        super.onStop();
        MoPub.onStop(this);
        unregisterReceiver(updateUserUI);
        isAppOpen = false;
        sendStatusUser(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MoPub.onPause(this);
        EvvetoApp.getBus().unregister(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes later getIntent calls, such as checkReferral after the profile loads,
        // see the new intent.
        setIntent(intent);
        super.onNewIntent(intent);
        checkPushAction(intent);
    }

    /**
     * Turns a notification tap or deep link into navigation and returns true when something was
     * opened; chat pushes cancel the plain notification id, every other action cancels the other
     * id.
     */
    private boolean checkPushAction(Intent intent) {
        if (intent != null && intent.getAction() != null) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (intent.getAction().equals("com.evveto.android.action.push.CHAT")) {
                notificationManager.cancel(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN);
            } else {
                notificationManager.cancel(EvvetoGcmListenerService.NOTIFICATION_ID_OTHER);
            }
            KeyboardUtil.hideKeyboard(this);

            // A push click is reported only when the intent carries a "deliver_id".
            if (intent.getStringExtra("deliver_id") != null)
                EvvetoApp.getApiService().trackPush(EvvetoApp.getUser_2().id(this), intent.getStringExtra("login_partner_id"), "click", intent.getIntExtra("type", 0), intent.getStringExtra("deliver_id"), EvvetoApp.defaultResponse);
            switch (intent.getAction()) {
                case "com.evveto.android.action.push.CHAT":
                    switchFragmentStack(ChatFragment.newInstance(intent.getExtras()));
                    return true;
                case "com.evveto.android.action.push.VISITORS":
                    // Visitors use the notification tabs' default tab, favourites open tab 1 and
                    // mutual matches tab 3.
                    switchFragmentStack(NotificationTabFragment.newInstance(intent.getExtras()));
                    return true;
                case "com.evveto.android.action.push.FAVS":
                    switchFragmentStack(NotificationTabFragment.newInstance(intent.getExtras(), 1));
                    return true;
                case "com.evveto.android.action.push.MUTUAL":
                    switchFragmentStack(NotificationTabFragment.newInstance(intent.getExtras(), 3));
                    return true;
                case "com.evveto.android.action.push.PROFILE":
                    switchFragmentStack(UserProfileFragment.newInstance(intent.getExtras()));
                    return true;
                case "com.evveto.android.action.push.MYPROFILE":
                    switchFragmentStack(MyProfileFragment.newInstance(intent.getExtras()));
                    return true;
                case "com.evveto.android.action.push.PET":
                    startActivityForResult(new Intent(this, SplashPetActivity.class), 11);
                    return true;
                case "com.evveto.android.action.push.INTERSTITIAL":
                    // A pushed interstitial is shown only to non-VIP users, but the action counts
                    // as handled either way.
                    if (!EvvetoApp.getUser_2().isVip()) {
                        loadNativeInterstitial(ScreenNative.GLOBAL, null);
                    }
                    return true;
            }
            if (intent.getData() != null) {
                // A path "/u123" gives indexStart 0 + 2 = 2 and the profile id "123"; a path
                // "/thread45" gives 0 + 7 = 7 and the thread id "45".
                if (intent.getData().getEncodedPath().startsWith("/u")) {
                    String stringUrl = intent.getData().getEncodedPath();
                    int indexStart = stringUrl.indexOf("/u") + 2;
                    switchFragmentStack(UserProfileFragment.newInstance(stringUrl.substring(indexStart, stringUrl.length())));
                    return true;
                } else if (intent.getData().getEncodedPath().startsWith("/thread")) {
                    String stringUrl = intent.getData().getEncodedPath();
                    int indexStart = stringUrl.indexOf("/thread") + 7;
                    switchFragmentStack(ChatFragment.newInstance(stringUrl.substring(indexStart, stringUrl.length())));
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Releases billing, the long-polling connection and both banner types; dispose errors from
        // billing are only logged.
        super.onDestroy();
        MoPub.onDestroy(this);
        if (inAppNotification != null) {
            inAppNotification.onDestroy();
        }
        try {
            if (EvvetoApp.getIabHelper() != null) EvvetoApp.getIabHelper().dispose();
        } catch (IabHelper.IabAsyncInProgressException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        disconnectSocket();
        if (mAdView != null) mAdView.destroy();
        if (adView != null) adView.destroy();
        Runtime.getRuntime().gc();
    }

    /**
     * Registered only between onStart and onStop; any action not matched below is handed to
     * checkPushAction as if it came from a notification tap.
     */
    private BroadcastReceiver updateUserUI = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "com.evveto.android.UPDATE_USER":
                    // Same profile refresh as in onCreate, without the referral and promo steps;
                    // the socket is reconnected whether the request succeeds or fails.
                    EvvetoApp.getApiService().getUser(PreferenceManagerUtils.getUserId(MainActivity.this), new retrofit.Callback<UserResponse>() {
                        @Override
                        public void success(UserResponse userResponse, Response response) {
                            PreferenceManagerUtils.saveUserProfile(MainActivity.this, new Gson().toJson(userResponse));
                            EvvetoApp.rebuildAll();
                            updateMenu();
                            connectSocket();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            connectSocket();
                        }
                    });
                    break;
                case "com.evveto.android.UPDATE_COUNTER":
                    EvvetoApp.getApiService().getCounters(new retrofit.Callback<CountersResponse>() {
                        @Override
                        public void success(CountersResponse countersResponse, Response response) {
                            // Counters are stored and the badges refreshed only for a response
                            // that validates; failures leave the old badges.
                            if (countersResponse.validate()) {
                                PreferenceManagerUtils.saveCounters(MainActivity.this, new Gson().toJson(countersResponse));
                                updateMenuItem(PreferenceManagerUtils.getCounters(MainActivity.this));
                            }
                        }

                        @Override
                        public void failure(RetrofitError error) {

                        }
                    });
                    break;
                case "com.evveto.android.UPDATE_MENU":
                    updateMenu();
                    break;

                default:
                    checkPushAction(intent);
                    break;
            }
        }
    };

    /**
     * With a frequency of 5, the fifth switch gives 5 % 5 = 0, resets the counter and loads a
     * global interstitial; switches one to four only count.
     */
    private void checkFragmentsStackSize() {
        openFragmentsSize++;
        int diff = openFragmentsSize % EvvetoApp.getAds().globalInterstitialFrequency;
        if ((diff == 0)) {
            openFragmentsSize = 0;
            loadNativeInterstitial(ScreenNative.GLOBAL, null);
        }
    }

    /**
     * Rebuilds the eight drawer items whose order matches getFragmentWithPosition; the
     * notifications badge is the sum of visitors, likes and mutuals, for example 2 + 3 + 1 = 6,
     * and a zero count shows no badge.
     */
    private void getMenuItems(Counters counters) {
        int counterNotif = counters.visitors + counters.likes + counters.mutuals;
        menus.clear();
        menus.add(new Menu().setImageResource(R.drawable.ic_sympathy).setTitle(getString(R.string.rate)).setBadgeImageResource(R.drawable.btn_oval_red));
        menus.add(new Menu().setImageResource(R.drawable.ic_message).setTitle(getString(R.string.messages)).setBadge(counters.threads > 0 ? Utils.formatCounter(counters.threads) : null).setBadgeImageResource(R.drawable.btn_oval_red));
        menus.add(new Menu().setImageResource(R.drawable.ic_contact_menu).setTitle(getString(R.string.contact)));
        menus.add(new Menu().setImageResource(R.drawable.ic_notification).setTitle(getString(R.string.notifications)).setBadge(counterNotif > 0 ? Utils.formatCounter(counterNotif) : null).setBadgeImageResource(R.drawable.btn_oval_gray));
        menus.add(new Menu().setImageResource(R.drawable.ic_online).setTitle(getString(R.string.feed)));
        menus.add(new Menu().setImageResource(R.drawable.ic_people_nearby).setTitle(getString(R.string.people_nearby)));
        menus.add(new Menu().setImageResource(R.drawable.ic_top_users).setTitle(getString(R.string.hot_users)));
        menus.add(new Menu().setImageResource(R.drawable.ic_setting).setTitle(getString(R.string.settings)));
    }

    /**
     * Only the messages item at index 1 and the notifications item at index 3 carry counters, so
     * only those two rows are redrawn.
     */
    private void updateMenuItem(Counters counters) {
        menus.get(1).setBadge(counters.threads > 0 ? Utils.formatCounter(counters.threads) : null);
        menuAdapter.notifyItemChanged(1);
        int counterNotif = counters.visitors + counters.likes + counters.mutuals;
        menus.get(3).setBadge(counterNotif > 0 ? Utils.formatCounter(counterNotif) : null);
        menuAdapter.notifyItemChanged(3);
    }

    /**
     * Positions follow the order in getMenuItems; any position outside 0 to 7 falls back to the
     * rate screen.
     */
    private Fragment getFragmentWithPosition(int position) {
        switch (position) {
            case 0:
                return RateUserFragment.newInstance();
            case 1:
                return MessageFragment.newInstance(Bundle.EMPTY);
            case 2:
                return ContactFragment.newInstance(Bundle.EMPTY);
            case 3:
                return NotificationTabFragment.newInstance(Bundle.EMPTY);
            case 4:
                return FeedFragment.newInstance(Bundle.EMPTY);
            case 5:
                return PeopleNearFragment.newInstance(Bundle.EMPTY);
            case 6:
                return HotTabFragment.newInstance(Bundle.EMPTY);
            case 7:
                return SettingsFragment.newInstance(Bundle.EMPTY);
            default:
                return RateUserFragment.newInstance();
        }
    }

    private boolean isTabletHorizontal() {
        // orientation 2 is landscape
        return getResources().getConfiguration().orientation == 2 && getResources().getBoolean(R.bool.isTablet);
    }

    @Override
    public void onChangeFragment(Fragment fragment) {
        switchFragment(fragment);
    }

    @Override
    public void onChangeAdsFragment(Fragment fragment) {
        switchAdsFragment(fragment);
    }

    @Override
    public void closeAds() {
        if (fragmentManager != null) {
            if (fragmentManager.findFragmentByTag("ads") != null && !fragmentManager.findFragmentByTag("ads").isRemoving() && fragmentManager.findFragmentByTag("ads").getView() != null && fragmentManager.findFragmentByTag("ads").getView().getVisibility() == View.VISIBLE) {
                fragmentManager.beginTransaction().remove(fragmentManager.findFragmentByTag("ads")).commitAllowingStateLoss();
            }
        }
    }

    @Override
    public void onChangeMenuFragment(Fragment fragment) {
        if (RateUserFragment.class.getSimpleName().equals(fragment.getClass().getSimpleName())) {
            menuId = 0;
            lastMenuId = 0;
        }
        switchFragment(getFragmentWithPosition(menuId));
        changeMarkerMenu(menuId);
    }

    @Override
    public void onChangeFragmentStack(Fragment fragment) {
        switchFragmentStack(fragment);
    }

    @Override
    public void onBack() {
        if (fragmentManager != null) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void clearStackTags(String... tags) {
        for (String tag : tags) {
            onBack();
        }
    }

    @Override
    public FragmentManager getCurrentFragmentManager() {
        return fragmentManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper gets the result first; when it consumes the result, the superclass
        // sees it only if data is non-null.
        if (EvvetoApp.getIabHelper() != null && !EvvetoApp.getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (data != null) super.onActivityResult(requestCode, resultCode, data);
        }
        // A confirmed account deletion logs out, opens the login screen and finishes this
        // activity.
        if (requestCode == AccountDeleteActivity.DELETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                SettingsFragment.logOutUser(this);
                startActivity(new Intent(MainActivity.this, LoginActivitiesFabric.createLoginActivity(this)));
                finish();
            }
        }
        if (requestCode == 666) {
            if (resultCode == RESULT_OK) {
                switchFragment(RateUserFragment.newInstance());
                if (data != null) {
                    checkReferral(data);
                }
            }
        }

        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String actionQuest = data.getStringExtra("type");
                    onQuestRedirect(actionQuest);
                }
            }
        }
    }

    /**
     * Maps a quest result from the pet screen to a screen: messaging quests open messages,
     * visiting profiles opens the rate screen, and profile quests open the own profile; a non-null
     * type of any kind closes the drawer.
     */
    public void onQuestRedirect(String actionQuest) {
        if(actionQuest != null) {
            if ("send_message".equals(actionQuest)
                    || "response_thread".equals(actionQuest)) {
                switchFragment(MessageFragment.newInstance(Bundle.EMPTY));
            } else if ("visit_other_profile".equals(actionQuest)) {
                switchFragment(RateUserFragment.newInstance());
            } else if ("add_interest".equals(actionQuest)
                    || "add_photo".equals(actionQuest)) {
                switchFragmentStack(MyProfileFragment.newInstance(Bundle.EMPTY));
            }
            drawer.closeDrawer();
        }
    }

    /**
     * Reports only the MoPub banner, returning GONE when it was never created, even if a Facebook
     * banner is showing.
     */
    public int getDfpViewVisibility() {
        if (mAdView == null) {
            return View.GONE;
        }
        return mAdView.getVisibility();
    }
}
