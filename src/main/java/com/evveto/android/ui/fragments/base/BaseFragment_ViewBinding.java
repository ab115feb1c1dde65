/*
 * Wires BaseFragment's optional views with ButterKnife. The constructor looks up statusBar and
 * ic_menu in the source view, leaving either null when absent. A debounced click listener that
 * calls menuButton is attached only when ic_menu exists. unbind clears the fields and the
 * listener.
 */
package com.evveto.android.ui.fragments.base;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class BaseFragment_ViewBinding implements Unbinder {
  private BaseFragment target;

  private View icMenuView;

  @UiThread
  public BaseFragment_ViewBinding(final BaseFragment target, View source) {
    this.target = target;

    target.statusBar = Utils.findOptionalViewAsType(source, R.id.statusBar, "field 'statusBar'", ImageView.class);
    View view;
    // findViewById may return null, and castView passes null through, so a missing ic_menu leaves
    // the field null instead of throwing.
    view = source.findViewById(R.id.ic_menu);
    target.ic_menu = Utils.castView(view, R.id.ic_menu, "field 'ic_menu'", ImageButton.class);
    if (view != null) {
      icMenuView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View clicked) {
          target.menuButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    BaseFragment target = this.target;
    // target is nulled on the first unbind, so a second call throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusBar = null;
    target.ic_menu = null;

    if (icMenuView != null) {
      icMenuView.setOnClickListener(null);
      icMenuView = null;
    }
  }
}
