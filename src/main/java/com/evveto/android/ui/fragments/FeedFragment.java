/*
 * Shows a paged feed in a RecyclerView whose adapter is wrapped by a MoPub adapter that inserts
 * native ads at server-chosen positions for non-VIP users. The feed list lives on the retained
 * fragment, while both adapters are rebuilt in onViewCreated and the ad adapter is destroyed in
 * onDestroyView. updateData starts a feed request with the fragment as callback. updateUI replaces
 * or extends the list, reloads ads and refreshes, and updateFailedUI shows an error view with a
 * retry action. A successful result from the complaint screen removes the reported entry from the
 * list.
 */
package com.evveto.android.ui.fragments;

import android.app.Activity;
import android.content.Intent;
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
import com.evveto.android.api.model.feed.Feed;
import com.evveto.android.api.model.feed.FeedResponse;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.adapters.FeedRecyclerAdapter;
import com.evveto.android.ui.fragments.abstracts.AbstractBaseResponse;
import com.evveto.android.ui.view.ViewResponseControl;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.evveto.android.util.ads.MopubUtils;
import com.evveto.android.util.ads.ScreenNative;
import com.mopub.nativeads.FacebookAdRenderer;
import com.mopub.nativeads.GooglePlayServicesAdRenderer;
import com.mopub.nativeads.MoPubNativeAdPositioning;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.RequestParameters;

import java.util.ArrayList;
import java.util.Iterator;

import retrofit.RetrofitError;

public class FeedFragment extends AbstractBaseResponse<FeedResponse> {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.swipeLayout)
    protected SwipeRefreshLayout swipeLayout;
    @BindView(R.id.frameView)
    protected FrameLayout frameView;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    /**
     * Inner adapter over feeds; it is never set on the RecyclerView directly but wrapped by
     * mAdAdapter, which is.
     */
    private FeedRecyclerAdapter adapter;
    /**
     * The single list shared with adapter: updateUI and onActivityResult change it in place, so
     * the adapter keeps working on the same instance.
     */
    private ArrayList<Feed> feeds;
    private RequestParameters requestParameters;
    /**
     * Null until onViewCreated and again after onDestroyView, which is why updateUI checks it
     * before loading ads.
     */
    private MoPubRecyclerAdapter mAdAdapter;

    public static FeedFragment newInstance(Bundle bundle) {
        FeedFragment feedFragment = new FeedFragment();
        feedFragment.setArguments(bundle);
        return feedFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so the feed list built below is created once and
        // outlives the views that display it. The feed and ad adapters are rebuilt with each view.
        setRetainInstance(true);

        feeds = new ArrayList<>();

        // Built once per fragment instance and reused for every loadAds call.
        requestParameters = MopubUtils.getRequestParameters(getActivity());
    }

    private void createAdAdapter() {
        // Server positioning leaves it to the ad server to decide where ads go among the feed
        // rows.
        MoPubNativeAdPositioning.MoPubServerPositioning moPubServerPositioning = MoPubNativeAdPositioning.serverPositioning();
        mAdAdapter = new MoPubRecyclerAdapter(getActivity(), adapter, moPubServerPositioning);

        // One renderer per ad network, each with its own item layout.
        mAdAdapter.registerAdRenderer(new MoPubStaticNativeAdRenderer(MopubUtils.getMopubViewBinder(R.layout.item_online_native, true)));
        mAdAdapter.registerAdRenderer(new FacebookAdRenderer(MopubUtils.getFacebookViewBinder(R.layout.item_online_facebook, true)));
        mAdAdapter.registerAdRenderer(new GooglePlayServicesAdRenderer(MopubUtils.getAdMobViewBinder(R.layout.item_online_admob, true)));

        adapter.setMoPubRecyclerAdapter(mAdAdapter);
        // Ads are requested only when there is content to place them among and the user is not
        // VIP; with an empty list the first load happens in updateUI instead. For example, after a
        // rotation the retained feeds are non-empty, so ads are requested at once for the new
        // view.
        if (!feeds.isEmpty() && !EvvetoApp.getUser_2().isVip()) {
            mAdAdapter.loadAds(MopubUtils.getMoPubNativeId(getActivity(), ScreenNative.ONLINE, Utils.getUserDayLifetime()), requestParameters);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        ButterKnife.bind(this, rootView);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeResources(R.color.accent);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        LinearLayoutManager lm = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(lm);
        recyclerView.setHasFixedSize(true);
        recyclerView.addOnScrollListener(getEndlessRecyclerOnScrollListener(lm));
        // Built over the retained feeds list, so a recreated view shows the entries already
        // loaded.
        adapter = new FeedRecyclerAdapter(this, feeds);
        createAdAdapter();
        // The RecyclerView gets the ad wrapper, not the feed adapter, so the positions it sees
        // include ad rows.
        recyclerView.setAdapter(mAdAdapter);
        // Runs after both adapters exist, so anything the base class does here finds them set.
        super.onViewCreated(view, savedInstanceState);

        adapter.setFragmentManagerListener(getFragmentManagerHelper());
    }

    @Override
    protected void updateData(int offset, int page_size) {
        EvvetoApp.getApiService().getFeed(offset, page_size, this);
    }

    @Override
    protected void updateUI(FeedResponse data, boolean isAppend) {
        notifyUI();
        // isAppend false means a fresh first page and the old entries are dropped: with 20 old and
        // 20 new entries a refresh leaves 20, an append leaves 40.
        if (!isAppend)
            feeds.clear();
        feeds.addAll(data.data.feed);
        // mAdAdapter is null while no view exists; otherwise ads are reloaded with each page for
        // non-VIP users.
        if (mAdAdapter != null && !EvvetoApp.getUser_2().isVip()) {
            mAdAdapter.loadAds(MopubUtils.getMoPubNativeId(getActivity(), ScreenNative.ONLINE, Utils.getUserDayLifetime()), requestParameters);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void updateFailedUI(RetrofitError error) {
        super.updateFailedUI(error);
        notifyUI();
        // The error screen is added into frameView; its retry callback removes that error view by
        // position, shows the progress bar and requests the data again.
        new ViewResponseControl.Builder(frameView).setScreen(ViewResponseControl.Screen.ONLINE).setError(error).setListener(new ViewResponseControl.UiListener() {
            @Override
            public void updateView(int position) {
                frameView.removeViewAt(position);
                progressBar.setVisibility(View.VISIBLE);
                refreshData();
            }
        }).build();
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A non-null bundle means the view is being restored, so any loading indicator left
        // showing is hidden.
        if (savedInstanceState != null)
            notifyUI();
    }

    /**
     * Shared by the success, failure and restore paths to hide the progress bar and stop the
     * pull-to-refresh animation.
     */
    private void notifyUI() {
        progressBar.setVisibility(View.GONE);
        swipeLayout.setRefreshing(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful complaint result is handled here; every other result goes only to
        // super.
        if (requestCode == ComplaintActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            String id = data.getStringExtra("user_id");
            for (Iterator<Feed> iterator = feeds.iterator(); iterator.hasNext(); ) {
                Feed feed = iterator.next();
                if (feed.id.equals(id)) {
                    // The index is read before removal so notifyItemRemoved gets the old position;
                    // the loop stops at the first match, so only one entry is removed even if ids
                    // repeat.
                    int index = feeds.indexOf(feed);
                    iterator.remove();
                    adapter.notifyItemRemoved(index);
                    break;
                }
            }
            // Sent whether or not a matching entry was found.
            AnalyticUtils.sendEvent("Profile", "Block");
        }

    }

    @Override
    public void onDestroyView() {
        // Released with the view because the ad adapter is rebuilt for each view.
        if (mAdAdapter != null) {
            mAdAdapter.destroy();
            mAdAdapter = null;
        }
        super.onDestroyView();
    }
}
