/*
 * Binds the pet screen's views to PetActivity fields and sends five kinds of click to its handler
 * methods, then undoes all of it in unbind. The constructor looks up each required view under the
 * source root and stores it on the target. For each clickable view it also keeps its own
 * reference, so that unbind can later remove the listener. unbind may run only once; afterwards
 * the target's bound fields are null and the listeners are detached, and a second call throws.
 */
package com.evveto.android.ui.activities.pet;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.evveto.android.R;

public class PetActivity_ViewBinding implements Unbinder {
  /**
   * Holds the bound activity until unbind runs; null marks the bindings as already cleared.
   */
  private PetActivity target;

  /**
   * These view references exist so unbind can remove each click listener. The exit and share views
   * have no field on the target, so these references are the only handle on them.
   */
  private View petMessageContainerView;

  private View feedPetView;

  private View sharePromoView;

  private View exitView;

  private View shareView;

  @UiThread
  public PetActivity_ViewBinding(PetActivity target) {
    // Searches from the window's decor view, so any view in the activity's layout can be found.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PetActivity_ViewBinding(final PetActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws, naming the field, if the id is missing from the layout or the view has
    // another type. So the layout must contain every id bound here.
    target.imagePet = Utils.findRequiredViewAsType(source, R.id.imagePet, "field 'imagePet'", ImageView.class);
    target.imagePetCap = Utils.findRequiredViewAsType(source, R.id.imagePetCap, "field 'imagePetCap'", ImageView.class);
    target.imagePetAccessories = Utils.findRequiredViewAsType(source, R.id.imagePetAccessories, "field 'imagePetAccessories'", ImageView.class);
    target.namePet = Utils.findRequiredViewAsType(source, R.id.namePet, "field 'namePet'", TextView.class);
    target.levelPet = Utils.findRequiredViewAsType(source, R.id.levelPet, "field 'levelPet'", TextView.class);
    target.progressValue = Utils.findRequiredViewAsType(source, R.id.progressValue, "field 'progressValue'", TextView.class);
    target.progressPet = Utils.findRequiredViewAsType(source, R.id.progressPet, "field 'progressPet'", ProgressBar.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabPager = Utils.findRequiredViewAsType(source, R.id.tabPager, "field 'tabPager'", PagerSlidingTabStrip.class);
    target.frontCloud = Utils.findRequiredViewAsType(source, R.id.frontCloud, "field 'frontCloud'", ImageView.class);
    target.backCloud = Utils.findRequiredViewAsType(source, R.id.backCloud, "field 'backCloud'", ImageView.class);
    target.counter = Utils.findRequiredViewAsType(source, R.id.counter, "field 'counter'", TextView.class);
    // A view that is both a field and a click target is fetched once. It is cast for the field and
    // kept in a local, so the listener goes onto the same instance.
    view = Utils.findRequiredView(source, R.id.petMessageContainer, "field 'petMessageContainer' and method 'onPetMessageCancel'");
    target.petMessageContainer = Utils.castView(view, R.id.petMessageContainer, "field 'petMessageContainer'", LinearLayout.class);
    petMessageContainerView = view;
    // DebouncingOnClickListener ignores a click that arrives while an earlier click's debounce is
    // still pending, so a fast double tap reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onPetMessageCancel();
      }
    });
    target.petMessage = Utils.findRequiredViewAsType(source, R.id.petMessage, "field 'petMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.feedPet, "field 'feedPet' and method 'onFeedThePet'");
    target.feedPet = Utils.castView(view, R.id.feedPet, "field 'feedPet'", Button.class);
    feedPetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFeedThePet();
      }
    });
    view = Utils.findRequiredView(source, R.id.sharePromo, "field 'sharePromo' and method 'sharePromoClick'");
    target.sharePromo = Utils.castView(view, R.id.sharePromo, "field 'sharePromo'", TextView.class);
    sharePromoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sharePromoClick();
      }
    });
    // exit and share are click targets only: no target field is assigned, just the listener.
    view = Utils.findRequiredView(source, R.id.exit, "method 'exit'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.exit();
      }
    });
    view = Utils.findRequiredView(source, R.id.share, "method 'sharePet'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sharePet();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled first, so the guard catches any second
    // call.
    PetActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imagePet = null;
    target.imagePetCap = null;
    target.imagePetAccessories = null;
    target.namePet = null;
    target.levelPet = null;
    target.progressValue = null;
    target.progressPet = null;
    target.viewPager = null;
    target.tabPager = null;
    target.frontCloud = null;
    target.backCloud = null;
    target.counter = null;
    target.petMessageContainer = null;
    target.petMessage = null;
    target.feedPet = null;
    target.sharePromo = null;

    // Clearing each listener stops the views from holding anonymous listeners that capture the
    // activity.
    petMessageContainerView.setOnClickListener(null);
    petMessageContainerView = null;
    feedPetView.setOnClickListener(null);
    feedPetView = null;
    sharePromoView.setOnClickListener(null);
    sharePromoView = null;
    exitView.setOnClickListener(null);
    exitView = null;
    shareView.setOnClickListener(null);
    shareView = null;
  }
}
