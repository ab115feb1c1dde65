/*
 * Looks up the profile screen's views by id in the inflated layout, casts each to its expected
 * type and stores it in the fragment's fields, then attaches click handlers that call back into
 * the fragment. The four clickable views are also kept in this binding so that unbind can detach
 * their listeners. Every lookup except the block button uses Butter Knife's required lookup, which
 * throws when the id is absent or the view has the wrong type. unbind clears the fragment fields,
 * then the listeners, then the base bindings, and can run only once.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.CircleImageView;
import com.viewpagerindicator.CirclePageIndicator;

import org.apmem.tools.layouts.FlowLayout;

public class UserProfileFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind; null marks the bindings as cleared and makes a second
   * unbind throw.
   */
  private UserProfileFragment target;
  /**
   * Kept only so unbind can remove the listeners; the anonymous listeners capture the fragment, so
   * leaving them attached would keep calling into it.
   */
  private View avatarView;
  private View shareView;
  private View sendMessageView;
  /**
   * Stays null when the layout has no block button, which unbind checks for.
   */
  private View blockUserView;

  @UiThread
  public UserProfileFragment_ViewBinding(final UserProfileFragment target, View source) {
    // The base binding handles the fields declared on the base fragment before this class binds
    // its own.
    super(target, source);
    this.target = target;

    View view;
    target.likeButton = Utils.findRequiredViewAsType(source, R.id.likeButton, "field 'likeButton'", CheckBox.class);
    target.contactButton = Utils.findRequiredViewAsType(source, R.id.contactButton, "field 'contactButton'", CheckBox.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.status, "field 'status'", TextView.class);
    target.premiumBadge = Utils.findRequiredViewAsType(source, R.id.premiumBadge, "field 'premiumBadge'", ImageView.class);
    target.petImage = Utils.findRequiredViewAsType(source, R.id.petImage, "field 'petImage'", ImageView.class);
    target.petCap = Utils.findRequiredViewAsType(source, R.id.imagePetCap, "field 'petCap'", ImageView.class);
    target.petText = Utils.findRequiredViewAsType(source, R.id.petText, "field 'petText'", TextView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'title'", TextView.class);
    // Kept as a plain View because no cast is requested for onlineView.
    target.onlineView = Utils.findRequiredView(source, R.id.onlineView, "field 'onlineView'");
    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    // One lookup serves both the avatar field and its click handler, so the error description
    // names both the field and the method.
    view = Utils.findRequiredView(source, R.id.avatar, "field 'avatar' and method 'uploadAvatar'");
    target.avatar = Utils.castView(view, R.id.avatar, "field 'avatar'", CircleImageView.class);
    avatarView = view;
    // Butter Knife's debouncing listener drops rapid repeat clicks, so uploadAvatar is not fired
    // twice by one double tap.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uploadAvatar();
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
    target.interests = Utils.findRequiredViewAsType(source, R.id.interests, "field 'interests'", FlowLayout.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The share and send-message views are click targets only; no fragment field receives them.
    view = Utils.findRequiredView(source, R.id.ic_share, "method 'shareProfile'");
    shareView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.shareProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.sendMessage, "method 'sendMessage'");
    sendMessageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessage();
      }
    });
    // The block button is optional in the layout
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
    // Array order is fixed here: about, education, work and interest sections at indexes 0 to 3,
    // so any code that indexes views depends on this sequence.
    target.views = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.aboutView, "field 'views'"), 
        Utils.findRequiredView(source, R.id.educationView, "field 'views'"), 
        Utils.findRequiredView(source, R.id.workView, "field 'views'"), 
        Utils.findRequiredView(source, R.id.interestView, "field 'views'"));
    // infoBlock1 to infoBlock3 land at indexes 0 to 2.
    target.infoBlocks = Utils.arrayOf(
        Utils.findRequiredView(source, R.id.infoBlock1, "field 'infoBlocks'"), 
        Utils.findRequiredView(source, R.id.infoBlock2, "field 'infoBlocks'"), 
        Utils.findRequiredView(source, R.id.infoBlock3, "field 'infoBlocks'"));
  }

  @Override
  public void unbind() {
    UserProfileFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before anything else so that any later unbind call hits the guard above.
    this.target = null;

    target.likeButton = null;
    target.contactButton = null;
    target.status = null;
    target.premiumBadge = null;
    target.petImage = null;
    target.petCap = null;
    target.petText = null;
    target.title = null;
    target.onlineView = null;
    target.cover = null;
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
    target.interests = null;
    target.progressBar = null;
    target.views = null;
    target.infoBlocks = null;

    // Detaching the listeners removes the views' references to the fragment captured by the
    // anonymous classes.
    avatarView.setOnClickListener(null);
    avatarView = null;
    shareView.setOnClickListener(null);
    shareView = null;
    sendMessageView.setOnClickListener(null);
    sendMessageView = null;
    // Matches the optional lookup in the constructor; the other three views are never null here
    // because their lookups are required.
    if (blockUserView != null) {
      blockUserView.setOnClickListener(null);
      blockUserView = null;
    }

    // The base bindings are released last, after this class's own fields and listeners.
    super.unbind();
  }
}
