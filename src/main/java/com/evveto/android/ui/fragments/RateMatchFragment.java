/*
 * Shows a mutual-match screen with the matched user's photo beside the current user's photo, and
 * lets the user either close it or go straight to a chat. newInstance flattens a UserLight into a
 * Bundle of user_id, name, online and image. That same Bundle is later handed unchanged to
 * ChatFragment.newInstance when write is tapped. Navigation goes through
 * getFragmentManagerHelper(), and both actions skip it when that returns null.
 */
package com.evveto.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

public class RateMatchFragment extends BaseFragment {

    @BindView(R.id.image1)
    protected CircleImageView image1;

    @BindView(R.id.image2)
    protected CircleImageView image2;

    public static RateMatchFragment newInstance(UserLight user) {
        Bundle bundle = new Bundle();
        // The id is stored as a string, so a numeric id such as 42 is passed on as "42".
        bundle.putString("user_id", String.valueOf(user.id));
        bundle.putString("name", user.nameAge());
        bundle.putBoolean("online", user.isOnline);
        bundle.putString("image", user.getPhotoMiddle());
        return newInstance(bundle);
    }

    /**
     * Private, so the public newInstance taking a UserLight is the only way for other classes to
     * build the argument Bundle.
     */
    private static RateMatchFragment newInstance(Bundle bundle) {
        RateMatchFragment rateMatchFragment = new RateMatchFragment();
        rateMatchFragment.setArguments(bundle);
        return rateMatchFragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the instance, and the arguments it reads, across configuration changes.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate_mutual, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A missing "image" key falls back to the string "empty". image2 always shows the current
        // user's photo from EvvetoApp.getUser_2().
        Picasso.with(getContext()).load(getArguments().getString("image", "empty")).into(image1);
        Picasso.with(getContext()).load(EvvetoApp.getUser_2().getPhotoMiddle()).into(image2);
    }

    @OnClick(R.id.write)
    protected void write() {
        // close() runs first, so onBack() is requested before the chat fragment is pushed onto the
        // stack.
        close();
        if (getFragmentManagerHelper() != null)
            getFragmentManagerHelper().onChangeFragmentStack(ChatFragment.newInstance(getArguments()));
    }

    @OnClick(R.id.close)
    protected void close() {
        if (getFragmentManagerHelper() != null)
            getFragmentManagerHelper().onBack();
    }
}
