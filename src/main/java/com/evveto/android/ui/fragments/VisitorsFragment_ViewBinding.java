/*
 * Binds VisitorsFragment's grid, pull-to-refresh layout, overlay container and progress bar by id
 * through Butter Knife's required lookups, which throw if a view is absent or of the wrong type.
 * unbind nulls those fields and releases the base bindings, and may run only once.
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

public class VisitorsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Null after unbind, which is what makes a second call throw.
   */
  private VisitorsFragment target;

  @UiThread
  public VisitorsFragment_ViewBinding(final VisitorsFragment target, View source) {
    super(target, source);
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    VisitorsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first so that any repeat call hits the guard above.
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;

    // Base fields are released after this class's own fields.
    super.unbind();
  }
}
