/*
 * Finds the ViewPager and tab strip of a HotTabFragment in its layout and writes them into the
 * fragment's fields; unbind clears both once and then lets the base binding release its own state.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class HotTabFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HotTabFragment target;

  @UiThread
  public HotTabFragment_ViewBinding(HotTabFragment target, View source) {
    super(target, source);

    this.target = target;

    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabPager = Utils.findRequiredViewAsType(source, R.id.tabPager, "field 'tabPager'", PagerSlidingTabStrip.class);
  }

  @Override
  public void unbind() {
    HotTabFragment target = this.target;
    // A repeat unbind throws because the first call already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.tabPager = null;

    super.unbind();
  }
}
