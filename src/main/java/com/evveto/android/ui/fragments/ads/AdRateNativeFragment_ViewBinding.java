/*
 * Wires clicks in AdRateNativeFragment's view to its menuButton and closeAd methods, and removes
 * them again on unbind. The ic_menu view is optional and hooked up only if found. The close view
 * is required, so construction fails if it is missing. Both use a debouncing listener that ignores
 * rapid repeat taps.
 */
package com.evveto.android.ui.fragments.ads;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class AdRateNativeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AdRateNativeFragment target;

  private View menuButtonView;
  private View closeButtonView;

  @UiThread
  public AdRateNativeFragment_ViewBinding(AdRateNativeFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = source.findViewById(R.id.ic_menu);
    if (view != null) {
      menuButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.menuButton();
        }
      });
    }
    // Throws if the layout has no close view; the string names the method in that error.
    view = Utils.findRequiredView(source, R.id.close, "method 'closeAd'");
    closeButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeAd();
      }
    });
  }

  @Override
  public void unbind() {
    // Clearing target first makes a second unbind throw instead of running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    if (menuButtonView != null) {
      menuButtonView.setOnClickListener(null);
      menuButtonView = null;
    }
    closeButtonView.setOnClickListener(null);
    closeButtonView = null;

    super.unbind();
  }
}
