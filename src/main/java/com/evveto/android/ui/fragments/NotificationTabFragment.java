/*
 * Shows four notification lists as swipeable tabs. A ViewPager is fed by NotificationAdapter, and
 * a PagerSlidingTabStrip bound to the pager shows the titles. onCreateView inflates and binds the
 * views and styles the tab strip. onViewCreated then attaches the adapter and moves to the page
 * named by the "page" argument, or to the first page if it is absent.
 */
package com.evveto.android.ui.fragments;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.astuetz.PagerSlidingTabStrip;
import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment;

public class NotificationTabFragment extends BaseFragment {

	/**
	 * Created in onViewCreated, after the views are bound.
	 */
	private NotificationAdapter adapter;

	@BindView(R.id.viewPager)
	protected ViewPager viewPager;

	@BindView(R.id.tabPager)
	protected PagerSlidingTabStrip tabPager;

	public static NotificationTabFragment newInstance(Bundle args) {
		NotificationTabFragment fragment = new NotificationTabFragment();
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Writes page into the caller's bundle itself, so the passed args object is changed.
	 */
	public static NotificationTabFragment newInstance(Bundle args, int page) {
		args.putInt("page", page);
		return newInstance(args);
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_tab_notification, container, false);
		ButterKnife.bind(this, view);

		// The medium weight is used only from Lollipop on; older devices get plain sans-serif.
		String pagerFont = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "sans-serif-medium" : "sans-serif";
		tabPager.setTypeface(Typeface.create(pagerFont, Typeface.NORMAL), Typeface.NORMAL);
		tabPager.setTextColorStateListResource(R.drawable.tab_notif_text_color);
		
		return view;
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		adapter = new NotificationAdapter(getChildFragmentManager());
		viewPager.setAdapter(adapter);
		// A limit equal to the page count of 4 keeps all tab fragments alive while switching tabs.
		viewPager.setOffscreenPageLimit(adapter.getCount());
		// The strip reads titles and count from the pager's adapter, so this must come after
		// setAdapter.
		tabPager.setViewPager(viewPager);
		String page = "page";
		// ViewPager clamps a page outside 0 to 3 to the nearest valid one; true animates the move.
		viewPager.setCurrentItem(getArguments().getInt(page, 0), true);
	}

	public class NotificationAdapter extends FragmentStatePagerAdapter {

		/**
		 * The title order must match the positions returned by getItem.
		 */
		String[] titles = new String[]{
				getString(R.string.visitors),
				getString(R.string.like_me),
				getString(R.string.i_like),
				getString(R.string.mutual)
		};

		public NotificationAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return titles.length;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return titles[position];
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
				case 0:
					return VisitorsFragment.newInstance(Bundle.EMPTY);
				case 1:
					return LikeMeFragment.newInstance(Bundle.EMPTY);
				case 2:
					return LikeFragment.newInstance(Bundle.EMPTY);
				case 3:
					return MutualFragment.newInstance(Bundle.EMPTY);
				default:
					return null;
			}
		}

		@Override
		public int getItemPosition(Object object) {
			// POSITION_NONE makes the pager recreate each page whenever notifyDataSetChanged is
			// called.
			return PagerAdapter.POSITION_NONE;
		}
	}
}
