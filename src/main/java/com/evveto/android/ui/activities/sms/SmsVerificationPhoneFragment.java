/*
 * Phone-number step of the SMS verification flow. Countries come from the server or, on failure,
 * from a bundled JSON asset, and fill a popup menu whose item ids are list indexes. indexSelected
 * ties the menu, the label button and the send request together. Sending checks the country and
 * number, calls the validation or unban endpoint for the SmsVerifyType argument, and on success
 * pushes SmsVerificationCodeFragment with the same type through the host activity.
 */
package com.evveto.android.ui.activities.sms;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.PopupMenu;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.sms.PhoneCountry;
import com.evveto.android.api.model.sms.SmsCodeResponse;
import com.evveto.android.listeners.IBaseFragmentManagerListener;
import com.evveto.android.listeners.IMenuClickListener;
import com.evveto.android.ui.activities.SupportActivity;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsVerificationPhoneFragment extends Fragment {
    @BindView(R.id.sendBtn)
    protected Button sendBtn;
    @BindView(R.id.inputView)
    protected EditText inputView;
    @BindView(R.id.spinner)
    protected TextView button;
    /**
     * -1 means no country is chosen yet. Otherwise it is an index into numbers, and it equals the
     * id of the popup menu item.
     */
    private int indexSelected = -1;
    /**
     * Null until the country request returns or the asset fallback is parsed.
     */
    private List<PhoneCountry> numbers;
    private PopupMenu popup;

    public static SmsVerificationPhoneFragment newInstance(SmsVerifyType from) {
        Bundle args = new Bundle();
        args.putSerializable("type", from);

        SmsVerificationPhoneFragment fragment = new SmsVerificationPhoneFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps numbers, indexSelected and the pending callbacks across activity recreation.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_verification_phone, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputView.requestFocus();
        // setNumbers in this request's callbacks uses popup, which is assigned right below.
        getCountryCodes();
        popup = new PopupMenu(getContext(), button);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            public boolean onMenuItemClick(MenuItem item) {
                inputView.setError(null);
                // The item id can be used as an index, because setNumbers adds item i with id i.
                indexSelected = item.getItemId();
                // Shows only the dialling code on the button; for example, code "44" becomes
                // "+44".
                button.setText(String.format("+%s", numbers.get(item.getItemId()).code));
                return true;
            }
        });

        button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                popup.show();
            }
        });
    }

    @OnClick(R.id.sendBtn)
    protected void sendSms() {
        // The country is checked before the number, so a missing country is reported even when the
        // number is also too short. Numbers need at least 6 characters.
        if (indexSelected == -1) {
            inputView.setError(getString(R.string.verify_phone_error_country));
        } else if (inputView.getText().length() < 6) {
            inputView.setError(getString(R.string.verify_phone_error_number));
        } else {
            inputView.setError(null);
            sendBtn.setEnabled(false);
            sendBtn.setText(R.string.com_facebook_loading);

            final SmsVerifyType type = (SmsVerifyType) getArguments().getSerializable("type");
            if(type == SmsVerifyType.VALIDATE_PROFILE) {
                // Sends the selected entry's country_code together with the raw typed number.
                EvvetoApp.getApiService().sendSmsCode(numbers.get(indexSelected).country_code, inputView.getText().toString(), callback);
            } else if(type == SmsVerifyType.UNBAN_PROFILE) {
                EvvetoApp.getApiService().sendSmsCodeUnban(numbers.get(indexSelected).country_code, inputView.getText().toString(), callback);
            }
        }
    }

    /**
     * Success restores the button first, so that returning to this fragment shows it usable, and
     * then moves on to the code step.
     */
    private Callback<Response> callback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            if (isAdded()) {
                sendBtn.setEnabled(true);
                sendBtn.setText(R.string.verify_phone_send_sms);

                // The SmsVerifyType is passed along, so the code fragment calls the matching
                // confirm endpoint.
                getFragmentManagerHelper().onChangeFragmentStack(SmsVerificationCodeFragment.newInstance((SmsVerifyType) getArguments().getSerializable("type")));
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if (isAdded()) {
                sendBtn.setEnabled(true);
                sendBtn.setText(R.string.verify_phone_send_sms);

                RegistrationError errorCode = EvvetoApp.errorBody(error);
                if (errorCode != null && errorCode.error != null) {
                    new MaterialDialog.Builder(getContext()).title(R.string.error)
                            .content(errorCode.error.message)
                            .positiveColor(ContextCompat.getColor(getContext(), R.color.accent))
                            .positiveText(android.R.string.ok).show();
                }
            }
        }
    };

    @OnClick(R.id.helpBtn)
    protected void openHelp() {
        startActivity(new Intent(getActivity(), SupportActivity.class));
    }

    public void getCountryCodes() {
		// The request is made with the current user's id and the stored token.
		EvvetoApp.getApiService().getCountryPrefix(EvvetoApp.getUser_2().id(getContext()), PreferenceManagerUtils.getToken(getContext()), new Callback<SmsCodeResponse>() {
			@Override
			public void success(SmsCodeResponse response, Response response2) {
				// The list is replaced only when the response passes validate(); if it does not,
				// the menu keeps its current items.
				if (isAdded() && response.validate()) {
					numbers = response.data.countries;
					setNumbers(numbers);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				if (isAdded()) {
					// fall back to the bundled country list and preselect the user's country
					numbers = new Gson().fromJson(readJSONFromAsset(), new TypeToken<List<PhoneCountry>>() {
					}.getType());
					setNumbers(numbers);
					// Preselection runs after setNumbers, so the device's country overrides any
					// entry flagged selected. The match ignores case, for example "us" matches
					// "US".
					String country = Utils.getUserCountry(getContext());
					if (!TextUtils.isEmpty(country)) {
						for (int i = 0; i < numbers.size(); i++) {
							if (country.equalsIgnoreCase(numbers.get(i).country_code)) {
								indexSelected = i;
								button.setText(String.format("+%s", numbers.get(i).code));
								break;
							}
						}
					}
				}
			}
		});
    }

    /**
     * Refills the menu with one item per country, with id i, which onMenuItemClick relies on. If
     * several entries are flagged selected, the last one wins.
     */
    private void setNumbers(List<PhoneCountry> countries) {
        // Clearing first means a second call replaces the items instead of appending duplicates.
        popup.getMenu().clear();
        for (int i = 0; i < countries.size(); i++) {
            PhoneCountry phoneCountry = countries.get(i);
            popup.getMenu().add(0, i, 0, String.format("+%s %s", phoneCountry.code, phoneCountry.country_name));
            if(phoneCountry.selected == true) {
                indexSelected = i;
                button.setText(String.format("+%s", phoneCountry.code));
            }
        }
    }

    /**
     * Reads the whole asset into one buffer sized by available(), and decodes it as UTF-8.
     */
    public String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getContext().getAssets().open("phone_country.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException | NullPointerException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Throws ClassCastException if the host activity does not implement
     * IBaseFragmentManagerListener.
     */
    protected IBaseFragmentManagerListener getFragmentManagerHelper() {
        return (IBaseFragmentManagerListener) getActivity();
    }

    /**
     * Optional, because the layout may lack ic_menu; the binding then skips it.
     */
    @Optional
    @OnClick(R.id.ic_menu)
    protected void menuButton() {
        ((IMenuClickListener) getActivity()).onClickMenu();
    }
}
