package com.evveto.android.ui.activities.sms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;

import com.evveto.android.R;
import com.evveto.android.listeners.IBaseFragmentManagerListener;
import com.evveto.android.listeners.IMenuClickListener;

/**
 * Phone verification by SMS: the phone step, then the code step on the back stack. A confirmed
 * code finishes the activity (SmsVerificationCodeFragment does that). The type chooses the
 * profile-validation or the unban endpoints.
 */
public class SmsActivity extends AppCompatActivity implements IBaseFragmentManagerListener, IMenuClickListener {

    public static void startSmsActivity(Context context, SmsVerifyType type) {
        Intent intent = new Intent(context, SmsActivity.class);
        intent.putExtra("type", type);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms);
        // After a re-creation the fragment manager restores the steps itself.
        if (savedInstanceState == null) {
            onChangeFragment(SmsVerificationPhoneFragment.newInstance((SmsVerifyType) getIntent().getSerializableExtra("type")));
        }
    }

    @Override
    public void onChangeFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onChangeFragmentStack(Fragment fragment) {
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack("back")
                .commitAllowingStateLoss();
    }

    /**
     * The fragments' menu/back button: one step back, or leave from the first step.
     */
    @Override
    public void onClickMenu() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }
}
