/*
 * Binds FeedFragment's four view fields to the views found by id in the inflated layout, after the
 * base binding has run, and clears them again on unbind. findRequiredViewAsType fails when a view
 * is missing or has another type, naming the field in its message. unbind nulls this class's
 * fields first and then hands over to the base; a second call throws because target is already
 * null.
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

public class FeedFragment_ViewBinding extends BaseFragment_ViewBinding {
    private FeedFragment target;

    @UiThread
    public FeedFragment_ViewBinding(FeedFragment target, View source) {
        super(target, source);

        this.target = target;

        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
        target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
        target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
        target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    }

    @Override
    public void unbind() {
        FeedFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.recyclerView = null;
        target.swipeLayout = null;
        target.frameView = null;
        target.progressBar = null;

        super.unbind();
    }
}
