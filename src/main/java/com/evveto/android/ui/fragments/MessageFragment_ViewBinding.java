/*
 * Binds MessageFragment's view fields to views in the given root by id and wires five clicks to
 * fragment methods: promoPremium, filter, more, deleteSelected and closeSnack. The clicked views
 * are kept in fields so that unbind can remove their listeners as well as null the fragment's
 * fields. Every lookup is required, so a layout without one of these ids fails during
 * construction.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class MessageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private MessageFragment target;

  /**
   * References to each clicked view, kept only so unbind can detach the listeners. They are null
   * after unbind.
   */
  private View promoClickView;
  private View filterClickView;
  private View moreClickView;
  private View deleteClickView;
  private View closeClickView;

  @UiThread
  public MessageFragment_ViewBinding(final MessageFragment target, View source) {
    super(target, source);

    this.target = target;

    // A single local is reused for each click target in turn.
    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.rootView = Utils.findRequiredViewAsType(source, R.id.rootView, "field 'rootView'", RelativeLayout.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // snackbar is bound as a plain View with no type check, unlike the other fields.
    target.snackbar = Utils.findRequiredView(source, R.id.snackbar, "field 'snackbar'");
    target.spinner_nav = Utils.findRequiredViewAsType(source, R.id.spinner_nav, "field 'spinner_nav'", Spinner.class);
    // The promo view is both a field and a click target. It is looked up once, cast to ImageButton
    // for the field, and the same view gets the listener.
    view = Utils.findRequiredView(source, R.id.promo, "field 'promo' and method 'promoPremium'");
    target.promo = Utils.castView(view, R.id.promo, "field 'promo'", ImageButton.class);
    promoClickView = view;
    // The debouncing listener drops further clicks until the main thread has handled the first
    // one, so a double tap calls promoPremium once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.promoPremium();
      }
    });
    // The filter, more, delete and close views have click handlers only and are not stored in
    // fragment fields.
    view = Utils.findRequiredView(source, R.id.filter, "method 'filter'");
    filterClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filter();
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "method 'more'");
    moreClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.more();
      }
    });
    view = Utils.findRequiredView(source, R.id.delete, "method 'deleteSelected'");
    deleteClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteSelected();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'closeSnack'");
    closeClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeSnack();
      }
    });
  }

  @Override
  public void unbind() {
    MessageFragment target = this.target;
    // Throws if unbind runs a second time, since target is null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.rootView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;
    target.snackbar = null;
    target.spinner_nav = null;
    target.promo = null;

    // The listeners are detached before the references are dropped, so the views no longer call
    // into the unbound fragment.
    promoClickView.setOnClickListener(null);
    promoClickView = null;
    filterClickView.setOnClickListener(null);
    filterClickView = null;
    moreClickView.setOnClickListener(null);
    moreClickView = null;
    deleteClickView.setOnClickListener(null);
    deleteClickView = null;
    closeClickView.setOnClickListener(null);
    closeClickView = null;

    // The superclass unbinds last, after this class's fields and listeners are cleared.
    super.unbind();
  }
}
