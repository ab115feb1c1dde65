/*
 * Fills MutualFragment's four view fields from the inflated layout and clears them on unbind. The
 * base binding runs first when binding and last when unbinding.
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

public class MutualFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MutualFragment target;

  @UiThread
  public MutualFragment_ViewBinding(MutualFragment target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup throws an exception that names the field if the id is absent or its view is of
    // another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    MutualFragment target = this.target;
    // The first unbind sets target to null, so a second call is rejected here instead of clearing
    // fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;

    super.unbind();
  }
}
