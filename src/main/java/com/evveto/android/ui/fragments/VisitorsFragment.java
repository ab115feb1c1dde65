/*
 * Shows the current user's profile visitors in a grid that loads pages from the API, supports
 * swipe-to-refresh and endless scrolling, and keeps the list across state saves. The same users
 * list backs the adapter, so updateUI changes it in place and then notifies the adapter. Index 0
 * of the grid is a promoted "app of the day" slot: clicks there are tracked and open it, and live
 * visits arriving over the socket bus are inserted at index 1 to stay behind it. Failed or empty
 * loads show an overlay in frameView whose retry action removes the overlay and reloads.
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
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.api.model.visitots.VisitorsResponse;
import com.evveto.android.event.SocketEvent;
import com.evveto.android.listeners.IMessageOnItemListener;
import com.evveto.android.ui.adapters.VisitorsRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.ScreenNative;
import com.evveto.android.util.ads.VoluumTrackingUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

import retrofit.RetrofitError;

public class VisitorsFragment extends AbstractBaseResponse<VisitorsResponse> implements IMessageOnItemListener {
  public static VisitorsFragment newInstance(Bundle args) {
    VisitorsFragment fragment = new VisitorsFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @BindView(R.id.recyclerView)
  protected RecyclerView recyclerView;

  @BindView(R.id.swipeLayout)
  protected SwipeRefreshLayout swipeLayout;

  @BindView(R.id.frameView)
  protected FrameLayout frameView;

  @BindView(R.id.progressBar)
  protected ProgressBar progressBar;

  private VisitorsRecyclerAdapter adapter;
  /**
   * Shared with the adapter; replacing this reference requires building a new adapter, which is
   * why the restore path does both.
   */
  private ArrayList<Visitor> users;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The list and adapter are created once per fragment instance, before any view exists, so data
    // survives view recreation while the fragment lives.
    users = new ArrayList<>();
    adapter = new VisitorsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
    adapter.setListener(this);
    // An impression of the app-of-the-day slot is recorded once per fragment creation, not per
    // view.
    VoluumTrackingUtils.trackImpr("visitors_app_of_the_day");
  }

  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_visitors, container, false);
    ButterKnife.bind(this, view);
    // The fragment itself handles pull-to-refresh.
    swipeLayout.setOnRefreshListener(this);
    swipeLayout.setColorSchemeResources(R.color.accent);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    boolean isTablet = getResources().getBoolean(R.bool.isTablet);
    int span;
    // Tablets in landscape reserve 320 dp of width before dividing, and use at least 4 columns;
    // everything else uses the full width and at least 3.
    if (isTablet && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
      // Each cell is the photo size plus 20 percent, with integer division: for a 288 px photo,
      // 288/100 is 2, so the cell is 288 + 40 = 328 px and a 1080 px phone gets 1080/328 = 3
      // columns.
      span = Math.max(4, (getActivity().getResources().getDisplayMetrics().widthPixels - com.evveto.android.util.Utils.pxFromDp(getActivity(), 320.0F)) /
          (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100 * 20));
    } else {
      span = Math.max(3, getActivity().getResources().getDisplayMetrics().widthPixels / (getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) + getResources().getDimensionPixelSize(R.dimen.sizePhoto96dp) / 100 * 20));
    }
    GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), span);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setHasFixedSize(true);
    // The scroll listener from the base class requests further pages through updateData as the
    // grid nears its end.
    recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(layoutManager));
    recyclerView.setAdapter(adapter);
    adapter.setFragmentManagerListener(getFragmentManagerHelper());
    super.onViewCreated(view, savedInstanceState);
    if (savedInstanceState != null) {
      // On recreation the saved list replaces the fresh one from onCreate, so a new adapter is
      // built around it and attached.
      users = (ArrayList<Visitor>) savedInstanceState.getSerializable("data");
      if (users != null) {
        if (users.size() > 0) {
          // The first saved entry is dropped before rebinding; an empty saved list is left as is.
          users.remove(0);
        }
        adapter = new VisitorsRecyclerAdapter(users, getResources().getDisplayMetrics().widthPixels);
        adapter.setFragmentManagerListener(getFragmentManagerHelper());
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
      }
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    // Stores the shared list as a Serializable under "data", the key read back in onViewCreated.
    outState.putSerializable("data", users);
  }

  @Override
  protected void updateData(int index, int limit) {
    // The fragment is passed as the response callback, so results come back through the base
    // class's handlers.
    EvvetoApp.getApiService().getVisitors(index, limit, this);
  }

  @Override
  protected void updateUI(VisitorsResponse visitorsResponse, boolean isAdd) {
    swipeLayout.setRefreshing(false);
    // isAdd true means a page is appended; false replaces the whole list.
    if (!isAdd) users.clear();
    progressBar.setVisibility(View.GONE);
    users.addAll(visitorsResponse.data.visitors);
    if (isAdd) {
      // The insert range starts at the old size: with 20 items and 10 new ones the list grows to
      // 30 and rows 20 to 29 are announced.
      adapter.notifyItemRangeInserted(users.size() - visitorsResponse.data.visitors.size(), visitorsResponse.data.visitors.size());
    } else {
      adapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void updateFailedUI(RetrofitError error) {
    super.updateFailedUI(error);
    progressBar.setVisibility(View.GONE);
    swipeLayout.setRefreshing(false);
    ViewResponseControl.Builder builder = new ViewResponseControl.Builder(frameView);
    builder.setScreen(ViewResponseControl.Screen.VISITORS);
    builder.setError(error);
    builder.setListener(new ViewResponseControl.UiListener() {
      @Override
      public void updateView(int index) {
        // The retry removes the overlay at the index it reports, shows the spinner again and
        // reloads from the start.
        frameView.removeViewAt(index);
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
    ViewResponseControl.Builder builder = new ViewResponseControl.Builder(frameView);
    builder.setScreen(ViewResponseControl.Screen.VISITORS);
    builder.setListener(new ViewResponseControl.UiListener() {
      @Override
      public void updateView(int index) {
        frameView.removeViewAt(index);
        // Unlike the error retry, this one reloads without showing the spinner.
        refreshData();
      }
    });
    builder.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // The overlay's button opens the RateUserFragment screen through the fragment manager
        // helper.
        getFragmentManagerHelper().onChangeMenuFragment(RateUserFragment.newInstance());
      }
    });
    builder.build();
  }

  @Subscribe
  public void newTypeEvent(SocketEvent.VisitEvent e) {
    // Live visits are only shown once a list has loaded; with an empty list the event is ignored
    // and the visit appears on the next load.
    if ((adapter != null) && (!users.isEmpty()) && (e != null) && (e.visitor != null)) {
      Visitor visitor = new Visitor();
      visitor.isNew = true;
      visitor.isOnline = true;
      visitor.name = e.visitor.n;
      // Timestamp in whole seconds, matching the ts unit used for stored visitors.
      visitor.ts = System.currentTimeMillis() / 1000;
      visitor.id = e.visitor.s;
      visitor.photo = new Photo();
      visitor.photo.setThumb(e.visitor.p);
      // Index 1 keeps the new visitor just after the promoted slot at index 0, and the grid
      // scrolls to show it.
      users.add(1, visitor);
      adapter.notifyItemInserted(1);
      recyclerView.scrollToPosition(1);
    }
  }

  @Override
  public void onItemClick(int position) {
    // Only the promoted slot reacts to clicks here.
    if (position == 0) {
      VoluumTrackingUtils.trackClick("visitors_app_of_the_day");
      getMainActivity().openAppOfTheDay(ScreenNative.APP_OF_DAY);
    }
  }

  @Override
  public void inItemDelete(Object data, int position) {
  }

  @Override
  public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
    super.onViewStateRestored(savedInstanceState);
    // When restoring, the list comes from saved state rather than a request, so the loading
    // spinner and refresh indicator are turned off.
    if (savedInstanceState != null) {
      progressBar.setVisibility(View.GONE);
      swipeLayout.setRefreshing(false);
    }
  }
}
