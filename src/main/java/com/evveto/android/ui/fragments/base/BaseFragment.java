/*
 * Base fragment for app screens. When the view is created it creates or refreshes an
 * UploadPhotoPresenter tied to the host activity, sizes the optional status bar view, and posts a
 * banner ad event on the app bus. While resumed it is registered on the bus, except ChatFragment.
 * On start it sets the analytics screen name. Activity results and permission results are passed
 * on to the presenter. The host activity must implement IFragmentManagerListener and
 * IMenuClickListener, because the casts are unchecked.
 */
package com.evveto.android.ui.fragments.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.OnClick;
import butterknife.Optional;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.event.AdsEvent;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.listeners.IMenuClickListener;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;

public class BaseFragment extends Fragment {

    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Optional bindings stay null when a subclass layout has no view with that id, so code using
     * them must null-check.
     */
    @Nullable
    @BindView(R.id.ic_menu)
    protected ImageButton ic_menu;

    @Nullable
    @BindView(R.id.statusBar)
    protected ImageView statusBar;

    /**
     * Created once per fragment instance. Later onViewCreated calls reuse it and only give it the
     * current activity's fragment manager helper.
     */
    private UploadPhotoPresenter uploadPhotoPresenter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (uploadPhotoPresenter == null) {
            uploadPhotoPresenter = new UploadPhotoPresenter(this, getFragmentManagerHelper());
        } else {
            uploadPhotoPresenter.updateFragmentHelper(getFragmentManagerHelper());
        }
        super.onViewCreated(view, savedInstanceState);
        setLayoutParamsStatusBar(view);
        // Runs on every view creation, including when a view is recreated for the same fragment.
        EvvetoApp.getBus().post(new AdsEvent.Banner(0, true));
    }

    /**
     * Sets the status bar view to match-parent width and a height of Utils.getStatusBarHeight. The
     * LayoutParams subclass is chosen by the class of the layout params on the root's first child.
     * Any other params type leaves the view's layout params unchanged. The view must be a
     * ViewGroup with at least one child, otherwise the cast or getLayoutParams throws.
     */
    private void setLayoutParamsStatusBar(View view) {
        if (statusBar != null) {
            View parent = ((ViewGroup) view).getChildAt(0);
            if (parent.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getStatusBarHeight(getActivity()));
                statusBar.setLayoutParams(layoutParams);
            } else if (parent.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getStatusBarHeight(getActivity()));
                statusBar.setLayoutParams(layoutParams);
            } else if (parent.getLayoutParams() instanceof FrameLayout.LayoutParams) {
                FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, Utils.getStatusBarHeight(getActivity()));
                statusBar.setLayoutParams(layoutParams);
            }
        }
    }

    @Optional
    @OnClick(R.id.ic_menu)
    protected void menuButton() {
        ((IMenuClickListener) getActivity()).onClickMenu();
    }

    /**
     * Unchecked cast: throws ClassCastException if the activity lacks the interface, and yields
     * null when detached.
     */
    protected IFragmentManagerListener getFragmentManagerHelper() {
        return (IFragmentManagerListener) getActivity();
    }

    protected MainActivity getMainActivity() {
        return (MainActivity) getActivity();
    }

    protected UploadPhotoPresenter getUploadPhotoPresenter() {
        return uploadPhotoPresenter;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Uses the runtime subclass's simple name, so each concrete screen is reported under its
        // own name.
        AnalyticUtils.setScreenName(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Register in onResume and unregister in onPause are paired, so a fragment is subscribed
        // only while resumed. ChatFragment skips both and handles its own registration.
        if (!(this instanceof ChatFragment)) {
            EvvetoApp.getBus().unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!(this instanceof ChatFragment)) {
            EvvetoApp.getBus().register(this);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Null only if no view was ever created, since the presenter is made in onViewCreated.
        if (uploadPhotoPresenter != null) {
            uploadPhotoPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (uploadPhotoPresenter != null) {
            uploadPhotoPresenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
