/*
 * Butter Knife binding that fills AbstractOnlineResponse.progressBar from the view with id
 * progressBar, leaving it null when the layout has none, and clears it on unbind. A second unbind
 * throws IllegalStateException because the first one nulls target.
 */
package com.evveto.android.ui.fragments.abstracts;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ProgressBar;

import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class AbstractOnlineResponse_ViewBinding extends BaseFragment_ViewBinding {
  private AbstractOnlineResponse target;

  @UiThread
  public AbstractOnlineResponse_ViewBinding(AbstractOnlineResponse target, View source) {
    super(target, source);

    this.target = target;

    target.progressBar = Utils.findOptionalViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    AbstractOnlineResponse target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;

    super.unbind();
  }
}
