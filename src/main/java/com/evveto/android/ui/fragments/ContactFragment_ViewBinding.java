/*
 * Finds the four views ContactFragment uses by id in the inflated layout and puts them in its
 * fields, and clears them again when the binding is released. The base binding's constructor runs
 * before these lookups. unbind nulls the fragment's fields before the base class cleans up, so
 * those views can't be used from the fragment afterwards.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class ContactFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ContactFragment target;

  @UiThread
  public ContactFragment_ViewBinding(ContactFragment target, View source) {
    super(target, source);

    this.target = target;

    // Each lookup throws an exception naming the field if the id is missing or the view has
    // another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    ContactFragment target = this.target;
    // A second unbind throws, because the target has already been dropped.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;

    super.unbind();
  }
}
