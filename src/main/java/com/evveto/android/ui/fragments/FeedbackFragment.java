/*
 * Support form where the user picks a category from a spinner and types a message of at least 30
 * characters before it is sent. A text watcher turns the send button accent-coloured once the
 * length reaches 30. confirmCode checks both rules, locks the button while the request runs, and
 * then either shows a thank-you dialog and goes back or restores the button and shows an error.
 * The fragment is retained across configuration changes.
 */
package com.evveto.android.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackFragment extends BaseFragment {

    @BindView(R.id.inputView)
    protected EditText inputView;

    @BindView(R.id.spinner)
    protected Spinner spinner;

    @BindView(R.id.sendBtn)
    protected Button sendBtn;

    public static FeedbackFragment newInstance() {
        Bundle bundle = new Bundle();
        FeedbackFragment fragment = new FeedbackFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any error left from a previous attempt is cleared as soon as the text starts to
                // change.
                inputView.setError(null);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same threshold as confirmCode: 29 characters keeps the grey colour and 30
                // switches to accent. Only the colour changes; the button stays clickable either
                // way.
                if (s.length() < 30)
                    sendBtn.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.md_blue_grey_500, null));
                else
                    sendBtn.setTextColor(ResourcesCompat.getColor(getContext().getResources(), R.color.colorAccent, null));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Item 0 of feedback_array serves as a prompt rather than a category, as confirmCode
        // shows.
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.feedback_array));
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
    }

    @OnClick(R.id.sendBtn)
    protected void confirmCode() {
        // Position 0 counts as no category chosen, and its own text is shown as the toast.
        if (spinner.getSelectedItemPosition() == 0) {
            Toast.makeText(getContext(), getResources().getStringArray(R.array.feedback_array)[0], Toast.LENGTH_SHORT).show();
            return;
        }
        if (inputView.getText().length() < 30) {
            inputView.setError(getString(R.string.support_error));
            return;
        }
        inputView.setError(null);
        // Disabling the button blocks a second send while the request is pending; the failure
        // callback turns it back on, and success leaves the screen.
        sendBtn.setEnabled(false);
        sendBtn.setText(R.string.com_facebook_loading);
        // The category is sent as its spinner position, so the order of feedback_array decides the
        // value the server receives.
        EvvetoApp.getApiService().sendSupport(inputView.getText().toString(), spinner.getSelectedItemPosition(), new Callback<Response>() {
            @Override
            public void success(Response response, Response response2) {
                // The reply can arrive after the fragment is detached; isAdded guards getContext
                // and getString, which need an attached fragment.
                if (isAdded()) {
                    new MaterialDialog.Builder(getContext())
                            .backgroundColor(Color.WHITE)
                            .customView(R.layout.dialog_thank_you, false)
                            .positiveText(R.string.close)
                            .show();
                    // Goes back right after the dialog is shown, without waiting for it to be
                    // closed.
                    getFragmentManagerHelper().onBack();
                }
            }

            @Override
            public void failure(RetrofitError error) {
                if (isAdded()) {
                    inputView.setError(getString(R.string.error));
                    // Restores the button to a sendable state with its normal label.
                    sendBtn.setEnabled(true);
                    sendBtn.setText(R.string.fastSend);
                }
            }
        });
    }


}
