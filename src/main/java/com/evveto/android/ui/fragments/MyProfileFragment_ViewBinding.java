/*
 * Connects a MyProfileFragment to the views of its inflated layout. The constructor finds each
 * required view in source by id and stores it in the fragment's fields. It also attaches debounced
 * click listeners that call the fragment's handler methods. unbind reverses this by nulling the
 * fields and detaching the listeners, and it works only once after the constructor. The base
 * binding runs first in the constructor and last in unbind, around this class's own work.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.CircleImageView;
import com.viewpagerindicator.CirclePageIndicator;

import org.apmem.tools.layouts.FlowLayout;

public class MyProfileFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Kept only so unbind can reach the fragment; it is null after unbind, which makes a second
   * unbind throw.
   */
  private MyProfileFragment target;

  /**
   * Views that received click listeners are held in these fields so unbind can detach the
   * listeners; this one is the cover.
   */
  private View view2131296418;

  /**
   * The premium button, kept to detach its listener.
   */
  private View view2131296806;

  /**
   * The avatar, kept to detach its listener.
   */
  private View view2131296331;

  /**
   * The upload photo button, kept to detach its listener.
   */
  private View view2131297058;

  /**
   * The settings view, which has no fragment field, so this is the only reference to it.
   */
  private View view2131296892;

  @UiThread
  public MyProfileFragment_ViewBinding(final MyProfileFragment target, View source) {
    // The base class binds its own fields from the same source before the subclass fields are
    // filled.
    super(target, source);

    this.target = target;

    // Reused for each view that needs both a field and a click listener.
    View view;
    // findRequiredViewAsType throws if the id is absent from source or the view has the wrong
    // type, so a layout missing any of these views fails here rather than later in the fragment.
    target.premiumBadge = Utils.findRequiredViewAsType(source, R.id.premiumBadge, "field 'premiumBadge'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'title'", TextView.class);
    target.onlineView = Utils.findRequiredView(source, R.id.onlineView, "field 'onlineView'");
    // Found untyped first so the same View can be cast into the field, remembered for unbind and
    // given a listener.
    view = Utils.findRequiredView(source, R.id.cover, "field 'cover' and method 'setCover'");
    target.cover = Utils.castView(view, R.id.cover, "field 'cover'", ImageView.class);
    view2131296418 = view;
    // DebouncingOnClickListener drops clicks that arrive before it re-enables itself, so a quick
    // double tap calls setCover once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setCover();
      }
    });
    view = Utils.findRequiredView(source, R.id.premium, "field 'premium' and method 'premium'");
    target.premium = Utils.castView(view, R.id.premium, "field 'premium'", Button.class);
    view2131296806 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.premium();
      }
    });
    // Same pattern as cover: the avatar is stored and wired to uploadFromAvatar.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'uploadFromAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", CircleImageView.class);
    view2131296331 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadFromAvatar();
      }
    });
    target.visitors = Utils.findRequiredViewAsType(source, R.id.visitors, "field 'visitors'", TextView.class);
    target.liked_me = Utils.findRequiredViewAsType(source, R.id.liked_me, "field 'liked_me'", TextView.class);
    target.i_like = Utils.findRequiredViewAsType(source, R.id.i_like, "field 'i_like'", TextView.class);
    target.location = Utils.findRequiredViewAsType(source, R.id.location, "field 'location'", TextView.class);
    target.language = Utils.findRequiredViewAsType(source, R.id.language, "field 'language'", TextView.class);
    target.about = Utils.findRequiredViewAsType(source, R.id.about, "field 'about'", TextView.class);
    target.education = Utils.findRequiredViewAsType(source, R.id.education, "field 'education'", TextView.class);
    target.work = Utils.findRequiredViewAsType(source, R.id.work, "field 'work'", TextView.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.indicator = Utils.findRequiredViewAsType(source, R.id.indicator, "field 'indicator'", CirclePageIndicator.class);
    target.emptyPhotoView = Utils.findRequiredViewAsType(source, R.id.emptyPhotoView, "field 'emptyPhotoView'", LinearLayout.class);
    target.emptyFrame = Utils.findRequiredViewAsType(source, R.id.emptyFrame, "field 'emptyFrame'", FrameLayout.class);
    // uploadPhoto is wired to uploadFromPhoto.
    view = Utils.findRequiredView(source, R.id.uploadPhoto, "field 'uploadPhoto' and method 'uploadFromPhoto'");
    target.uploadPhoto = Utils.castView(view, R.id.uploadPhoto, "field 'uploadPhoto'", Button.class);
    view2131297058 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadFromPhoto();
      }
    });
    target.interests = Utils.findRequiredViewAsType(source, R.id.interests, "field 'interests'", FlowLayout.class);
    // Looked up only to attach the listener that calls settings.
    view = Utils.findRequiredView(source, R.id.settings, "method 'settings'");
    view2131296892 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.settings();
      }
    });
    // Collects four section containers into one array in the order about, education, work,
    // interest; each must still exist in source.
    target.views = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.aboutView, "field 'views'"), 
        Utils.findRequiredView(source, R.id.educationView, "field 'views'"), 
        Utils.findRequiredView(source, R.id.workView, "field 'views'"), 
        Utils.findRequiredView(source, R.id.interestView, "field 'views'"));
  }

  @Override
  public void unbind() {
    MyProfileFragment target = this.target;
    // target was nulled by the first call, so a repeated unbind fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Clears every bound field so the fragment no longer holds views from the torn-down layout.
    target.premiumBadge = null;
    target.title = null;
    target.onlineView = null;
    target.cover = null;
    target.premium = null;
    target.avatar = null;
    target.visitors = null;
    target.liked_me = null;
    target.i_like = null;
    target.location = null;
    target.language = null;
    target.about = null;
    target.education = null;
    target.work = null;
    target.pager = null;
    target.indicator = null;
    target.emptyPhotoView = null;
    target.emptyFrame = null;
    target.uploadPhoto = null;
    target.interests = null;
    target.views = null;

    // Each listener captures target, so it is detached before the view reference is dropped; all
    // five views are non-null here because the constructor set them.
    view2131296418.setOnClickListener(null);
    view2131296418 = null;
    view2131296806.setOnClickListener(null);
    view2131296806 = null;
    view2131296331.setOnClickListener(null);
    view2131296331 = null;
    view2131297058.setOnClickListener(null);
    view2131297058 = null;
    view2131296892.setOnClickListener(null);
    view2131296892 = null;

    // Base fields are released last, the reverse of the constructor order.
    super.unbind();
  }
}
