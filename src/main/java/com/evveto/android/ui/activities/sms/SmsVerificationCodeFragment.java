/*
 * First of the SMS flow's two fragments to hold the verification-code step: the user types the
 * code, and a non-empty field turns the send button on. On a click, the code goes to one of two
 * endpoints, picked by the SmsVerifyType given to newInstance. The shared callback either finishes
 * the host activity or re-enables the button and shows the server's error message. The host
 * activity must implement IBaseFragmentManagerListener and, if the layout has a back button,
 * IMenuClickListener.
 */
package com.evveto.android.ui.activities.sms;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.listeners.IBaseFragmentManagerListener;
import com.evveto.android.listeners.IMenuClickListener;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsVerificationCodeFragment extends Fragment {
    @BindView(R.id.sendBtn)
    protected Button sendBtn;
    @BindView(R.id.inputView)
    protected EditText inputView;

    /**
     * The type is stored under the "type" key, and confirmCode reads it back from the arguments to
     * choose the endpoint.
     */
    public static SmsVerificationCodeFragment newInstance(SmsVerifyType from) {
        Bundle args = new Bundle();
        args.putSerializable("type", from);

        SmsVerificationCodeFragment fragment = new SmsVerificationCodeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, its arguments and the callback field are kept across activity recreation,
        // so a pending request still reports to this same object.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sms_verification_code, container, false);
        ButterKnife.bind(this, view);
		return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // An empty field disables the button and greys it out; any text enables it and
                // turns it blue. The length rule itself is enforced in confirmCode.
                if(s.length() == 0) {
                    sendBtn.setEnabled(false);
                    sendBtn.setBackgroundResource(R.drawable.btn_oval_gray);
                } else {
                    sendBtn.setEnabled(true);
                    sendBtn.setBackgroundResource(R.drawable.btn_oval_blue);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }

    @OnClick(R.id.sendBtn)
    protected void confirmCode() {
        // Codes shorter than 5 characters are rejected in the field, with no request sent. For
        // example, "1234" shows the error, and "12345" goes through.
        if(inputView.getText().length() < 5){
            inputView.setError(getString(R.string.verify_code_code));
        } else {
            inputView.setError(null);
            // The button stays disabled while the request is in flight, so repeated taps cannot
            // send the code twice; failure re-enables it.
            sendBtn.setEnabled(false);

            sendBtn.setText(R.string.com_facebook_loading);
            final SmsVerifyType type = (SmsVerifyType) getArguments().getSerializable("type");
            if(type == SmsVerifyType.VALIDATE_PROFILE) {
                EvvetoApp.getApiService().confirmSmsCode(inputView.getText().toString(), callback);
            } else if(type == SmsVerifyType.UNBAN_PROFILE) {
                EvvetoApp.getApiService().confirmSmsCodeUnban(inputView.getText().toString(), callback);
            }
        }
    }

    /**
     * Both endpoints share one callback, so success and failure handling is the same for
     * validation and unban.
     */
    private Callback<Response> callback = new Callback<Response>() {
        @Override
        public void success(Response response, Response response2) {
            // A response can arrive after the fragment is detached; isAdded guards getActivity and
            // the views from being used then.
            if(isAdded()) {
                getActivity().finish();
            }
        }

        @Override
        public void failure(RetrofitError error) {
            if(isAdded()) {
                sendBtn.setEnabled(true);
                sendBtn.setText(R.string.accept);

                // The dialog appears only when the error body parses and has an error object.
                // Otherwise the button is restored with no message shown.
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

    /**
     * Throws ClassCastException if the host activity does not implement
     * IBaseFragmentManagerListener.
     */
    protected IBaseFragmentManagerListener getFragmentManagerHelper() {
        return (IBaseFragmentManagerListener) getActivity();
    }

    /**
     * Optional, because the layout may have no backBtn; in that case the binding attaches no
     * listener.
     */
    @Optional
    @OnClick(R.id.backBtn)
    protected void menuButton() {
        ((IMenuClickListener) getActivity()).onClickMenu();
    }
}
