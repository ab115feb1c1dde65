/*
 * Binds the close button, title and WebView of InstagramAuthFragment's layout by id, and sends
 * close clicks to onCloseClick. A missing view or a view of the wrong type fails the binding.
 * unbind clears the target's fields and removes the click listener, and it can be called only
 * once.
 */
package com.evveto.android.ui.fragments.photopicker;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class InstagramAuthFragment_ViewBinding implements Unbinder {
  private InstagramAuthFragment target;

  /**
   * Keeps the close view so unbind can remove its listener after closeBtn on the target is
   * cleared.
   */
  private View view2131296384;

  @UiThread
  public InstagramAuthFragment_ViewBinding(final InstagramAuthFragment target, View source) {
    this.target = target;

    View view;
    // The close view serves both as the closeBtn field and as the click target.
    view = Utils.findRequiredView(source, R.id.close, "field 'closeBtn' and method 'onCloseClick'");
    target.closeBtn = Utils.castView(view, R.id.close, "field 'closeBtn'", ImageButton.class);
    view2131296384 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClick();
      }
    });
    target.toolbarTitle = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'toolbarTitle'", TextView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstagramAuthFragment target = this.target;
    // Throws on a second call, because target is cleared first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.closeBtn = null;
    target.toolbarTitle = null;
    target.webView = null;

    view2131296384.setOnClickListener(null);
    view2131296384 = null;
  }
}
