/*
 * Connects ComplaintStep1Fragment's optional menu icon to menuButton, and disconnects it again on
 * unbind. ic_menu may be absent, so the lookup does not fail, and the stored reference stays null
 * when the icon is missing.
 */
package com.evveto.android.ui.activities.complaint;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;

import com.evveto.android.R;

public class ComplaintStep1Fragment_ViewBinding implements Unbinder {
  private ComplaintStep1Fragment target;

  private View view2131296541;

  @UiThread
  public ComplaintStep1Fragment_ViewBinding(final ComplaintStep1Fragment target, View source) {
    this.target = target;

    View view;
    view = source.findViewById(R.id.ic_menu);
    if (view != null) {
      view2131296541 = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.menuButton();
        }
      });
    }
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The null check matches the optional lookup: when ic_menu was absent, no listener was set and
    // there is nothing to clear.
    if (view2131296541 != null) {
      view2131296541.setOnClickListener(null);
      view2131296541 = null;
    }
  }
}
