/*
 * Base for list fragments paged by a string cursor instead of a numeric offset. refreshData starts
 * from cursor "0", and moreData asks for the page after the current cursor through the subclass's
 * updateData. getCallback supplies the Retrofit callback whose success hands the response to
 * CheckResponseThread. That thread validates it off the main thread and sets the cursor to the
 * last person's id. It then runs updateUI on the main thread and hides the progress bar. Invalid
 * responses and request failures go to updateFailedUI. Only the cursor is kept in saved state.
 */
package com.evveto.android.ui.fragments.abstracts;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.BindView;

import com.evveto.android.R;
import com.evveto.android.api.model.BaseResponse;
import com.evveto.android.api.model.online.OnlineResponse;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.util.EndlessRecyclerOnScrollListener;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AbstractOnlineResponse<M extends BaseResponse> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    @Nullable
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;


    private String offset = "0";
    /**
     * Whether the pending request continues the list or replaces it; passed unchanged to updateUI.
     */
    private boolean isAdd;
    private EndlessRecyclerOnScrollListener recyclerOnScrollListener;

    /**
     * Held as a field rather than implemented by the fragment. success moves validation to a
     * worker thread, and failure reports only while the fragment is attached.
     */
    private Callback<M> callback = new Callback<M>() {
        @Override
        public void success(M response, Response response2) {
            new Thread(new CheckResponseThread(response)).start();
        }

        @Override
        public void failure(RetrofitError retrofitError) {
            if (isAdded()) {
                updateFailedUI(retrofitError);
            }
        }
    };

    @Override
    public void onViewCreated(View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        if (saveInstanceState == null) {
            refreshData();
        } else {
            // On restore the cursor comes back from the bundle, so paging goes on where it was.
            offset = saveInstanceState.getString("offset", offset);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putString("offset", offset);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    /**
     * Every onLoadMore call requests the page after the current cursor. The listener is stored so
     * refreshData can reset it.
     */
    protected EndlessRecyclerOnScrollListener getEndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        recyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getActivity(), linearLayoutManager) {

            @Override
            public void onLoadMore(int current_page) {
                moreData();
            }
        };
        return recyclerOnScrollListener;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        // A restored view does not fetch, so no response would hide a progress bar left visible by
        // the saved state; it is hidden here instead.
        if (savedInstanceState != null) {
            if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.GONE);
            }
        }
    }

    protected abstract void updateUI(M response, boolean isAdd);

    protected void updateFailedUI(RetrofitError retrofitError) {
    }

    protected Callback<M> getCallback() {
        return callback;
    }

    /**
     * The cursor is not moved here; it only advances when a valid response arrives.
     */
    private void moreData() {
        isAdd = true;
        updateData(offset);
    }

    protected abstract void updateData(String offset);

    protected void refreshData() {
        isAdd = false;
        // "0" is the cursor for the first page.
        offset = "0";
        if (recyclerOnScrollListener != null) {
            recyclerOnScrollListener.refresh();
        }
        updateData(offset);
    }

    public class CheckResponseThread implements Runnable {

        private M response;

        CheckResponseThread(M response) {
            this.response = response;
        }

        @Override
        public void run() {
            if (response != null && response.validate()) {
                // The casts require M to be OnlineResponse. An empty people list leaves the cursor
                // unchanged, and updateUI still runs, so a refresh clears the list.
                if (((OnlineResponse) response).data.people.size() > 0) {
                    // The cursor becomes the id of the last person in this page. A page ending
                    // with a person whose id is x makes the next request updateData(x).
                    offset = ((OnlineResponse) response).data.people.get(((OnlineResponse) response).data.people.size() - 1).id;
                }
                // If the activity is gone, the result is dropped without calling any UI method.
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // isAdded is checked again on the main thread because the fragment can
                            // detach between posting and running.
                            if (isAdded()) {
                                if (progressBar != null) {
                                    progressBar.setVisibility(View.GONE);
                                }

                                updateUI(response, isAdd);
                            }
                            System.gc();
                        }
                    });
                }
            } else {
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (isAdded()) {
                                updateFailedUI(RetrofitError.networkError("empty", new IOException("Failed to validate object")));
                            }
                            System.gc();
                        }
                    });
                }
            }
        }
    }
}
