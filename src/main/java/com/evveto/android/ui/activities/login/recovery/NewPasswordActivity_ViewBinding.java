/*
 * Connects NewPasswordActivity's annotated fields and click methods to the views of its layout,
 * and undoes that in unbind. The constructor looks up each required view, assigns it to the
 * activity's field, and attaches debouncing listeners that forward taps on back and save to
 * onBackClick and onSaveClick. The two views that get listeners are also kept here so unbind can
 * detach them.
 */
package com.evveto.android.ui.activities.login.recovery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class NewPasswordActivity_ViewBinding implements Unbinder {
  private NewPasswordActivity target;

  private View view2131296336;

  private View view2131296851;

  /**
   * Uses the window's decor view as the root searched for ids, which covers the whole content set
   * by setContentView.
   */
  @UiThread
  public NewPasswordActivity_ViewBinding(NewPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public NewPasswordActivity_ViewBinding(final NewPasswordActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws with the field name in its message if the id is missing or the
    // view has another type, so layout and annotations must stay in step.
    target.background = Utils.findRequiredViewAsType(source, R.id.main_background, "field 'background'", ImageView.class);
    target.textInputPass = Utils.findRequiredViewAsType(source, R.id.TI_sign_pass, "field 'textInputPass'", TextInputLayout.class);
    target.textInputConfirmPass = Utils.findRequiredViewAsType(source, R.id.TI_sign_pass_confirm, "field 'textInputConfirmPass'", TextInputLayout.class);
    target.editTextPass = Utils.findRequiredViewAsType(source, R.id.ED_recovery_pass, "field 'editTextPass'", TextInputEditText.class);
    target.editTextConfirmPass = Utils.findRequiredViewAsType(source, R.id.ED_recovery_confirm_pass, "field 'editTextConfirmPass'", TextInputEditText.class);
    view = Utils.findRequiredView(source, R.id.back, "field 'backToolbar' and method 'onBackClick'");
    target.backToolbar = Utils.castView(view, R.id.back, "field 'backToolbar'", ImageButton.class);
    view2131296336 = view;
    // The debouncing listener drops clicks that arrive in quick succession, so a double tap on
    // save does not start two changePassword requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.save, "field 'saveButton' and method 'onSaveClick'");
    target.saveButton = Utils.castView(view, R.id.save, "field 'saveButton'", Button.class);
    view2131296851 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    NewPasswordActivity target = this.target;
    // target doubles as the bound flag: it is cleared first, so a second unbind call throws
    // instead of touching already nulled fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.textInputPass = null;
    target.textInputConfirmPass = null;
    target.editTextPass = null;
    target.editTextConfirmPass = null;
    target.backToolbar = null;
    target.saveButton = null;

    // Removing the listeners stops the views from keeping the activity reachable through the
    // anonymous listener classes.
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
    view2131296851.setOnClickListener(null);
    view2131296851 = null;
  }
}
