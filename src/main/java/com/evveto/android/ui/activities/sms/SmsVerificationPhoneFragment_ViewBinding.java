/*
 * Connects SmsVerificationPhoneFragment's views and click handlers to an inflated layout, and
 * clears them in unbind. sendBtn, inputView, the spinner label and helpBtn are required, so a
 * layout missing any of them fails to bind. ic_menu is optional and wired only when found.
 */
package com.evveto.android.ui.activities.sms;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class SmsVerificationPhoneFragment_ViewBinding implements Unbinder {
  private SmsVerificationPhoneFragment target;

  /**
   * The views that have listeners are kept so that unbind can remove those listeners.
   */
  private View view2131296887;

  private View view2131296532;

  private View view2131296541;

  @UiThread
  public SmsVerificationPhoneFragment_ViewBinding(final SmsVerificationPhoneFragment target,
      View source) {
    this.target = target;

    View view;
    // sendBtn is both stored as a field and wired to sendSms, so it is found once and then cast.
    view = Utils.findRequiredView(source, R.id.sendBtn, "field 'sendBtn' and method 'sendSms'");
    target.sendBtn = Utils.castView(view, R.id.sendBtn, "field 'sendBtn'", Button.class);
    view2131296887 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendSms();
      }
    });
    target.inputView = Utils.findRequiredViewAsType(source, R.id.inputView, "field 'inputView'", EditText.class);
    // The layout's spinner id is bound to the field named button, typed as a plain TextView.
    target.button = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'button'", TextView.class);
    // helpBtn is required but only wired to openHelp; no field of the fragment holds it.
    view = Utils.findRequiredView(source, R.id.helpBtn, "method 'openHelp'");
    view2131296532 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openHelp();
      }
    });
    // Returns null when the layout has no ic_menu, so the listener is attached only when the view
    // exists.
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
    SmsVerificationPhoneFragment target = this.target;
    // A second unbind throws, because target was already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.sendBtn = null;
    target.inputView = null;
    target.button = null;

    view2131296887.setOnClickListener(null);
    view2131296887 = null;
    // helpBtn is cleared without a null check, since the constructor always binds it.
    view2131296532.setOnClickListener(null);
    view2131296532 = null;
    if (view2131296541 != null) {
      view2131296541.setOnClickListener(null);
      view2131296541 = null;
    }
  }
}
