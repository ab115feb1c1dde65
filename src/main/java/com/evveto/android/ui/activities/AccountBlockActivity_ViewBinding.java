/*
 * Binds AccountBlockActivity's accept view so that its clicks call target.accept(). It keeps the
 * view so that unbind can remove the listener. The binding must be built after the layout is set,
 * and unbind may run only once.
 */
package com.evveto.android.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class AccountBlockActivity_ViewBinding implements Unbinder {
  private AccountBlockActivity target;

  /**
   * The view is held only so that unbind can detach its click listener.
   */
  private View view2131296279;

  @UiThread
  public AccountBlockActivity_ViewBinding(AccountBlockActivity target) {
    // Uses the window decor view as the root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public AccountBlockActivity_ViewBinding(final AccountBlockActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout has no view with this id, rather than returning null.
    view = Utils.findRequiredView(source, R.id.accept, "method 'accept'");
    view2131296279 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so accept() is not run twice by a
    // double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.accept();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    view2131296279.setOnClickListener(null);
    view2131296279 = null;
  }
}
