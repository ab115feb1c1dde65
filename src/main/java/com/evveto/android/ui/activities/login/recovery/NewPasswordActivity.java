/*
 * Lets a user who holds a recovery token choose a new password, then signs them in with the
 * result. onSaveClick validates the two fields, and doRequest sends the token from the launching
 * intent plus the password to changePassword. On success it stores login status, token and user
 * id, fetches the user profile, saves it as JSON, and opens MainActivity on a fresh task. A
 * failure of either call re-enables the save button and shows the server's message when one can be
 * parsed. The background image depends on the "witch_activity" extra, as on the recovery email
 * screen.
 */
package com.evveto.android.ui.activities.login.recovery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.activities.login.base.BaseLoginActivity;
import com.evveto.android.util.PreferenceManagerUtils;
import com.squareup.picasso.Picasso;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The annotated views are filled by ButterKnife.bind in onCreate, so they are null before that
 * call and after unbinding.
 */
public class NewPasswordActivity extends AppCompatActivity {

    @BindView(R.id.ED_recovery_pass)
    protected TextInputEditText editTextPass;
    @BindView(R.id.ED_recovery_confirm_pass)
    protected TextInputEditText editTextConfirmPass;
    @BindView(R.id.main_background)
    protected ImageView background;
    @BindView(R.id.TI_sign_pass)
    protected TextInputLayout textInputPass;
    @BindView(R.id.TI_sign_pass_confirm)
    protected TextInputLayout textInputConfirmPass;
    @BindView(R.id.back)
    protected ImageButton backToolbar;
    @BindView(R.id.save)
    protected Button saveButton;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must run before ButterKnife.bind, since binding looks every annotated id
        // up in the inflated layout and fails on any that is missing.
        setContentView(R.layout.activity_recovery_pass_step2);
        ButterKnife.bind(this);
        setBackgroundImage(getIntent());
    }

    private void setBackgroundImage(Intent intent) {
        // background_test_1 is used when the intent lacks the extra or it maps to NORMAL; FACEBOOK
        // selects background_test_2 and SOCIAL selects background_test_3.
        int backgroundRes = R.drawable.background_test_1;
        if (intent != null && intent.hasExtra("witch_activity")) {
            switch (BaseLoginActivity.LoginForm.fromInt(intent.getIntExtra("witch_activity", BaseLoginActivity.LoginForm.NORMAL.ordinal()))) {
                case NORMAL:
                    break;
                case FACEBOOK:
                    backgroundRes = R.drawable.background_test_2;
                    break;
                case SOCIAL:
                    backgroundRes = R.drawable.background_test_3;
                    break;
            }
        }
        // noFade makes Picasso place the image without its fade-in animation.
        Picasso.with(this).load(backgroundRes).noFade().into(this.background);
    }

    /**
     * Requires at least 4 characters: "abc" (length 3) sets the length error on the password
     * layout, and "abcd" clears it; the error state is rewritten on every call.
     */
    private boolean isPassValid(String pass) {
        if (pass.length() < 4) {
            textInputPass.setErrorEnabled(true);
            textInputPass.setError(getString(R.string.signup_pass_length_error_text));
            return false;
        } else {
            textInputPass.setErrorEnabled(false);
            textInputPass.setError(null);
        }
        return true;
    }

    /**
     * Compares with equals, so case and whitespace must match exactly; a mismatch sets the error
     * on the confirm layout only.
     */
    private boolean isPassConfirmed(String pass, String confirmPass) {
        if (confirmPass.equals(pass)) {
            textInputConfirmPass.setErrorEnabled(false);
            textInputConfirmPass.setError(null);
            return true;
        } else {
            textInputConfirmPass.setErrorEnabled(true);
            textInputConfirmPass.setError(getString(R.string.signup_confirm_pass_error_text));
            return false;
        }
    }

    /**
     * The button is disabled with loading text while the request runs. A failure of either call
     * re-enables it.
     */
    private void triggerButtonText(boolean enabled) {
        saveButton.setEnabled(enabled);
        if (enabled) saveButton.setText(R.string.saveButton);
        else saveButton.setText(R.string.com_facebook_loading);

    }

    @OnClick(R.id.save)
    public void onSaveClick(View view) {
        // Both fields are read as typed, without trimming, so a trailing space counts toward the
        // 4-character minimum.
        String password = editTextPass.getText().toString();
        String confirmPass = editTextConfirmPass.getText().toString();
        // && stops at the first failing check, so the confirm field is only re-checked once the
        // password passes, and an old confirm error can stay visible meanwhile.
        if (isPassValid(password) && isPassConfirmed(password, confirmPass)) {
            doRequest(password);
        }
    }

    @OnClick(R.id.back)
    public void onBackClick(View view) {
        finish();
    }

    private void doRequest(String password) {
        triggerButtonText(false);
        // The token is taken from the "token" extra of the launching intent and passed unchanged;
        // Retrofit runs these callbacks on the main thread, so they may touch views directly.
        EvvetoApp.getApiService().changePassword(getIntent().getStringExtra("token"), password, new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                // Success_1 records the outcome of changePassword and Success_2 that of getUser,
                // both under the same "Recovery" event.
                Answers.getInstance().logCustom(new CustomEvent("Recovery")
                        .putCustomAttribute("Success_1", "True"));

                // Login status, token and user id are written before getUser runs and stay written
                // if that call fails.
                PreferenceManagerUtils.setLoginStatus(NewPasswordActivity.this, LoginStatus.LOGGED_IN);
                PreferenceManagerUtils.setToken(NewPasswordActivity.this, loginResponse.data.token);
                PreferenceManagerUtils.setUserID(NewPasswordActivity.this, loginResponse.data.userId);
                // The user id is sent as a string, together with the language saved in the helper
                // settings.
                EvvetoApp.getApiService().getUser(String.valueOf(loginResponse.data.userId), PreferenceManagerUtils.HelperSettings.getLanguage(NewPasswordActivity.this), new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        Answers.getInstance().logCustom(new CustomEvent("Recovery")
                                .putCustomAttribute("Success_2", "True"));

                        // The profile is stored as the Gson JSON of the whole UserResponse;
                        // rebuildAll and the FCM service start then run before MainActivity is
                        // opened.
                        PreferenceManagerUtils.saveUserProfile(NewPasswordActivity.this, new Gson().toJson(userResponse));
                        EvvetoApp.rebuildAll();
                        FcmHelperRegister.getInstance(NewPasswordActivity.this).startService();
                        Intent mainIntent = new Intent(NewPasswordActivity.this, MainActivity.class);
                        // NEW_TASK with CLEAR_TASK empties the back stack, so back from
                        // MainActivity cannot return to the recovery screens; finish ends this one
                        // as well.
                        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(mainIntent);
                        finish();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The button is re-enabled first, so the user can retry even when no
                        // dialog appears.
                        triggerButtonText(true);
                        Answers.getInstance().logCustom(new CustomEvent("Recovery")
                                .putCustomAttribute("Success_2", "False"));

                        RegistrationError registrationError = EvvetoApp.errorBody(error);
                        // A dialog is shown only when the error body parses and carries an error
                        // object; otherwise the failure is silent apart from the analytics event.
                        if (registrationError != null && registrationError.error != null) {
                            new MaterialDialog.Builder(NewPasswordActivity.this)
                                    .title(R.string.error)
                                    .content(registrationError.error.message)
                                    .positiveColor(Color.WHITE)
                                    .positiveText(android.R.string.ok)
                                    .show();
                        }
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // Handled the same way as the getUser failure but logged as Success_1; on this
                // path no login data has been stored yet.
                triggerButtonText(true);
                Answers.getInstance().logCustom(new CustomEvent("Recovery")
                        .putCustomAttribute("Success_1", "False"));
                RegistrationError registrationError = EvvetoApp.errorBody(error);
                if (registrationError != null && registrationError.error != null) {
                    new MaterialDialog.Builder(NewPasswordActivity.this)
                            .title(R.string.error)
                            .content(registrationError.error.message)
                            .positiveColor(Color.WHITE)
                            .positiveText(android.R.string.ok)
                            .show();
                }
            }
        });
    }
}
