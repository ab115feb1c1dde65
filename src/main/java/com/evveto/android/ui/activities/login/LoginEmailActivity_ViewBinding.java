/*
 * Connects a LoginEmailActivity to its views. The constructor looks up each required view, stores
 * it in the activity's fields, and attaches click and long-click listeners that forward to the
 * activity's handler methods; unbind undoes all of it. The view fields kept here exist only so
 * that unbind can later detach those listeners. Build this after the activity's layout is set,
 * because every lookup is required and fails otherwise, and call unbind only once.
 */
package com.evveto.android.ui.activities.login;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class LoginEmailActivity_ViewBinding implements Unbinder {
  private LoginEmailActivity target;

  private View view2131296458;

  private View view2131296836;

  private View view2131296336;

  /**
   * Uses the window's decor view as the search root, so any view in the activity's window can be
   * found.
   */
  @UiThread
  public LoginEmailActivity_ViewBinding(LoginEmailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LoginEmailActivity_ViewBinding(final LoginEmailActivity target, View source) {
    this.target = target;

    View view;
    target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.ED_sign_pass, "field 'passwordEdit'", EditText.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.ED_sign_email, "field 'emailEdit'", EditText.class);
    target.textInputEmail = Utils.findRequiredViewAsType(source, R.id.TI_sign_email, "field 'textInputEmail'", TextInputLayout.class);
    target.textInputPass = Utils.findRequiredViewAsType(source, R.id.TI_sign_pass, "field 'textInputPass'", TextInputLayout.class);
    // The description string is used only in the error raised when the view is missing or of the
    // wrong type. This one view backs both the enter field and both listeners.
    view = Utils.findRequiredView(source, R.id.enter, "field 'enter', method 'onEnterClick', and method 'onEnterLongClick'");
    target.enter = Utils.castView(view, R.id.enter, "field 'enter'", Button.class);
    view2131296458 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onEnterClick(p0);
      }
    });
    // The handler's result is passed back: when onEnterLongClick returns true, the long press is
    // consumed and no click follows.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View p0) {
        return target.onEnterLongClick(p0);
      }
    });
    target.background = Utils.findRequiredViewAsType(source, R.id.main_background, "field 'background'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.recovery, "method 'onRecoveryClick'");
    view2131296836 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRecoveryClick(p0);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "method 'onBackToolBarClick'");
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackToolBarClick(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginEmailActivity target = this.target;
    // Because target is cleared before anything else, a second unbind call fails at this check
    // instead of touching released views.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.passwordEdit = null;
    target.emailEdit = null;
    target.textInputEmail = null;
    target.textInputPass = null;
    target.enter = null;
    target.background = null;

    // The anonymous listeners capture the activity, so removing them stops these views from
    // holding it after unbind.
    view2131296458.setOnClickListener(null);
    view2131296458.setOnLongClickListener(null);
    view2131296458 = null;
    view2131296836.setOnClickListener(null);
    view2131296836 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
  }
}
