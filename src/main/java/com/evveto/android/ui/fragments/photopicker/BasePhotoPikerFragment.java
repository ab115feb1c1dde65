/*
 * Shows a grid of selectable photos in a dialog and hands the chosen ones to a listener. onCreate
 * works out the column count, cell size and spacing. onViewCreated attaches the grid, spacing and
 * a scroll listener for paging, then calls the subclass hooks setUpRecyclerView and downloadItems,
 * in that order. Subclasses keep checkedItems in step through the adapter's check callbacks. A
 * subclass has to set isLoading back to false after each page, because the scroll listener asks
 * for no further page while it is true. The select button passes checkedItems to photoListener and
 * closes the screen.
 */
package com.evveto.android.ui.fragments.photopicker;

import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.evveto.android.R;
import com.evveto.android.ui.adapters.PhotoPickerAdapter;
import com.evveto.android.ui.dialogs.BaseDialogFragment;
import com.evveto.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePhotoPikerFragment<E> extends BaseDialogFragment implements PhotoPickerAdapter.OnCheckedItemListener<E> {

    @BindView(R.id.recyclerView)
    protected RecyclerView recyclerView;
    @BindView(R.id.back)
    protected ImageButton backToolbarButton;
    @BindView(R.id.title)
    protected TextView toolbarTitle;
    @BindView(R.id.progressBar)
    protected ProgressBar progressBar;
    protected GridLayoutManager layoutManager;

    /**
     * Starts at 2 and becomes 4 in landscape or on a tablet. It sets both the grid's span count
     * and the divisor for cellSize.
     */
    protected int column = 2;
    /**
     * Content width divided by column, using integer division; for example, 1080 px over 2 columns
     * gives 540. It is 0 until onCreate has run.
     */
    private int cellSize;
    /**
     * Four dp converted to pixels. It is the gap unit used by PhotoSpacesItemDecoration.
     */
    private int spacePx;
    protected OnPhotoPickerItemsListener<E> photoListener;
    /**
     * Passed to photoListener as this same list when select is pressed.
     */
    protected List<E> checkedItems = new ArrayList<>();
    /**
     * Lets the scroll listener call onNextPage only once until a subclass clears the flag.
     */
    protected boolean isLoading = false;

    @OnClick(R.id.back)
    protected void onMenuBackClick() {
        getActivity().onBackPressed();
    }

    @OnClick(R.id.select)
    protected void onItemsSelected() {
        // Without a listener, the screen still closes but nothing is delivered.
        if (photoListener != null) photoListener.onPhotosPicked(checkedItems);
        getActivity().onBackPressed();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate has to run before onViewCreated, which reads spacePx and layoutManager.
        spacePx = Utils.pxFromDp(getContext(), 4);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            column = 4;
        if (getResources().getBoolean(R.bool.isTablet)) column = 4;
        // The column count is final at this point, so the cells fill the content width exactly,
        // apart from the remainder of the division.
        cellSize = Utils.getContentWidthDisplay(getContext()) / column;
        layoutManager = new GridLayoutManager(getContext(), column);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new PhotoSpacesItemDecoration(spacePx));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            int visibleItemCount, totalItemCount, firstVisibleItem;

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount();
                    totalItemCount = layoutManager.getItemCount();
                    firstVisibleItem = layoutManager.findFirstVisibleItemPosition();

                    // Fires when the last row comes into view. For example, 10 children and a
                    // first visible position of 30 against 40 items gives 40 >= 40.
                    if (!isLoading && (visibleItemCount + firstVisibleItem >= totalItemCount)) {
                        isLoading = true;
                        onNextPage();
                    }
                }
            }
        });
        recyclerView.setHasFixedSize(true);
        // The subclass attaches its adapter here, before downloadItems starts loading items into
        // it.
        setUpRecyclerView(recyclerView);
        downloadItems();
    }

    protected abstract void setUpRecyclerView(RecyclerView recyclerView);

    public int getCellSize() {
        return cellSize;
    }

    protected abstract void downloadItems();

    protected abstract void onNextPage();

    public void setPhotoListener(OnPhotoPickerItemsListener<E> photoListener) {
        this.photoListener = photoListener;
    }

    public class PhotoSpacesItemDecoration extends RecyclerView.ItemDecoration {
        int space;

        public PhotoSpacesItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            if (parent.getLayoutManager() instanceof GridLayoutManager) {
                GridLayoutManager layoutManager = (GridLayoutManager) parent.getLayoutManager();
                // With two columns, even positions sit in the left column. The outer edge gets the
                // full space and the inner side gets half, so with space 8 each edge gets 8 and
                // the gap between columns is 4+4=8.
                if (layoutManager.getSpanCount() == 2) {

                    if (parent.getChildLayoutPosition(view) % 2 == 0) {
                        outRect.left = space;
                        outRect.right = space / 2;
                    } else {
                        outRect.right = space;
                        outRect.left = space / 2;
                    }
                    outRect.top = space;
                } else if (layoutManager.getSpanCount() == 4) {
                    // Uses a 1-based position. Positions 1 and 3 get left space and right half, 2
                    // gets left half and right 0, and 4 gets left half and right space. Every gap
                    // between columns then adds up to one full space.
                    int position = parent.getChildLayoutPosition(view) + 1;

                    if (position % 4 == 0) {
                        outRect.set(space / 2, space, space, 0);
                    } else if (position % 2 == 0 && position % 4 != 0) {
                        outRect.set(space / 2, space, 0, 0);
                    } else
                        outRect.set(space, space, space / 2, 0);
                } else {
                    outRect.right = space;
                    outRect.left = space;
                    outRect.top = space;
                    outRect.bottom = space;
                }
            }
        }
    }
}
