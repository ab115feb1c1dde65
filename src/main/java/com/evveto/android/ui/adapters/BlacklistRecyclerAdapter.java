/*
 * Shows blocked users as rows with an avatar and a name, bound from the list passed to the
 * constructor. Tapping a row asks the fragment manager listener to push a profile fragment for
 * that user, built with a true flag. Tapping a row's remove button sends an unblock request
 * through the API service, deletes the entry from the shared list and tells the RecyclerView which
 * rows moved.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BlacklistRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Held by reference, not copied, so removals made by the remove button also shrink the
     * caller's list.
     */
    private List<UserLight> users;

    private IFragmentManagerListener fragmentManagerListener;

    public BlacklistRecyclerAdapter(Context context, ArrayList<UserLight> users) {
        this.users = users;
    }

    public void setFragmentManagerListener(IFragmentManagerListener fragmentManagerListener) {
        this.fragmentManagerListener = fragmentManagerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v1 = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_blacklist, parent, false);

        return new ViewHolderMessage(v1);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolderMessage viewHolder = (ViewHolderMessage) holder;
        // The item is captured here, so both click listeners act on the user bound at this moment,
        // even after the row is recycled.
        final UserLight item = getItem(position);
        viewHolder.text.setText(item.name);
        Picasso.with(viewHolder.avatar.getContext())
                .load(item.getPhotoThumb())
                .tag("image")
                .placeholder(R.drawable.image_holder_message)
                .into(viewHolder.avatar);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a row tap does nothing.
                if (fragmentManagerListener != null)
                    fragmentManagerListener.onChangeFragmentStack(UserProfileFragment.newInstance(item, true));
            }
        });

        viewHolder.remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guards against a position at or past the end of the list, which would make
                // remove() throw.
                if (users.size() > 0 && users.size() > position) {
                    // The request is fired with the shared default callback, and the row is
                    // removed at once without waiting for the server's reply.
                    EvvetoApp.getApiService().removeBlockUser(item.id, EvvetoApp.defaultResponse);
                    users.remove(position);
                    notifyItemRemoved(position);
                    // Rebinds every row from the removed position onward so their listeners
                    // capture their new indices; with 5 users and row 1 removed, rows 1 to 3 are
                    // rebound.
                    notifyItemRangeChanged(position, users.size());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }


    /**
     * Throws IndexOutOfBoundsException for a position outside the list.
     */
    public UserLight getItem(int position) {
        return users.get(position);
    }

    class ViewHolderMessage extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView text;
        public ImageButton remove;

        public ViewHolderMessage(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.image);
            text = (TextView) view.findViewById(R.id.text);

            remove = (ImageButton) view.findViewById(R.id.remove);

        }
    }
}
