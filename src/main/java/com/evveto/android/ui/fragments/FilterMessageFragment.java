/*
 * Edits the message filter: an age range, a gender, and same-country and photo-only options, shown
 * in three spinners, two check boxes and an age label. onViewCreated fills the spinners, restores
 * the locally saved FilterMessageUser or picks a default age window from the user's own age, and
 * installs listeners that copy every change into filterUser. updateUI applies the filter returned
 * by the server to the same widgets. confirm saves filterUser locally, sends it as request
 * parameters and goes back. reset saves an empty filter, asks the server to delete all filters and
 * runs the setup again.
 */
package com.evveto.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.filter.message.FilterMessageResponse;
import com.evveto.android.model.FilterMessageUser;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.util.PreferenceManagerUtils;

import java.util.HashMap;
import java.util.Locale;

public class FilterMessageFragment extends AbstractBaseResponse<FilterMessageResponse> {
    @BindView(R.id.spinnerGender)
    protected Spinner spinnerGender;
    @BindView(R.id.spinner)
    protected Spinner spinner;
    @BindView(R.id.spinner2)
    protected Spinner spinner2;
    @BindView(R.id.wasMyCountry)
    protected CheckBox wasMyCountry;
    @BindView(R.id.wasPhoto)
    protected CheckBox wasPhoto;
    @BindView(R.id.age)
    protected TextView age;
    /**
     * Working copy edited by the listeners and read by confirm; null until onViewCreated.
     */
    private FilterMessageUser filterUser;

    public static FilterMessageFragment newInstance() {
        return new FilterMessageFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_filter_message, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    protected void updateData(int offset, int page_size) {
        EvvetoApp.getApiService().getFilterMessage(this);
    }

    @Override
    protected void updateUI(FilterMessageResponse data, boolean isAppend) {
        // Server values overwrite whatever onViewCreated selected.
        wasPhoto.setChecked(data.data.filters.photoOnly);
        wasMyCountry.setChecked(data.data.filters.myCountryOnly);
        // Gender codes map to spinner positions 0, 1 and 2; any other value leaves the current
        // selection as it is.
        if (data.data.filters.genderOnly.equals("all"))
            spinnerGender.setSelection(0);
        else if (data.data.filters.genderOnly.equals("m"))
            spinnerGender.setSelection(1);
        else if (data.data.filters.genderOnly.equals("f"))
            spinnerGender.setSelection(2);
        // Index is age minus 18, so ageStart 25 selects index 7, labelled 25; ages must lie within
        // 18..70 to hit a valid index.
        spinner.setSelection(data.data.filters.ageStart - 18);
        spinner2.setSelection(data.data.filters.ageEnd - 18);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterUser = PreferenceManagerUtils.FilterUserHelper.getFilterMessageUser(getActivity());

        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_filter_dropdown, R.id.title, getResources().getStringArray(R.array.gender_filter));
        adapter.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinnerGender.setAdapter(adapter);

        // Ages 18 to 70
        String[] from = new String[53];
        // Entry i is labelled with age i + 18, so index 0 is 18 and index 52 is 70; the listeners
        // and updateUI rely on this offset.
        for (int i = 0; i < 53; i++)
            from[i] = getString(R.string.from) + " " + (i + 18);
        ArrayAdapter<String> adapter3 = new ArrayAdapter<>(getActivity(), R.layout.item_filter_dropdown, R.id.title, from);
        adapter3.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinner.setAdapter(adapter3);

        String[] to = new String[53];
        for (int i = 0; i < 53; i++)
            to[i] = getString(R.string.to) + " " + (i + 18);
        ArrayAdapter<String> adapter4 = new ArrayAdapter<>(getActivity(), R.layout.item_filter_dropdown, R.id.title, to);
        adapter4.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinner2.setAdapter(adapter4);

        // Clamps the user's age to 18..70 so the default indices below stay within 0..52. Only a
        // local copy is changed.
        int userAge = EvvetoApp.getUser_2().age;
        if (userAge > 70)
            userAge = 70;
        else if (userAge < 18)
            userAge = 18;

        if (filterUser != null) {
            // The label is built from the saved ages, not read from the spinners.
            age.setText(String.format(Locale.getDefault(), "%s %d - %d", getString(R.string.age), filterUser.from, filterUser.to));
            // -1 marks an unset gender, in which case the spinner keeps its current selection.
            if (filterUser.gender != -1)
                spinnerGender.setSelection(filterUser.gender);
            wasMyCountry.setChecked(filterUser.wasMyCountry);
            wasPhoto.setChecked(filterUser.wasPhoto);
            spinner.setSelection(filterUser.from - 18);
            spinner2.setSelection(filterUser.to - 18);
        } else {
            // Fresh filter whose fields are filled in by the listeners below as selections are
            // reported.
            filterUser = new FilterMessageUser();
            // Default window around the user's age, given as spinner indices (age minus 18). Age
            // 68 gives 62 to 68, age 30 gives 24 to 36, age 22 gives 19 to 28, and age 19 gives 19
            // to 22. For clamped ages each branch keeps both indices within 0..52, and the last
            // branch always matches because of the clamp.
            if (userAge > 64) {
                spinner.setSelection(userAge - 18 - 6);
                spinner2.setSelection(userAge - 18);
            } else if (userAge > 24) {
                spinner.setSelection(userAge - 18 - 6);
                spinner2.setSelection(userAge - 18 + 6);
            } else if (userAge > 20) {
                spinner.setSelection(userAge - 18 - 3);
                spinner2.setSelection(userAge - 18 + 6);
            } else if (userAge >= 18) {
                spinner.setSelection(userAge - 18);
                spinner2.setSelection(userAge - 18 + 3);
            }
        }

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int startIndex = position + 18;
                filterUser.from = startIndex;
                // If the new start passes the end, the label shows the end age twice. For example,
                // start 40 with end 30 reads 30 - 30, and the end spinner is then moved up to
                // index 22 (age 40) so the start never exceeds the end.
                age.setText(String.format(Locale.getDefault(), "%s %d - %d", getString(R.string.age), position < spinner2.getSelectedItemPosition() ? startIndex : spinner2.getSelectedItemPosition() + 18, spinner2.getSelectedItemPosition() + 18));
                if (position > spinner2.getSelectedItemPosition()) {
                    spinner2.setSelection(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                int startIndex = position + 18;
                filterUser.to = startIndex;
                // Mirrors the start listener: an end below the start shows the start age twice and
                // moves the end spinner back to the start's index. For example, start 30 with end
                // 25 reads 30 - 30 and the end spinner returns to index 12.
                age.setText(String.format(Locale.getDefault(), "%s %d - %d", getString(R.string.age), spinner.getSelectedItemPosition() + 18, position > spinner.getSelectedItemPosition() ? startIndex : spinner.getSelectedItemPosition() + 18));
                if (position < spinner.getSelectedItemPosition()) {
                    spinner2.setSelection(spinner.getSelectedItemPosition());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        spinnerGender.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored as the spinner position; confirm converts it through getGender.
                filterUser.gender = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        wasMyCountry.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filterUser.wasMyCountry = isChecked;
            }
        });
        wasPhoto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                filterUser.wasPhoto = isChecked;
            }
        });
    }

    @OnClick(R.id.btnConfirm)
    protected void confirm() {
        // The local copy is updated before the request, whatever the server answers.
        PreferenceManagerUtils.FilterUserHelper.saveFilterMessageUser(getActivity(), filterUser);
        HashMap<String, Object> params = new HashMap<>();
        params.put("age_start", filterUser.from);
        params.put("age_end", filterUser.to);
        params.put("gender", filterUser.getGender());
        params.put("photo_only", filterUser.wasPhoto);
        params.put("my_country_only", filterUser.wasMyCountry);
        // defaultResponse is the shared callback, and the screen goes back without waiting for the
        // reply.
        EvvetoApp.getApiService().setFilterMessage(params, EvvetoApp.defaultResponse);
        getFragmentManagerHelper().onBack();
    }

    @OnClick(R.id.btnReset)
    protected void reset() {
        PreferenceManagerUtils.FilterUserHelper.saveFilterMessageUser(getActivity(), new FilterMessageUser());
        HashMap<String, Object> params = new HashMap<>();
        params.put("delete_all", true);
        EvvetoApp.getApiService().setFilterMessage(params, EvvetoApp.defaultResponse);
        // Re-running the setup rebuilds the spinner adapters and selections from stored
        // preferences and sets the listeners again on the same view.
        onViewCreated(getView(), null);
    }
}
