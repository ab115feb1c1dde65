/*
 * Connects RegistrationActivity's annotated fields and click handlers to its views. Each view is
 * looked up under the given root, cast to the field's type and assigned. The next and back buttons
 * get debouncing listeners that call onNextClick and onBackClick. unbind undoes all of this once,
 * clearing the fields and removing both listeners.
 */
package com.evveto.android.ui.activities.signup;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.view.ViewPagerCustomDuration;

public class RegistrationActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind, which is how a second unbind is detected.
   */
  private RegistrationActivity target;

  /**
   * The next button view, kept so unbind can remove its listener.
   */
  private View view2131296756;

  /**
   * The back button view, kept so unbind can remove its listener.
   */
  private View view2131296336;

  @UiThread
  public RegistrationActivity_ViewBinding(RegistrationActivity target) {
    // Binds against the window's decor view, so any view in the activity's content can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public RegistrationActivity_ViewBinding(final RegistrationActivity target, View source) {
    this.target = target;

    View view;
    // The findRequired helpers throw when a view is missing; the quoted text names the field or
    // method for that error.
    target.background = Utils.findRequiredViewAsType(source, R.id.main_background, "field 'background'", ImageView.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.fragment_pager, "field 'viewPager'", ViewPagerCustomDuration.class);
    view = Utils.findRequiredView(source, R.id.next, "field 'nextButton' and method 'onNextClick'");
    target.nextButton = Utils.castView(view, R.id.next, "field 'nextButton'", Button.class);
    view2131296756 = view;
    // ButterKnife's debouncing listener drops a click that arrives right after another, so a quick
    // double tap reaches onNextClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClick(clicked);
      }
    });
    view = Utils.findRequiredView(source, R.id.back, "field 'backButton' and method 'onBackClick'");
    target.backButton = Utils.castView(view, R.id.back, "field 'backButton'", ImageButton.class);
    view2131296336 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onBackClick(clicked);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    RegistrationActivity target = this.target;
    // A second unbind throws instead of clearing already-cleared fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.background = null;
    target.viewPager = null;
    target.nextButton = null;
    target.backButton = null;

    view2131296756.setOnClickListener(null);
    view2131296756 = null;
    view2131296336.setOnClickListener(null);
    view2131296336 = null;
  }
}
