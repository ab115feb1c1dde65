/*
 * Connects RegistrationStep1Fragment to its inflated layout: ButterKnife.bind(this, view) in that
 * fragment uses this binder, whose constructor finds each view by id under the given root and
 * writes it into the matching field of the fragment. unbind reverses this by nulling the same six
 * fields, and it may run only once for each binder.
 */
package com.evveto.android.ui.activities.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class RegistrationStep1Fragment_ViewBinding implements Unbinder {
    private RegistrationStep1Fragment target;

    @UiThread
    public RegistrationStep1Fragment_ViewBinding(RegistrationStep1Fragment target, View source) {
        this.target = target;

        // findRequiredViewAsType fails with an error naming the field when the id is absent or the
        // view has another type, so the layout ids and these fields must stay in step.
        target.textInputName = Utils.findRequiredViewAsType(source, R.id.TI_sign_name, "field 'textInputName'", TextInputLayout.class);
        target.editTextName = Utils.findRequiredViewAsType(source, R.id.ED_sign_name, "field 'editTextName'", EditText.class);
        target.radioGroup = Utils.findRequiredViewAsType(source, R.id.radio_group, "field 'radioGroup'", RadioGroup.class);
        target.ageSpinner = Utils.findRequiredViewAsType(source, R.id.age_spinner, "field 'ageSpinner'", Spinner.class);
        target.genderError = Utils.findRequiredViewAsType(source, R.id.gender_error, "field 'genderError'", TextView.class);
        target.ageError = Utils.findRequiredViewAsType(source, R.id.age_error, "field 'ageError'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegistrationStep1Fragment target = this.target;
        // Because target is cleared before the fields, a second call fails with
        // IllegalStateException instead of nulling the fields again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textInputName = null;
        target.editTextName = null;
        target.radioGroup = null;
        target.ageSpinner = null;
        target.genderError = null;
        target.ageError = null;
    }
}
