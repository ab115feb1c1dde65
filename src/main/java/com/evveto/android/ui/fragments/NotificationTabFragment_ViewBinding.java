/*
 * Binds NotificationTabFragment's viewPager and tabPager from the inflated view and clears them in
 * unbind, inside the base class's own binding and release.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class NotificationTabFragment_ViewBinding extends BaseFragment_ViewBinding {
  private NotificationTabFragment target;

  @UiThread
  public NotificationTabFragment_ViewBinding(NotificationTabFragment target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabPager = Utils.findRequiredViewAsType(source, R.id.tabPager, "field 'tabPager'", PagerSlidingTabStrip.class);
  }

  @Override
  public void unbind() {
    NotificationTabFragment target = this.target;
    // target was nulled by the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabPager = null;

    super.unbind();
  }
}
