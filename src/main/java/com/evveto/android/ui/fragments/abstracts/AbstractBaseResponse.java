/*
 * Base for paged list fragments that fetch pages of M by offset and limit and receive them as the
 * Retrofit callback. refreshData and moreData set the offset and call the subclass's updateData. A
 * response reaching success is validated on a worker thread. That thread then posts updateUI,
 * updateEmptyUI or updateFailedUI to the main thread through a WeakHandler. offset, isAdd,
 * isLoading and hasMore are shared between these steps: isAdd tells updateUI whether to append or
 * replace, and failure rolls the offset back. Offset, limit and hasMore survive instance-state
 * saves, so a restored view does not refetch.
 */
package com.evveto.android.ui.fragments.abstracts;

import android.os.Bundle;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.badoo.mobile.util.WeakHandler;
import com.evveto.android.api.model.BaseResponse;
import com.evveto.android.ui.fragments.base.BaseFragment;
import com.evveto.android.util.EndlessRecyclerOnScrollListener;

import java.io.IOException;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public abstract class AbstractBaseResponse<M extends BaseResponse> extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, Callback<M> {

    /**
     * Last response that passed validate(). It is set on the worker thread, read through
     * getResponse, and stays null until the first valid page.
     */
    private M validateResponse;

    protected EndlessRecyclerOnScrollListener recyclerOnScrollListener;

    /**
     * Offset of the page being requested, stepped by limit: 0, 15, 30 with the default limit.
     */
    private int offset = 0;
    private int limit = 15;
    protected boolean isLoading;
    /**
     * True when the pending request is a next page rather than a refresh. It is passed to updateUI
     * and tells failure to undo the offset step.
     */
    protected boolean isAdd;
    private boolean hasMore = true;

    private WeakHandler weakHandler = new WeakHandler(Looper.getMainLooper());


    @Override
    public void success(M response, Response response2) {
        new Thread(new CheckResponseThread(response)).start();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle saveInstanceState) {
        super.onViewCreated(view, saveInstanceState);

        // Only a fresh view fetches the first page; a restored one takes its paging state from the
        // bundle instead.
        if (saveInstanceState == null) {
            refreshData();
        } else {
            offset = saveInstanceState.getInt("offset", offset);
            limit = saveInstanceState.getInt("limit", limit);
            hasMore = saveInstanceState.getBoolean("hasMore", hasMore);
        }
    }

    @Nullable
    protected M getResponse() {
        return validateResponse;
    }

    @Override
    public void failure(RetrofitError retrofitError) {
        if (isAdded()) {
            updateFailedUI(retrofitError);
        }

        // A failed next page gives its offset back, so the next attempt asks for the same page
        // again: with limit 15, offset 15 returns to 0.
        if (isAdd) {
            offset -= limit;
        }

        isLoading = false;
    }

    @Override
    public void onRefresh() {
        refreshData();
    }

    protected EndlessRecyclerOnScrollListener getEndlessRecyclerOnScrollListener(RecyclerView.LayoutManager layoutManager) {
        recyclerOnScrollListener = new EndlessRecyclerOnScrollListener(getActivity(), layoutManager) {

            @Override
            public void onLoadMore(int current_page) {

                // Scroll events that arrive while a request is in flight are dropped, so only one
                // page is asked for at a time.
                if (!isLoading) {
                    moreData();
                }

            }
        };

        return recyclerOnScrollListener;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt("offset", offset);
        outState.putInt("limit", limit);
        outState.putBoolean("hasMore", hasMore);
        super.onSaveInstanceState(outState);
    }

    protected void setLimit(int limit) {
        this.limit = limit;
    }

    protected void moreData() {
        isAdd = true;
        isLoading = true;
        // The offset moves to the next page before the request, e.g. from 15 to 30.
        offset += limit;
        if (hasMore)
            updateData(offset, limit);
    }

    protected void refreshData() {
        isLoading = true;
        isAdd = false;
        offset = 0;

        // The stored listener, once created, is told that paging starts over.
        if (recyclerOnScrollListener != null) {
            recyclerOnScrollListener.refresh();
        }

        updateData(offset, limit);
    }

    protected abstract void updateData(int offset, int limit);

    @UiThread
    protected abstract void updateUI(M response, boolean isAdd);

    @UiThread
    protected void updateEmptyUI(M response) {
    }

    @UiThread
    protected void updateEmptyUI() {
    }

    @UiThread
    protected void updateFailedUI(RetrofitError retrofitError) {
    }

    private boolean isEmpty(M response) {
        // Only the first page counts as empty. An empty later page goes to updateUI with isAdd
        // true.
        return response.isEmpty() && offset == 0;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops UI runnables still queued for this fragment, so none run after destruction.
        weakHandler.removeCallbacksAndMessages(null);
    }

    @Deprecated
    protected Callback<M> getCallback() {
        return this;
    }

    private class CheckResponseThread implements Runnable {

        private M response;

        CheckResponseThread(M response) {
            this.response = response;
        }

        @Override
        public void run() {
            // A null response, or one failing validate(), is reported as a network error built
            // here.
            if (response != null && response.validate()) {
                validateResponse = response;
                hasMore = response.hasMore();
                final boolean isEmpty = isEmpty(response);
                runRunnableUI(new Runnable() {
                    @Override
                    public void run() {
                        if (isEmpty) {
                            updateEmptyUI();
                            updateEmptyUI(response);
                        } else {
                            updateUI(response, isAdd);
                        }
                    }
                });
            } else {
                runRunnableUI(new Runnable() {
                    @Override
                    public void run() {
                        updateFailedUI(RetrofitError.networkError("empty", new IOException("Failed to validate object")));
                    }
                });
            }

            isLoading = false;
            System.gc();
        }

        private void runRunnableUI(Runnable runnable) {
            // The attachment check happens when posting, not when the runnable runs.
            if (getActivity() != null && isAdded()) {
                weakHandler.post(runnable);
            }
        }
    }
}
