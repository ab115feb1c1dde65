/*
 * Lists profile visitors in a RecyclerView with three row kinds: an optional ad-style header at
 * the top, a normal visitor row and a blurred locked row. getItemViewType picks the kind from the
 * header marker and from each visitor's new flag, checked against the app-wide lock setting in
 * EvvetoApp's user data. Clicks report the position, open the visitor's profile through the
 * fragment manager listener, or show a premium promo or rewarded video dialog. Clearing a
 * visitor's new flag and notifying the row makes that row bind as an ordinary one.
 */
package com.evveto.android.ui.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.visitots.Visitor;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.listeners.ILoadingListener;
import com.evveto.android.listeners.IMessageOnItemListener;
import com.evveto.android.ui.dialogs.PremiumPromoDialog;
import com.evveto.android.ui.dialogs.RewardedVideoDialog;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.transformation.BlurTransformation;
import com.evveto.android.util.AnalyticUtils;
import com.evveto.android.util.Utils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class VisitorsRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder. Any code
     * other than head or user gets the locked layout.
     */
    public static final int TYPE_HEAD = 0;
    public static final int TYPE_USER = 1;
    public static final int TYPE_USER_BLOCK = 2;
    /**
     * Only whether this is null matters: once addHeader sets it, position 0 is treated as the
     * header.
     */
    private Object header;
    private List<Visitor> users;
    private IMessageOnItemListener listener;
    private IFragmentManagerListener fragmentManagerListener;

    private int containerSize;

    public VisitorsRecyclerAdapter(List<Visitor> users, int containerSize) {
        this.users = users;
        this.containerSize = containerSize;
    }

    /**
     * Sets the marker and inserts a blank Visitor at index 0, so the header takes a real slot in
     * the list. getItemCount and every later position then include it with no offset arithmetic.
     * No change notification is sent here.
     */
    public void addHeader(){
        header = new Object();
        users.add(0,new Visitor());
    }

    public void setListener(IMessageOnItemListener listener) {
        this.listener = listener;
    }

    public void setFragmentManagerListener(IFragmentManagerListener fragmentManagerListener) {
        this.fragmentManagerListener = fragmentManagerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        if (viewType == TYPE_HEAD) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitors_head, parent, false);
            viewHolder = new ViewHolderHeader(view);
        } else if (viewType == TYPE_USER) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitors, parent, false);
            viewHolder = new ViewHolder(view);
        }else {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_visitors_lock, parent, false);
            viewHolder = new ViewHolderLock(view);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, final int position) {
        // For the header row this is the blank placeholder Visitor added by addHeader.
        final Visitor user = users.get(position);

        // The header shows fixed text and two bundled drawables, and passes its click, at position
        // 0, to the item listener if one is set.
        if (getItemViewType(position) == TYPE_HEAD) {
            final ViewHolderHeader viewHolder = (ViewHolderHeader) holder;
            viewHolder.title.setText("App of the day\nOpen");
            Picasso.with(viewHolder.icon.getContext())
                    .load(R.drawable.ad_icon).into(viewHolder.icon);
            Picasso.with(viewHolder.adchoose.getContext())
                    .load(R.drawable.ad_not).into(viewHolder.adchoose);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onItemClick(position);
                    }
                }
            });
        } else if (getItemViewType(position) == TYPE_USER_BLOCK){
            final ViewHolderLock viewHolder = (ViewHolderLock) holder;
            // Locked rows pass the thumbnail through BlurTransformation before resizing and
            // cropping it to the 96dp size. The face stays hidden while the name and visit time
            // stay readable.
            Picasso.with(viewHolder.avatar.getContext())
                    .load(user.getPhotoThumb())
                    .placeholder(R.drawable.holder_circle_gray)
                    .transform(new BlurTransformation(viewHolder.avatar.getContext(), 50))
                    .resizeDimen(R.dimen.sizePhoto96dp, R.dimen.sizePhoto96dp)
                    .centerCrop()
                    .tag("image")
                    .into(viewHolder.avatar);

            viewHolder.title.setText(user.name);
            // Multiplying by the long literal 1000L keeps the product in long arithmetic, so a ts
            // of 1,500,000,000 becomes 1,500,000,000,000 instead of wrapping past the int limit of
            // 2,147,483,647.
            viewHolder.text.setText(Utils.getDateVisitFormat(user.ts * 1000L, viewHolder.text.getContext()));

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AnalyticUtils.sendEvent("Visitors","clicked_open");
                    // Users flagged as in the funnel get the premium promo, with the VISITORS
                    // event passed by its ordinal. Everyone else gets a rewarded video dialog for
                    // this visitor's id.
                    if (EvvetoApp.getDataUser().isFunnel) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("event", PremiumPromoDialog.Event.VISITORS.ordinal());
                        PremiumPromoDialog.newInstance(bundle).show(fragmentManagerListener.getCurrentFragmentManager());
                    } else {
                        RewardedVideoDialog.newInstance(user.id).show(fragmentManagerListener.getCurrentFragmentManager(), new ILoadingListener() {
                            @Override
                            public void success() {
                                user.isNew = false;
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }

                            @Override
                            public void failure() {
                                user.isNew = false;
                                notifyItemChanged(viewHolder.getAdapterPosition());
                            }
                        });
                    }
                }
            });

        } else {
            final ViewHolder viewHolder = (ViewHolder) holder;

            viewHolder.title.setText(user.name);
            viewHolder.text.setText(Utils.getDateVisitFormat(user.ts * 1000L, viewHolder.text.getContext()));

            Picasso.with(viewHolder.avatar.getContext())
                    .load(user.getPhotoThumb())
                    .placeholder(R.drawable.holder_circle_gray)
                    .resizeDimen(R.dimen.sizePhoto96dp, R.dimen.sizePhoto96dp)
                    .centerCrop()
                    .tag("image")
                    .into(viewHolder.avatar);

            // The online dot and the new badge are shown or hidden on every bind, so a recycled
            // holder never keeps the previous visitor's badges.
            viewHolder.onlineView.setVisibility(user.isOnline ? View.VISIBLE : View.GONE);
            viewHolder.isNew.setVisibility(user.isNew ? View.VISIBLE : View.GONE);

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without a fragment manager listener a tap does nothing. Otherwise the new
                    // badge is cleared and the row rebound before the profile fragment is pushed,
                    // using the position captured at bind time.
                    if (fragmentManagerListener != null) {
                        user.isNew = false;
                        notifyItemChanged(position);
                        fragmentManagerListener.onChangeFragmentStack(UserProfileFragment.newInstance(user));
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The header check runs first so the placeholder at index 0 is never judged as a visitor.
        // A locked row needs both the visitor's new flag and the global lock, so with the lock
        // off, new visitors show as ordinary rows with the new badge.
        if ((position == 0) && (header != null)) {
            return TYPE_HEAD;
        }

        if  (users.get(position).isNew && EvvetoApp.getDataUser().isVisitorsLocked) {
            return TYPE_USER_BLOCK;
        }

        return TYPE_USER;
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public CircleImageView avatar;
        public TextView title;
        public TextView text;
        public ImageView onlineView;
        ImageView isNew;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
            text = (TextView) v.findViewById(R.id.text);
            avatar = (CircleImageView) v.findViewById(R.id.avatar);
            isNew = (ImageView) v.findViewById(R.id.isNew);
            onlineView = (ImageView) v.findViewById(R.id.onlineView);
        }
    }

    /**
     * Looks up the ad icon and the ad badge under the avatar and isNew ids that the visitor rows
     * also use.
     */
    private class ViewHolderHeader extends RecyclerView.ViewHolder{
        public TextView title;
        public TextView text;
        ImageView icon;
        ImageView adchoose;

        ViewHolderHeader(View itemView) {
            super(itemView);
            title = (TextView) itemView.findViewById(R.id.title);
            text = (TextView) itemView.findViewById(R.id.text);
            icon = (ImageView) itemView.findViewById(R.id.avatar);
            adchoose = (ImageView) itemView.findViewById(R.id.isNew);
        }
    }

    /**
     * Adds no fields: locked rows get their own layout and type but are bound through the same
     * title, text and avatar lookups as ViewHolder. onBindViewHolder never sets their online or
     * new badges.
     */
    private class ViewHolderLock extends ViewHolder {
        ViewHolderLock(View itemView) {
            super(itemView);
        }
    }
}
