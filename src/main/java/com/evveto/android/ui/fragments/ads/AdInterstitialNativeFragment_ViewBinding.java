/*
 * Butter Knife binding that wires AdInterstitialNativeFragment's click handlers through debounced
 * listeners. ic_menu, when present, calls menuButton, and close calls closeAd. unbind removes the
 * listeners, and a second unbind throws IllegalStateException.
 */
package com.evveto.android.ui.fragments.ads;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class AdInterstitialNativeFragment_ViewBinding extends BaseFragment_ViewBinding {
  private AdInterstitialNativeFragment target;

  private View menuButtonView;

  private View closeView;

  @UiThread
  public AdInterstitialNativeFragment_ViewBinding(final AdInterstitialNativeFragment target, View source) {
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
    // findRequiredView throws if the layout lacks the close view, unlike the optional menu lookup
    // above.
    view = Utils.findRequiredView(source, R.id.close, "method 'closeAd'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.closeAd();
      }
    });
  }

  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    // The menu view is only held when it was found, so it is cleared only in that case.
    if (menuButtonView != null) {
      menuButtonView.setOnClickListener(null);
      menuButtonView = null;
    }
    closeView.setOnClickListener(null);
    closeView = null;

    super.unbind();
  }
}
