/*
 * Connects a LoginFacebookActivity to its views. The constructor finds the Facebook and sign-in
 * buttons, stores the first in the activity, and routes both buttons' clicks to the activity's
 * handlers; unbind clears the field and the listeners. Build it after the layout is set, and
 * unbind it only once.
 */
package com.evveto.android.ui.activities.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class LoginFacebookActivity_ViewBinding implements Unbinder {
  private LoginFacebookActivity target;

  private View view2131296901;

  private View view2131296903;

  @UiThread
  public LoginFacebookActivity_ViewBinding(LoginFacebookActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginFacebookActivity_ViewBinding(final LoginFacebookActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.sign_fb, "field 'facebookButton' and method 'onSignFbClick'");
    target.facebookButton = Utils.castView(view, R.id.sign_fb, "field 'facebookButton'", Button.class);
    view2131296901 = view;
    // This is a debouncing listener, so a rapid repeated tap does not run the handler twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignFbClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_in, "method 'onSignInClick'");
    view2131296903 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignInClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginFacebookActivity target = this.target;
    // Setting target to null first makes a repeated unbind fail here instead of acting on released
    // views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.facebookButton = null;

    // Detaching the listeners drops their captured reference to the activity.
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296903.setOnClickListener(null);
    view2131296903 = null;
  }
}
