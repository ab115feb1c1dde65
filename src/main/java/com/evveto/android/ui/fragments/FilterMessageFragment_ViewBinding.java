/*
 * Connects a FilterMessageFragment to its inflated layout. The constructor finds six views by id
 * and stores them in the fragment's fields, then hooks the confirm and reset buttons to the
 * fragment methods of the same names. The two button views are kept in fields so that unbind can
 * detach their listeners. unbind is meant to run once, after the constructor, and nulls everything
 * it set before handing off to the base binding.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class FilterMessageFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FilterMessageFragment target;

  private View view2131296404;

  private View view2131296843;

  @UiThread
  public FilterMessageFragment_ViewBinding(final FilterMessageFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // Each lookup fails at once, naming the quoted field, if the id is missing from the layout or
    // the view is of another class, so a layout change shows up at bind time rather than later as
    // a null.
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.spinner = Utils.findRequiredViewAsType(source, R.id.spinner, "field 'spinner'", Spinner.class);
    target.spinner2 = Utils.findRequiredViewAsType(source, R.id.spinner2, "field 'spinner2'", Spinner.class);
    target.spinnerGender = Utils.findRequiredViewAsType(source, R.id.spinnerGender, "field 'spinnerGender'", Spinner.class);
    target.wasPhoto = Utils.findRequiredViewAsType(source, R.id.wasPhoto, "field 'wasPhoto'", CheckBox.class);
    target.wasMyCountry = Utils.findRequiredViewAsType(source, R.id.wasMyCountry, "field 'wasMyCountry'", CheckBox.class);
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    view2131296404 = view;
    // The debouncing listener ignores a tap that arrives while the previous one is still being
    // handled, so a quick double tap calls confirm only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
    view = Utils.findRequiredView(source, R.id.reset, "method 'reset'");
    view2131296843 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.reset();
      }
    });
  }

  @Override
  public void unbind() {
    FilterMessageFragment target = this.target;
    // Only the first unbind proceeds, because target is cleared right below; a second call throws
    // instead of touching the views again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.age = null;
    target.spinner = null;
    target.spinner2 = null;
    target.spinnerGender = null;
    target.wasPhoto = null;
    target.wasMyCountry = null;

    view2131296404.setOnClickListener(null);
    view2131296404 = null;
    view2131296843.setOnClickListener(null);
    view2131296843 = null;

    super.unbind();
  }
}
