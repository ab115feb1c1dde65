/*
 * Shows a grid of users who liked the current user, fetched page by page through getLikeMeUser
 * into a list behind a FavoritsRecyclerAdapter. Data, error and empty hooks fill the list or cover
 * frameView with a status screen, and the list is saved under "data" and restored in
 * onViewCreated. The class also has an Otto @Subscribe handler: when a LikedMeEvent arrives, it
 * puts a new entry at the top of the grid and scrolls there, but only once the list holds data.
 */
package com.evveto.android.ui.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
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
import com.evveto.android.api.model.likeMe.LikedMeResponse;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.event.SocketEvent;
import com.evveto.android.ui.adapters.FavoritsRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.Utils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class LikeMeFragment extends AbstractBaseResponse<LikedMeResponse> {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;

    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;

    @BindView(R.id.frameView)
    protected FrameLayout frameView;

    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * Shared by paged loads and live events: loads append to it or replace it, and each event
     * inserts at index 0.
     */
    private ArrayList<Visitor> users;
    /**
     * Made in onCreate so the event handler can find it non-null before any view exists. A restore
     * replaces it.
     */
    private FavoritsRecyclerAdapter adapter;

    public static LikeMeFragment newInstance(Bundle args) {
        LikeMeFragment fragment = new LikeMeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        users = new ArrayList<>();

        // The adapter takes the list and the screen width in pixels at creation.
        adapter = new FavoritsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container,false);
        // View fields are null until this bind, so everything after it depends on it.
        ButterKnife.bind(this, view);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        int countColumns;
        // Same column rule as the grid of liked users: width divided by photo size plus
        // (size/100)*20. For example, 288 px photos give 328 px cells, so a 1080 px phone gets
        // max(3, 3) = 3 columns.
        if (getResources().getBoolean(R.bool.isTablet) &&
                getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Tablet landscape reserves the pixel value pxFromDp returns for 320 and never drops
            // below 4 columns.
            countColumns = Math.max(4, (getActivity().getResources().getDisplayMetrics().widthPixels - Utils.pxFromDp(getActivity(), 320)) /
                    (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100 * 20)));
        } else {
            countColumns = Math.max(3, getActivity().
                    getResources().getDisplayMetrics().widthPixels / (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp)
                    + getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100 * 20));
        }

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), countColumns);

        recyclerView.setLayoutManager(layoutManager);

        // Item changes never resize the RecyclerView itself, so updates avoid a full relayout.
        recyclerView.setHasFixedSize(true);

        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(layoutManager));

        recyclerView.setAdapter(adapter);

        adapter.setFragmentManagerListener(getFragmentManagerHelper());
        super.onViewCreated(view, savedInstanceState);

        // After recreation the bundle's list replaces the empty one. A new adapter wraps it, and
        // the event handler and updateUI then work on that restored list.
        if (savedInstanceState != null) {
            users = (ArrayList<Visitor>) savedInstanceState.getSerializable("data");

            adapter = new FavoritsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);

            adapter.setFragmentManagerListener(getFragmentManagerHelper());

            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // This key must match the one read in onViewCreated.
        outState.putSerializable("data", users);
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);

        // Hides the spinner and stops the swipe indicator before covering the grid with the error
        // view.
        progressBar.setVisibility(View.GONE);

        swipeLayout.setRefreshing(false);
        new ViewResponseControl.Builder(frameView)
            .setScreen(ViewResponseControl.Screen.VISITORS)
            .setError(error)
            .setListener(new ViewResponseControl.UiListener() {
                @Override
                public void updateView(int indexRemove) {
                    // Retry removes the status view at the reported index, shows the spinner and
                    // reloads.
                    frameView.removeViewAt(indexRemove);
                    progressBar.setVisibility(View.VISIBLE);
                    refreshData();
                }
            })
            .build();
    }

    @Override
    protected void updateEmptyUI() {
        super.updateEmptyUI();

        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        // The empty case shows the LIKED_ME screen, whose action button opens RateUserFragment.
        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.LIKED_ME)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int indexRemove) {
                        // Reloads without showing the spinner, unlike the error retry.
                        frameView.removeViewAt(indexRemove);

                        refreshData();
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
                    }
                })
                .build();
    }

    /**
     * Handles a LikedMeEvent posted on an Otto bus.
     */
    @Subscribe
    public void newTypeEvent(SocketEvent.LikedMeEvent likedMeEvent) {
        // Skips the event while the list is empty: before the first page loads, or when the empty
        // screen is showing. A null event or payload is also ignored.
        if (adapter != null && !users.isEmpty() && likedMeEvent != null && likedMeEvent.likedMe != null) {
            // The new entry is marked new and online. Its name and id come from the payload's n
            // and s fields.
            Visitor visitor = new Visitor();
            visitor.isNew = true;
            visitor.isOnline = true;
            visitor.name = likedMeEvent.likedMe.n;
            // Timestamp in whole seconds since the epoch. For example, 1700000000123 ms becomes
            // 1700000000.
            visitor.ts = System.currentTimeMillis() / 1000;
            visitor.id = likedMeEvent.likedMe.s;

            visitor.photo = new Photo();
            // The only photo detail set is a thumbnail taken from the payload's p field.
            visitor.photo.setThumb(likedMeEvent.likedMe.p);

            users.add(0, visitor);

            // Notifying a single insert at 0 shifts the existing items down without rebinding the
            // whole grid.
            adapter.notifyItemInserted(0);

            // Scrolls to the top so the new entry is visible.
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    protected void updateData(int page, int howMuch) {
        EvvetoApp.getApiService().getLikeMeUser(page, howMuch, getCallback());
    }

    @Override
    protected void updateUI(LikedMeResponse likedMeResponse, boolean add) {
        // Stops the swipe indicator whatever the result, then either replaces the list (add false)
        // or appends to it.
        swipeLayout.setRefreshing(false);

        if (!add) {
            users.clear();
        }

        progressBar.setVisibility(View.GONE);

        users.addAll(likedMeResponse.data.favs);

        if (add) {
            // Start index = new size - added count. For example, 40 users plus 20 new gives 60 -
            // 20 = 40.
            adapter.notifyItemRangeInserted(users.size() - likedMeResponse.data.favs.size(),
                    likedMeResponse.data.favs.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // When restoring from a bundle, both loading indicators are turned off, since the grid is
        // already filled.
        if (savedInstanceState != null) {
            progressBar.setVisibility(View.GONE);

            swipeLayout.setRefreshing(false);
        }
    }
}
