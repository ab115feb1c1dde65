/*
 * Connects RecoveryPasswordActivity's annotated fields to its layout views, wires the back, send
 * and close views to onBackClick, onSendClick and onCloseClick, and undoes all of it in unbind.
 * The three clickable views are looked up only to attach listeners and are held here so unbind can
 * detach them; none of them is stored on the activity.
 */
package com.evveto.android.ui.activities.login.recovery;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class RecoveryPasswordActivity_ViewBinding implements Unbinder {
  private RecoveryPasswordActivity target;

  private View view2131296341;

  private View view2131296886;

  private View view2131296356;

  /**
   * Searches from the window's decor view, so ids anywhere in the content set by setContentView
   * are found.
   */
  @UiThread
  public RecoveryPasswordActivity_ViewBinding(RecoveryPasswordActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RecoveryPasswordActivity_ViewBinding(final RecoveryPasswordActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws with the field name in its message when the id is missing from the layout
    // or belongs to a view of another type.
    target.background = Utils.findRequiredViewAsType(source, R.id.main_background, "field 'background'", ImageView.class);
    target.titleToolbar = Utils.findRequiredViewAsType(source, R.id.titleToolbar, "field 'titleToolbar'", TextView.class);
    target.placeholderView = Utils.findRequiredViewAsType(source, R.id.placeHolder_mail, "field 'placeholderView'", LinearLayout.class);
    target.mainContentView = Utils.findRequiredViewAsType(source, R.id.main_content, "field 'mainContentView'", RelativeLayout.class);
    target.textInputEmail = Utils.findRequiredViewAsType(source, R.id.TI_recovery_email, "field 'textInputEmail'", TextInputLayout.class);
    target.editTextEmail = Utils.findRequiredViewAsType(source, R.id.ED_recovery_email, "field 'editTextEmail'", TextInputEditText.class);
    // The description names only the method because no field is bound to this view; it appears in
    // the exception if the id is missing.
    view = Utils.findRequiredView(source, R.id.backToolbar, "method 'onBackClick'");
    view2131296341 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.send, "method 'onSendClick'");
    view2131296886 = view;
    // Debouncing drops taps that arrive in quick succession, so one double tap on send issues a
    // single recoveryPassword request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_close_recovery, "method 'onCloseClick'");
    view2131296356 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onCloseClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RecoveryPasswordActivity target = this.target;
    // Clearing target first makes a repeated unbind throw instead of running on fields that are
    // already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.titleToolbar = null;
    target.placeholderView = null;
    target.mainContentView = null;
    target.textInputEmail = null;
    target.editTextEmail = null;

    // The listeners are removed so the views no longer reference the activity through the
    // anonymous listener classes.
    view2131296341.setOnClickListener(null);
    view2131296341 = null;
    view2131296886.setOnClickListener(null);
    view2131296886 = null;
    view2131296356.setOnClickListener(null);
    view2131296356 = null;
  }
}
