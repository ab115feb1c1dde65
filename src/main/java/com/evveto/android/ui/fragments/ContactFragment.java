/*
 * Shows the user's contacts as a paged photo grid with pull-to-refresh, and requests pages through
 * the API service. The base class runs the flow: it calls updateData to ask for a page, and the
 * response ends up in updateUI, updateEmptyUI or updateFailedUI. The adapter and this fragment
 * share one list, users, so the list must be changed in place and the adapter told what changed.
 * The list outlives rotation through the retained instance, and it is also written to the
 * saved-state bundle under "data".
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
import com.evveto.android.api.model.contact.ContactResponse;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.ui.adapters.FavoritsRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.Utils;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class ContactFragment extends AbstractBaseResponse<ContactResponse> {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @BindView(R.id.frameView)
    protected FrameLayout frameView;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;

    /**
     * The adapter holds this same list object, so putting a new list here needs a new adapter, as
     * onViewCreated does.
     */
    private ArrayList<Visitor> users;
    private FavoritsRecyclerAdapter adapter;


    public static ContactFragment newInstance(Bundle bundle) {
        ContactFragment fragment = new ContactFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance, with its list and adapter, is kept across configuration changes, so
        // onCreate runs only on first creation.
        setRetainInstance(true);

        users = new ArrayList<>();
        adapter = new FavoritsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_contact, container, false);
        ButterKnife.bind(this, view);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Column count is the screen width divided by one photo cell, which is the 96dp photo size
        // plus 20 for every full 100 pixels of it, all in integer division. For example a 288px
        // photo gives 288/100*20 = 40, so a 328px cell, and a 1080px wide screen gives 1080/328 =
        // 3 columns. A tablet in landscape first subtracts Utils.pxFromDp(320) from the width and
        // gets at least 4 columns; every other case gets at least 3.
        int column;
        if (getResources().getBoolean(R.bool.isTablet) && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            column = Math.max(4, (getActivity().getResources().getDisplayMetrics().widthPixels - Utils.pxFromDp(getActivity(), 320.0F)) / (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + ((getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100) * 20)));
        } else {
            column = Math.max(3, getActivity().getResources().getDisplayMetrics().widthPixels / (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + ((getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100) * 20)));
        }
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), column);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.setHasFixedSize(true);
        // The scroll listener is built around this same layout manager, so the manager has to
        // exist first.
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(gridLayoutManager));
        recyclerView.setAdapter(adapter);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());

        // The base class runs only once the grid, adapter and listener are in place.
        super.onViewCreated(view, savedInstanceState);

        // When a saved bundle exists, the list stored under "data" replaces users, and a new
        // adapter is made around it, because the adapter from onCreate still points at the old
        // list.
        if (savedInstanceState != null) {
            users = (ArrayList) savedInstanceState.getSerializable("data");
            adapter = new FavoritsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
            adapter.setFragmentManagerListener(getFragmentManagerHelper());
            recyclerView.setAdapter(adapter);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The whole list is stored, and onViewCreated reads it back under the same key.
        outState.putSerializable("data", users);
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
        // The error screen is laid over frameView. Its retry removes that screen by index, shows
        // the spinner again and reloads through refreshData.
        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.VISITORS)
                .setError(error)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int viewId) {
                        frameView.removeViewAt(viewId);
                        // update to loading ui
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
        // The empty screen differs from the error one in two ways: its retry reloads without
        // showing the spinner, and its button opens RateUserFragment through the fragment manager
        // helper.
        new ViewResponseControl.Builder(frameView)
                .setScreen(ViewResponseControl.Screen.CONTACT)
                .setListener(new ViewResponseControl.UiListener() {
                    @Override
                    public void updateView(int viewId) {
                        frameView.removeViewAt(viewId);
                        refreshData();
                    }
                })
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
                    }
                })
                .build();
    }

    @Override
    protected void updateData(int page, int countPage) {
        // page and countPage come from the base class, and the response goes to the base class's
        // callback.
        EvvetoApp.getApiService().getContact(page, countPage, getCallback());
    }

    @Override
    protected void updateUI(ContactResponse data, boolean isAdd) {
        swipeLayout.setRefreshing(false);

        // When isAdd is false the list is replaced by this page. When isAdd is true the contacts
        // are appended, and only the new range is announced to the adapter.
        if (!isAdd) {
            users.clear();
        }

        progressBar.setVisibility(View.GONE);
        users.addAll(data.data.contacts);
        if (isAdd) {
            // Appended items start right after the old end. With 20 shown and 10 new, users holds
            // 30, so the insert starts at 30 - 10 = 20 and covers 10 items.
            adapter.notifyItemRangeInserted(users.size() - data.data.contacts.size(), data.data.contacts.size());
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With a saved state the grid shows the restored list, so the progress bar and the refresh
        // spinner are turned off.
        if (savedInstanceState != null) {
            progressBar.setVisibility(View.GONE);
            swipeLayout.setRefreshing(false);
        }
    }
}
