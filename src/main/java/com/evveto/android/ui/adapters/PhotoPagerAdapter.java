/*
 * Pages through Photo items, each shown full-size as a TouchImageView that forwards swipe and
 * layout-percentage callbacks to the listeners given at construction. Each page loads the photo's
 * original URL while skipping Picasso's memory cache, and a failed load hides the image and
 * reports the path and userId through trackErrorsPhoto. getItemPosition always returns
 * POSITION_NONE, so notifyDataSetChanged makes the pager rebuild every page.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.evveto.android.EvvetoApp;
import com.evveto.android.R;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.listeners.IOnLayoutPercentageChangeListener;
import com.evveto.android.listeners.IOnLayoutSwipedListener;
import com.evveto.android.ui.view.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PhotoPagerAdapter extends PagerAdapter {
    /**
     * Sent as the source name in photo error reports.
     */
    public static final String TAG = "PhotoPagerAdapter";

    private IOnLayoutSwipedListener swipedListener;
    private IOnLayoutPercentageChangeListener onLayoutPercentageChangeListener;

    private List<Photo> photoList;
    private LayoutInflater inflater;
    private Context context;
    /**
     * Included in error reports; null until setUserId is called.
     */
    private String userId;

    public PhotoPagerAdapter(Context context,
                             List<Photo> photoList,
                             IOnLayoutSwipedListener swipedListener,
                             IOnLayoutPercentageChangeListener onLayoutPercentageChangeListener) {
        this.photoList = photoList;
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.swipedListener = swipedListener;
        this.onLayoutPercentageChangeListener = onLayoutPercentageChangeListener;
    }

    @Override
    public int getCount() {
        return photoList.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.view_photo, view, false);

        final TouchImageView imageView = (TouchImageView) imageLayout.findViewById(R.id.image);
        final ProgressBar loading = (ProgressBar) imageLayout.findViewById(R.id.loading);
        // The same two listener instances are shared by every page.
        imageView.setOnSwipedListener(swipedListener);
        imageView.setOnLayoutPercentageChangeListener(onLayoutPercentageChangeListener);

        final String path = photoList.get(position).getOriginal();

        // NO_CACHE skips reading and NO_STORE skips writing the memory cache, so large originals
        // never fill it and each new page loads its photo again.
        Picasso.with(context).load(path).memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE).into(imageView, new Callback() {
            @Override
            public void onSuccess() {
                // The spinner shows until one of these callbacks runs.
                imageView.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }

            @Override
            public void onError() {
                imageView.setVisibility(View.GONE);
                loading.setVisibility(View.GONE);
                EvvetoApp.getApiService().trackErrorsPhoto(TAG, path, userId, EvvetoApp.defaultResponse);
            }
        });

        view.addView(imageLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        // The layout itself is the page key; isViewFromObject compares it by identity and
        // destroyItem removes it.
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object view) {
        container.removeView((View) view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every page as gone, so any data change makes the pager recreate all pages.
        return POSITION_NONE;
    }
}
