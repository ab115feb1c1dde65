/*
 * Connects BlacklistFragment's four view fields to views in its layout when constructed, and
 * clears them on unbind after the base binding has done its part.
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

public class BlacklistFragment_ViewBinding extends BaseFragment_ViewBinding {
  private BlacklistFragment target;

  @UiThread
  public BlacklistFragment_ViewBinding(BlacklistFragment target, View source) {
    super(target, source);
    this.target = target;

    // Each lookup throws if the id is missing from the layout or the view has another type, so
    // layout changes fail at bind time.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    BlacklistFragment target = this.target;
    // Clearing the stored target before anything else makes a second unbind throw instead of
    // silently nulling again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;

    super.unbind();
  }
}
