/*
 * Binds PhotoFragment's pager, page indicator and root layout, which must all be present, and
 * attaches click handlers to the avatar, more, download and delete buttons only when the inflated
 * layout contains them. Each optional button that was found is remembered in its own field so
 * unbind can remove the listener again. unbind clears the fragment fields, detaches only the
 * listeners that were attached and finishes with the base class.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.HackyViewPager;
import com.viewpagerindicator.UnderlinePageIndicator;

public class PhotoFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PhotoFragment target;

  /**
   * Each of these four fields holds an optional button that received a listener, or stays null
   * when that button was not in the layout.
   */
  private View view2131296331;

  private View view2131296542;

  private View view2131296538;

  private View view2131296429;

  @UiThread
  public PhotoFragment_ViewBinding(final PhotoFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // These three views are required in both layouts and throw if absent.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.pageView, "field 'viewPager'", HackyViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", UnderlinePageIndicator.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    // The avatar is looked up with plain findViewById because it may be missing, and the
    // fragment's avatar field may then end up null.
    view = source.findViewById(R.id.avatar);
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", ImageButton.class);
    if (view != null) {
      view2131296331 = view;
      // Debouncing drops rapid repeat taps, so one burst sends at most one avatar request.
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.avatarPhoto();
        }
      });
    }
    // The more, download and delete buttons get listeners and are remembered only when the layout
    // has them.
    view = source.findViewById(R.id.ic_more);
    if (view != null) {
      view2131296542 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.more();
        }
      });
    }
    view = source.findViewById(R.id.ic_download);
    if (view != null) {
      view2131296538 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.downloadPhoto();
        }
      });
    }
    view = source.findViewById(R.id.delete);
    if (view != null) {
      view2131296429 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.deletePhoto();
        }
      });
    }
  }

  @Override
  public void unbind() {
    PhotoFragment target = this.target;
    // A second unbind throws because target was cleared by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.indicator = null;
    target.rootView = null;
    target.avatar = null;

    // Each null check matches the constructor: only views that existed and received a listener are
    // detached.
    if (view2131296331 != null) {
      view2131296331.setOnClickListener(null);
      view2131296331 = null;
    }
    if (view2131296542 != null) {
      view2131296542.setOnClickListener(null);
      view2131296542 = null;
    }
    if (view2131296538 != null) {
      view2131296538.setOnClickListener(null);
      view2131296538 = null;
    }
    if (view2131296429 != null) {
      view2131296429.setOnClickListener(null);
      view2131296429 = null;
    }

    super.unbind();
  }
}
