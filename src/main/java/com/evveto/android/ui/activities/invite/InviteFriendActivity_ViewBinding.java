/*
 * Connects the four view fields of InviteFriendActivity to views in its layout, and clears them
 * again. The one-argument constructor searches the activity window's decor view. The two-argument
 * constructor looks up each id under the given root and casts it, naming the field in the error if
 * a view is missing or has the wrong type. unbind nulls the target and each field, and a second
 * call throws IllegalStateException.
 */
package com.evveto.android.ui.activities.invite;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.view.CircleImageView;

public class InviteFriendActivity_ViewBinding implements Unbinder {
  private InviteFriendActivity target;

  @UiThread
  public InviteFriendActivity_ViewBinding(InviteFriendActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InviteFriendActivity_ViewBinding(InviteFriendActivity target, View source) {
    this.target = target;

    target.circleImageView = Utils.findRequiredViewAsType(source, R.id.logoInvite, "field 'circleImageView'", CircleImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.text = Utils.findRequiredViewAsType(source, R.id.text, "field 'text'", TextView.class);
    target.button = Utils.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InviteFriendActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.circleImageView = null;
    target.title = null;
    target.text = null;
    target.button = null;
  }
}
