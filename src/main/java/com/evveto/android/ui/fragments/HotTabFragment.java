/*
 * Shows four pages of users, one per time window (hour, day, week, month), in a ViewPager with a
 * titled tab strip. onCreateView binds the views and styles the tab text. onViewCreated attaches
 * the inner adapter, links the strip to the pager and jumps to the page given in the arguments.
 * The adapter builds each page as a HotUsersFragment for its window and keeps titles and pages in
 * the same order.
 */
package com.evveto.android.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment;

public class HotTabFragment extends BaseFragment {

    @BindView(R.id.viewPager)
    protected ViewPager viewPager;
    @BindView(R.id.tabPager)
    protected PagerSlidingTabStrip tabPager;

    public static HotTabFragment newInstance(Bundle args) {
        HotTabFragment fragment = new HotTabFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Writes the page index into the caller's Bundle itself, so args must be non-null;
     * onViewCreated reads it back under the same key.
     */
    public static HotTabFragment newInstance(Bundle args,int page) {
        args.putInt("page", page);
        return newInstance(args);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_tab_hot, container, false);
        ButterKnife.bind(this, view);
        String fontFamily;
        // The medium font family is used only on API 21 and up, and older releases get plain
        // sans-serif. Style 0 is Typeface.NORMAL.
        if (Build.VERSION.SDK_INT >= 21) {
            fontFamily = "sans-serif-medium";
        } else {
            fontFamily = "sans-serif";
        }
        tabPager.setTypeface(Typeface.create(fontFamily, 0), 0);
        tabPager.setTextColorStateListResource(R.drawable.tab_notif_text_color);
        return view;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        NotificationAdapter notificationAdapter = new NotificationAdapter(getChildFragmentManager());
        viewPager.setAdapter(notificationAdapter);
        // A limit equal to the page count (four) keeps every page's fragment alive once created,
        // so swiping between tabs does not destroy and rebuild them.
        viewPager.setOffscreenPageLimit(notificationAdapter.getCount());
        tabPager.setViewPager(viewPager);

        // Falls back to the first page when no page was passed, but getArguments() itself must not
        // be null here.
        viewPager.setCurrentItem(getArguments().getInt("page", 0), true);
    }

    public class NotificationAdapter extends FragmentStatePagerAdapter {
        /**
         * Read when the adapter is built in onViewCreated, while the fragment is attached; the
         * index order must match the cases in getItem.
         */
        String titles[] = new String[]{getString(R.string.hour), getString(R.string.day), getString(R.string.week), getString(R.string.month)};

        public NotificationAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    fragment = HotUsersFragment.newInstance(HotUsersFragment.HOURS);
                    break;
                case 1:
                    fragment = HotUsersFragment.newInstance(HotUsersFragment.DAY);
                    break;
                case 2:
                    fragment = HotUsersFragment.newInstance(HotUsersFragment.WEEK);
                    break;
                case 3:
                    fragment = HotUsersFragment.newInstance(HotUsersFragment.MONTH);
                    break;
            }
            return fragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every item as stale, so a notifyDataSetChanged call rebuilds all
            // pages instead of keeping the existing fragments.
            return POSITION_NONE;
        }

        @Override
        public int getCount() {
            return titles.length;
        }
    }
}
