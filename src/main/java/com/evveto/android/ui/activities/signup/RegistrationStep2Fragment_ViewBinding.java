/*
 * Connects RegistrationStep2Fragment to its inflated layout: ButterKnife.bind(this, view) in that
 * fragment uses this binder, whose constructor looks up the email, password and confirmation
 * fields and their wrapping layouts by id and assigns them to the fragment. unbind nulls those
 * same six fields, and it may run only once for each binder.
 */
package com.evveto.android.ui.activities.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class RegistrationStep2Fragment_ViewBinding implements Unbinder {
    private RegistrationStep2Fragment target;

    @UiThread
    public RegistrationStep2Fragment_ViewBinding(RegistrationStep2Fragment target, View source) {
        this.target = target;

        // Each lookup fails with an error naming the field when the id is missing from the layout
        // or the view has another type, so the layout ids and these fields must stay in step.
        target.textInputEmail = Utils.findRequiredViewAsType(
                source, R.id.TI_sign_email, "field 'textInputEmail'", TextInputLayout.class);
        target.editTextEmail = Utils.findRequiredViewAsType(
                source, R.id.ED_sign_email, "field 'editTextEmail'", EditText.class);
        target.textInputPass = Utils.findRequiredViewAsType(
                source, R.id.TI_sign_pass, "field 'textInputPass'", TextInputLayout.class);
        target.editTextPass = Utils.findRequiredViewAsType(
                source, R.id.ED_sign_pass, "field 'editTextPass'", EditText.class);
        target.textInputConfirmPass = Utils.findRequiredViewAsType(
                source, R.id.TI_sign_pass_confirm, "field 'textInputConfirmPass'", TextInputLayout.class);
        target.editTextConfirmPass = Utils.findRequiredViewAsType(
                source, R.id.ED_sign_pass_confirm, "field 'editTextConfirmPass'", EditText.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegistrationStep2Fragment target = this.target;
        // Clearing target before the fields makes a repeated unbind throw instead of silently
        // nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textInputEmail = null;
        target.editTextEmail = null;
        target.textInputPass = null;
        target.editTextPass = null;
        target.textInputConfirmPass = null;
        target.editTextConfirmPass = null;
    }
}
