/*
 * Shows a paged grid of mutual users. updateData asks the API service for a page by offset and
 * count, passing the callback from getCallback(). updateUI then either replaces or extends the
 * users list that the adapter renders in place. The column count is worked out from the screen
 * width and the photo size when the view is created. Failed and empty responses hide both loading
 * indicators and build a status screen in frameView whose listener removes that screen and
 * reloads. The users list is saved under "data" and read back after recreation.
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
import com.evveto.android.api.model.mutual.MutualResponse;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.ui.adapters.FavoritsRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.Utils;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class MutualFragment extends AbstractBaseResponse<MutualResponse> {
    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @BindView(R.id.frameView)
    protected FrameLayout frameView;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    /**
     * Shared by reference with the adapter: updateUI changes it in place, so the adapter's
     * notifications must match its contents.
     */
    private ArrayList<Visitor> users;
    private FavoritsRecyclerAdapter adapter;

    public static MutualFragment newInstance(Bundle bundle) {
        MutualFragment frag = new MutualFragment();
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The list and adapter are made here, not in onCreateView, so they are kept across view
        // recreation. The adapter also gets the screen width in pixels.
        users = new ArrayList<>();
        adapter = new FavoritsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_visitors, container, false);
        ButterKnife.bind(this, view);

        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);


        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // Each cell is the photo size plus 20 percent, found by integer division. For example,
        // with a 288 px photo, 288/100*20 = 40, so a cell is 328 px. A 1080 px screen then gives
        // 1080/328 = 3 columns, and that is never less than 3.
        int column = 0;
        // On a landscape tablet, 320dp converted to pixels is taken from the width first, and at
        // least 4 columns are used.
        if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column = Math.max(4, (getActivity().getResources().getDisplayMetrics().widthPixels - Utils.pxFromDp(getActivity(), 320.0F)) / (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100 * 20));
        } else {
            column = Math.max(3, getActivity().getResources().getDisplayMetrics().widthPixels / (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100 * 20));
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), column);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The base class's scroll listener is built on this grid manager, so it reads positions
        // from the same column layout.
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(gridLayoutManager));
        recyclerView.setAdapter(adapter);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());
        super.onViewCreated(view, savedInstanceState);

        // After recreation, the saved list replaces the one from onCreate. A new adapter is bound
        // to it, because the old adapter still holds the previous list.
        if (savedInstanceState != null) {
            users = (ArrayList<Visitor>) savedInstanceState.getSerializable("data");
            adapter = new FavoritsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
            adapter.setFragmentManagerListener(getFragmentManagerHelper());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The key must match the one read in onViewCreated, which casts the value back to
        // ArrayList<Visitor>.
        savedInstanceState.putSerializable("data", users);

    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        // The retry listener removes the error screen at the given index, shows the spinner again
        // and reloads through refreshData.
        new ViewResponseControl.Builder(frameView).setScreen(ViewResponseControl.Screen.VISITORS).setError(error).setListener(new ViewResponseControl.UiListener() {
            @Override
            public void updateView(int position) {
                frameView.removeViewAt(position);
                progressBar.setVisibility(View.VISIBLE);
                refreshData();
            }
        }).build();
    }

    @Override
    protected void updateEmptyUI() {
        super.updateEmptyUI();
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        // In the empty screen, tapping its button switches the menu to the rating screen. Its
        // listener drops the screen and reloads, without showing the spinner.
        new ViewResponseControl.Builder(frameView).setScreen(ViewResponseControl.Screen.MUTUAL).setListener(new ViewResponseControl.UiListener() {
            @Override
            public void updateView(int position) {
                frameView.removeViewAt(position);
                refreshData();
            }
        }).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
            }
        }).build();
    }

    @Override
    protected void updateData(int offset, int count) {
        // The offset and count come from the caller. The result arrives through getCallback()
        // rather than being returned.
        EvvetoApp.getApiService().getMutualUser(offset, count, getCallback());
    }

    @Override
    protected void updateUI(MutualResponse mutualResponse, boolean append) {
        swipeLayout.setRefreshing(false);
        // A non-append response is a fresh first page, so the old items are dropped before adding.
        if (!append) {
            users.clear();
        }
        progressBar.setVisibility(View.GONE);
        users.addAll(mutualResponse.data.favs);
        if (append) {
            // The insert range starts where the new items begin. For example, with 20 old items
            // and 10 new ones, the size is 30, so the range starts at 30 - 10 = 20 and covers 10
            // items.
            adapter.notifyItemRangeInserted(users.size() - mutualResponse.data.favs.size(), mutualResponse.data.favs.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // A restored view already has its list, so both loading indicators are turned off rather
        // than left waiting for a request.
        if (savedInstanceState != null) {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
        }
    }

}
