/*
 * Shows a premium offer screen. Its header gets a tiled pattern background, six offer views plus
 * button3 all open the same PremiumDialog, and the back view returns through the fragment manager
 * helper. The string passed to newInstance travels in the fragment's arguments until clickPro
 * reads it. Views are bound in onCreateView, so header can only be used from onViewCreated onward.
 */
package com.evveto.android.ui.fragments;

import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.crashlytics.android.Crashlytics;
import com.evveto.android.R;
import com.evveto.android.ui.dialogs.PremiumDialog;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.mikepenz.materialdrawer.util.KeyboardUtil;

public class PremiumFragment extends BaseFragment {
    @BindView(R.id.header)
    ImageView header;

    /**
     * The "context" string is read back in clickPro and passed to PremiumDialog. When it is
     * missing, "evveto_profile" is used.
     */
    public static PremiumFragment newInstance(String context) {
        Bundle args = new Bundle();
        args.putString("context", context);
        PremiumFragment fragment = new PremiumFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance across configuration changes, and hides the soft keyboard for the
        // host activity as soon as the fragment is created.
        setRetainInstance(true);
        KeyboardUtil.hideKeyboard(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_premium, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeResource(getResources(), com.evveto.android.R.drawable.premium_pattern));
        // REPEAT on both axes tiles the decoded bitmap across the whole header instead of
        // stretching a single copy.
        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        header.setBackground(drawable);
    }

    @OnClick({R.id.view1, R.id.view2, R.id.view3, R.id.view4, R.id.view5, R.id.view6, R.id.button3})
    void clickPro() {
        // show() commits a fragment transaction, which throws IllegalStateException when the host
        // state has already been saved. In that case the click is dropped, and the exception is
        // only printed and logged to Crashlytics.
        try {
            PremiumDialog.newInstance(getArguments().getString("context", "evveto_profile")).show(getFragmentManagerHelper().getCurrentFragmentManager(), PremiumDialog.class.getSimpleName());
        } catch (IllegalStateException ignore) {
            ignore.printStackTrace();
            Crashlytics.logException(ignore);
        }
    }

    @OnClick(R.id.back)
    void back() {
        getFragmentManagerHelper().onBack();
    }
}
