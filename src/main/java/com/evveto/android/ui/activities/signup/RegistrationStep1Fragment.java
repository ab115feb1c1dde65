/*
 * Collects the first registration step, a name, a gender and an age, into a UserRegister and shows
 * an error beside each invalid field. ButterKnife binds the widgets in onCreateView, onViewCreated
 * attaches listeners and fills the age list, and each validate method checks its widget and writes
 * the value into userData only on success. Checks run as the user leaves or changes a field, and
 * run for all three fields when the host calls isDataValid.
 */
package com.evveto.android.ui.activities.signup;

import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evveto.android.R;
import com.evveto.android.ui.activities.signup.base.BaseRegistrationFragment;
import com.evveto.android.ui.activities.signup.base.UserRegister;
import com.evveto.android.util.Utils;
import com.mikepenz.materialize.util.KeyboardUtil;

import java.util.regex.Pattern;

public class RegistrationStep1Fragment extends BaseRegistrationFragment {

    @BindView(R.id.gender_error)
    protected TextView genderError;

    @BindView(R.id.TI_sign_name)
    protected TextInputLayout textInputName;

    @BindView(R.id.age_error)
    protected TextView ageError;

    @BindView(R.id.ED_sign_name)
    protected EditText editTextName;

    @BindView(R.id.radio_group)
    protected RadioGroup radioGroup;

    @BindView(R.id.age_spinner)
    protected Spinner ageSpinner;

    private UserRegister userData;

    public static RegistrationStep1Fragment getInstance() {
        return new RegistrationStep1Fragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A retained instance gets onCreate only once, so the UserRegister created below survives
        // activity recreation instead of being replaced by an empty one.
        setRetainInstance(true);

        userData = new UserRegister();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_reg_step1, container, false);

        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                KeyboardUtil.hideKeyboard(getActivity());

                validateGender();
            }
        });

        editTextName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action clears focus, which triggers the focus listener below and
                // so validates the name; returning false still lets the default action run.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editTextName.clearFocus();

                    KeyboardUtil.hideKeyboard(getActivity());
                }
                return false;
            }
        });

        editTextName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Validating on focus loss keeps errors from appearing while the user is still
                // typing.
                if (!hasFocus) validateName();
            }
        });

        // Slot 0 holds the prompt and slots 1 to 53 hold i + 17, so ages run from 18 to 70;
        // validateAge reverses this with position + 17, so both must change together.
        String[] items = new String[54];
        items[0] = getString(R.string.inputAge);

        for (int i = 1; i < items.length; i++)
            items[i] = String.valueOf(i + 17);

        ArrayAdapter<String> ageAdapter = new ArrayAdapter<>(getContext(),
                R.layout.item_spinner_white, items);
        ageSpinner.setAdapter(ageAdapter);

        ageSpinner.setSelection(0);
        ageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Skipping position 0 keeps the initial selection callback from showing an age
                // error before the user has picked anything.
                if (position != 0) validateAge();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        // The minimum width is the prompt's text width measured at the 16sp dimension plus
        // Utils.pxFromDp for 72, so the prompt fits inside the spinner.
        Paint paint = new Paint();
        paint.setTextSize(getResources().getDimensionPixelSize(R.dimen.size16sp));
        int textWidth = (int)paint.measureText(getString(R.string.inputAge));

        ageSpinner.setMinimumWidth(textWidth + Utils.pxFromDp(getContext(), 72));
    }

    private void showGenderError(boolean isError) {
        if (isError) {
            genderError.setText(getString(R.string.signup_gender_error_text));
            genderError.setTextColor(Color.RED);
            genderError.setVisibility(View.VISIBLE);
        } else {
            genderError.setVisibility(View.GONE);
        }
    }

    private void showAgeError(boolean isError) {
        if (isError) {
            ageError.setText(getString(R.string.signup_age_error_text));
            ageError.setTextColor(Color.RED);
            ageError.setVisibility(View.VISIBLE);
        } else {
            ageError.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean isDataValid() {
        // Non-short-circuit & runs all three validators, so every invalid field shows its error at
        // once, and the result is true only if all of them pass.
        return validateName() & validateGender() & validateAge();
    }

    private boolean validateName() {
        // Accepts one, two or three runs of letters from any script, separated by single
        // whitespace characters; matches() needs the whole text to fit, so two words with one
        // space pass, while a hyphen, a double space or a fourth word fails.
        Pattern pattern = Pattern.compile("^(\\p{L}+)|((\\p{L}+)(\\s)(\\p{L}+))|((\\p{L}+)(\\s)(\\p{L}+)(\\s)(\\p{L}+))$");

        // Length is checked first, so a one-letter name gets the length message rather than the
        // format message.
        if (editTextName.getText().toString().length() < 2) {
            textInputName.setErrorEnabled(true);
            textInputName.setError(getString(R.string.signup_name_length_error_text));
            return false;
        }

        if (!pattern.matcher(editTextName.getText()).matches()) {
            textInputName.setErrorEnabled(true);
            textInputName.setError(getString(R.string.signup_name_incorrect_error_text));
            return false;
        }

        textInputName.setErrorEnabled(false);
        textInputName.setError(null);

        userData.setName(editTextName.getText().toString());

        return true;
    }

    private boolean validateGender() {
        // -1 means that no button in the group is checked.
        if (radioGroup.getCheckedRadioButtonId() == -1) {
            showGenderError(true);
            return false;
        } else {
            showGenderError(false);
        }

        // Any checked button other than R.id.M is stored as "f".
        userData.setGender(radioGroup.getCheckedRadioButtonId() == R.id.M ?
                "m" : "f");

        return true;
    }

    private boolean validateAge() {
        if (ageSpinner.getSelectedItemPosition() == 0) {
            showAgeError(true);
            return false;
        } else {
            showAgeError(false);
        }

        int age = ageSpinner.getSelectedItemPosition() + 17;

        userData.setAge(age);

        return true;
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
        textInputName.setEnabled(enable);
        editTextName.setEnabled(enable);
        radioGroup.setEnabled(enable);
        ageSpinner.setEnabled(enable);
        genderError.setEnabled(enable);
        ageError.setEnabled(enable);
    }
}
