/*
 * Feeds a horizontal strip of GIF previews. It keeps its own copy of the items and sizes each cell
 * to a fixed height, with the width taken from the preview's aspect ratio. Glide loads each
 * preview image, and taps go to an optional Callback. setItemsList replaces the whole contents and
 * updateList appends one batch, so callers pick one of the two per batch.
 */
package com.evveto.android.util.gif;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.util.Utils;
import com.evveto.android.util.gif.interfaces.Callback;
import com.evveto.android.util.gif.model.Gif;

import java.util.ArrayList;
import java.util.List;

public class GifRecyclerAdapter extends RecyclerView.Adapter<GifRecyclerAdapter.GifVH> {
    /**
     * The adapter's own list, filled only by copying, so callers' lists are never held.
     */
    private List<Gif> mGifList = new ArrayList<>();
    private Callback mCallback;
    public GifRecyclerAdapter() {}

    public void setItemsList(List<Gif> list) {
        this.mGifList.clear();
        this.mGifList.addAll(list);
        notifyDataSetChanged();
    }
    public void updateList (List<Gif> list) {
        this.mGifList.addAll(list);
        // The start index is computed after addAll: 25 items plus a batch of 25 gives size 50, so
        // the inserted range starts at 25 with a count of 25.
        notifyItemRangeInserted(mGifList.size() - list.size(), list.size());
    }

    public void setCallback(Callback callback) {
        this.mCallback = callback;
    }

    @NonNull
    @Override
    public GifVH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        final View viewItem = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_giphy, parent, false);
        return new GifVH(viewItem);
    }

    @Override
    public void onBindViewHolder(@NonNull GifVH holder, int position) {
        final Gif item = mGifList.get(position);
        // The height is 120dp converted to pixels, and the width scales by the preview ratio. A
        // 360 px height with a ratio of 1.5 gives a cell 540 px wide.
        int height = Utils.pxFromDp(EvvetoApp.getContext(), 120);
        int width = (int) (height  * item.getImage().getPreview().getRatioSize());
        RecyclerView.LayoutParams params = new RecyclerView.LayoutParams(width, height);
        holder.itemView.setLayoutParams(params);
        // Disk caching is turned off for previews, and the placeholder colour shows until the
        // image arrives.
        Glide.with(EvvetoApp.getContext()).load(item.getImage().getPreview().getUrl())
                .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)
                        .placeholder(R.color.avatar_profile_placeholder))
                .into(holder.imageView);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mCallback is read at click time, so a callback set after binding still receives
                // taps.
                if (mCallback != null) {
                    mCallback.onGifSelected(item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mGifList != null ? mGifList.size() : 0;
    }

    @Override
    public void onViewRecycled(@NonNull GifVH holder) {
        super.onViewRecycled(holder);
        // Clearing the request cancels any pending load for the reused holder, so an old image
        // cannot land in a rebound cell.
        Glide.with(holder.imageView).clear(holder.imageView);
    }

    public void destroy() {
    }

    class GifVH extends RecyclerView.ViewHolder {
        ImageView imageView;

        GifVH(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
