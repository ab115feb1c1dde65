/*
 * Shared logic for the login screens. Subclasses call startSignInActivity or startSignUpActivity
 * to move on, or getLoginInteractor to run a social login. The interactor is built once, on first
 * use, and its listener hands each stage to the abstract onLogged hooks. onActivityResult must
 * keep forwarding to the interactor, because the Facebook SDK delivers its login result through
 * that path.
 */
package com.evveto.android.ui.activities.login.base;

import android.content.Intent;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.R;
import com.evveto.android.listeners.ILoginListener;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.login.LoginEmailActivity;
import com.evveto.android.ui.activities.login.interactor.LoginError;
import com.evveto.android.ui.activities.login.interactor.LoginInteractor;
import com.evveto.android.ui.activities.signup.RegistrationActivity;

/**
 * Base of the login screens. It opens the email sign-in and the sign-up form, tagged with the
 * screen's LoginForm under "witch_activity", and runs the social logins, whose progress reaches
 * the onLogged* callbacks.
 */
public abstract class BaseLoginActivity extends AppCompatActivity {

    /**
     * Null until getLoginInteractor is first called; while it is null, onActivityResult has
     * nothing to forward to.
     */
    private LoginInteractor loginInteractor;

    protected abstract void onLoggedIn();

    protected abstract void onLoggedCanceled();

    protected abstract void onLoggedFailed(LoginError loginError);

    protected abstract void onLoggedStart(LoginType loginType);

    protected void startSignInActivity(LoginForm form) {
        startWithForm(new Intent(this, LoginEmailActivity.class), form);
    }

    protected void startSignUpActivity(LoginForm form) {
        startWithForm(new Intent(this, RegistrationActivity.class), form);
    }

    /**
     * This screen's extras travel on, so the next screen can hand them to MainActivity.
     */
    private void startWithForm(Intent intent, LoginForm form) {
        // The carried extras go in before the form, so a "witch_activity" already among them is
        // overwritten by this screen's choice.
        if (getIntent().getExtras() != null) {
            intent.putExtras(getIntent().getExtras());
        }
        // Stored as an int and read back with LoginForm.fromInt, so reordering the enum constants
        // would change what each number means.
        intent.putExtra("witch_activity", form.ordinal());
        startActivity(intent);
    }

    protected LoginInteractor getLoginInteractor() {
        if (loginInteractor == null) {
            // One interactor per activity; its listener points back at this activity, so every
            // result lands on this screen's hooks.
            loginInteractor = new LoginInteractor(this, new ILoginListener() {
                @Override
                public void onLoginStarted(LoginType type) {
                    onLoggedStart(type);
                }

                @Override
                public void onLoginSuccess() {
                    onLoggedIn();
                }

                @Override
                public void onLoginFailed(LoginError error) {
                    // A null message shows no dialog, only the hook below; a finishing activity
                    // also gets no dialog.
                    if (error.getMessage() != null && !isFinishing()) {
                        new MaterialDialog.Builder(BaseLoginActivity.this)
                                .title(R.string.error)
                                .content(error.getMessage())
                                .positiveText(android.R.string.ok)
                                .show();
                    }
                    // Runs whether or not the dialog was shown.
                    onLoggedFailed(error);
                }

                @Override
                public void onLoginCanceled() {
                    onLoggedCanceled();
                }
            });
        }
        return loginInteractor;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Lets the callback the interactor registered with the Facebook SDK receive the login
        // result.
        if (loginInteractor != null) {
            loginInteractor.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Travels as its ordinal; fromInt maps unknown numbers to NORMAL.
     */
    public enum LoginForm {
        NORMAL, FACEBOOK, SOCIAL;

        /**
         * Example: 1 gives FACEBOOK and 2 gives SOCIAL, matching those ordinals; 0, -1 or 7 all
         * give NORMAL.
         */
        public static LoginForm fromInt(int integer) {
            switch (integer) {
                case 1:
                    return FACEBOOK;
                case 2:
                    return SOCIAL;
                default:
                    return NORMAL;
            }
        }
    }
}
