/*
 * Binds a RateUserFragment to a layout that may leave out many of its views. Most display fields
 * are looked up as optional and stay null when their id is absent. progressBar and the backUser,
 * btn_like, btn_dislike and btn_message views are required, and binding throws when any of them is
 * missing. Listeners go on the required buttons unconditionally, and on photosView, nameView,
 * ic_filterButton and blockUser only when those exist. Each clickable view is kept so unbind() can
 * detach exactly what was attached. unbind() may be called once; it nulls every fragment field,
 * removes the listeners, then defers to the base binding.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.NotifyingScrollView;
import com.viewpagerindicator.UnderlinePageIndicator;

import org.apmem.tools.layouts.FlowLayout;

public class RateUserFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null between construction and unbind(); unbind() relies on a null value here to reject a
   * second call.
   */
  private RateUserFragment target;

  private View backUserView;

  private View likeUserView;

  private View dislikeUserView;

  /**
   * Stays null when the layout has no photosView, and unbind() checks for that before detaching;
   * nameLayoutView, filterButtonView and blockUserView follow the same rule.
   */
  private View photosLayoutView;

  private View nameLayoutView;

  private View btnMessageView;

  private View filterButtonView;

  private View blockUserView;

  @UiThread
  public RateUserFragment_ViewBinding(final RateUserFragment target, View source) {
    super(target, source);

    this.target = target;

    // Optional lookups return null instead of throwing when an id is missing, so any of userId
    // through interests may be null in the fragment. A view that is present but of another type
    // still fails the cast.
    target.userId = Utils.findOptionalViewAsType(source, R.id.userId, "field 'userId'", TextView.class);
    // The field names differ from the ids here: photo is bound to R.id.image, and photoSize below
    // is bound to R.id.photos.
    target.photo = Utils.findOptionalViewAsType(source, R.id.image, "field 'photo'", ImageView.class);
    target.viewPager = Utils.findOptionalViewAsType(source, R.id.pageView, "field 'viewPager'", ViewPager.class);
    target.indicator = Utils.findOptionalViewAsType(source, R.id.indicator, "field 'indicator'", UnderlinePageIndicator.class);
    target.scrollView = Utils.findOptionalViewAsType(source, R.id.scrollView, "field 'scrollView'", NotifyingScrollView.class);
    target.framePhoto = Utils.findOptionalViewAsType(source, R.id.framePhoto, "field 'framePhoto'", FrameLayout.class);
    target.fakeView = Utils.findOptionalViewAsType(source, R.id.fakeView, "field 'fakeView'", FrameLayout.class);
    target.photoSize = Utils.findOptionalViewAsType(source, R.id.photos, "field 'photoSize'", TextView.class);
    target.city = Utils.findOptionalViewAsType(source, R.id.city, "field 'city'", TextView.class);
    target.country = Utils.findOptionalViewAsType(source, R.id.country, "field 'country'", TextView.class);
    target.name = Utils.findOptionalViewAsType(source, R.id.name, "field 'name'", TextView.class);
    target.age = Utils.findOptionalViewAsType(source, R.id.age, "field 'age'", TextView.class);
    target.onlineView = Utils.findOptionalViewAsType(source, R.id.onlineView, "field 'onlineView'", ImageView.class);
    target.location = Utils.findOptionalViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.language = Utils.findOptionalViewAsType(source, R.id.language, "field 'language'", TextView.class);
    target.about = Utils.findOptionalViewAsType(source, R.id.about, "field 'about'", TextView.class);
    target.education = Utils.findOptionalViewAsType(source, R.id.education, "field 'education'", TextView.class);
    target.work = Utils.findOptionalViewAsType(source, R.id.work, "field 'work'", TextView.class);
    target.interests = Utils.findOptionalViewAsType(source, R.id.interests, "field 'interests'", FlowLayout.class);
    // progressBar is the one required plain field, so a layout without it fails here while
    // binding.
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    View view;
    // Plain findViewById with no type check; infoBlock2 is null in layouts that lack this id.
    target.infoBlock2 = source.findViewById(R.id.infoBlock2);
    // One lookup serves both the backUser field and its click handler, so the same view is cast to
    // ImageButton and given the listener; likeUser and dislikeUser below follow this pattern.
    view = Utils.findRequiredView(source, R.id.backUser, "field 'backUser' and method 'onBackUser'");
    target.backUser = Utils.castView(view, R.id.backUser, "field 'backUser'", ImageButton.class);
    backUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onBackUser();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_like, "field 'likeUser' and method 'likeProfile'");
    target.likeUser = Utils.castView(view, R.id.btn_like, "field 'likeUser'", ImageButton.class);
    likeUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.likeProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_dislike, "field 'dislikeUser' and method 'dislikeProfile'");
    target.dislikeUser = Utils.castView(view, R.id.btn_dislike, "field 'dislikeUser'", ImageButton.class);
    dislikeUserView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.dislikeProfile();
      }
    });
    // view is reused for each lookup, and the previous button is already kept in dislikeUserView.
    // A null result here leaves photosLayoutView null and attaches nothing.
    view = source.findViewById(R.id.photosView);
    if (view != null) {
      photosLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.photosView();
        }
      });
    }
    view = source.findViewById(R.id.nameView);
    if (view != null) {
      nameLayoutView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.profile();
        }
      });
    }
    // btn_message is required but has no field on the fragment, only a click handler that calls
    // messageProfile().
    view = Utils.findRequiredView(source, R.id.btn_message, "method 'messageProfile'");
    btnMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.messageProfile();
      }
    });
    view = source.findViewById(R.id.ic_filterButton);
    if (view != null) {
      filterButtonView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.filterUser();
        }
      });
    }
    view = source.findViewById(R.id.blockUser);
    if (view != null) {
      blockUserView = view;
      view.setOnClickListener(new DebouncingOnClickListener() {
        @Override
        public void doClick(View p0) {
          target.blockUser();
        }
      });
    }
    // The argument order fixes the indexes the fragment sees: when all four views exist, views[0]
    // is aboutView, [1] is educationView, [2] is workView and [3] is interestView, each found with
    // plain findViewById.
    target.views = Utils.arrayOf(source.findViewById(R.id.aboutView), source.findViewById(R.id.educationView), source.findViewById(R.id.workView), source.findViewById(R.id.interestView));
  }

  @Override
  public void unbind() {
    RateUserFragment target = this.target;
    // A second unbind() throws here before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.userId = null;
    target.photo = null;
    target.viewPager = null;
    target.indicator = null;
    target.scrollView = null;
    target.framePhoto = null;
    target.fakeView = null;
    target.photoSize = null;
    target.city = null;
    target.country = null;
    target.name = null;
    target.age = null;
    target.onlineView = null;
    target.location = null;
    target.language = null;
    target.about = null;
    target.education = null;
    target.work = null;
    target.interests = null;
    target.progressBar = null;
    target.infoBlock2 = null;
    target.backUser = null;
    target.likeUser = null;
    target.dislikeUser = null;
    // Every field set in the constructor is nulled, whether it was bound as required or as
    // optional.
    target.views = null;

    // The required click views cannot be null once the constructor has finished, so they are
    // detached without a check; the optional ones below need the null checks.
    backUserView.setOnClickListener(null);
    backUserView = null;
    likeUserView.setOnClickListener(null);
    likeUserView = null;
    dislikeUserView.setOnClickListener(null);
    dislikeUserView = null;
    if (photosLayoutView != null) {
      photosLayoutView.setOnClickListener(null);
      photosLayoutView = null;
    }
    if (nameLayoutView != null) {
      nameLayoutView.setOnClickListener(null);
      nameLayoutView = null;
    }
    btnMessageView.setOnClickListener(null);
    btnMessageView = null;
    if (filterButtonView != null) {
      filterButtonView.setOnClickListener(null);
      filterButtonView = null;
    }
    if (blockUserView != null) {
      blockUserView.setOnClickListener(null);
      blockUserView = null;
    }

    // The base binding is cleared last, after all of this class's fields and listeners.
    super.unbind();
  }
}
