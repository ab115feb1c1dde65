/*
 * Feeds a ViewPager with full-page images from a list of drawable resource ids, one page per id.
 * Each page is inflated, filled by Picasso, added to the container and returned as its own key.
 * isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package com.evveto.android.ui.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evveto.android.R;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RateUserPagerAdapter extends PagerAdapter{
    public static final String TAG = "RateUserPagerAdapter";
    private List<Integer> listPhoto;
    private LayoutInflater inflater;
    private Context context;

    public RateUserPagerAdapter(Context context, List<Integer> listPhoto) {
        this.listPhoto = listPhoto;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getCount() {
        return listPhoto.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position) {
        View imageLayout = inflater.inflate(R.layout.view_rate_user, view, false);
        final ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);

        // fit() waits until the image view has been measured and sizes the bitmap to it. The
        // memory cache is neither read nor written.
        Picasso.with(context)
                .load(listPhoto.get(position))
                .memoryPolicy(MemoryPolicy.NO_CACHE, MemoryPolicy.NO_STORE)
                .fit()
                .centerCrop()
                .into(imageView);

        imageView.setVisibility(View.VISIBLE);

        view.addView(imageLayout);
        return imageLayout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    /**
     * POSITION_NONE marks every page as gone, so a notifyDataSetChanged call rebuilds all pages
     * from the current list instead of keeping the old ones.
     */
    @Override
    public int getItemPosition(Object object)   {
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
