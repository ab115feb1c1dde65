package com.evveto.android.util;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Equal gaps between the cells of a grid with the given number of columns: every gap between two
 * columns or two rows is SPACE_DP wide, and the outer edges get none.
 */
public class SpacesItemDecoration extends RecyclerView.ItemDecoration {
    private static final int SPACE_DP = 2;

    private final int spanCount;

    public SpacesItemDecoration(int spanCount) {
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        int space = Math.round(SPACE_DP * view.getResources().getDisplayMetrics().density);
        int column = position % spanCount;
        // Each cell gives up the same total width: with 3 columns and 6 px, 0/4, 2/2, 4/0.
        outRect.left = column * space / spanCount;
        outRect.right = space - (column + 1) * space / spanCount;
        outRect.top = position >= spanCount ? space : 0;
    }
}
