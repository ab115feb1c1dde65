/*
 * Launch screen that fetches a warm-up response, refreshes cached data and then routes to the
 * password-change, main or login screen. In parallel it starts a Branch session for install
 * tracking, deep-link auto-login and invite or share extras. onCreate sets up the view, clears a
 * notification and starts the warm-up call. Every outcome of that call, except accepting the
 * forced-update dialog, ends in startMainActivity, which routes after a 600 ms delay. onStart runs
 * the Branch work, which adds extras to this activity's intent, and onNewIntent replaces the
 * intent. startMainActivity reads the intent only when its delayed task runs, so it forwards
 * whatever these left there.
 */
package com.evveto.android.ui.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.gson.Gson;
import com.evveto.android.fcm.EvvetoGcmListenerService;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.user.User;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.warmup.Adwords;
import com.evveto.android.api.model.warmup.Cache;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.listeners.IBranchListener;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.service.DownloadService;
import com.evveto.android.ui.activities.login.LoginActivitiesFabric;
import com.evveto.android.ui.activities.login.recovery.NewPasswordActivity;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.squareup.picasso.Picasso;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SplashActivity extends AppCompatActivity {

    /**
     * Activity methods
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /**
         * set language interface
         */
        Utils.setInterfaceLanguage(
                this, PreferenceManagerUtils.HelperSettings.getLanguage(this)
        );

        setContentView(R.layout.activity_splash);

        // Each creation resets the native-ad show count and the app-wide open-dialog counter.
        MopubUtils.refreshShowNativeCount();
        EvvetoApp.openDialogCount = 0;

        final ImageView image = (ImageView) findViewById(R.id.image);
        Picasso.with(this).load(R.drawable.splash_image).noFade().into(image);

        NotificationManager nManager = ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE));
        // The action is null-checked before comparing. The chat push action cancels the plain
        // notification; any other action, or none, cancels the other notification id.
        if (getIntent().getAction() != null&&getIntent().getAction().equals("com.evveto.android.action.push.CHAT")) {
            nManager.cancel(EvvetoGcmListenerService.NOTIFICATION_ID_PLAIN);
        } else {
            nManager.cancel(EvvetoGcmListenerService.NOTIFICATION_ID_OTHER);
        }

        PreferenceManagerUtils.HelperOpen.setAppOpen(this);

        // Everything after this happens in the warm-up callback, which decides when to leave this
        // screen.
        getWarmUp();
    }

    /**
     * Requests the warm-up data asynchronously. A valid response updates cache revisions, the
     * current server time, the likes limit flag and conversion reports before routing. An invalid
     * response or a network failure routes straight on with none of that work.
     */
    private void getWarmUp() {
        EvvetoApp.getApiService()
                .getWarmup(new Callback<WarmupResponse>() {
                    @Override
                    public void success(final WarmupResponse model, Response response) {

                        if (model.validate()) {

                            // Cache revisions are processed only when the server sends them.
                            if (model.data.cache != null) {
                                Cache CacheRevisions = PreferenceManagerUtils.getCacheRevisions(SplashActivity.this);
                                // Compares each of the four stored revision counters with the
                                // server's. If any differs, all new revisions are stored, and only
                                // the ones that grew trigger work. For example, stored stickers 3
                                // and server 4 start a sticker download, while a revision that
                                // went down is stored but starts nothing.
                                if(CacheRevisions.stickers != model.data.cache.stickers || CacheRevisions.interests != model.data.cache.interests
                                        || CacheRevisions.payments != model.data.cache.payments || CacheRevisions.complains != model.data.cache.complains){
                                    PreferenceManagerUtils.setCacheRevisions(SplashActivity.this, model.data.cache);
                                    if(model.data.cache.stickers>CacheRevisions.stickers){
                                        DownloadService.startActionDownload(SplashActivity.this, "com.evveto.android.service.action.ACTION_DOWNLOAD_STICKERS");
                                    }
                                    if(model.data.cache.interests>CacheRevisions.interests){
                                        DownloadService.startActionDownload(SplashActivity.this, "com.evveto.android.service.action.ACTION_DOWNLOAD_INTERESTS");
                                    }
                                    if(model.data.cache.payments>CacheRevisions.payments){
                                        // A higher payments revision clears the stored payments
                                        // instead of starting a download.
                                        PreferenceManagerUtils.setPayments(SplashActivity.this, null);
                                    }
                                    if(model.data.cache.complains>CacheRevisions.complains){
                                        DownloadService.startActionDownload(SplashActivity.this, "com.evveto.android.service.action.ACTION_DOWNLOAD_COMPLAINTS");
                                    }
                                }
                                else{
                                    // With all revisions equal, each of the three datasets is
                                    // downloaded only when it is missing from preferences.
                                    if(PreferenceManagerUtils.getStickers(SplashActivity.this)==null){
                                        DownloadService.startActionDownload(SplashActivity.this, "com.evveto.android.service.action.ACTION_DOWNLOAD_STICKERS");
                                    }
                                    if(PreferenceManagerUtils.getInterests(SplashActivity.this)==null){
                                        DownloadService.startActionDownload(SplashActivity.this, "com.evveto.android.service.action.ACTION_DOWNLOAD_INTERESTS");
                                    }
                                    if(PreferenceManagerUtils.getComplaints(SplashActivity.this)==null){
                                        DownloadService.startActionDownload(SplashActivity.this, "com.evveto.android.service.action.ACTION_DOWNLOAD_COMPLAINTS");
                                    }
                                }
                            }

                            ((EvvetoApp) getApplication()).setCurrentDate(new Date(model.data.ts*1000L));

                            // Compares against the previously stored warm-up, so this must run
                            // before setWarmup below overwrites it. A changed reset timestamp
                            // clears the user-limit-likes flag. When no warm-up has been stored
                            // yet, the flag is left as is.
                            if (PreferenceManagerUtils.getWarmup(SplashActivity.this) != null && model.data.tsResetLimit != PreferenceManagerUtils.getWarmup(SplashActivity.this).data.tsResetLimit) {
                                PreferenceManagerUtils.PremiumHelper.setIsUserLimitLikes(SplashActivity.this, false);
                            }

                            // Reports a non-repeatable first-open conversion with value 0.00 for
                            // each entry that has a firstOpen label, using the entry's account as
                            // the conversion id.
                            for(Adwords adwords : model.data.adwords) {
                                if (adwords.firstOpen != null) {
                                    AdWordsConversionReporter.reportWithConversionId(getApplicationContext(), adwords.account, adwords.firstOpen, "0.00", false);
                                }
                            }
                            // The stored response is what the tsResetLimit check compares against
                            // on the next launch.
                            PreferenceManagerUtils.setWarmup(SplashActivity.this, model);
                            // A forced update shows the dialog instead of routing; otherwise the
                            // app moves on to the next screen.
                            if (model.data.needUpdate) {

                                showNeedUpdateVersion();
                            } else {

                                startMainActivity();
                            }
                        } else {
                            // An invalid model skips all cache, time and conversion handling but
                            // still leaves the splash, as does a failed request below.
                            SplashActivity.this.startMainActivity();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        SplashActivity.this.startMainActivity();
                    }
                });
    }

    /**
     * Offers the store listing for this package. OK opens it through the market scheme and falls
     * back to the web page when no activity handles that scheme; it does not route onward, so the
     * splash stays. Cancel continues to the next screen. The dialog cannot be dismissed by back or
     * outside taps, so the user must press one of the buttons.
     */
    private void showNeedUpdateVersion() {
        try {
            new MaterialDialog.Builder(SplashActivity.this)
                    .title(R.string.updateTitle)
                    .content(R.string.updateDescr)
                    .positiveText(android.R.string.ok)
                    .negativeText(android.R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            final String appPackageName = getPackageName();
                            try {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                            } catch (ActivityNotFoundException anfe) {
                                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                            }
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            startMainActivity();
                        }
                    })
                    .cancelable(false)
                    .show();
        } catch (Exception e) {
            // If building or showing the dialog throws, the app continues as if the update had
            // been declined.
            e.printStackTrace();
            startMainActivity();
        }
    }

    private void startMainActivity() {
        // Routing waits 600 ms on a Handler bound to the calling thread's looper. Because it reads
        // getIntent only when it runs, it forwards extras added by the Branch session, or an
        // intent delivered to onNewIntent, in the meantime.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // A data URI with host changepass opens the new-password screen with its token
                // query parameter. It is checked before login status, so it takes effect whether
                // or not a user is logged in.
                if (getIntent().getData() != null && "changepass".equals(getIntent().getData().getHost())) {
                    Intent intent = new Intent(SplashActivity.this, NewPasswordActivity.class);
                    intent.putExtra("token", getIntent().getData().getQueryParameter("token"));
                    startActivity(intent);
                    finish();
                } else if (PreferenceManagerUtils.getLoginStatus(SplashActivity.this) == LoginStatus.LOGGED_IN) {
                    final Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    // Clearing the task makes the main screen the new root and removes the splash
                    // and anything below it.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.putExtras(getIntent().getExtras() != null ? getIntent().getExtras() : Bundle.EMPTY);
                    // A missing action becomes the push OPEN action, so the main screen receives a
                    // non-null action in this branch.
                    intent.setAction(getIntent().getAction() != null ? getIntent().getAction() : "com.evveto.android.action.push.OPEN");
                    intent.setData(getIntent().getData());
                    startActivity(intent);
                    finish();
                } else {
                    // When not logged in, the factory picks the login screen class, and the same
                    // extras, action and data are forwarded with the same default action.
                    Intent intent = new Intent(SplashActivity.this, LoginActivitiesFabric.createLoginActivity(SplashActivity.this));
                    intent.putExtras(getIntent().getExtras() != null ? getIntent().getExtras() : Bundle.EMPTY);
                    intent.setAction(getIntent().getAction() != null ? getIntent().getAction() : "com.evveto.android.action.push.OPEN");
                    intent.setData(getIntent().getData());
                    startActivity(intent);
                    finish();
                }
            }
        }, 600);
    }

    /**
     * Start branch.io
     */
    @Override
    protected void onStart() {
        super.onStart();

        // In onStart, push registration starts only for a logged-in user.
        if (PreferenceManagerUtils.getLoginStatus(this) == LoginStatus.LOGGED_IN) {
            FcmHelperRegister.getInstance(SplashActivity.this).startService();
        }

        //
        //  open app report
        //
        AnalyticUtils.openApplication();

        //
        //  Report Branch data that is still stored from an earlier launch
        //
        if (PreferenceManagerUtils.getLastBranchData(this) != null) {
            // Only the success callback below clears the stored data, so it remains after an
            // ignore or failure result. Here it is tracked and sent once more, then cleared
            // whatever the outcome.
            Utils.trackInstall(this, null);
            EvvetoApp.getApiService().trackBranchPartner(PreferenceManagerUtils.getLastBranchData(this),
                    Utils.getDeviceId(this), Utils.getAndroidId(this), EvvetoApp.defaultResponse);
            PreferenceManagerUtils.setLastBranchData(SplashActivity.this, null);
        }

        // Starts the Branch session with this intent's data. The listener runs once the referral
        // parameters are known and does all of the deep-link work below.
        Branch.getInstance().initSession(new Branch.BranchReferralInitListener() {
            @Override
            public void onInitFinished(final JSONObject referringParams, BranchError error) {
                if (error == null) {
                    // Tagged links store their parameters before tracking so they survive when
                    // tracking does not succeed. Success sends them to the partner endpoint and
                    // clears them. Ignore sends them but keeps them, so the next onStart sends
                    // them again, and failure keeps them for the next onStart.
                    if (referringParams.has("~tags")) {
                        PreferenceManagerUtils.setBranchTags(SplashActivity.this, true);
                        PreferenceManagerUtils.setLastBranchData(SplashActivity.this, referringParams.toString());
                        Utils.trackInstall(SplashActivity.this, new IBranchListener() {
                            @Override
                            public void success() {
                                EvvetoApp.getApiService().trackBranchPartner(referringParams.toString(),
                                        Utils.getDeviceId(SplashActivity.this),
                                        Utils.getAndroidId(SplashActivity.this),
                                        EvvetoApp.defaultResponse);
                                PreferenceManagerUtils.setLastBranchData(SplashActivity.this, null);
                            }

                            @Override
                            public void ignore() {
                                EvvetoApp.getApiService().trackBranchPartner(referringParams.toString(),
                                        Utils.getDeviceId(SplashActivity.this),
                                        Utils.getAndroidId(SplashActivity.this),
                                        EvvetoApp.defaultResponse);
                            }

                            @Override
                            public void failure() {

                            }
                        });
                    } else {
                        // Links without tags still track the install, with no listener.
                        Utils.trackInstall(SplashActivity.this, null);
                    }

                    try {
                        if (referringParams.has("$marketing_title")) {
                            // setIsManPartner gets false when the marketing title contains WMN and
                            // true otherwise. A link without a title leaves the flag untouched.
                            boolean isWMN = referringParams.getString("$marketing_title").contains("WMN");
                            PreferenceManagerUtils.setIsManPartner(SplashActivity.this, !isWMN);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The ak value is used only when no user is logged in. It is exchanged for
                        // a session token and user id, which are saved before the profile is
                        // fetched with them.
                        if (referringParams.has("ak") && PreferenceManagerUtils.getLoginStatus(SplashActivity.this) != LoginStatus.LOGGED_IN) {
                            final String token = referringParams.getString("ak");

                            EvvetoApp.getApiService().authorizationDeepLink(token, Utils.getDeviceId(SplashActivity.this), new Callback<LoginResponse>() {
                                @Override
                                public void success(LoginResponse model, Response response) {
                                    // A null model ends the chain with no login event logged.
                                    if (model != null) {
                                        PreferenceManagerUtils.setLoginType(SplashActivity.this, LoginType.AUTO_LOGIN);
                                        PreferenceManagerUtils.setToken(SplashActivity.this, model.data.token);
                                        PreferenceManagerUtils.setUserID(SplashActivity.this, model.data.userId);
                                        String lang = PreferenceManagerUtils.HelperSettings.getLanguage(SplashActivity.this);
                                        EvvetoApp.getApiService().getUser(String.valueOf(model.data.userId), lang, new Callback<UserResponse>() {
                                            @Override
                                            public void success(UserResponse response, Response response2) {
                                                Answers.getInstance().logLogin(new LoginEvent()
                                                        .putMethod("AutoLogin")
                                                        .putSuccess(true));

                                                // On profile success, the user is stored as JSON and
                                                // marked logged in before rebuildAll and push
                                                // registration. The main screen then opens without
                                                // forwarded extras and the splash finishes. This
                                                // chain runs independently of the warm-up routing.
                                                PreferenceManagerUtils.saveUserProfile(SplashActivity.this, new Gson().toJson(response));
                                                PreferenceManagerUtils.setLoginStatus(SplashActivity.this, LoginStatus.LOGGED_IN);
                                                EvvetoApp.rebuildAll();
                                                FcmHelperRegister.getInstance(SplashActivity.this).startService();
                                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                                startActivity(intent);
                                                setResult(Activity.RESULT_OK);
                                                finish();
                                            }

                                            @Override
                                            public void failure(RetrofitError error) {
                                                // A failure in either request logs an unsuccessful
                                                // auto-login and leaves routing to the warm-up flow.
                                                Answers.getInstance().logLogin(new LoginEvent()
                                                        .putMethod("AutoLogin")
                                                        .putSuccess(false));
                                            }
                                        });
                                    }
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    Answers.getInstance().logLogin(new LoginEvent()
                                            .putMethod("AutoLogin")
                                            .putSuccess(false));
                                }
                            });
                        }

                        // Links with both channel and feature build a User from user_id, user_ava
                        // and user_name. Invite adds it with invite_in true, share adds it alone,
                        // and other features add nothing. The extras go on this activity's intent,
                        // so a startMainActivity that runs afterwards forwards them.
                        if (referringParams.has("~channel") && referringParams.has("~feature")) {
                            Bundle bundle = new Bundle();
                            User person = new User();
                            person.id = referringParams.getString("user_id");
                            person.photo = new Photo(referringParams.getString("user_ava"));
                            person.name = referringParams.getString("user_name");
                            if ("invite".equals(referringParams.getString("~feature"))) {
                                bundle.putSerializable("user", person);
                                bundle.putBoolean("invite_in", true);
                                getIntent().putExtras(bundle);
                            } else if ("share".equals(referringParams.getString("~feature"))) {
                                bundle.putSerializable("user", person);
                                getIntent().putExtras(bundle);
                            }
                        }
                    } catch (Exception e) {
                        // An exception anywhere in this try skips the rest of it, so an error in
                        // the auto-login part also skips the invite and share extras.
                        e.printStackTrace();
                    }
                    // Only the keys are logged; the values may hold the auto-login key
                    Log.i("BranchSDK", "ReferringParams : " + referringParams.names());
                } else {
                    // On a session error only the message is logged, and the install is still
                    // tracked without a listener.
                    Log.i("BranchSDK", error.getMessage());
                    Utils.trackInstall(SplashActivity.this, null);
                }
            }
        }, getIntent().getData(), this);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Replacing the intent lets the pending delayed routing read the newest intent's extras,
        // action and data instead of the ones that created the activity.
        this.setIntent(intent);
    }

}
