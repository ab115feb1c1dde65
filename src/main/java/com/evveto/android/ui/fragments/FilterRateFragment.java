/*
 * Lets the user set a filter of age range, gender, country and city, seeded from saved preferences
 * or, when nothing is saved, from the current user's profile. onViewCreated loads the saved
 * FilterUser, fills two age spinners, sets the initial selections and checkboxes, and installs
 * listeners that write each change straight into filterUser. Country and city are picked in
 * CountryListActivity and come back through onActivityResult, where a new country clears the city.
 * confirm saves filterUser, posts a FilterEvent on the app bus and navigates back, and until then
 * edits live only in filterUser.
 */
package com.evveto.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.event.FilterEvent;
import com.evveto.android.model.FilterUser;
import com.evveto.android.ui.activities.CountryListActivity;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.util.PreferenceManagerUtils;

import java.util.Locale;

public class FilterRateFragment extends BaseFragment {

    /**
     * Working copy edited in place by every listener; it is null right after loading when nothing
     * was saved, and is then replaced with a new FilterUser at the end of onViewCreated.
     */
    private FilterUser filterUser;

    @BindView(R.id.age)
    protected TextView age;
    @BindView(R.id.city)
    protected TextView cities;
    @BindView(R.id.country)
    protected TextView countries;
    @BindView(R.id.checkBoxMale)
    protected CheckBox male;
    @BindView(R.id.checkBoxFemale)
    protected CheckBox female;

    /**
     * Country id handed to the city picker; it is kept in step with filterUser.countryId whenever
     * the country changes.
     */
    private String qCountry;

    public static FilterRateFragment newInstance() {
        return new FilterRateFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_filter_rate, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        filterUser = PreferenceManagerUtils.FilterUserHelper.getFilterUser(getActivity());

        // The two checkboxes act as a pair: tapping one checks it and unchecks the other, and the
        // gender is stored as 0 for male and 1 for female.
        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                male.setChecked(true);
                female.setChecked(false);
                filterUser.gender = 0;
            }
        });

        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                female.setChecked(true);
                male.setChecked(false);
                filterUser.gender = 1;
            }
        });

        final Spinner spinner = (Spinner) view.findViewById(R.id.spinner);


        // Index i holds age i + 18, so the 53 entries run from 18 to 70, and a selected position
        // converts back to an age with position + 18.
        String[] years = new String[53];
        for (int i = 0; i < 53; i++) {
            int s = i + 18;
            years[i] = String.valueOf(getString(R.string.from) + " " + s);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), R.layout.item_filter_dropdown, R.id.title, years);
        adapter.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinner.setAdapter(adapter);


        final Spinner spinner2 = (Spinner) view.findViewById(R.id.spinner2);

        String[] years2 = new String[53];
        for (int i = 0; i < 53; i++) {
            int s = i + 18;
            years2[i] = String.valueOf(getString(R.string.to) + " " + s);
        }
        ArrayAdapter<String> adapter2 = new ArrayAdapter<>(getActivity(), R.layout.item_filter_dropdown, R.id.title, years2);
        adapter2.setDropDownViewResource(R.layout.item_filter_dropdown);
        spinner2.setAdapter(adapter2);


        // Clamped to the spinner range 18..70 so the default positions chosen below stay inside
        // the 53 entries; the clamped age is used only when no filter was saved.
        int userAge = EvvetoApp.getUser_2().age;
        if (userAge > 70) {
            userAge = 70;
        } else if (userAge < 18) {
            userAge = 18;
        }
        if (filterUser != null) {
            age.setText(String.format(Locale.getDefault(), "%s %d - %d", getString(R.string.age), filterUser.from, filterUser.to));
            // -1 means no gender was saved, and then the gender opposite to the user's own is
            // checked, as in the no-filter case below. setChecked here does not write
            // filterUser.gender; only the click listeners above do.
            if (filterUser.gender != -1) {
                if (filterUser.gender == 0) {
                    male.setChecked(true);
                } else {
                    female.setChecked(true);
                }
            } else {
                if (EvvetoApp.getUser_2().isMan()) {
                    female.setChecked(true);
                } else {
                    male.setChecked(true);
                }
            }
            // Saved ages map back to indexes by subtracting 18; for example, from 25 and to 40
            // select indexes 7 and 22.
            spinner.setSelection(filterUser.from - 18);
            spinner2.setSelection(filterUser.to - 18);
        } else {
            // Without a saved filter the range is placed around the user's age. For 30 it runs
            // from 24 to 36 (indexes 6 and 18), for 66 from 60 to 66, for 22 from 19 to 28, and
            // for 19 from 19 to 22. Every branch keeps both indexes within 0..52.
            if (userAge > 64) {
                spinner.setSelection((userAge - 18) - 6);
                spinner2.setSelection(userAge - 18);
            } else if (userAge > 24) {
                spinner.setSelection((userAge - 18) - 6);
                spinner2.setSelection((userAge - 18) + 6);
            } else if (userAge > 20) {
                spinner.setSelection((userAge - 18) - 3);
                spinner2.setSelection((userAge - 18) + 6);
            } else if (userAge >= 18) {
                spinner.setSelection((userAge - 18));
                spinner2.setSelection((userAge - 18) + 3);
            }
            if (EvvetoApp.getUser_2().isMan()) {
                female.setChecked(true);
            } else {
                male.setChecked(true);
            }
        }
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The label starts at the lower of from and to, so it never reads backwards. If
                // from passes to, spinner2 is moved up to the same index, which fires its own
                // listener and updates filterUser.to.
                int value = position + 18;
                filterUser.from = value;
                age.setText(String.format(Locale.getDefault(), "%s %d - %d",
                        getString(R.string.age),
                        position >= spinner2.getSelectedItemPosition() ? spinner2.getSelectedItemPosition() + 18 : value,
                        spinner2.getSelectedItemPosition() + 18)
                );

                if (position > spinner2.getSelectedItemPosition()) {
                    spinner2.setSelection(position);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        spinner2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                int value = position + 18;
                // to is written before the check below; if it lies under from, spinner2 is pulled
                // back to from's index, and the repeat callback overwrites filterUser.to with the
                // corrected age.
                filterUser.to = value;
                age.setText(String.format(Locale.getDefault(), "%s %d - %d",
                        getString(R.string.age),
                        spinner.getSelectedItemPosition() + 18,
                        position <= spinner.getSelectedItemPosition() ? spinner.getSelectedItemPosition() + 18 : value)
                );

                if (position < spinner.getSelectedItemPosition()) {
                    spinner2.setSelection(spinner.getSelectedItemPosition());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        countries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), CountryListActivity.class);
                intent.putExtra("type", "country");
                startActivityForResult(intent, CountryListActivity.CODE_COUNTRY);
            }
        });

        cities.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A city can only be chosen within a country, so the tap is ignored while no
                // country is shown; the picker receives qCountry as its country code.
                if (TextUtils.isEmpty(countries.getText().toString())) {
                    return;
                }

                Intent intent = new Intent(getActivity(), CountryListActivity.class);
                intent.putExtra("type", "city");
                intent.putExtra("country_code", qCountry);
                startActivityForResult(intent, CountryListActivity.CODE_CITY);
            }
        });

        // Each missing saved field falls back to the profile separately; for example, a saved
        // country with a null city shows the profile's city.
        if (filterUser != null) {
            cities.setText(filterUser.city == null ? EvvetoApp.getUser_2().city : filterUser.city);
            countries.setText(filterUser.country == null ? EvvetoApp.getUser_2().country : filterUser.country);
            qCountry = filterUser.countryId == null ? EvvetoApp.getUser_2().countryId : filterUser.countryId;
        } else {
            // Created after the listeners above were installed; they read the filterUser field
            // only when they run, so they act on this new object.
            filterUser = new FilterUser();

            // One assignment gives both qCountry and filterUser.countryId the profile's country
            // id.
            qCountry = filterUser.countryId = EvvetoApp.getUser_2().countryId;
            filterUser.cityId = EvvetoApp.getUser_2().cityId;
            filterUser.city = EvvetoApp.getUser_2().city;
            filterUser.country = EvvetoApp.getUser_2().country;

            cities.setText(filterUser.city);
            countries.setText(filterUser.country);
        }
    }

    @OnClick(R.id.confirm)
    protected void confirm() {
        PreferenceManagerUtils.FilterUserHelper.saveFilterUser(getActivity(), filterUser);
        EvvetoApp.getBus().post(new FilterEvent());

        getFragmentManagerHelper().onBack();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick leaves the filter unchanged; only a RESULT_OK reply is read, with the
        // chosen entry under "name" and "id".
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CountryListActivity.CODE_CITY) {
                filterUser.city = data.getStringExtra("name");
                filterUser.cityId = data.getStringExtra("id");
                cities.setText(filterUser.city);
            } else if (requestCode == CountryListActivity.CODE_COUNTRY) {
                // A new country invalidates the previous city, so the city name and id are blanked
                // and the city field is emptied; qCountry follows the new id for the next city
                // pick.
                qCountry = filterUser.countryId = data.getStringExtra("id");
                filterUser.country = data.getStringExtra("name");
                filterUser.cityId = "";
                filterUser.city = "";
                cities.setText("");
                countries.setText(filterUser.country);
            }
        }
    }
}
