/*
 * Binds the views of the people-near screen onto the fields of a PeopleNearFragment and connects
 * the filter button to its filterUser method, using ButterKnife's lookup helpers. The constructor
 * runs once per bind, after the base binding has done its own part, and fills every field from the
 * inflated source view. unbind reverses this: it clears the fields, detaches the filter listener
 * and then lets the base class clear its share. Every view here is required, so a layout that
 * lacks one fails in the constructor rather than later.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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
import com.evveto.android.ui.view.CircleImageView;
import com.evveto.android.ui.view.RippleBackground;

public class PeopleNearFragment_ViewBinding extends BaseFragment_ViewBinding {
  private PeopleNearFragment target;

  /**
   * Keeps the filter button so unbind can take its click listener off again.
   */
  private View view2131296539;

  @UiThread
  public PeopleNearFragment_ViewBinding(final PeopleNearFragment target, View source) {
    // The base binding runs first, so the fields declared in the base fragment are set before this
    // class fills its own.
    super(target, source);

    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is missing or the view has another type, and the
    // quoted text names the field in that error.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.swipeLayout = Utils.findRequiredViewAsType(source, R.id.swipeLayout, "field 'swipeLayout'", SwipeRefreshLayout.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.ripple = Utils.findRequiredViewAsType(source, R.id.ripple, "field 'ripple'", RippleBackground.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.avatar, "field 'avatar'", CircleImageView.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    // The filter view is looked up untyped first because the same View object is needed both for
    // the typed field and for the click listener.
    view = Utils.findRequiredView(source, R.id.ic_filter, "field 'filter' and method 'filterUser'");
    target.filter = Utils.castView(view, R.id.ic_filter, "field 'filter'", ImageButton.class);
    view2131296539 = view;
    // The debouncing listener drops rapid repeat taps, so one burst of taps calls filterUser once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.filterUser();
      }
    });
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.searchTitle = Utils.findRequiredViewAsType(source, R.id.searchTitle, "field 'searchTitle'", TextView.class);
    target.searchSubtitle = Utils.findRequiredViewAsType(source, R.id.searchSubtitle, "field 'searchSubtitle'", TextView.class);
    target.progressBarPre = Utils.findRequiredViewAsType(source, R.id.progressBarPre, "field 'progressBarPre'", ImageView.class);
    target.success = Utils.findRequiredViewAsType(source, R.id.success, "field 'success'", ImageButton.class);
    // The list keeps layout order, so photos.get(0) is photo1 and photos.get(4) is photo5.
    target.photos = Utils.listOf(
        Utils.findRequiredViewAsType(source, R.id.photo1, "field 'photos'", CircleImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.photo2, "field 'photos'", CircleImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.photo3, "field 'photos'", CircleImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.photo4, "field 'photos'", CircleImageView.class), 
        Utils.findRequiredViewAsType(source, R.id.photo5, "field 'photos'", CircleImageView.class));
  }

  @Override
  public void unbind() {
    PeopleNearFragment target = this.target;
    // Clearing target before anything else means a second unbind call fails here instead of
    // running twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.swipeLayout = null;
    target.frameView = null;
    target.progressBar = null;
    target.ripple = null;
    target.avatar = null;
    target.background = null;
    target.filter = null;
    target.title = null;
    target.searchTitle = null;
    target.searchSubtitle = null;
    target.progressBarPre = null;
    target.success = null;
    target.photos = null;

    // The anonymous listener holds the fragment, so detaching it stops the button from keeping the
    // fragment reachable.
    view2131296539.setOnClickListener(null);
    view2131296539 = null;

    // The base class is cleared last, in the reverse of the order used by the constructor.
    super.unbind();
  }
}
