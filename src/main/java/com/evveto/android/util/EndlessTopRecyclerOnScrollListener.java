package com.evveto.android.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * The top-end twin of EndlessRecyclerOnScrollListener, for lists whose older items come before
 * the first one (a chat): asks for the next page when the list is scrolled to within
 * VISIBLE_THRESHOLD items of its start, then waits until the item count grows.
 */
public abstract class EndlessTopRecyclerOnScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    private int previousTotal = 0;
    private boolean loading = true;
    private int currentPage = 1;

    public EndlessTopRecyclerOnScrollListener(Context context, LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (loading && totalItemCount > previousTotal) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && totalItemCount > 0 && firstVisibleItem != RecyclerView.NO_POSITION
                && firstVisibleItem <= VISIBLE_THRESHOLD) {
            loading = true;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    public abstract void onLoadMore(int currentPage);
}
