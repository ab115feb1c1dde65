/*
 * Runs a two-page sign-up form in a pager that cannot be swiped. Next checks page one, copies its
 * data into page two and advances; on page two it sends the registration request. The request
 * carries a SHA-1 signature over the device id, the salt, the email and today's GMT date. On
 * success the login data is stored, the profile is fetched and saved, push registration starts, a
 * landing event is sent, and MainActivity opens as a new task. Back moves the pager one page back,
 * or leaves the activity from the first page.
 */
package com.evveto.android.ui.activities.signup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.SignUpEvent;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.base.BaseLoginActivity;
import com.evveto.android.ui.activities.signup.base.BaseRegistrationFragment;
import com.evveto.android.ui.activities.signup.base.UserRegister;
import com.evveto.android.ui.view.ViewPagerCustomDuration;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RegistrationActivity extends AppCompatActivity {

    @BindView(R.id.main_background)
    protected ImageView    background;
    @BindView(R.id.fragment_pager)
    protected ViewPagerCustomDuration viewPager;
    @BindView(R.id.next)
    protected Button nextButton;
    @BindView(R.id.back)
    protected ImageButton backButton;

    /**
     * Holds the step fragments. getItem returns the instance kept in its list, so calls from the
     * activity reach the fragment the pager shows.
     */
    private StatePagerAdapter fragmentAdapter;

    // salt mixed into the sign-up request signature
    private String signupSalt = "YOUR_SIGNUP_SALT";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_up);
        ButterKnife.bind(this);
        setBackgroundImage(this.getIntent());
        fragmentAdapter = new StatePagerAdapter(getSupportFragmentManager());
        // Swiping is off, so pages change only through Next and Back, which also update the button
        // text.
        viewPager.setScrollEnable(false);
        viewPager.setAdapter(fragmentAdapter);
    }

    //region view
    private void setBackgroundImage(Intent intent) {
        // Default background, kept for a null intent, a missing witch_activity extra, or any form
        // other than FACEBOOK and SOCIAL.
        int resourceId = R.drawable.background_test_1;

        if (intent != null && intent.hasExtra("witch_activity")) {
            // The extra holds a LoginForm ordinal, which fromInt maps back to the enum. A missing
            // extra falls back to NORMAL's ordinal.
            int ordinal = intent.getIntExtra("witch_activity", BaseLoginActivity.LoginForm.NORMAL.ordinal());

            BaseLoginActivity.LoginForm loginForm = BaseLoginActivity.LoginForm.fromInt(ordinal);

            switch (loginForm) {
                case FACEBOOK:
                    resourceId = R.drawable.background_test_2;
                    break;
                case SOCIAL:
                    resourceId = R.drawable.background_test_3;
                    break;
            }
        }
        // noFade shows the image at once, without Picasso's fade-in.
        Picasso.with(this).load(resourceId).noFade().into(background);
    }

    private void onChangeButtonText(boolean fillData) {
        // true on the last page, where Next submits, so the button reads start; false returns it
        // to next.
        if (fillData) {
            nextButton.setText(R.string.start);
        } else {
            nextButton.setText(R.string.next);
        }
    }

    /**
     * Enables or disables every step fragment and the Next button together. The button text
     * becomes register when enabled and the loading string when disabled, replacing whatever
     * onChangeButtonText set.
     */
    private void setContentEnable(final boolean enable) {
        for (int i = 0; i < fragmentAdapter.getCount(); i++) {
            fragmentAdapter.getItem(i).setContentEnable(enable);
        }
        nextButton.setEnabled(enable);
        nextButton.setText(enable ? R.string.register : R.string.com_facebook_loading);
    }
    //endregion


    //region logic

    @OnClick(R.id.next)
    public void onNextClick(View view){
        // Page 0 only validates and moves on, handing its UserRegister to page 1; any later page
        // validates and submits. An invalid page leaves the pager and the button unchanged.
        int pos = viewPager.getCurrentItem();
        if (pos == 0) {
            if (fragmentAdapter.getItem(pos).isDataValid()) {
                fragmentAdapter.getItem(pos + 1).setUserData(fragmentAdapter.getItem(pos).getUserData());
                viewPager.setCurrentItem(pos + 1, true);
                onChangeButtonText(true);
            }
        } else {
            if (fragmentAdapter.getItem(pos).isDataValid()) {
                doSignUp(fragmentAdapter.getItem(pos).getUserData());
            }
        }
    }

    /**
     * Chains registration, profile fetch and landing event; each later step runs only inside the
     * success callback of the step before it.
     */
    private void doSignUp(final UserRegister userData) {
        // The date part is today's day in GMT, formatted as yyyyMMdd with US digits, so the hash
        // does not change with the device's time zone or locale. The hash input is the android id,
        // then the salt, then the email, then that date.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String sha1 =
                Utils.SHA1(Utils.getAndroidId(RegistrationActivity.this) + signupSalt + userData.getEmail() + dateFormat.format(EvvetoApp.getCurrentDate()));

        // Blocks a second submission. Only a failed registration or profile fetch turns the
        // content back on.
        setContentEnable(false);
        // The android id is passed twice, in two separate parameters of the registration call.
        EvvetoApp.getApiService()
                .registration(
                        sha1,
                        LoginType.getString(LoginType.FORM),
                        userData.getEmail(), userData.getPass(),
                        userData.getName(), userData.getGender(), userData.getAge(),
                        Utils.getAndroidId(RegistrationActivity.this),
                        Utils.getAndroidId(RegistrationActivity.this),
                        new Callback<LoginResponse>() {
                            @Override
                            public void success(final LoginResponse loginResponse, final Response response) {
                                // With a body present, the sign-up is logged to the analytics
                                // services before any login data is stored.
                                if (loginResponse != null) {
                                    Utils.trackRegistrationAdwords(getApplicationContext());
                                    Answers.getInstance().logSignUp(new SignUpEvent()
                                            .putMethod("Button")
                                            .putSuccess(true));
                                    AnalyticUtils.sendEvent("Registration", "RegistrationSuccess");
                                    AppEventsLogger logger = AppEventsLogger.newLogger(RegistrationActivity.this);
                                    logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_REGISTRATION);

                                    // Login type, status, token and user id are written before the
                                    // profile request is sent.
                                    PreferenceManagerUtils.setLoginType(RegistrationActivity.this, LoginType.FORM);
                                    PreferenceManagerUtils.setLoginStatus(RegistrationActivity.this, LoginStatus.LOGGED_IN);
                                    PreferenceManagerUtils.setToken(RegistrationActivity.this, loginResponse.data.token);
                                    PreferenceManagerUtils.setUserID(RegistrationActivity.this, loginResponse.data.userId);

                                    EvvetoApp.getApiService()
                                            .getUser(String.valueOf(loginResponse.data.userId),
                                                    Locale.getDefault().getLanguage(), new Callback<UserResponse>() {
                                                        @Override
                                                        public void success(final UserResponse model, final Response response) {
                                                            // The whole UserResponse is saved as Gson JSON
                                                            // before rebuildAll and push registration run.
                                                            PreferenceManagerUtils.saveUserProfile(RegistrationActivity.this, new Gson().toJson(model));
                                                            EvvetoApp.rebuildAll();
                                                            FcmHelperRegister.getInstance(RegistrationActivity.this).startService();
                                                            WarmupResponse warmupResponse = PreferenceManagerUtils.getWarmup(RegistrationActivity.this);

                                                            // eventLanding stays null unless a stored warmup
                                                            // response passes validate(); in that case its
                                                            // signupType is sent.
                                                            String eventLanding = null;
                                                            if (warmupResponse != null && warmupResponse.validate()) {
                                                                eventLanding = warmupResponse.data.signupType;
                                                            }
                                                            EvvetoApp.getApiService()
                                                                    .eventLanding(eventLanding, LoginType.getString(LoginType.FORM), EvvetoApp.defaultResponse);
                                                            Intent intent = new Intent(RegistrationActivity.this, MainActivity.class);
                                                            // NEW_TASK with CLEAR_TASK starts MainActivity in a
                                                            // fresh task, so back from it does not return to
                                                            // this form. Extras given to this activity are
                                                            // passed on.
                                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                            if (getIntent().getExtras() != null) {
                                                                intent.putExtras(getIntent().getExtras());
                                                            }
                                                            startActivity(intent);
                                                            setResult(RESULT_OK);
                                                            finish();
                                                        }

                                                        @Override
                                                        public void failure(final RetrofitError error) {
                                                            // By this point login status, token and user id are
                                                            // already stored; only the form is turned back on.
                                                            setContentEnable(true);
                                                        }
                                                    });
                                }
                            }

                            @Override
                            public void failure(final RetrofitError error) {
                                // The error body is read as a RegistrationError. The dialog is
                                // shown only when that yields an object with an error.
                                if (Answers.getInstance() != null) {
                                    Answers.getInstance().logSignUp(new SignUpEvent()
                                            .putMethod("Button")
                                            .putSuccess(false));
                                }
                                AnalyticUtils.sendEvent("Registration", "RegistrationFail");
                                RegistrationError errorBody = EvvetoApp.errorBody(error);
                                if (errorBody != null && errorBody.error != null) {
                                    new MaterialDialog.Builder(RegistrationActivity.this)
                                            .title(R.string.error)
                                            .content(errorBody.error.message)
                                            .positiveColor(Color.WHITE)
                                            .positiveText(android.R.string.ok)
                                            .show();
                                }
                                // Runs whether or not a dialog was shown, so the form becomes
                                // usable again after any registration failure.
                                setContentEnable(true);
                            }
                        });
    }

    //endregion


    //region life
    @OnClick(R.id.back)
    public void onBackClick(View view){
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden both when leaving and when stepping back a page.
        KeyboardUtil.hideKeyboard(this);
        if (viewPager.getCurrentItem() == 0) {
            super.onBackPressed();
        } else {
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            // Stepping back from page 1 lands on page 0, where the button should read next.
            onChangeButtonText(false);
        }
    }
    //endregion

    private class StatePagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Starts with new step instances. instantiateItem replaces each one with the fragment the
         * manager actually returns, which after a state restore can be a recreated fragment.
         */
        private List<BaseRegistrationFragment> fragments;

        StatePagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            fragments.add(RegistrationStep1Fragment.getInstance());
            fragments.add(RegistrationStep2Fragment.getInstance());
        }

        @Override
        public BaseRegistrationFragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            BaseRegistrationFragment fragment = (BaseRegistrationFragment) super.instantiateItem(container, position);
            fragments.set(position, fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            // Two, since the list is filled in the constructor and later only changed through
            // set().
            return fragments.size();
        }
    }


}
