/*
 * Shows a list of photos as square thumbnails whose side is a fixed share of the screen width,
 * computed once in the constructor. Each bind sizes the image view to that square and loads the
 * photo's middle-size image through Picasso without touching its memory cache. Taps are reported
 * back by position to one optional click listener.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.content.res.Configuration;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.evveto.android.R;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.listeners.IOnItemClickListener;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class PhotoPreviewRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Thumbnail side in pixels: the screen width divided by 3 in portrait and by 5 otherwise, so
     * 1080 px in portrait gives 360 and 1920 px in landscape gives 384. It is set only in the
     * constructor, so a rotation does not change it for an existing adapter.
     */
    private int width;
    private List<Photo> users;
    private IOnItemClickListener listener;

    /**
     * The given list is kept by reference, not copied, so the caller's later changes to it show
     * once a notify call follows.
     */
    public PhotoPreviewRecyclerAdapter(Context context, ArrayList<Photo> users) {
        this.users = users;
        width = (context.getResources().getDisplayMetrics().widthPixels)/(context.getResources().getConfiguration().orientation ==
                Configuration.ORIENTATION_PORTRAIT ? 3 : 5);
    }

    public void setFragmentManagerListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_preview_photo, parent, false);

        viewHolder = new ViewHolderMessage(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ViewHolderMessage viewHolderMessage = (ViewHolderMessage) holder;
        final Photo user = getItem(position);

        // The square layout params and the matching resize keep the view and the decoded bitmap
        // the same size, and centerCrop fills the square without distorting the photo.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, width);
        params.gravity = Gravity.CENTER;
        viewHolderMessage.image.setLayoutParams(params);

        // NO_CACHE skips reading the memory cache and NO_STORE skips writing to it, so every bind
        // loads and decodes again. The tag lets these requests be paused or cancelled together.
        Picasso.with(viewHolderMessage.image.getContext())
                .load(user.getMiddle())
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .resize(width,width)
                .centerCrop()
                .tag("image")
                .into(viewHolderMessage.image);

        // The position is captured when the row is bound, so the click reports where the row was
        // at that bind. With no listener set, taps do nothing.
        viewHolderMessage.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if  (listener != null) {
                    listener.onItemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    public Photo getItem(int position) {
        return users.get(position);
    }

    class ViewHolderMessage extends RecyclerView.ViewHolder {
        public ImageView image;

        public ViewHolderMessage(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);
        }
    }
}
