/*
 * Base for the app's dialogs that shows them without throwing on late or destroyed fragment
 * managers, reports each as an analytics screen on start, and wires in an UploadPhotoPresenter.
 * The presenter is built in onViewCreated from the host activity, and activity and permission
 * results reach it only once it exists.
 */
package com.evveto.android.ui.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;

import com.crashlytics.android.Crashlytics;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.fragments.base.UploadPhotoPresenter;
import com.evveto.android.util.AnalyticUtils;

public class BaseDialogFragment extends DialogFragment {

    private UploadPhotoPresenter uploadPhotoPresenter;

    /**
     * Show Dialog Fragment
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        // The add transaction uses commitAllowingStateLoss so showing after the activity saved its
        // state does not throw; a destroyed manager or an IllegalStateException is logged to
        // Crashlytics and the dialog is not shown.
        try {
            if (!manager.isDestroyed()) {
                manager.beginTransaction()
                        .add(this, tag)
                        .commitAllowingStateLoss();
            } else {
                Crashlytics.log("FragmentManager has been destroyed.");
            }
        } catch (IllegalStateException e) {
            Crashlytics.log(e.getMessage());
        }
    }

    public void show(FragmentManager fragmentManager) {
        // The tag is the runtime subclass's simple name, the same string onStart sends as the
        // screen name.
        show(fragmentManager, this.getClass().getSimpleName());
    }

    @Override
    public void onStart() {
        super.onStart();
        String screenName = this.getClass().getSimpleName();
        AnalyticUtils.setScreenName(screenName);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uploadPhotoPresenter = new UploadPhotoPresenter(this, getFragmentManagerHelper());
    }

    protected IFragmentManagerListener getFragmentManagerHelper() {
        // The cast throws ClassCastException when the host activity does not implement
        // IFragmentManagerListener.
        return (IFragmentManagerListener) getActivity();
    }

    protected UploadPhotoPresenter getUploadPhotoPresenter() {
        return uploadPhotoPresenter;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent returnedIntent) {
        super.onActivityResult(requestCode, resultCode, returnedIntent);
        // The presenter stays null until onViewCreated runs, so results arriving before then, or
        // for a dialog that never creates a view, are ignored.
        if (uploadPhotoPresenter != null) {
            uploadPhotoPresenter.onActivityResult(requestCode, resultCode, returnedIntent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (uploadPhotoPresenter != null) {
            uploadPhotoPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
