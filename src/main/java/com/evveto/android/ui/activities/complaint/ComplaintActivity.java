/*
 * Hosts the complaint flow in a single frame container. A caller fragment starts it for a result,
 * passing the user id, the place id and an optional media hash as extras. onCreate shows step 1
 * only on first creation. The step fragments then swap or stack further fragments through
 * onChangeFragment and onChangeFragmentStack. onClickMenu goes back one stacked fragment, or
 * closes the activity when nothing is stacked.
 */
package com.evveto.android.ui.activities.complaint;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntRange;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

import com.evveto.android.R;
import com.evveto.android.listeners.IBaseFragmentManagerListener;
import com.evveto.android.listeners.IMenuClickListener;

public class ComplaintActivity extends AppCompatActivity implements IBaseFragmentManagerListener, IMenuClickListener {

    /**
     * Values passed as "place_id". Step 1 uses them to choose which card opens on its own.
     * REQUEST_CODE is used as the request code.
     */
    public static int PLACE_SYMPATHY = 1;
    public static int PLACE_FEED = 2;
    public static int PLACE_PROFILE = 3;
    public static int PLACE_PHOTO = 4;
    public static int PLACE_THREAD = 5;
    public static int REQUEST_CODE = 8289;

    /**
     * The caller gets the outcome in its onActivityResult under REQUEST_CODE. mediaId may be null
     * and is stored as "photo_hash".
     */
    public static void startComplaintActivity(Fragment caller, @IntRange(from = 1, to = 5) int place, @NonNull String companionId, @Nullable String mediaId) {
        // caller.getActivity() must be non-null, so the fragment has to be attached; starting from
        // the fragment rather than its activity is what routes the result back to that fragment.
        Intent intent = new Intent(caller.getActivity(), ComplaintActivity.class);
        intent.putExtra("user_id", companionId);
        intent.putExtra("place_id", place);
        intent.putExtra("photo_hash", mediaId);
        caller.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    protected void onCreate(@android.support.annotation.Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_frame);
        // On recreation the fragment manager restores the earlier fragments itself, so adding step
        // 1 again would put a duplicate on top.
        if (savedInstanceState == null) {
            onChangeFragment(new ComplaintStep1Fragment());
        }
    }

    @Override
    public void onChangeFragment(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Replace adds no back stack entry, so the previous fragment cannot be popped back to.
        // commitAllowingStateLoss lets the swap happen even after state is saved, at the risk of
        // it being lost on restore.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container, fragment, fragment.getClass().getSimpleName())
                .commitAllowingStateLoss();
    }

    @Override
    public void onChangeFragmentStack(Fragment fragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // add keeps the previous step underneath, and the back stack entry is what lets
        // onClickMenu pop back to it.
        fragmentManager.beginTransaction()
                .add(R.id.frame_container, fragment, fragment.getClass().getSimpleName())
                .addToBackStack(null)
                .commitAllowingStateLoss();
    }

    @Override
    public void onClickMenu() {
        if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

}
