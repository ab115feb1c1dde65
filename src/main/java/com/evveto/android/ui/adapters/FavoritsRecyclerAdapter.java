/*
 * Shows Visitor entries as grid or list rows. Each row has an avatar, a name, a pluralised age
 * line, a "new" marker and an online marker. Tapping a row asks the fragment manager listener to
 * push that visitor's profile fragment. The list is held by reference and is not modified here, so
 * the row count follows its current size.
 */
package com.evveto.android.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.android.R;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.listeners.IOnItemClickListener;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FavoritsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Shared with the caller, who must call the notify methods after changing it.
     */
    private List<Visitor> users;

    private IOnItemClickListener listener;

    private long prevTime;
    private long thisTime;

    private int containerSize;
    private IFragmentManagerListener fragmentManagerListener;

    public FavoritsRecyclerAdapter(List<Visitor> users, int containerSize) {
        this.users = users;
        this.containerSize = containerSize;

    }

    public void setListener(IOnItemClickListener listener) {
        this.listener = listener;
    }

    public void setFragmentManagerListener(IFragmentManagerListener fragmentManagerListener) {
        this.fragmentManagerListener = fragmentManagerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_visitors, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        // The item is final so the click listener below opens the visitor bound at this moment.
        final Visitor item = users.get(position);

        viewHolder.title.setText(item.name);
        // getQuantityString picks the plural form for item.age and substitutes age as the format
        // argument. For 21, the form for 21 is chosen with "21" filled in. The outer "%s" format
        // returns that text unchanged.
        viewHolder.text.setText(String.format("%s", viewHolder.avatar.getContext().getResources().getQuantityString(R.plurals.agePlural, item.age, item.age)));
        // Both states are set on every bind because holders are recycled. Without the else branch,
        // a reused row would keep the previous visitor's marker.
        viewHolder.isNew.setVisibility(item.isNew ? View.VISIBLE : View.GONE);

        // Picasso's centerCrop needs a target size, which resizeDimen supplies here. The "image"
        // tag lets callers pause or cancel all image requests that share it.
        Picasso.with(viewHolder.avatar.getContext())
                .load(item.getPhotoThumb())
                .placeholder(R.drawable.holder_circle_gray)
                .resizeDimen(R.dimen.sizePhoto96dp,R.dimen.sizePhoto96dp)
                .centerCrop()
                .tag("image")
                .into(viewHolder.avatar);

        // Uses the same recycling rule as the "new" marker: set it visible or gone on every bind.
        viewHolder.onlineView.setVisibility(item.isOnline ? View.VISIBLE : View.GONE);

        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a row tap does nothing.
                if (fragmentManagerListener != null) {
                    fragmentManagerListener.onChangeFragmentStack(UserProfileFragment.newInstance(item));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    /**
     * Caches the row's child views once per inflated layout, so binding avoids repeated
     * findViewById calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView title;
        public TextView text;
        public ImageView isNew;
        public ImageView onlineView;

        public ViewHolder(View view) {
            super(view);
            avatar = (CircleImageView) view.findViewById(R.id.avatar);
            title = (TextView) view.findViewById(R.id.title);
            text = (TextView) view.findViewById(R.id.text);
            isNew = (ImageView) view.findViewById(R.id.isNew);
            onlineView = (ImageView) view.findViewById(R.id.onlineView);

        }

    }
}
