/*
 * Wires SupportActivity's views and click handlers, and later undoes that wiring. The constructor
 * looks up inputView and accept by id, failing if either is absent, and routes clicks to accept
 * and backToolbar. It keeps each clicked view in a field so that unbind can reverse every step
 * exactly once.
 */
package com.evveto.android.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class SupportActivity_ViewBinding implements Unbinder {
  private SupportActivity target;

  private View view2131296279;

  private View view2131296341;

  @UiThread
  public SupportActivity_ViewBinding(SupportActivity target) {
    // The window's decor view is the search root, so the activity's content view must already be
    // set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public SupportActivity_ViewBinding(final SupportActivity target, View source) {
    this.target = target;

    View view;
    target.inputView = Utils.findRequiredViewAsType(source, R.id.inputView, "field 'inputView'", EditText.class);
    view = Utils.findRequiredView(source, R.id.accept, "field 'accept' and method 'accept'");
    target.accept = Utils.castView(view, R.id.accept, "field 'accept'", Button.class);
    view2131296279 = view;
    // The debouncing listener drops further clicks until a re-enable posted to the main thread has
    // run, so a fast double tap calls accept once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
    view = Utils.findRequiredView(source, R.id.backToolbar, "method 'backToolbar'");
    view2131296341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToolbar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SupportActivity target = this.target;
    // A second unbind call throws, because the first one already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.accept = null;

    view2131296279.setOnClickListener(null);
    view2131296279 = null;
    view2131296341.setOnClickListener(null);
    view2131296341 = null;
  }
}
