/*
 * Second complaint step: shows the chosen complaint title, takes the user's details and submits
 * the complaint. newInstance packs the type id, title, hint and is_other flag into the arguments.
 * onViewCreated reads them, focuses the input and forces the soft keyboard open. send posts the
 * complaint with the ids from ComplaintActivity's intent, and on success returns RESULT_OK to the
 * caller and finishes. onDestroyView hides the keyboard again.
 */
package com.evveto.android.ui.activities.complaint;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Optional;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.listeners.IMenuClickListener;
import com.mikepenz.materialize.util.KeyboardUtil;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ComplaintStep2Fragment extends Fragment {

    /**
     * message is stored as type_id; step 1 passes the checked radio button's id, which equals the
     * sub-item type.
     */
    public static ComplaintStep2Fragment newInstance(int message, String title, String subTitle, boolean isOther) {
        Bundle bundle = new Bundle();
        bundle.putInt("type_id", message);
        bundle.putString("title", title);
        bundle.putString("hint", subTitle);
        bundle.putBoolean("is_other", isOther);
        ComplaintStep2Fragment fragment = new ComplaintStep2Fragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private EditText editText;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_complaint_step2, container, false);
        ButterKnife.bind(this, rootView);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.title)).setText(getArguments().getString("title", getString(R.string.complain_title)));
        editText = (EditText) view.findViewById(R.id.input);
        editText.setHint(getArguments().getString("hint"));
        editText.requestFocus();

        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which send and
        // onDestroyView both do.
        imm.toggleSoftInputFromWindow(editText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
    }

    @Optional
    @OnClick(R.id.ic_menu)
    protected void menuButton() {
        ((IMenuClickListener) getActivity()).onClickMenu();
    }

    /**
     * Skip and send both land here, so skipping still submits the complaint; empty text is
     * accepted unless is_other is set.
     */
    @OnClick({R.id.skip, R.id.send})
    protected void send() {
        // Emptiness is tested on the trimmed text, the same value that is sent.
        if (getArguments().getBoolean("is_other", false) && TextUtils.isEmpty(editText.getText().toString().trim())) {
            editText.setError(getString(R.string.questionnaire_hint));
        } else {
            final String userId = getActivity().getIntent().getStringExtra("user_id");
            final String mediaHash = getActivity().getIntent().getStringExtra("photo_hash");
            final String text = editText.getText().toString().trim();
            int placeId = getActivity().getIntent().getIntExtra("place_id", 0);
            int typeId = getArguments().getInt("type_id");
            getView().findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            KeyboardUtil.hideKeyboard(getActivity());
            // placeId falls back to 0 when the extra is absent, and mediaHash may be null because
            // the starter accepts a null media id.
            EvvetoApp.getApiService().setComplaints(userId, typeId, placeId, 2, mediaHash, text, new Callback<Response>() {
                @Override
                public void success(Response result, Response response) {
                    if (isAdded()) {
                        // Returning the original intent as result data gives the caller back the
                        // user_id, place_id and photo_hash it passed in; isAdded avoids a null
                        // activity if the fragment was removed while the request ran.
                        getActivity().setResult(Activity.RESULT_OK, getActivity().getIntent());
                        getActivity().finish();
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    if (isAdded()) {
                        // Failure only hides the progress bar, leaving the typed text in place for
                        // another try.
                        getView().findViewById(R.id.progressBar).setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        com.mikepenz.materialdrawer.util.KeyboardUtil.hideKeyboard(getActivity());
    }
}
