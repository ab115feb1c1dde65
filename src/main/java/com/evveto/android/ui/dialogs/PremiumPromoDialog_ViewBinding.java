/*
 * Binds PremiumPromoDialog's views and its button click. The constructor finds the text, timer,
 * icon and button views and wires the button to onPremiumButtonClick. unbind nulls every field,
 * detaches the listener and throws if it is called twice.
 */
package com.evveto.android.ui.dialogs;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class PremiumPromoDialog_ViewBinding implements Unbinder {
  private PremiumPromoDialog target;

  private View viewButton;

  @UiThread
  public PremiumPromoDialog_ViewBinding(final PremiumPromoDialog target, View source) {
    this.target = target;

    View view;
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.timer = Utils.findRequiredViewAsType(source, R.id.timer, "field 'timer'", TextView.class);
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.timerBlock = Utils.findRequiredViewAsType(source, R.id.timer_block, "field 'timerBlock'", LinearLayout.class);
    // The button is found once as a plain View to attach the click, then cast to Button for the
    // field.
    view = Utils.findRequiredView(source, R.id.button, "field 'button' and method 'onPremiumButtonClick'");
    target.button = Utils.castView(view, R.id.button, "field 'button'", Button.class);
    // Kept so unbind can remove the listener after the target's fields are cleared.
    viewButton = view;
    // The debouncing listener ignores further clicks until its reset is posted on the main thread,
    // so a double tap calls onPremiumButtonClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPremiumButtonClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    PremiumPromoDialog target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.text = null;
    target.timer = null;
    target.icon = null;
    target.timerBlock = null;
    target.button = null;

    // Detaching stops the view from calling into a dialog whose bindings are gone.
    viewButton.setOnClickListener(null);
    viewButton = null;
  }
}
