/*
 * Collects an email address and asks the server to start password recovery for it. onSendClick
 * validates the address and doRequest calls recoveryPassword. Success swaps the form for a
 * placeholder panel and hides the toolbar title, while failure restores the form and shows an
 * error dialog. The background image is chosen from the "witch_activity" extra.
 */
package com.evveto.android.ui.activities.login.recovery;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Patterns;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.ui.activities.login.base.BaseLoginActivity;
import com.squareup.picasso.Picasso;

import java.util.regex.Pattern;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class RecoveryPasswordActivity extends AppCompatActivity {

    @BindView(R.id.ED_recovery_email)
    protected TextInputEditText editTextEmail;
    @BindView(R.id.main_background)
    protected ImageView background;
    @BindView(R.id.placeHolder_mail)
    protected LinearLayout placeholderView;
    @BindView(R.id.main_content)
    protected RelativeLayout mainContentView;
    @BindView(R.id.TI_recovery_email)
    protected TextInputLayout textInputEmail;
    @BindView(R.id.titleToolbar)
    protected TextView titleToolbar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before ButterKnife.bind, which looks up every annotated id in it.
        setContentView(R.layout.activity_recovery_pass_step1);
        ButterKnife.bind(this);
        setBackgroundImage(getIntent());
    }

    /**
     * Both the toolbar back button and the close button call onBackPressed, so they behave like
     * the system back key.
     */
    @OnClick(R.id.backToolbar)
    public void onBackClick(View view) {
        onBackPressed();
    }

    @OnClick(R.id.send)
    public void onSendClick(View view) {
        String email = editTextEmail.getText().toString();
        if (isEmailValid(email)) {
            doRequest(email);
        }
    }

    @OnClick(R.id.btn_close_recovery)
    public void onCloseClick(View view) {
        onBackPressed();
    }

    /**
     * Uses the same mapping as the new password screen: background_test_1 by default or for
     * NORMAL, background_test_2 for FACEBOOK, background_test_3 for SOCIAL.
     */
    private void setBackgroundImage(Intent intent) {
        int background = R.drawable.background_test_1;
        if (intent != null && intent.hasExtra("witch_activity")) {
            switch (BaseLoginActivity.LoginForm.fromInt(intent.getIntExtra("witch_activity", BaseLoginActivity.LoginForm.NORMAL.ordinal()))) {
                case NORMAL:
                    break;
                case FACEBOOK:
                    background = R.drawable.background_test_2;
                    break;
                case SOCIAL:
                    background = R.drawable.background_test_3;
                    break;
            }
        }
        Picasso.with(this).load(background).noFade().into(this.background);
    }

    /**
     * Length is checked before format, so a 6-character string gets the length error whatever its
     * form; from 8 characters up, Pattern.matches requires the whole string to match
     * Patterns.EMAIL_ADDRESS.
     */
    private boolean isEmailValid(String email) {
        if (email.length() < 8) {
            textInputEmail.setEnabled(true);
            textInputEmail.setError(getString(R.string.signup_email_length_error_text));
            return false;
        } else if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email)) {
            textInputEmail.setEnabled(true);
            textInputEmail.setError(getString(R.string.signup_email_incorrect_error_text));
            return false;
        } else {
            // On a valid address the error is cleared and the input layout is disabled;
            // hidePlaceholderView later re-enables only the edit text.
            textInputEmail.setEnabled(false);
            textInputEmail.setError(null);
        }
        return true;
    }

    /**
     * The placeholder and the form are shown one at a time: showing one sets the other to GONE,
     * and the toolbar title follows the form.
     */
    private void showPlaceholderView() {
        placeholderView.setVisibility(View.VISIBLE);
        mainContentView.setVisibility(View.GONE);
        titleToolbar.setVisibility(View.GONE);
    }

    private void hidePlaceholderView() {
        placeholderView.setVisibility(View.GONE);
        mainContentView.setVisibility(View.VISIBLE);
        titleToolbar.setVisibility(View.VISIBLE);
        editTextEmail.setEnabled(true);
    }

    private void doRequest(String email) {
        // No response body is read on success; any successful reply just switches to the
        // placeholder.
        EvvetoApp.getApiService().recoveryPassword(email, new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                showPlaceholderView();
            }

            @Override
            public void failure(RetrofitError error) {
                // The form is restored first so the user can correct the address and send again.
                hidePlaceholderView();
                // The try block covers parsing the error body and building the dialog; any
                // exception there is only printed, and then no dialog is shown.
                try {
                    RegistrationError registrationError = EvvetoApp.errorBody(error);
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(RecoveryPasswordActivity.this)
                            .title(R.string.error)
                            .positiveColor(Color.WHITE)
                            .positiveText(android.R.string.ok);
                    // The dialog always appears with a title and an OK button; the message is
                    // added only when the error parses and carries an error object.
                    if (registrationError != null && registrationError.error != null) {
                        builder.content(registrationError.error.message);
                    }
                    builder.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
