/*
 * Shows the Item objects held by the ArrayAdapter as sticker images, one item_sticker row per
 * item, with Picasso loading each item's iosScale2x image into the row's ImageView.
 */
package com.evveto.android.ui.adapters.sticker;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.evveto.android.R;
import com.evveto.android.api.model.stickers.Item;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Displays the stickers of a sticker list
 */
public class StickerAdapter extends ArrayAdapter<Item> {
    private LayoutInflater inflater;

    public StickerAdapter(Context context, int resource, List<Item> objects) {
        super(context, resource, objects);
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        ViewHolder h;

        // A row is inflated and its ImageView cached in a ViewHolder tag only when no recycled
        // view is offered; a recycled row reuses that holder, so its tag must be a ViewHolder.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_sticker, parent, false);
            h = new ViewHolder();
            h.imageView = (ImageView) convertView.findViewById(R.id.image);
            convertView.setTag(h);
        } else {
            h = (ViewHolder) convertView.getTag();
        }

        // The placeholder drawable stays visible until the sticker image has loaded.
        Picasso.with(getContext())
                .load(getItem(position).iosScale2x)
                .placeholder(R.drawable.circle_holder_sticker_padding)
                .into(h.imageView);

        return convertView;
    }


    class ViewHolder {
        public ImageView imageView;
    }
}
