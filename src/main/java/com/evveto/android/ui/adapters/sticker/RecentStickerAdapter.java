/*
 * Backs a view of recently used stickers with a RecentStickersList passed in by the caller and
 * held by reference, so the adapter reads and changes that same object. addRecentSticker and
 * sortRecentStickers change the list, refresh attached views through notifyDataSetChanged, then
 * hand list.getSticker() to the optional listener. getView has Picasso load each entry's
 * iosScale2x image into a recycled item_sticker row.
 */
package com.evveto.android.ui.adapters.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evveto.android.R;
import com.evveto.android.api.model.stickers.Sticker;
import com.evveto.android.api.model.stickers.recent.RecentSticker;
import com.evveto.android.api.model.stickers.recent.RecentStickersList;
import com.squareup.picasso.Picasso;

/**
 * Adapter is responsible for handling and updating data in recent stickers
 */
public class RecentStickerAdapter extends BaseAdapter {
    /**
     * Created once from the constructor's context and reused for every row inflation.
     */
    private LayoutInflater inflater;

    private Context mContext;

    private RecentStickersList list;

    private OnRecStickerUpdateListener updateListener;

    public RecentStickerAdapter(Context context, RecentStickersList list, OnRecStickerUpdateListener updateListener) {
        this.mContext = context;
        this.list = list;
        this.updateListener = updateListener;
        this.inflater = LayoutInflater.from(context);
    }

    /**
     * Add new recent sticker into list
     *
     * @param model instance of {@link RecentSticker}
     */
    public void addRecentSticker(RecentSticker model) {
        // The list is capped at 16 entries: once it holds 16, a new sticker is dropped silently,
        // with no refresh and no listener call.
        if (list.getRecentStickers().size() == 16) return;
        list.addRecentSticker(model);
        notifyDataSetChanged();

        // The listener is optional; when it is null the update is simply not reported.
        if (updateListener != null)
            updateListener.onRecentStickerUpdate(list.getSticker());
    }
    /**
     * Sort recent stickers
     */
    public void sortRecentStickers() {
        list.sortList();
        notifyDataSetChanged();

        if (updateListener != null)
            updateListener.onRecentStickerUpdate(list.getSticker());
    }
    @Override
    public int getCount() {
        return list.getRecentStickers().size();
    }

    @Override
    public Object getItem(int position) {
        return list.getRecentStickers().get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row position serves as the id, so after a sort an id follows the slot rather than the
        // sticker.
        return position;
    }

    @Override
    @NonNull
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder h;

        // Rows are recycled: a view is inflated and its ImageView cached in a ViewHolder tag only
        // when no convertView is offered; otherwise the cached holder is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker, parent, false);
            h = new ViewHolder();
            h.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        RecentSticker item = (RecentSticker) getItem(position);
        // The placeholder shows until the image arrives, and loading into the recycled ImageView
        // lets the new request replace one still pending for the row's earlier sticker.
        Picasso.with(mContext)
                .load(item.getSticker().iosScale2x)
                .placeholder(R.drawable.circle_holder_sticker_padding)
                .into(h.imageView);

        return convertView;
    }

    class ViewHolder {
        public ImageView imageView;
    }

    public interface OnRecStickerUpdateListener {
        /**
         * Method is called after RecentStickerAdapter has added or sorted stickers
         *
         * @param sticker sticker taken from the recent stickers list
         */
        void onRecentStickerUpdate(Sticker sticker);
    }
}
