/*
 * Binds and clears the back button field of InterestsListActivity. One constructor looks the
 * required view up in the activity's decor view, the other in a given root, and each stores it in
 * the field. unbind nulls the field and the stored target, so a second call throws.
 */
package com.evveto.android.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class InterestsListActivity_ViewBinding implements Unbinder {
  private InterestsListActivity target;

  @UiThread
  public InterestsListActivity_ViewBinding(InterestsListActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InterestsListActivity_ViewBinding(InterestsListActivity target, View source) {
    this.target = target;

    target.backToolbar = Utils.findRequiredViewAsType(source, R.id.backToolbar, "field 'backToolbar'", ImageButton.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InterestsListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.backToolbar = null;
  }
}
