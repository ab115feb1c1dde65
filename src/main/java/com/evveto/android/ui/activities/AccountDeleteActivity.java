/*
 * Shows a deleted-account notice whose text has the current user's id formatted into it, and logs
 * one "Show" event. It closes when the accept button is tapped. Callers start it for a result with
 * DELETE_REQUEST_CODE and always get RESULT_OK back, including when the user presses back.
 */
package com.evveto.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.util.AnalyticUtils;

import java.util.Locale;

public class AccountDeleteActivity extends AppCompatActivity {

  /**
   * Callers match this against the requestCode in onActivityResult.
   */
  public static int DELETE_REQUEST_CODE = 531;

  public static void startAccountDeleteActivity(Activity activity) {
    Intent intent = new Intent(activity, AccountDeleteActivity.class);
    activity.startActivityForResult(intent, DELETE_REQUEST_CODE);
  }

  /**
   * Requires EvvetoApp.getUser_2() to be non-null; it is dereferenced without a check.
   */
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_delete);
    ButterKnife.bind(this);
    setResult(RESULT_OK);

    AnalyticUtils.sendEvent("AccountDelete", "Show");

    TextView textView = (TextView) findViewById(R.id.text);
    // The user id is inserted into the block_2_text format string using the device's default
    // locale.
    textView.setText(
        String.format(Locale.getDefault(), getString(R.string.block_2_text), EvvetoApp.getUser_2().id(this)));
  }

  @OnClick(R.id.accept) protected void accept() {
    finish();
  }
}
