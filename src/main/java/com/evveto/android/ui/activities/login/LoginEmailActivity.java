/*
 * Email and password sign-in screen. onCreate binds the views and picks a background from the
 * login form passed by the launching screen. The Enter button and the keyboard's Done action both
 * validate the two fields and call enterLogin. enterLogin authorizes with the API and stores the
 * login type, status, token and user id. It then fetches the user profile and opens MainActivity
 * with this activity's extras, whether or not that fetch succeeds. A failed authorization
 * re-enables the button and shows either a retry dialog or the server's error message. While
 * resumed, the activity listens on the app event bus for deleted, banned and unverified account
 * errors.
 */
package com.evveto.android.ui.activities.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnLongClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.event.ApiEvent;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.AccountBlockActivity;
import com.evveto.android.ui.activities.AccountDeleteActivity;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.base.BaseLoginActivity;
import com.evveto.android.ui.activities.login.recovery.RecoveryPasswordActivity;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.mikepenz.materialize.util.KeyboardUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LoginEmailActivity extends AppCompatActivity {

    @BindView(R.id.main_background)
    protected ImageView background;

    @BindView(R.id.ED_sign_email)
    protected EditText emailEdit;

    @BindView(R.id.TI_sign_email)
    protected TextInputLayout textInputEmail;

    @BindView(R.id.ED_sign_pass)
    protected EditText passwordEdit;

    @BindView(R.id.TI_sign_pass)
    protected TextInputLayout textInputPass;

    @BindView(R.id.enter)
    protected Button enter;

    /**
     * Ordinal of the LoginForm read from "witch_activity", forwarded to password recovery; it
     * stays 0 when that extra is absent.
     */
    private int form;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        ButterKnife.bind(this);

        setBackgroundImage(getIntent());

        passwordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    final String email = emailEdit.getText().toString();
                    final String password = passwordEdit.getText().toString();

                    // The non-short-circuit & makes both validators run, so with both fields empty
                    // both inputs show their errors at once.
                    boolean valid = isEmailValid(email) & isPassValid(password);

                    if (valid) enterLogin(null, email, password);
                }
                // Returning true consumes every editor action on the password field, not only
                // Done.
                return true;
            }
        });
    }

    @OnClick(R.id.enter)
    public void onEnterClick(View v) {
        final String email = emailEdit.getText().toString();
        final String password = passwordEdit.getText().toString();

        boolean valid = isEmailValid(email) & isPassValid(password);

        if (valid) enterLogin(null, email, password);
    }

    @OnClick(R.id.remember_password)
    public void onRecoveryClick(View v) {
        AnalyticUtils.sendEvent("Recovery", "Click");
        Intent intent = new Intent(LoginEmailActivity.this, RecoveryPasswordActivity.class);
        // The recovery screen gets the same login form ordinal, so it can match the screen it came
        // from.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("witch_activity", form);
        startActivity(intent);
    }

    @OnClick(R.id.ic_back_toolbar)
    public void onBackToolBarClick(View v) {
        onBackPressed();
    }

    @OnLongClick(R.id.enter)
    public boolean onEnterLongClick(View v) {
        // Returning false leaves the long press unconsumed.
        return false;
    }

    private void setBackgroundImage(Intent intent) {
        int imageRes = R.drawable.background_test_1;

        if (intent != null && intent.hasExtra("witch_activity")) {

            // FACEBOOK and SOCIAL each get their own background; any other form keeps the first
            // image.
            form = intent.getIntExtra("witch_activity", BaseLoginActivity.LoginForm.NORMAL.ordinal());
            BaseLoginActivity.LoginForm loginForm = BaseLoginActivity.LoginForm.fromInt(form);
            switch (loginForm) {
                case FACEBOOK:
                    imageRes = R.drawable.background_test_2;
                    break;
                case SOCIAL:
                    imageRes = R.drawable.background_test_3;
                    break;
                default:
            }

        }

        // noFade shows the image at once, without Picasso's fade-in.
        Picasso.with(this).load(imageRes).noFade().into(background);
    }

    private boolean isEmailValid(String email) {
        // Only emptiness is checked; any non-empty text passes and clears an earlier error.
        if (email.isEmpty()) {
            textInputEmail.setErrorEnabled(true);
            textInputEmail.setError(getString(R.string.inputEmail));
            return false;
        } else {
            textInputEmail.setErrorEnabled(false);
            textInputEmail.setError(null);
        }

        return true;
    }

    private boolean isPassValid(String password) {

        if (password.isEmpty()) {
            textInputPass.setErrorEnabled(true);
            textInputPass.setError(getString(R.string.inputPassword));
            return false;
        } else {
            textInputPass.setErrorEnabled(false);
            textInputPass.setError(null);
        }

        return true;
    }

    /**
     * isRestore is null on a normal attempt and "true" on the retry from the HTTP 415 dialog. The
     * button stays disabled with a loading label until a failure re-enables it or the screen
     * finishes.
     */
    private void enterLogin(final String isRestore, final String email, final String pass){
        KeyboardUtil.hideKeyboard(LoginEmailActivity.this);

        AnalyticUtils.sendEvent("Login", "LoginButton");
        enter.setText(R.string.com_facebook_loading);
        enter.setEnabled(false);

        EvvetoApp.getApiService().authorization("form", isRestore, email, pass, Utils.getAndroidId(this), new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                // A null body returns early, leaving the button disabled and showing the loading
                // text.
                if (loginResponse == null) {
                    return;
                }

                PreferenceManagerUtils.setLoginType(LoginEmailActivity.this, LoginType.EMAIL);
                PreferenceManagerUtils.setLoginStatus(LoginEmailActivity.this, LoginStatus.LOGGED_IN);
                // The token and user id are stored before the profile fetch and stay stored even
                // if that fetch fails.
                PreferenceManagerUtils.setToken(LoginEmailActivity.this, loginResponse.data.token);
                PreferenceManagerUtils.setUserID(LoginEmailActivity.this, loginResponse.data.userId);

                EvvetoApp.getApiService().getUser(String.valueOf(loginResponse.data.userId),
                        PreferenceManagerUtils.HelperSettings.getLanguage(LoginEmailActivity.this), new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {

                        Answers.getInstance().logLogin(new LoginEvent()
                                .putMethod("Button")
                                .putSuccess(true));

                        // The profile is saved as JSON before rebuildAll runs, and the push
                        // registration service starts after that.
                        PreferenceManagerUtils.saveUserProfile(LoginEmailActivity.this, new Gson().toJson(userResponse));
                        EvvetoApp.rebuildAll();

                        FcmHelperRegister.getInstance(LoginEmailActivity.this).startService();

                        // Send event to server that user is authorized
                        WarmupResponse warmupResponse = PreferenceManagerUtils.getWarmup(LoginEmailActivity.this);

                        // signupType stays null when no valid warmup response is stored, and the
                        // landing event then sends null.
                        String signupType = null;
                        if (warmupResponse != null && warmupResponse.validate()) {
                            signupType = warmupResponse.data.signupType;
                        }

                        EvvetoApp.getApiService().eventLanding(
                                signupType,
                                LoginType.getString(LoginType.EMAIL),
                                EvvetoApp.defaultResponse);

                        Intent intent = new Intent(LoginEmailActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK makes MainActivity the root of a fresh task,
                        // removing this screen and the ones below it. The incoming extras are
                        // copied, so whatever was passed to this screen reaches MainActivity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                        startActivity(intent);

                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {

                        // The profile-failure path repeats the landing event and navigation of the
                        // success path. It skips the login log, profile save, rebuild and push
                        // registration, so MainActivity opens with the token stored but no saved
                        // profile.
                        WarmupResponse warmupResponse = PreferenceManagerUtils.getWarmup(LoginEmailActivity.this);

                        String signupType = null;
                        if (warmupResponse != null && warmupResponse.validate()) {
                            signupType = warmupResponse.data.signupType;
                        }

                        EvvetoApp.getApiService().eventLanding(
                                signupType,
                                LoginType.getString(LoginType.EMAIL),
                                EvvetoApp.defaultResponse);

                        Intent intent = new Intent(LoginEmailActivity.this, MainActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        if (getIntent().getExtras() != null) {
                            intent.putExtras(getIntent().getExtras());
                        }
                        startActivity(intent);

                        finish();
                    }
                });

            }

            @Override
            public void failure(RetrofitError error) {
                enter.setEnabled(true);
                enter.setText(R.string.enter);

                Answers.getInstance().logLogin(new LoginEvent()
                        .putMethod("Button")
                        .putSuccess(false));

                // A 415 status opens a dialog whose action button retries with isRestore "true",
                // using the same email and password.
                if (error.getResponse() != null && error.getResponse().getStatus() == 415) {

                    View dialogView = View.inflate(LoginEmailActivity.this, R.layout.dialog_self_remove, null);

                    MaterialDialog dialog = new MaterialDialog.Builder(LoginEmailActivity.this)
                            .customView(dialogView, true)
                            .show();

                    final Button action = (Button) dialogView.findViewById(R.id.action);
                    action.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Disabling the dialog button stops repeat taps from sending more
                            // retries while one is in flight.
                            action.setEnabled(false);
                            action.setText(R.string.com_facebook_loading);

                            enterLogin("true", email, pass);
                        }
                    });

                    dialog.show();


                } else {
                    // Other failures show a dialog only when the error body parses and holds an
                    // error object; otherwise the re-enabled button is the only feedback.
                    RegistrationError registrationError = EvvetoApp.errorBody(error);
                    if (registrationError != null && registrationError.error != null) {
                        new MaterialDialog.Builder(LoginEmailActivity.this)
                                .title(R.string.error)
                                .content(registrationError.error.message)
                                .positiveColor(Color.WHITE)
                                .positiveText(android.R.string.ok)
                                .show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause keeps the subscribers below active only
        // while the screen is in front, and the two calls must stay paired.
        EvvetoApp.getBus().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EvvetoApp.getBus().unregister(this);
    }

    @Subscribe
    public void responseUserStatusDelete(ApiEvent.Error.RemoveUser removeUser){
        AccountDeleteActivity.startAccountDeleteActivity(this);
    }

    @Subscribe
    public void responseStatusBad(ApiEvent.Error.BanUser badUser){
        AccountBlockActivity.startAccountBlockActivity(this);
    }

    @Subscribe
    public void responseUserUnverified(ApiEvent.Error.UserUnverified responseError) {
        // Checks the event and its body before reading body.error.message for the dialog text.
        if (responseError != null && responseError.body != null ) {
            new MaterialDialog.Builder(this)
                    .title(R.string.error)
                    .content(responseError.body.error.message)
                    .positiveText(android.R.string.ok)
                    .show();
        }
    }

}
