/*
 * Connects a LoginSocialActivity to its views. The constructor finds the Facebook and Google image
 * buttons, the progress bar, and the sign-up and sign-in views. It stores the first three in the
 * activity's fields and attaches debouncing click listeners that call the matching handlers.
 * unbind clears those fields, detaches the four listeners and forgets the views; it may run only
 * once. Construction needs the layout to be set already.
 */
package com.evveto.android.ui.activities.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class LoginSocialActivity_ViewBinding implements Unbinder {
  private LoginSocialActivity target;

  private View view2131296901;

  private View view2131296902;

  private View view2131296904;

  private View view2131296903;

  @UiThread
  public LoginSocialActivity_ViewBinding(LoginSocialActivity target) {
    // Searches from the window's decor view, so views anywhere in the activity's window are found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginSocialActivity_ViewBinding(final LoginSocialActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws, using its description, if the view is absent, and castView does
    // the same if the view is not an ImageButton.
    view = Utils.findRequiredView(source, R.id.sign_fb, "field 'facebookButton' and method 'onSignFbClick'");
    target.facebookButton = Utils.castView(view, R.id.sign_fb, "field 'facebookButton'", ImageButton.class);
    view2131296901 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignFbClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.sign_gl, "field 'googleButton' and method 'onSignGlClick'");
    target.googleButton = Utils.castView(view, R.id.sign_gl, "field 'googleButton'", ImageButton.class);
    view2131296902 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSignGlClick(p0);
      }
    });
    // The progress bar gets no listener, so it is not kept here, and unbind only nulls the
    // activity's field for it.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progressBar'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.sign_up, "method 'onSignUpClick'");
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
    LoginSocialActivity target = this.target;
    // Clearing target first makes a second unbind throw here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.facebookButton = null;
    target.googleButton = null;
    target.progressBar = null;

    // Detaching the listeners releases the activity they capture.
    view2131296901.setOnClickListener(null);
    view2131296901 = null;
    view2131296902.setOnClickListener(null);
    view2131296902 = null;
    view2131296904.setOnClickListener(null);
    view2131296904 = null;
    view2131296903.setOnClickListener(null);
    view2131296903 = null;
  }
}
