/*
 * Connects SmsVerificationCodeFragment's views and click handlers to an inflated layout, and
 * undoes that in unbind. inputView and sendBtn are required, so binding fails if either is
 * missing; backBtn is looked up softly and wired only when present.
 */
package com.evveto.android.ui.activities.sms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class SmsVerificationCodeFragment_ViewBinding implements Unbinder {
  private SmsVerificationCodeFragment target;

  /**
   * The clicked views are kept so that unbind can detach their listeners.
   */
  private View view2131296887;

  private View view2131296337;

  @UiThread
  public SmsVerificationCodeFragment_ViewBinding(final SmsVerificationCodeFragment target,
      View source) {
    this.target = target;

    View view;
    target.inputView = Utils.findRequiredViewAsType(source, R.id.inputView, "field 'inputView'", EditText.class);
    // The description string names the field and method, for the error raised when the view is
    // missing.
    view = Utils.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'confirmCode'");
    target.sendBtn = Utils.castView(view, R.id.sendBtn, "field 'sendBtn'", Button.class);
    view2131296887 = view;
    // DebouncingOnClickListener ignores a second click within the same frame, so confirmCode is
    // not fired twice by a fast double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirmCode();
      }
    });
    // Plain findViewById returns null when the layout has no backBtn, so the listener and the
    // stored view are set only when it exists.
    view = source.findViewById(R.id.backBtn);
    if (view != null) {
      view2131296337 = view;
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
    SmsVerificationCodeFragment target = this.target;
    // Calling unbind a second time throws, because target is nulled on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.inputView = null;
    target.sendBtn = null;

    view2131296887.setOnClickListener(null);
    view2131296887 = null;
    // This null check matches the optional binding in the constructor.
    if (view2131296337 != null) {
      view2131296337.setOnClickListener(null);
      view2131296337 = null;
    }
  }
}
