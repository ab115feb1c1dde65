/*
 * Connects a LoginNormalActivity to its views. The constructor finds the Facebook, sign-up and
 * sign-in buttons, stores the first two in the activity's fields, and attaches debouncing click
 * listeners that call the matching handlers. unbind clears the fields, detaches the three
 * listeners and forgets the views; it may run only once.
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

public class LoginNormalActivity_ViewBinding implements Unbinder {
  private LoginNormalActivity target;

  private View view2131296901;

  private View view2131296904;

  private View view2131296903;

  @UiThread
  public LoginNormalActivity_ViewBinding(LoginNormalActivity target) {
    // Searches from the window's decor view, so any view in the activity's window can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginNormalActivity_ViewBinding(final LoginNormalActivity target, View source) {
    this.target = target;

    View view;
    // Throws with this description if the layout has no such view, so the layout must contain all
    // three buttons.
    view = Utils.findRequiredView(source, R.id.sign_fb, "field 'facebookButton' and method 'onSignFbClick'");
    target.facebookButton = Utils.castView(view, R.id.sign_fb, "field 'facebookButton'", Button.class);
    view2131296901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignFbClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_up, "field 'signupButton' and method 'onSignUpClick'");
    target.signupButton = Utils.castView(view, R.id.sign_up, "field 'signupButton'", Button.class);
    view2131296904 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignUpClick(p0);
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
    LoginNormalActivity target = this.target;
    // Because target is cleared right after this check, a second unbind throws here instead of
    // dereferencing the nulled view fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.facebookButton = null;
    target.signupButton = null;

    // Removing the listeners releases the activity they capture.
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296904.setOnClickListener(null);
    view2131296904 = null;
    view2131296903.setOnClickListener(null);
    view2131296903 = null;
  }
}
