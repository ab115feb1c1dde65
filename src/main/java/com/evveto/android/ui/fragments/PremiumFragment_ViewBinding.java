/*
 * Binds a PremiumFragment to its layout. header is looked up as a required ImageView, and eight
 * required views get debouncing click listeners: view1 to view6 and button3 call clickPro(), while
 * back calls back(). Each clickable view is kept in its own field only so unbind() can detach its
 * listener. unbind() may be called once; it clears header, removes every listener, drops the
 * stored views and finally lets the base binding clean up its own state.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class PremiumFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Set in the constructor and nulled first in unbind(); a null value means the bindings were
   * already cleared.
   */
  private PremiumFragment target;

  private View pro1View;

  private View pro2View;

  private View pro3View;

  private View pro4View;

  private View pro5View;

  private View pro6View;

  private View button3View;

  private View backView;

  @UiThread
  public PremiumFragment_ViewBinding(final PremiumFragment target, View source) {
    super(target, source);

    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.header, "field 'header'", ImageView.class);
    View view;
    // A missing view1 makes this lookup throw with a message naming clickPro, so a layout lacking
    // any of the eight ids fails when it is bound instead of when it is clicked.
    view = Utils.findRequiredView(source, R.id.view1, "method 'clickPro'");
    pro1View = view;
    // The debouncing listener drops rapid repeat taps, so one quick double tap does not open the
    // dialog twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.view2, "method 'clickPro'");
    pro2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.view3, "method 'clickPro'");
    pro3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.view4, "method 'clickPro'");
    pro4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.view5, "method 'clickPro'");
    pro5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.view6, "method 'clickPro'");
    pro6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.button3, "method 'clickPro'");
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.clickPro();
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'back'");
    backView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.back();
      }
    });
  }

  @Override
  public void unbind() {
    PremiumFragment target = this.target;
    // Calling unbind() a second time throws here, before any field is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;

    pro1View.setOnClickListener(null);
    pro1View = null;
    pro2View.setOnClickListener(null);
    pro2View = null;
    pro3View.setOnClickListener(null);
    pro3View = null;
    pro4View.setOnClickListener(null);
    pro4View = null;
    pro5View.setOnClickListener(null);
    pro5View = null;
    pro6View.setOnClickListener(null);
    pro6View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    backView.setOnClickListener(null);
    backView = null;

    // The base binding is cleared last, after this class's own fields and listeners.
    super.unbind();
  }
}
