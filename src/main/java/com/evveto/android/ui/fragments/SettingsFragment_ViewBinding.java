/*
 * Connects SettingsFragment to its layout in the ButterKnife way. The constructor finds each
 * required view by id, assigns it to the fragment's field, and wires the clickable rows to the
 * fragment's @OnClick methods through debouncing listeners. Each clicked view is also kept here so
 * that unbind can remove its listener. unbind clears the fragment fields and those views, throws
 * if called a second time, and finally hands over to the base binding.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class SettingsFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * The bound fragment. A null value means unbind has already run.
   */
  private SettingsFragment target;

  /**
   * Each clickable view is kept only so unbind can detach its listener; the fragment has no field
   * for it.
   */
  private View snoozeNotificationView;
  private View notifMessView;
  private View notifVisitView;
  private View notifFavsView;
  private View notifInAppView;
  private View soundView;
  private View vibrationView;
  private View blView;
  private View filterView;
  private View languageView;
  private View commentView;
  private View logOutView;

  @UiThread
  public SettingsFragment_ViewBinding(final SettingsFragment target, View source) {
    // The base binding runs first and handles the fields of the base fragment class.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws when the id is missing from the layout or the view has another
    // type. The quoted text names the field in that error.
    target.switchNotifMessage = Utils.findRequiredViewAsType(source, R.id.switch1, "field 'switchNotifMessage'", SwitchCompat.class);
    target.switchNotifVisit = Utils.findRequiredViewAsType(source, R.id.switch2, "field 'switchNotifVisit'", SwitchCompat.class);
    target.switchSound = Utils.findRequiredViewAsType(source, R.id.switch3, "field 'switchSound'", SwitchCompat.class);
    target.switchVibr = Utils.findRequiredViewAsType(source, R.id.switch4, "field 'switchVibr'", SwitchCompat.class);
    target.switchNotifFavs = Utils.findRequiredViewAsType(source, R.id.switch6, "field 'switchNotifFavs'", SwitchCompat.class);
    target.switchNotifInApp = Utils.findRequiredViewAsType(source, R.id.switch7, "field 'switchNotifInApp'", SwitchCompat.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.snoozeTime = Utils.findRequiredViewAsType(source, R.id.snoozeTime, "field 'snoozeTime'", TextView.class);
    // DebouncingOnClickListener ignores rapid repeat clicks, so one tap cannot open two dialogs or
    // push a screen twice.
    view = Utils.findRequiredView(source, R.id.snoozeNotification, "method 'snoozeNotification'");
    snoozeNotificationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.snoozeNotification();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewNotifMess, "method 'viewNotifMess'");
    notifMessView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewNotifMess();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewNotifVisit, "method 'viewNotifVisit'");
    notifVisitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewNotifVisit();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewNotifFavs, "method 'viewNotifFavs'");
    notifFavsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewNotifFavs();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewNotifInApp, "method 'viewNotifInApp'");
    notifInAppView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewNotifInApp();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewSound, "method 'viewSound'");
    soundView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewSound();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewVibration, "method 'viewVibration'");
    vibrationView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewVibration();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewBL, "method 'viewBL'");
    blView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewBL();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewFilter, "method 'viewFilter'");
    filterView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewFilter();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewLanguage, "method 'viewLanguage'");
    languageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewLanguage();
      }
    });
    view = Utils.findRequiredView(source, R.id.viewComment, "method 'viewComment'");
    commentView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.viewComment();
      }
    });
    // The logout row only opens the confirmation dialog; logOutUser runs after the positive
    // button.
    view = Utils.findRequiredView(source, R.id.logOut, "method 'logOut'");
    logOutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.logOut();
      }
    });
  }

  /**
   * Reverses the constructor. It must be called at most once per binding.
   */
  @Override
  public void unbind() {
    SettingsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared first, so any later call fails with the exception above instead of
    // touching fields again.
    this.target = null;

    // Nulling the fragment fields stops the retained fragment from holding on to views from a
    // destroyed layout.
    target.switchNotifMessage = null;
    target.switchNotifVisit = null;
    target.switchSound = null;
    target.switchVibr = null;
    target.switchNotifFavs = null;
    target.switchNotifInApp = null;
    target.status = null;
    target.snoozeTime = null;

    // Removing the listeners breaks the link from each view back to the fragment through the
    // anonymous listener classes.
    snoozeNotificationView.setOnClickListener(null);
    snoozeNotificationView = null;
    notifMessView.setOnClickListener(null);
    notifMessView = null;
    notifVisitView.setOnClickListener(null);
    notifVisitView = null;
    notifFavsView.setOnClickListener(null);
    notifFavsView = null;
    notifInAppView.setOnClickListener(null);
    notifInAppView = null;
    soundView.setOnClickListener(null);
    soundView = null;
    vibrationView.setOnClickListener(null);
    vibrationView = null;
    blView.setOnClickListener(null);
    blView = null;
    filterView.setOnClickListener(null);
    filterView = null;
    languageView.setOnClickListener(null);
    languageView = null;
    commentView.setOnClickListener(null);
    commentView = null;
    logOutView.setOnClickListener(null);
    logOutView = null;

    // The base class unbinds last, after this class's own fields are cleared.
    super.unbind();
  }
}
