/*
 * Fills a HotUsersFragment's list, pull-to-refresh container, frame and progress bar from its
 * layout, and nulls them again on unbind.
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

public class HotUsersFragment_ViewBinding extends BaseFragment_ViewBinding {
  private HotUsersFragment target;

  @UiThread
  public HotUsersFragment_ViewBinding(HotUsersFragment target, View source) {
    super(target, source);

    this.target = target;

    // An id missing from the layout, or bound to a view of another class, fails here with the
    // quoted field name rather than leaving a null field behind.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    HotUsersFragment target = this.target;
    // Only the first unbind proceeds; later calls see a null target and throw.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;

    super.unbind();
  }
}
