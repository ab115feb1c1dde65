/*
 * Collects the second registration step, an email address, a password and its confirmation, into a
 * UserRegister that the host supplies through setUserData. Each field is checked when it loses
 * focus, isDataValid rechecks all three, and error text appears on the TextInputLayout wrapping
 * each field. The email is written to userData once it passes, and the password only when the
 * confirmation equals it. No UserRegister is created here, so setUserData must run before any
 * validation, including the focus listeners.
 */
package com.evveto.android.ui.activities.signup;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evveto.android.R;
import com.evveto.android.ui.activities.signup.base.BaseRegistrationFragment;
import com.evveto.android.ui.activities.signup.base.UserRegister;

import java.util.regex.Pattern;

public class RegistrationStep2Fragment extends BaseRegistrationFragment{

    @BindView(R.id.ED_sign_pass_confirm)
    protected EditText editTextConfirmPass;

    @BindView(R.id.TI_sign_pass)
    protected TextInputLayout textInputPass;

    @BindView(R.id.TI_sign_email)
    protected TextInputLayout textInputEmail;

    @BindView(R.id.TI_sign_pass_confirm)
    protected TextInputLayout textInputConfirmPass;

    @BindView(R.id.ED_sign_pass)
    protected EditText editTextPass;

    @BindView(R.id.ED_sign_email)
    protected EditText editTextEmail;

    private UserRegister userData;

    public static RegistrationStep2Fragment getInstance() {
        return new RegistrationStep2Fragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance across activity recreation keeps the UserRegister given through
        // setUserData attached.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reg_step2, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        editTextEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) validateEmail();
            }
        });

        editTextPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) validatePass();
            }
        });

        editTextConfirmPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) validateConfirmPass();
            }
        });
    }

    @Override
    public boolean isDataValid() {
        // Using & instead of && runs all three checks, so every error shows at once.
        return validateEmail() & validatePass() & validateConfirmPass();
    }

    private boolean validateEmail() {
        String email = editTextEmail.getText().toString();

        // Length is checked before format, so any address shorter than eight characters gets the
        // length message even if its format is valid.
        if (email.length() < 8) {
            showEmailError(true, getString(R.string.signup_email_length_error_text));
            return false;
        }

        // Compiles the platform email pattern on each call and requires the whole string to match
        // it.
        if (!Pattern.matches(Patterns.EMAIL_ADDRESS.pattern(), email)) {
            showEmailError(true,getString(R.string.signup_email_incorrect_error_text));
            return false;
        }

        userData.setEmail(email);

        showEmailError(false, null);

        return true;
    }

    private boolean validatePass() {
        // Only the length is enforced here: "abc" fails and "abcd" passes. The password itself is
        // stored by validateConfirmPass, not here.
        if (editTextPass.getText().toString().length() < 4) {
            showPassError(true);
            return false;
        } else
            showPassError(false);

        return true;
    }

    private boolean validateConfirmPass() {
        String pass = editTextPass.getText().toString();

        // This comparison does not depend on validatePass, so two empty fields count as a match
        // and store an empty password.
        if (!editTextConfirmPass.getText().toString().equals(pass)) {
            showConfirmPassError(true);
            return false;
        } else
            userData.setPass(pass);
            // Reached only on a match, because the mismatch branch returns before this line.
            showConfirmPassError(false);

        return true;
    }

    private void showEmailError(boolean isError, String errorText) {
        textInputEmail.setErrorEnabled(isError);

        if (isError)
            textInputEmail.setError(errorText);
        else
            textInputEmail.setError(errorText);
    }

    private void showPassError(boolean isError) {
        // Setting errorEnabled together with the text hides the error area when there is no error.
        textInputPass.setErrorEnabled(isError);

        if (isError)
            textInputPass.setError(getString(R.string.signup_pass_length_error_text));
        else
            textInputPass.setError(null);
    }

    private void showConfirmPassError(boolean isError) {
        textInputConfirmPass.setErrorEnabled(isError);

        if (isError)
            textInputConfirmPass.setError(getString(R.string.signup_confirm_pass_error_text));
        else
            textInputConfirmPass.setError(null);
    }

    @Override
    public UserRegister getUserData() {
        return userData;
    }

    @Override
    public void setUserData(UserRegister userData) {
        this.userData = userData;
    }

    @Override
    public void setContentEnable(boolean enable) {
        // Applies one enabled state to all six bound views.
        textInputEmail.setEnabled(enable);
        editTextEmail.setEnabled(enable);
        textInputPass.setEnabled(enable);
        editTextPass.setEnabled(enable);
        textInputConfirmPass.setEnabled(enable);
        editTextConfirmPass.setEnabled(enable);
    }
}
