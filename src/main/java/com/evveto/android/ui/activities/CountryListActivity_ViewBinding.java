/*
 * Binds CountryListActivity's search field, progress bar, list view and back button from its
 * layout. A click on the back button calls target.backToolbar(). unbind clears the activity's view
 * fields and the listener, and may run only once. The binding must be built after the layout is
 * set.
 */
package com.evveto.android.ui.activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;

public class CountryListActivity_ViewBinding implements Unbinder {
  private CountryListActivity target;

  /**
   * The back view is held only so that unbind can detach its click listener.
   */
  private View view2131296341;

  @UiThread
  public CountryListActivity_ViewBinding(CountryListActivity target) {
    // Uses the window decor view as the root, so the layout must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public CountryListActivity_ViewBinding(final CountryListActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view is not of the given type, so
    // these fields are never left null after binding.
    target.search = Utils.findRequiredViewAsType(source, R.id.search, "field 'search'", EditText.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.listView = Utils.findRequiredViewAsType(source, R.id.listView, "field 'listView'", ListView.class);
    view = Utils.findRequiredView(source, R.id.backToolbar, "method 'backToolbar'");
    view2131296341 = view;
    // DebouncingOnClickListener ignores rapid repeat clicks, so backToolbar() and its finish() are
    // not run twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.backToolbar();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // A local copy lets the activity's fields be cleared after this.target has been set to null.
    CountryListActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The activity's view fields are set to null, so any use of them after unbind fails with a
    // NullPointerException.
    target.search = null;
    target.progressBar = null;
    target.listView = null;

    view2131296341.setOnClickListener(null);
    view2131296341 = null;
  }
}
