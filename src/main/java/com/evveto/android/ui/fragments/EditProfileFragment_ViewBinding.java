/*
 * Connects EditProfileFragment to its inflated layout. It finds the form views by id and stores
 * them in the fragment's fields. Clicks on the avatar, Save and delete views are routed to
 * updateAvatarButton, saveSettings and deleteProfileButton. Those three views are kept in fields
 * so that unbind can remove their listeners. unbind clears the fragment's fields and those
 * listeners and then hands over to the base binding; a second call throws.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.CircleImageView;

public class EditProfileFragment_ViewBinding extends BaseFragment_ViewBinding {
  private EditProfileFragment target;

  /**
   * Kept only so unbind can remove its listener; the fragment's avatar field is nulled separately.
   */
  private View avatarView;

  private View saveButtonView;

  private View deleteProfileView;

  @UiThread
  public EditProfileFragment_ViewBinding(final EditProfileFragment target, View source) {
    super(target, source);

    this.target = target;

    View view;
    // The avatar is looked up once and serves both as a field and as a click source, so it is cast
    // only after the required lookup succeeds.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'updateAvatarButton'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", CircleImageView.class);
    avatarView = view;
    // Butter Knife's debouncing listener ignores further clicks until the main thread has run
    // again, so a quick double tap calls the method once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateAvatarButton();
      }
    });
    target.editName = Utils.findRequiredViewAsType(source, R.id.editName, "field 'editName'", EditText.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", EditText.class);
    target.education = Utils.findRequiredViewAsType(source, R.id.education, "field 'education'", EditText.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", EditText.class);
    target.spinnerAge = Utils.findRequiredViewAsType(source, R.id.spinnerAge, "field 'spinnerAge'", Spinner.class);
    target.m = Utils.findRequiredViewAsType(source, R.id.m, "field 'm'", RadioButton.class);
    target.f = Utils.findRequiredViewAsType(source, R.id.f, "field 'f'", RadioButton.class);
    target.cities = Utils.findRequiredViewAsType(source, R.id.city, "field 'cities'", TextView.class);
    target.countries = Utils.findRequiredViewAsType(source, R.id.country, "field 'countries'", TextView.class);
    // Save and delete have a click method but no field in the fragment, so they are looked up
    // without a cast.
    view = Utils.findRequiredView(source, R.id.saveButton, "method 'saveSettings'");
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.saveSettings();
      }
    });
    view = Utils.findRequiredView(source, R.id.deleteProfile, "method 'deleteProfileButton'");
    deleteProfileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.deleteProfileButton();
      }
    });
  }

  @Override
  public void unbind() {
    EditProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.avatar = null;
    target.editName = null;
    target.about = null;
    target.education = null;
    target.work = null;
    target.spinnerAge = null;
    target.m = null;
    target.f = null;
    target.cities = null;
    target.countries = null;

    // The listeners capture the fragment, so removing them keeps the views from holding it after
    // unbind.
    avatarView.setOnClickListener(null);
    avatarView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
    deleteProfileView.setOnClickListener(null);
    deleteProfileView = null;

    super.unbind();
  }
}
