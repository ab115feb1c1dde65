/*
 * Lists blocked users in a paged, pull-to-refresh recycler, fed by the blacklist API through the
 * paging and callback machinery of AbstractBaseResponse. Successful pages go through updateUI,
 * which either replaces or extends a single users list that the adapter reads directly. Errors and
 * empty results instead lay a message screen over frameView, and its retry action reloads from the
 * start. Because the fragment is retained, that list outlives view recreation and each new view
 * gets a new adapter over it.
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
import com.evveto.android.api.model.near.NearResponse;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.ui.adapters.BlacklistRecyclerAdapter;
import com.evveto.android.ui.adapters.EmptyRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class BlacklistFragment extends AbstractBaseResponse<NearResponse> {
    @BindView(R.id.recyclerView) protected RecyclerView recyclerView;
    @BindView(R.id.swipeLayout) protected SwipeRefreshLayout swipeLayout;
    @BindView(R.id.frameView) protected FrameLayout frameView;
    @BindView(R.id.progressBar) protected ProgressBar progressBar;
    private BlacklistRecyclerAdapter adapter;
    /**
     * Owned by the fragment and handed to every adapter; updateUI mutates it in place, so the
     * adapter must be notified after each change.
     */
    private ArrayList<UserLight> users;

    public static BlacklistFragment newInstance(Bundle bundle) {
        BlacklistFragment fragment = new BlacklistFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained, so users survive activity recreation and onCreate is not run
        // again. Each new view hierarchy gets a fresh adapter over the same users in onViewCreated.
        setRetainInstance(true);
        users = new ArrayList<>();
        adapter = new BlacklistRecyclerAdapter(getActivity(), users);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_blacklist, container, false);
        ButterKnife.bind(this, view);
        // Setup refresh listener which triggers new data loading
        swipeLayout.setOnRefreshListener(this);
        // Configure the refreshing colors
        swipeLayout.setColorSchemeResources(R.color.accent);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // A new adapter is built on each view creation so it binds to the current activity while
        // reusing the retained users list.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // Scrolling toward the end is handled by a listener from the base class, which is how
        // further pages are requested.
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(layoutManager));
        adapter = new BlacklistRecyclerAdapter(getActivity(), users);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());
        recyclerView.setAdapter(adapter);
        // The base class's view setup runs last, once the recycler already has its layout manager,
        // scroll listener and adapter.
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    protected void updateData(int page, int per_page) {
        // The result goes to the base class callback, which hands it to updateUI, updateEmptyUI or
        // updateFailedUI.
        EvvetoApp.getApiService().getBlacklist(page, per_page, getCallback());
    }

    @Override
    protected void updateUI(NearResponse response, boolean isAddAction) {
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);

        if (!isAddAction){
            users.clear();
        }
        users.addAll(response.data.people);
        // updateEmptyUI may have swapped in an EmptyRecyclerAdapter, so the real adapter is
        // reattached once data arrives.
        if (recyclerView.getAdapter() != adapter) {
            recyclerView.setAdapter(adapter);
        }

        if (isAddAction){
            // Notify adapter with appropriate notify methods
            adapter.notifyItemRangeInserted(users.size() - response.data.people.size(), response.data.people.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);

        // Lays an error message screen over frameView; its retry removes that overlay at the given
        // index, shows the spinner and reloads.
        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.MESSAGE)
                .setError(error)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int index) {
                        frameView.removeViewAt(index);
                        progressBar.setVisibility(View.VISIBLE);
                        refreshData();
                }})
                .build();
    }

    @Override
    protected void updateEmptyUI() {
        super.updateEmptyUI();
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        // Swaps in an empty adapter so stale rows disappear; updateUI puts the real adapter back
        // when data comes in.
        recyclerView.setAdapter(new EmptyRecyclerAdapter(getActivity(), 0));

        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.OTHER)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int index) {
                        frameView.removeViewAt(index);
                        // Unlike the error retry, the spinner is not shown again here before
                        // reloading.
                        refreshData();
                }})
                .build();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A non-null bundle means the view was recreated, so any loading indicator restored from
        // the old view is hidden.
        if (savedInstanceState != null) {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
        }
    }
}
