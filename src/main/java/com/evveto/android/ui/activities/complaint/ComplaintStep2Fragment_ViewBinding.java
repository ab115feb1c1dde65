/*
 * Connects ComplaintStep2Fragment's buttons to its handlers, and disconnects them on unbind. The
 * menu icon is optional and bound only when present, while skip and send are required and both
 * call send. Each bound view is kept in a field so that unbind can remove its listener.
 */
package com.evveto.android.ui.activities.complaint;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class ComplaintStep2Fragment_ViewBinding implements Unbinder {
  private ComplaintStep2Fragment target;

  private View view2131296886;

  private View view2131296905;

  private View view2131296541;

  @UiThread
  public ComplaintStep2Fragment_ViewBinding(final ComplaintStep2Fragment target, View source) {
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
    // findRequiredView throws when the id is absent from the layout, unlike the plain lookup used
    // for ic_menu.
    view = Utils.findRequiredView(source, R.id.skip, "method 'send'");
    view2131296905 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'send'");
    view2131296886 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.send();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (view2131296541 != null) {
      view2131296541.setOnClickListener(null);
      view2131296541 = null;
    }
    // skip and send need no null check, since the constructor would have thrown without them.
    view2131296886.setOnClickListener(null);
    view2131296886 = null;
    view2131296905.setOnClickListener(null);
    view2131296905 = null;
  }
}
