/*
 * Lets the logged-in user edit their profile. It fills the form from EvvetoApp.getUser_2() and
 * sends edits to editUserProfile. Age, gender, country and city are sent as soon as they change,
 * while name, about, education and work go together only when Save is pressed. Every edit uses the
 * shared changeProfile callback, which reports back through the event bus. The avatar goes through
 * the upload presenter; when a photo event arrives, the user is fetched again, stored and shown,
 * and the screen can also delete the account and log out.
 */
package com.evveto.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.event.ToastEvent;
import com.evveto.android.event.UpdateProfileEvent;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.ui.activities.CountryListActivity;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.PreferenceManagerUtils;
import com.mikepenz.materialdrawer.util.KeyboardUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditProfileFragment extends BaseFragment {

    /**
     * Shared by every edit request here. Success posts UpdateProfileEvent; failure posts a
     * ToastEvent with the server's message, since Save has already closed this screen.
     */
    private Callback<UserResponse> changeProfile = new Callback<UserResponse>() {
        @Override
        public void success(UserResponse profileResponse, Response response) {
            EvvetoApp.getBus().post(new UpdateProfileEvent());
        }

        @Override
        public void failure(RetrofitError error) {
            RegistrationError body = EvvetoApp.errorBody(error);
            EvvetoApp.getBus().post(new ToastEvent(body != null && body.error != null ? body.error.message : error.getMessage()));
        }
    };

    @BindView(R.id.avatar)
    protected CircleImageView avatar;
    @BindView(R.id.editName)
    protected EditText editName;
    @BindView(R.id.about)
    protected EditText about;
    @BindView(R.id.education)
    protected EditText education;
    @BindView(R.id.work)
    protected EditText work;
    @BindView(R.id.spinnerAge)
    protected Spinner spinnerAge;
    @BindView(R.id.m)
    protected RadioButton m;
    @BindView(R.id.f)
    protected RadioButton f;
    @BindView(R.id.city)
    protected TextView cities;
    @BindView(R.id.country)
    protected TextView countries;

    /**
     * Country id used for city lookups and city edits. It starts as the user's countryId and
     * changes when a new country is picked.
     */
    private String qCountry;
    // skips the spinner's initial selection callback
    private int ageSelectionCount = 0;


    /**
     * Attached to the about, education and work fields so that dragging inside them scrolls the
     * field rather than its parent. Returning false leaves the event to the text field as usual.
     */
    private View.OnTouchListener onTouchListener = new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {
            // Disallow ScrollView to intercept touch events.
            v.getParent().requestDisallowInterceptTouchEvent(true);
            // Allow ScrollView to intercept touch events again.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    break;
            }

            // Handle ListView touch events.
            return false;
        }
    };

    public static EditProfileFragment newInstance(Bundle bundle) {
        EditProfileFragment fragment = new EditProfileFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Because the instance survives configuration changes, qCountry and the callbacks keep
        // their values and onCreate is not run again.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_profile, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Every field is read from the stored user each time the view is built, so the form shows
        // what getUser_2 holds at that moment.
        qCountry = EvvetoApp.getUser_2().countryId;
        Picasso.with(getActivity()).load(EvvetoApp.getUser_2().getPhotoThumb()).into(avatar);
        // This replaces the click listener the binding put on the avatar; both end in
        // uploadAvatarPhoto.
        avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUploadPhotoPresenter().uploadAvatarPhoto();
            }
        });
        editName.setText(EvvetoApp.getUser_2().name);
        about.setText(EvvetoApp.getUser_2().about);
        about.setOnTouchListener(onTouchListener);
        education.setText(EvvetoApp.getUser_2().education);
        education.setOnTouchListener(onTouchListener);
        work.setText(EvvetoApp.getUser_2().work);
        work.setOnTouchListener(onTouchListener);

        // 53 entries: index 0 is "18" and index 52 is "70".
        String arrayAge[] = new String[53];
        for (int i = 0; i < 53; i++) {
            arrayAge[i] = String.valueOf(i + 18);
        }
        ArrayAdapter<String> ageSpinnerAdapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, arrayAge);
        ageSpinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
        // The spinner holds ages 18 to 70, so the stored age is clamped into that range before it
        // is used as an index. For example, age 25 selects index 7. Only a local copy is changed.
        int userAge = EvvetoApp.getUser_2().age;
        if (userAge > 70) {
            userAge = 70;
        } else if (userAge < 18) {
            userAge = 18;
        }
        spinnerAge.setAdapter(ageSpinnerAdapter);
        spinnerAge.setSelection(userAge - 18);
        // Reset each time the view is built. The retained instance would otherwise carry the old
        // count, and the first callback would then send an edit.
        ageSelectionCount = 0;
        spinnerAge.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Later callbacks send position plus 18 as the age, so index 12 sends "30". The
                // count goes up on every call, the skipped first one included.
                if (ageSelectionCount > 0) {
                    Map<String, String> option = new HashMap<>();
                    option.put("age", String.valueOf(i + 18));
                    EvvetoApp.getApiService().editUserProfile(option, changeProfile);
                }
                ageSelectionCount++;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        String[] gender = getResources().getStringArray(R.array.gender);
        m.setText(gender[0]);
        f.setText(gender[1]);
        // The initial check is set before the listeners below are attached, so filling the form
        // sends nothing. Any gender other than "m" checks f.
        if (EvvetoApp.getUser_2().gender.equals("m"))
            m.setChecked(true);
        else
            f.setChecked(true);

        m.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only the button that becomes checked sends a request, so switching gender sends
                // one edit, not two.
                if (b) {
                    Map<String, String> option = new HashMap<>();
                    option.put("gender", "m");
                    EvvetoApp.getApiService().editUserProfile(option, changeProfile);
                }
            }
        });
        f.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    Map<String, String> option = new HashMap<>();
                    option.put("gender", "f");
                    EvvetoApp.getApiService().editUserProfile(option, changeProfile);
                }
            }
        });

        countries.setText(EvvetoApp.getUser_2().country);
        cities.setText(EvvetoApp.getUser_2().city);

        countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The "type" extra tells the list screen which list to show; its result comes back
                // to onActivityResult with CODE_COUNTRY.
                Intent copyNameList = new Intent(getActivity(), CountryListActivity.class);
                copyNameList.putExtra("type", "country");
                startActivityForResult(copyNameList, CountryListActivity.CODE_COUNTRY);
            }
        });
        cities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A city can't be picked until a country is shown; the city list is then limited
                // by qCountry.
                if (TextUtils.isEmpty(countries.getText().toString())) {
                    return;
                }
                Intent copyNameList = new Intent(getActivity(), CountryListActivity.class);
                copyNameList.putExtra("type", "city");
                copyNameList.putExtra("country_code", qCountry);
                startActivityForResult(copyNameList, CountryListActivity.CODE_CITY);
            }
        });
    }

    @OnClick(R.id.saveButton)
    void saveSettings() {
        // Only the four text fields go in this request, because the other fields were sent when
        // they changed. The screen goes back at once without waiting for the answer.
        Map<String, String> params = new HashMap<>();
        params.put("name", editName.getText().toString());
        params.put("about", about.getText().toString());
        params.put("education", education.getText().toString());
        params.put("work", work.getText().toString());
        EvvetoApp.getApiService().editUserProfile(params, changeProfile);
        // Without the helper the request is still sent, but the screen stays open.
        if (getFragmentManagerHelper() != null) {
            getFragmentManagerHelper().onBack();
        }
    }

    @OnClick(R.id.avatar)
    void updateAvatarButton() {
        getUploadPhotoPresenter().uploadAvatarPhoto();
    }

    @OnClick(R.id.deleteProfile)
    void deleteProfileButton() {
        new MaterialDialog.Builder(getActivity())
                .title(R.string.edit_delete_profile_title)
                .content(R.string.edit_delete_profile_input)
                .input(null, null, false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText(android.R.string.yes)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        AnalyticUtils.sendEvent("EditProfile", "DeleteProfile");

                        // The typed text goes with the delete request. Logout follows its answer,
                        // so that it can't end the session before the request is handled.
                        final Activity activity = getActivity();
                        EvvetoApp.getApiService().deleteProfile(EvvetoApp.getUser_2().id(activity), dialog.getInputEditText().getText().toString(), new Callback<Response>() {
                            @Override
                            public void success(Response response, Response response2) {
                                SettingsFragment.logOutUser(activity);
                            }

                            // Failure logs out as well, so the session ends whichever answer
                            // comes.
                            @Override
                            public void failure(RetrofitError error) {
                                SettingsFragment.logOutUser(activity);
                            }
                        });
                    }
                })
                .show();
    }

    @Subscribe
    public void onPhotoChange(UpdateProfileEvent.AddPhoto event) {
        // After a photo change, the full user is fetched again with the saved language setting, so
        // the new thumbnail address is known.
        EvvetoApp.getApiService().getUser(
                EvvetoApp.getUser_2().id(getActivity()),
                PreferenceManagerUtils.HelperSettings.getLanguage(getActivity()),
                new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        // The answer can arrive after the fragment has left its activity, and then
                        // nothing is stored or shown.
                        if (getActivity() != null) {
                            PreferenceManagerUtils.saveUserProfile(getActivity(), new Gson().toJson(userResponse));
                            // The saved profile is replaced with the fresh JSON before rebuildAll
                            // runs.
                            EvvetoApp.rebuildAll();
                            Picasso.with(getActivity()).load(userResponse.data.user.getPhotoThumb()).into(avatar);
                        }
                    }

                    // A failure is ignored, and the old avatar stays on screen.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                }
        );
    }

    @Override
    public void onStop() {
        super.onStop();
        // Hides the keyboard whenever the screen stops, for example after Save goes back.
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Sent each time the view is torn down while the stored login status is LOGGED_IN, whether
        // or not anything was edited.
        if (PreferenceManagerUtils.getLoginStatus(EvvetoApp.getContext()) == LoginStatus.LOGGED_IN) {
            getActivity().sendBroadcast(new Intent("com.evveto.android.UPDATE_USER"));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker returns another result code and changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            // A city edit sends the current country along with it. After a country pick, qCountry
            // already holds the new id, so the pair matches.
            if (requestCode == CountryListActivity.CODE_CITY) {
                Map<String, String> params = new HashMap<>();
                params.put("country_id", qCountry);
                params.put("city_id", data.getStringExtra("id"));
                EvvetoApp.getApiService().editUserProfile(params, changeProfile);
                cities.setText(data.getStringExtra("name"));
            } else if (requestCode == CountryListActivity.CODE_COUNTRY) {
                Map<String, String> params = new HashMap<>();
                params.put("country_id", data.getStringExtra("id"));
                EvvetoApp.getApiService().editUserProfile(params, changeProfile);
                qCountry = data.getStringExtra("id");
                cities.setText("");
                countries.setText(data.getStringExtra("name"));
            }
        }

    }
}
