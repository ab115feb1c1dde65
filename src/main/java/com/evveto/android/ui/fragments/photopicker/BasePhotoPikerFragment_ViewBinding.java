/*
 * Connects the views of BasePhotoPikerFragment's layout to its fields and click methods, and
 * undoes this in unbind. The constructor looks up each view by id in source, and a missing view or
 * a view of the wrong type fails the binding. The back view and the select view are kept in their
 * own fields, so unbind can remove their click listeners after the target's fields are cleared.
 */
package com.evveto.android.ui.fragments.photopicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class BasePhotoPikerFragment_ViewBinding implements Unbinder {
  private BasePhotoPikerFragment target;

  /**
   * Keeps the select view, which has no field on the target, so unbind can still remove its
   * listener.
   */
  private View view2131296882;

  private View view2131296336;

  @UiThread
  public BasePhotoPikerFragment_ViewBinding(final BasePhotoPikerFragment target, View source) {
    this.target = target;

    View view;
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    // One lookup serves both as the backToolbarButton field and as the click target for
    // onMenuBackClick.
    view = Utils.findRequiredView(source, R.id.back, "field 'backToolbarButton' and method 'onMenuBackClick'");
    target.backToolbarButton = Utils.castView(view, R.id.back, "field 'backToolbarButton'", ImageButton.class);
    view2131296336 = view;
    // The debouncing listener drops repeat clicks that come in quick succession before it forwards
    // to the target method.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onMenuBackClick();
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'toolbarTitle'", TextView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.select, "method 'onItemsSelected'");
    view2131296882 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onItemsSelected();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    BasePhotoPikerFragment target = this.target;
    // A second call to unbind throws, because target is cleared before the views are released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.backToolbarButton = null;
    target.toolbarTitle = null;
    target.progressBar = null;

    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296882.setOnClickListener(null);
    view2131296882 = null;
  }
}
