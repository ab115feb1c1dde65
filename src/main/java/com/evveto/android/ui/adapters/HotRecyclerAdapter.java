/*
 * Binds a list of users into photo cards in a RecyclerView. Each card shows the user's name, age
 * and city, and a photo frame whose height is derived from containerSize. Tapping the card opens
 * the user's profile, and tapping the write button opens a chat with that user. Both actions go
 * through the fragment-manager listener, so until setFragmentManagerListener is called, taps do
 * nothing. If the current app user is not VIP, both taps show the premium promo dialog instead.
 */
package com.evveto.android.ui.adapters;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.UserLight;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.dialogs.PromoPremiumHotDialog;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.transformation.CropTransformation;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class HotRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Declared as an inner (non-static) class so the constructor can read the adapter's
     * containerSize when it sizes the photo frame.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView photo;
        public ImageView online;
        public TextView title;
        public TextView text;
        public ImageButton write;
        public FrameLayout framePhoto;

        public ViewHolder(View v) {
            super(v);
            photo = (ImageView) v.findViewById(R.id.image);
            title = (TextView) v.findViewById(R.id.title);
            text = (TextView) v.findViewById(R.id.text);
            framePhoto = (FrameLayout) v.findViewById(R.id.framePhoto);
            // The frame height is three quarters of containerSize, with the multiply done before
            // the integer divide. For example, 800 gives 600, and 801 gives 2403 / 4 = 600.
            // Replacing the frame's layout params assumes the frame sits inside a LinearLayout.
            framePhoto.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, containerSize * 3 / 4));
            write = (ImageButton) v.findViewById(R.id.write);
        }
    }

    private List<UserLight> users;
    /**
     * Used only to size the photo frame when each holder is created. Changing it later does not
     * resize holders that already exist.
     */
    private int containerSize;
    /**
     * May be null. While it is null, the click handlers ignore taps, which also keeps openPromo
     * from being reached without a listener.
     */
    private IFragmentManagerListener fragmentManagerListener;

    public HotRecyclerAdapter(List<UserLight> users, int containerSize) {
        this.users = users;
        this.containerSize = containerSize;
    }

    public void setFragmentManagerListener(IFragmentManagerListener fragmentManagerListener) {
        this.fragmentManagerListener = fragmentManagerListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.item_hot, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vh = (ViewHolder) holder;
        // The position argument is used rather than the holder's adapter position.
        final UserLight item = users.get(position);

        vh.title.setText(item.name);
        // Builds "age, city". The plural resource picks the word form from item.age and also uses
        // item.age as the format argument.
        vh.text.setText(String.format("%s, %s", vh.text.getContext().getResources().getQuantityString(R.plurals.agePlural, item.age, item.age), item.city));

        // Skips the memory cache for both reading and storing the original photo. The photo is
        // cropped to a 1.33 ratio, keeping the top centre. The tag lets Picasso pause or cancel
        // requests as a group.
        Picasso.with(vh.photo.getContext())
                .load(item.getPhotoOriginal())
                .memoryPolicy(MemoryPolicy.NO_CACHE)
                .transform(new CropTransformation(1.33F, CropTransformation.GravityHorizontal.CENTER,
                        CropTransformation.GravityVertical.TOP)).tag("image")
                .into(vh.photo);

        // A new listener is set on every bind. It captures this row's item, so a recycled view
        // always acts on the user it currently shows.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentManagerListener != null) {
                    if (EvvetoApp.getUser().isVip()) {
                        fragmentManagerListener.onChangeFragmentStack(UserProfileFragment.newInstance(item));
                    } else {
                        openPromo();
                    }
                }
            }
        });

        vh.write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentManagerListener != null) {
                    if (EvvetoApp.getUser().isVip()) {
                        // Passes the chat screen the user's id, display name with age, online flag
                        // and medium-size photo under fixed keys.
                        Bundle args = new Bundle();
                        args.putString("user_id", item.id);
                        args.putString("name", item.nameAge());
                        args.putBoolean("online", item.isOnline);
                        args.putString("image", item.getPhotoMiddle());
                        fragmentManagerListener.onChangeFragmentStack(ChatFragment.newInstance(args));
                    } else {
                        openPromo();
                    }
                }
            }
        });
    }

    /**
     * Shows the promo through the listener's current fragment manager. If showing throws
     * IllegalStateException, for example after the manager has saved its state, the error is
     * printed and sent to Crashlytics, and no dialog appears.
     */
    private void openPromo() {
        PromoPremiumHotDialog promoPremiumHotDialog = new PromoPremiumHotDialog();
        try {
            promoPremiumHotDialog.show(fragmentManagerListener.getCurrentFragmentManager());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the list supplied to the constructor. If the caller changes that list, it must
        // notify the adapter itself.
        return users.size();
    }

}
