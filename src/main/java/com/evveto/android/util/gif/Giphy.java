/*
 * Ties a RecyclerView and its container to an Interactor that fetches pages of GIFs. The
 * constructor wires a horizontal layout, an endless-scroll listener, the adapter and a hidden "No
 * GIFs!" text, then registers itself as the Interactor's ApiCallback. show() either reveals the
 * container or asks for trending GIFs, and the first non-empty batch in onGifsLoaded fills the
 * adapter and calls show() again to reveal it. searchGifs resets state and starts a search. Later
 * scrolls page through trending or search results, depending on whether a search term is set.
 */
package com.evveto.android.util.gif;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evveto.android.util.EndlessRecyclerOnScrollListener;
import com.evveto.android.util.Utils;
import com.evveto.android.util.gif.interfaces.ApiCallback;
import com.evveto.android.util.gif.interfaces.Callback;
import com.evveto.android.util.gif.interfaces.Interactor;
import com.evveto.android.util.gif.model.Gif;

import java.util.ArrayList;
import java.util.List;

public class Giphy implements ApiCallback {
    @NonNull
    private ViewGroup mRootView;
    @NonNull
    private RecyclerView mRecyclerView;
    @NonNull
    private Interactor mInteractor;
    /**
     * Empty right after construction or clearMemory. onGifsLoaded uses that to tell a fresh result
     * set from a next page.
     */
    private List<Gif> mGifList;
    private Context mContext;
    private GifRecyclerAdapter mAdapter;
    private Callback mCallback;
    private TextView mPlaceHolder;
    /**
     * Set by show() and hide(). It is true once showing was requested, even while the container
     * still waits for its first batch.
     */
    private boolean isShow;
    private String searchTerm;

    public Giphy(@NonNull ViewGroup rootView, @NonNull RecyclerView recycler, @Nullable Callback callback, @NonNull Interactor interactor) {
        this.mRootView = rootView;
        this.mCallback = callback;
        this.mInteractor = interactor;
        this.mRecyclerView = recycler;

        mContext = rootView.getContext();
        mGifList = new ArrayList<>();

        init();

    }

    private void init() {
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.addOnScrollListener(new EndlessRecyclerOnScrollListener(mContext, linearLayoutManager) {
            @Override
            public void onLoadMore(int current_page) {
                // An empty term (null at first, "" after clearMemory) means the list holds
                // trending GIFs, so paging continues that feed.
                if (TextUtils.isEmpty(searchTerm)) {
                    mInteractor.loadMoreTrendGifs();
                } else {
                    mInteractor.searchMoreGifsByName(searchTerm);
                }
            }
        });

        mAdapter = new GifRecyclerAdapter();
        mRecyclerView.setAdapter(mAdapter);

        if (mCallback != null) {
            mAdapter.setCallback(mCallback);
        }

        // The placeholder reuses the container's own layout params object. It is added to the
        // container only when a load fails.
        ViewGroup.LayoutParams params = mRootView.getLayoutParams();
        mPlaceHolder = new TextView(mContext);
        mPlaceHolder.setLayoutParams(params);
        mPlaceHolder.setGravity(Gravity.CENTER);
        mPlaceHolder.setPadding(0, Utils.pxFromDp(mContext, 24), 0, Utils.pxFromDp(mContext, 24));
        mPlaceHolder.setText("No GIFs!");
        mPlaceHolder.setVisibility(View.GONE);

        // Registration comes last, so no response can arrive before the adapter and placeholder
        // exist.
        mInteractor.setApiCallbackListener(this);
    }

    public void setOnSelectedCallback(Callback callback) {
        this.mCallback = callback;
        mAdapter.setCallback(mCallback);
    }

    public void show() {
        isShow = true;
        if (mGifList.size() > 0) {
            mRootView.setVisibility(View.VISIBLE);
        } else {
            mInteractor.loadTrendGifs();
        }
    }

    public void hide() {
        isShow = false;
        clearMemory();
        mRootView.setVisibility(View.GONE);
    }

    public boolean isShow() {
        return isShow;
    }

    public void searchGifs(String term) {
        if (!TextUtils.isEmpty(term)) {
            // clearMemory resets searchTerm to "", so the new term must be assigned after it.
            // Empty terms are ignored and leave the current list as it is.
            clearMemory();
            this.searchTerm = term;
            mInteractor.searchGifsByName(searchTerm);
        }
    }

    @Override
    public void onGifsLoaded(List<Gif> data) {
        if (data.size() > 0) {
            mPlaceHolder.setVisibility(View.GONE);
        }
        // The adapter's contents are replaced only when this list is empty, which is what
        // clearMemory arranges. An empty batch falls to the else branch and inserts nothing.
        if (mGifList.size() == 0 && data.size() > 0) {
            this.mGifList.addAll(data);
            mAdapter.setItemsList(mGifList);
            this.mRecyclerView.scrollToPosition(0);
            // show() now finds items and makes the container visible.
            show();
        } else {
            this.mGifList.addAll(data);
            mAdapter.updateList(data);
        }
    }

    @Override
    public void onGifsLoadFailed() {
        mPlaceHolder.setVisibility(View.VISIBLE);
        // The placeholder may already be attached after an earlier failure
        if (mPlaceHolder.getParent() == null) {
            mRootView.addView(mPlaceHolder);
        }
    }

    public void clearMemory() {
        // Only this copy is emptied. The adapter keeps showing the old items until the next batch
        // replaces them through setItemsList.
        this.mGifList.clear();
        this.searchTerm = "";
        mAdapter.destroy();
    }

    public static class Builder {
        @NonNull
        private ViewGroup mRootView;
        @NonNull
        private RecyclerView mRecyclerView;
        @NonNull
        private Interactor mInteractor;
        @Nullable
        private Callback mCallback;

        public Builder() {

        }

        public Builder setRootView(@NonNull ViewGroup rootView) {
            this.mRootView = rootView;
            return this;
        }

        public Builder setOnSelectedCallback(Callback callback) {
            this.mCallback= callback;
            return this;
        }

        public Builder setInteractor(@NonNull Interactor interactor) {
            this.mInteractor = interactor;
            return this;
        }

        public Builder setRecycler(RecyclerView recyclerView) {
            this.mRecyclerView = recyclerView;
            return this;
        }

        /**
         * init() uses the root view and recycler inside the constructor, so both must be set
         * before build().
         */
        public Giphy build() {
            return new Giphy(mRootView, mRecyclerView, mCallback, mInteractor);
        }
    }
}
