/*
 * Binds a RateMatchFragment to its layout. image1 and image2 are required CircleImageViews, and
 * the required write and close views get debouncing click listeners that call write() and close().
 * unbind() may run only once; it clears both images, removes both listeners and then lets the base
 * binding clean up.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.CircleImageView;

public class RateMatchFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * A null value here after unbind() is what makes a second unbind() throw.
   */
  private RateMatchFragment target;

  /**
   * Kept only so unbind() can detach the listener from the same view it was set on; closeView
   * plays the same role.
   */
  private View writeView;

  private View closeView;

  @UiThread
  public RateMatchFragment_ViewBinding(final RateMatchFragment target, View source) {
    super(target, source);

    this.target = target;

    target.image1 = Utils.findRequiredViewAsType(source, R.id.image1, "field 'image1'", CircleImageView.class);
    target.image2 = Utils.findRequiredViewAsType(source, R.id.image2, "field 'image2'", CircleImageView.class);
    View view;
    view = Utils.findRequiredView(source, R.id.write, "method 'write'");
    writeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.write();
      }
    });
    view = Utils.findRequiredView(source, R.id.close, "method 'close'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.close();
      }
    });
  }

  @Override
  public void unbind() {
    RateMatchFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.image1 = null;
    target.image2 = null;

    writeView.setOnClickListener(null);
    writeView = null;
    closeView.setOnClickListener(null);
    closeView = null;

    super.unbind();
  }
}
