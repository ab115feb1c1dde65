/*
 * Renders feed posts in four row layouts chosen by photo count: none, one, two, or three and more.
 * getItemViewType maps each post's count to a type, and onCreateViewHolder inflates the matching
 * layout and holder. Photo holders size their image views from the display width once, when they
 * are created. onBindViewHolder first loads photos into the type-specific views and wires taps
 * that open PhotoFragment at the tapped index. It then treats every holder as ViewHolderBase to
 * bind the avatar, name, age and message. Profile, chat and complaint actions go through the
 * fragment manager listener or the owning fragment.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.android.R;
import com.evveto.android.api.model.feed.Feed;
import com.evveto.android.listeners.IFragmentManagerListener;
import com.evveto.android.ui.activities.complaint.ComplaintActivity;
import com.evveto.android.ui.fragments.ChatFragment;
import com.evveto.android.ui.fragments.PhotoFragment;
import com.evveto.android.ui.fragments.UserProfileFragment;
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.transformation.CropTransformation;
import com.evveto.android.ui.view.transformation.RoundedCornersTransformation;
import com.evveto.android.util.Utils;
import com.mopub.nativeads.MoPubRecyclerAdapter;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class FeedRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Each type id equals the photo count it stands for, which getItemViewType relies on when it
     * returns the count directly. Type 0, for no photos, falls through to the base layout.
     */
    private int TYPE_1_PHOTO = 1;
    private int TYPE_2_PHOTO = 2;
    private int TYPE_3_PHOTO = 3;

    private final List<Feed> feeds;
    private IFragmentManagerListener fragmentManagerListener;
    private MoPubRecyclerAdapter moPubRecyclerAdapter;
    /**
     * The owning fragment, needed to start the complaint screen so that results return to it.
     */
    private Fragment fragment;

    /**
     * The context is read from the fragment once and used afterwards for Picasso, pixel conversion
     * and the holder size calculations.
     */
    public FeedRecyclerAdapter(Fragment fragment, List<Feed> feeds) {
        this.feeds = feeds;
        context = fragment.getContext();
        this.fragment = fragment;
    }

    public void setFragmentManagerListener(IFragmentManagerListener fragmentManagerListener) {
        this.fragmentManagerListener = fragmentManagerListener;
    }

    public void setMoPubRecyclerAdapter(MoPubRecyclerAdapter moPubRecyclerAdapter) {
        this.moPubRecyclerAdapter = moPubRecyclerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than 1, 2 or 3, including 0, gets the base layout, which has no
        // photo views.
        if (viewType == TYPE_1_PHOTO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_1_photo, parent, false);
            return new ViewHolder1Photo(v);

        } else if (viewType == TYPE_2_PHOTO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_2_photo, parent, false);
            return new ViewHolder2Photo(v);

        } else if (viewType == TYPE_3_PHOTO) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_3_photo, parent, false);
            return new ViewHolder3Photo(v);
        } else {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_feed_base, parent, false);
            return new ViewHolderBase(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // The given position is already an index in feeds, with any ad rows the wrapper
        // inserted skipped.
        final int finalPos = position;
        // The type is recomputed from the same feed entry, so the holder cast below matches the
        // layout onCreateViewHolder inflated for it.
        int type = getItemViewType(finalPos);


        // Captured as final so every click listener below acts on the post bound now, even after
        // the holder is reused.
        final Feed item = feeds.get(finalPos);
        if (type == TYPE_1_PHOTO) {
            ViewHolder1Photo holder1Photo = (ViewHolder1Photo) holder;
            // Type 1 means exactly one photo, so this check only protects get(0) if the list
            // changed after the type was chosen.
            if (item.photos.size() > 0) {
                holder1Photo.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentManagerListener != null)
                            fragmentManagerListener.onChangeFragmentStack(PhotoFragment.newInstance(item.photos, 0, item.id));
                    }
                });
                // Loads the original size, skips the memory cache and crops with a 1.33f ratio.
                // That ratio matches the view height of width × 3 / 4 set in ViewHolder1Photo.
                Picasso.with(context)
                        .load(item.photos.get(0).getOriginal())
                        .placeholder(R.drawable.holder_gray)
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .tag("image")
                        .transform(new CropTransformation(1.33f, CropTransformation.GravityHorizontal.CENTER, CropTransformation.GravityVertical.TOP))
                        .into(holder1Photo.image);
            }
        } else if (type == TYPE_2_PHOTO) {
            ViewHolder2Photo holder2Photo = (ViewHolder2Photo) holder;
            // Type 2 means exactly two photos, which get(0) and get(1) below need.
            if (item.photos.size() >= 2) {
                holder2Photo.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentManagerListener != null)
                            fragmentManagerListener.onChangeFragmentStack(PhotoFragment.newInstance(item.photos, 0, item.id));
                    }
                });
                holder2Photo.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentManagerListener != null)
                            fragmentManagerListener.onChangeFragmentStack(PhotoFragment.newInstance(item.photos, 1, item.id));
                    }
                });
                // fit() sizes the request to the measured view, and centerCrop fills it. The
                // corner radius is 3dp converted to pixels for this screen's density.
                Picasso.with(context)
                        .load(item.photos.get(0).getMiddle())
                        .placeholder(R.drawable.holder_gray)
                        .tag("image")
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCornersTransformation(Utils.pxFromDp(context, 3), 0))
                        .into(holder2Photo.image1);

                Picasso.with(context)
                        .load(item.photos.get(1).getMiddle())
                        .placeholder(R.drawable.holder_gray)
                        .tag("image")
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCornersTransformation(Utils.pxFromDp(context, 3), 0))
                        .into(holder2Photo.image2);

            }
        } else if (type == TYPE_3_PHOTO) {
            ViewHolder3Photo holder3Photo = (ViewHolder3Photo) holder;
            // Type 3 also covers posts with more than three photos. Only the first three are
            // shown, but each tap still passes the whole list.
            if (item.photos.size() >= 3) {
                holder3Photo.image1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentManagerListener != null)
                            fragmentManagerListener.onChangeFragmentStack(PhotoFragment.newInstance(item.photos, 0, item.id));
                    }
                });
                holder3Photo.image2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentManagerListener != null)
                            fragmentManagerListener.onChangeFragmentStack(PhotoFragment.newInstance(item.photos, 1, item.id));
                    }
                });
                holder3Photo.image3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (fragmentManagerListener != null)
                            fragmentManagerListener.onChangeFragmentStack(PhotoFragment.newInstance(item.photos, 2, item.id));
                    }
                });
                Picasso.with(context)
                        .load(item.photos.get(0).getMiddle())
                        .placeholder(R.drawable.holder_gray)
                        .tag("image")
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCornersTransformation(Utils.pxFromDp(context, 3), 0))
                        .into(holder3Photo.image1);

                Picasso.with(context)
                        .load(item.photos.get(1).getMiddle())
                        .placeholder(R.drawable.holder_gray)
                        .tag("image")
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCornersTransformation(Utils.pxFromDp(context, 3), 0))
                        .into(holder3Photo.image2);

                Picasso.with(context)
                        .load(item.photos.get(2).getMiddle())
                        .placeholder(R.drawable.holder_gray)
                        .tag("image")
                        .fit()
                        .centerCrop()
                        .memoryPolicy(MemoryPolicy.NO_CACHE)
                        .transform(new RoundedCornersTransformation(Utils.pxFromDp(context, 3), 0))
                        .into(holder3Photo.image3);

            }
        }

        // This cast works for every type because all photo holders extend ViewHolderBase. The
        // shared header and actions are therefore bound for posts with and without photos.
        ViewHolderBase holderBase = (ViewHolderBase) holder;
        // The thumbnail is resized to the 40dp dimension resource before it is drawn into the
        // circular avatar.
        Picasso.with(context)
                .load(item.getPhotoThumb())
                .placeholder(R.drawable.holder_circle_gray)
                .resizeDimen(R.dimen.sizePhoto40dp, R.dimen.sizePhoto40dp)
                .into(holderBase.avatar);

        holderBase.name.setText(item.name);
        // The age text is built by the Feed using the view's context, so it can read localized
        // resources.
        holderBase.age.setText(item.age(holderBase.age.getContext()));
        holderBase.text.setText(item.threadMsg);

        // The user info area opens the poster's profile. With no listener set, the tap is ignored.
        holderBase.userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentManagerListener != null)
                    fragmentManagerListener.onChangeFragmentStack(UserProfileFragment.newInstance(item));
            }
        });

        // The write button opens a chat built from the feed post.
        holderBase.write.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fragmentManagerListener != null)
                    fragmentManagerListener.onChangeFragmentStack(ChatFragment.newInstance(item));
            }
        });

        holderBase.rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        // The more button opens the complaint screen for this post through blockUser.
        holderBase.more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blockUser(item);
            }
        });
    }

    @Override
    public int getItemCount() {
        return feeds.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 photos gives 0, 1 gives 1, 2 gives 2, 3 gives 3, and 5 is capped to 3.
        if (feeds.get(position).photos.size() > 0)
            return feeds.get(position).photos.size() > 3 ? TYPE_3_PHOTO : feeds.get(position).photos.size();
        else
            return 0; // 0 - no photo
    }

    private int getSize3Photo() {
        // The content width minus 32dp, split three ways, with integer division. At 1080px and
        // density 3, 32dp is 96px, so (1080 − 96) / 3 = 328px.
        return (Utils.getContentWidthDisplay(context) - Utils.pxFromDp(context, 32f)) / 3;
    }

    /**
     * Sizing is done once per holder in the constructor, not on every bind, because it depends
     * only on the display. Inner classes read the outer context field.
     */
    private class ViewHolder1Photo extends ViewHolderBase {
        public ImageView image;

        ViewHolder1Photo(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image.getLayoutParams();
            // The height is three quarters of the content width, multiplied before dividing to
            // keep integer precision. At 1080px this gives 810px.
            params.height = Utils.getContentWidthDisplay(context) * 3 / 4;
            image.setLayoutParams(params);
        }
    }

    private class ViewHolder2Photo extends ViewHolderBase {

        public ImageView image1;
        public ImageView image2;

        ViewHolder2Photo(View v) {
            super(v);

            image1 = (ImageView) v.findViewById(R.id.image1);
            image2 = (ImageView) v.findViewById(R.id.image2);

            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image1.getLayoutParams();
            // Each square is half of the content width minus 32dp. At 1080px and density 3 this is
            // (1080 − 96) / 2 = 492px.
            params.height = (Utils.getContentWidthDisplay(context) - Utils.pxFromDp(context, 32f)) / 2;

            // The size set here is copied to image2's own LayoutParams below.
            params.width = params.height;
            // A 4dp right margin here and a 4dp left margin on image2 leave an 8dp gap between the
            // two photos.
            params.setMargins(0, 0, Utils.pxFromDp(context, 4), 0);
            image1.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
            params2.width = params2.height = params.height;
            params2.setMargins(Utils.pxFromDp(context, 4), 0, 0, 0);
            image2.setLayoutParams(params2);
        }
    }

    private class ViewHolder3Photo extends ViewHolderBase {

        public ImageView image1;
        public ImageView image2;
        public ImageView image3;

        ViewHolder3Photo(View v) {
            super(v);

            image1 = (ImageView) v.findViewById(R.id.image1);
            image2 = (ImageView) v.findViewById(R.id.image2);
            image3 = (ImageView) v.findViewById(R.id.image3);


            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) image1.getLayoutParams();
            // image1 and image3 share this params object. The middle image gets its own params
            // with 2dp side margins.
            params.width = params.height = getSize3Photo();
            image1.setLayoutParams(params);

            image3.setLayoutParams(params);

            LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) image2.getLayoutParams();
            params2.width = params2.height = params.width;
            params2.setMargins(Utils.pxFromDp(context, 2), 0, Utils.pxFromDp(context, 2), 0);
            image2.setLayoutParams(params2);
        }
    }

    /**
     * Holds the views every feed layout shares. Each inflated layout must contain all of these
     * ids, because the base binding in onBindViewHolder uses them for every type.
     */
    private class ViewHolderBase extends RecyclerView.ViewHolder {

        public CircleImageView avatar;
        public TextView name;
        public TextView age;
        public TextView text;

        public View write;
        public View rate;
        public View more;
        public View userInfo;

        ViewHolderBase(View v) {
            super(v);
            avatar = (CircleImageView) v.findViewById(R.id.avatar);
            name = (TextView) v.findViewById(R.id.name);
            age = (TextView) v.findViewById(R.id.age);
            text = (TextView) v.findViewById(R.id.text);

            write = v.findViewById(R.id.write);
            rate = v.findViewById(R.id.rate);
            more = v.findViewById(R.id.more);
            userInfo = v.findViewById(R.id.userInfo);
        }
    }


    protected void blockUser(Feed feed) {
        // Starts the complaint screen from the fragment, with the feed place constant and this
        // post's id.
        ComplaintActivity.startComplaintActivity(fragment, ComplaintActivity.PLACE_FEED, feed.id, null);
    }
}
