/*
 * Shows a blocked-account notice, logs one "Show" analytics event and closes when the accept
 * button is tapped. Callers start it for a result with BLOCK_REQUEST_CODE and always get RESULT_OK
 * back.
 */
package com.evveto.android.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.R;
import com.evveto.android.util.AnalyticUtils;

public class AccountBlockActivity extends AppCompatActivity {

  /**
   * Callers match this against the requestCode in onActivityResult.
   */
  public static int BLOCK_REQUEST_CODE = 532;

  public static void startAccountBlockActivity(Activity activity) {
    Intent intent = new Intent(activity, AccountBlockActivity.class);
    activity.startActivityForResult(intent, BLOCK_REQUEST_CODE);
  }

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_account_block);
    ButterKnife.bind(this);
    // Setting the result here means every way of leaving, including the back button, returns
    // RESULT_OK.
    setResult(RESULT_OK);

    AnalyticUtils.sendEvent("AccountBlock", "Show");
  }

  @OnClick(R.id.accept) protected void accept() {
    finish();
  }
}
