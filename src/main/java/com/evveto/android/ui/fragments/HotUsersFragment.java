/*
 * Shows a pageable list of users for one time window, taken from the "type" argument. The list
 * refreshes on pull-to-refresh and grows through a scroll listener supplied by the base class.
 * Each request goes through updateData to the API with this fragment as the callback, and the
 * updateUI, updateEmptyUI and updateFailedUI overrides handle the outcomes. The users list and its
 * adapter are created once in onCreate and outlive view recreation because the instance is
 * retained.
 */
package com.evveto.android.ui.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.hot.HotResponse;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.ui.adapters.HotRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.Utils;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class HotUsersFragment extends AbstractBaseResponse<HotResponse> {

    public static final String HOURS = "hour";
    public static final String DAY = "day";
    public static final String WEEK = "week";
    public static final String MONTH = "month";

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    @BindView(R.id.frameView)
    protected FrameLayout frameView;

    private HotRecyclerAdapter adapter;

    private ArrayList<UserLight> users;

    public static HotUsersFragment newInstance(String type) {
        HotUsersFragment fragment = new HotUsersFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type", type);

        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps users and the adapter across configuration changes; views
        // are bound anew in onCreateView and reattached to the same adapter.
        setRetainInstance(true);

        users = new ArrayList<>();
        // The content width is read once here and handed to the adapter at creation.
        int width = Utils.getContentWidthDisplay(getActivity());
        adapter = new HotRecyclerAdapter(users, width);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        ButterKnife.bind(this, view);

        // The fragment itself serves as the refresh listener, through the listener type its base
        // class implements.
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The endless-scroll listener is built by the base class around this same layout manager.
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(layoutManager));
        recyclerView.setAdapter(adapter);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void updateData(int offset, int limit) {
        // The window comes from the "type" argument set in newInstance; offset and limit page
        // through the results, and this fragment receives the response.
        EvvetoApp.getApiService().getHotUsers(getArguments().getString("type"), offset, limit, this);
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        notifyUI();
        // Builds an error screen inside frameView for this failure. Its retry removes that screen
        // by its index, shows the spinner again and starts a fresh load through refreshData.
        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.ONLINE)
                .setError(error)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int viewIndex) {
                        frameView.removeViewAt(viewIndex);
                        progressBar.setVisibility(View.VISIBLE);
                        refreshData();
                    }
                })
                .build();
    }

    @Override
    protected void updateEmptyUI() {
        super.updateEmptyUI();
        notifyUI();
    }

    @Override
    protected void updateUI(HotResponse data, boolean append) {
        notifyUI();

        // A non-append call is a fresh load, so the old rows are dropped; an append call adds the
        // next page after them, so 20 rows plus a page of 20 gives 40.
        if (!append) {
            users.clear();
        }

        users.addAll(data.data.people);
        adapter.notifyDataSetChanged();
    }

    /**
     * Called on every outcome, so both the first-load spinner and the pull-to-refresh indicator
     * stop.
     */
    private void notifyUI() {
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }
}
