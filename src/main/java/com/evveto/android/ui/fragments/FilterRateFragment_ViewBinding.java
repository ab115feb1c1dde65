/*
 * Connects a FilterRateFragment to its layout: five views are found by id and written into the
 * fragment's fields, and the confirm button is wired to the fragment's confirm method. unbind
 * reverses this once, clearing the fields and the button's listener before delegating to the base
 * binding.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class FilterRateFragment_ViewBinding extends BaseFragment_ViewBinding {
  private FilterRateFragment target;

  /**
   * Held only so that unbind can detach the confirm button's click listener.
   */
  private View view2131296404;

  @UiThread
  public FilterRateFragment_ViewBinding(final FilterRateFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    target.age = Utils.findRequiredViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.male = Utils.findRequiredViewAsType(source, R.id.checkBoxMale, "field 'male'", CheckBox.class);
    target.female = Utils.findRequiredViewAsType(source, R.id.checkBoxFemale, "field 'female'", CheckBox.class);
    // Ids and field names differ here (city fills cities, country fills countries); the quoted
    // string names the field in the failure message.
    target.cities = Utils.findRequiredViewAsType(source, R.id.city, "field 'cities'", TextView.class);
    target.countries = Utils.findRequiredViewAsType(source, R.id.country, "field 'countries'", TextView.class);
    view = Utils.findRequiredView(source, R.id.confirm, "method 'confirm'");
    view2131296404 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.confirm();
      }
    });
  }

  @Override
  public void unbind() {
    FilterRateFragment target = this.target;
    // Guards against a second unbind, since target is cleared on the next line and any later call
    // throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.age = null;
    target.male = null;
    target.female = null;
    target.cities = null;
    target.countries = null;

    view2131296404.setOnClickListener(null);
    view2131296404 = null;

    super.unbind();
  }
}
