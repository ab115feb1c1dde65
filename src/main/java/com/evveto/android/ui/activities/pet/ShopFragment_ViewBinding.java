/*
 * Assigns ShopFragment's four view fields from the inflated layout and clears them again in
 * unbind; it attaches no listeners.
 */
package com.evveto.android.ui.activities.pet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class ShopFragment_ViewBinding implements Unbinder {
  private ShopFragment target;

  @UiThread
  public ShopFragment_ViewBinding(ShopFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is missing or the view has another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.nestedScrollView = Utils.findRequiredViewAsType(source, R.id.nestedScrollView, "field 'nestedScrollView'", NestedScrollView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // Nulling the stored target before the fields are cleared makes a second unbind throw, so
    // unbind runs once per binding.
    ShopFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.nestedScrollView = null;
    target.progressBar = null;
    target.tabs = null;
  }
}
