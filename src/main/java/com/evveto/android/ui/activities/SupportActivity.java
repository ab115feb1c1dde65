/*
 * Collects a free-text support message and posts it through the app's API service. onCreate
 * inflates the layout, binds the views and clears any validation error as soon as the text
 * changes. accept rejects messages shorter than 30 trimmed characters. Otherwise it locks the
 * button and sends the trimmed text, then closes the screen with a toast on success or re-enables
 * the button on failure. The back toolbar button simply finishes the activity.
 */
package com.evveto.android.ui.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SupportActivity extends AppCompatActivity {


    @BindView(R.id.inputView)
    protected EditText inputView;

    @BindView(R.id.accept)
    protected Button accept;

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support);
        // Binding must come after setContentView, because it looks up inputView and accept in the
        // inflated layout; without it the listener setup below would hit null fields.
        ButterKnife.bind(this);
        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the error on every edit makes the message set by accept disappear as
                // soon as the user types again.
                inputView.setError(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @OnClick(R.id.accept)
    protected void accept() {
        // Length is measured after trimming, so 29 letters padded with spaces still fail; the same
        // trimmed text is what gets sent.
        if (inputView.getText().toString().trim().length() < 30) {
            inputView.setError(getString(R.string.support_error));
        } else {
            // Disabling the button before the request blocks a second submission while the first
            // is in flight; failure is the only path that re-enables it.
            accept.setEnabled(false);
            accept.setText(R.string.com_facebook_loading);
            EvvetoApp.getApiService().sendSupport(inputView.getText().toString().trim(), 7, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Toast.makeText(SupportActivity.this, R.string.fastSendMessage, Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void failure(RetrofitError error) {
                    accept.setEnabled(true);
                    accept.setText(R.string.fastSend);
                }
            });
        }
    }


    @OnClick(R.id.backToolbar)
    protected void backToolbar() {
        finish();
    }


}
