// Stand-in for the MoPub SDK (not served by any registry): wraps a RecyclerView adapter to place
// native ads between its rows. No ad ever loads here, so it shows the wrapped adapter's rows
// unchanged and an adapter position is also the original position.
package com.mopub.nativeads;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.List;

public class MoPubRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> originalAdapter;
    private final RecyclerView.AdapterDataObserver observer = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart, itemCount);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            notifyItemRangeChanged(positionStart, itemCount, payload);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart, itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart, itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // RecyclerView only ever moves one item at a time.
            notifyItemMoved(fromPosition, toPosition);
        }
    };

    @SuppressWarnings("unchecked")
    public MoPubRecyclerAdapter(Activity activity, RecyclerView.Adapter originalAdapter,
                                MoPubNativeAdPositioning.MoPubServerPositioning positioning) {
        this.originalAdapter = originalAdapter;
        originalAdapter.registerAdapterDataObserver(observer);
    }

    public void registerAdRenderer(MoPubAdRenderer renderer) {
    }

    /** Asks the ad server for the stream's ads; without one no ad arrives and no row is added. */
    public void loadAds(String adUnitId, RequestParameters requestParameters) {
    }

    public int getOriginalPosition(int position) {
        return position;
    }

    public void destroy() {
        originalAdapter.unregisterAdapterDataObserver(observer);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return originalAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        originalAdapter.onBindViewHolder(holder, position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List<Object> payloads) {
        originalAdapter.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return originalAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        return originalAdapter.getItemViewType(position);
    }

    @Override
    public long getItemId(int position) {
        return originalAdapter.getItemId(position);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        originalAdapter.onViewRecycled(holder);
    }
}
