/*
 * Binds ChatFragment's view fields and click handlers to its layout, then tears both down on
 * unbind. Most views are plain lookups, while seven clickable views get a debouncing listener that
 * calls a method on the fragment. Five of those clickable views are also stored in fragment
 * fields. Each clickable view is kept in a private field, so unbind can detach its listener as
 * well as null the fragment's fields.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;
import com.evveto.android.ui.view.CircleImageView;

public class ChatFragment_ViewBinding extends BaseFragment_ViewBinding {
  private ChatFragment target;
  /**
   * Held only so unbind can remove their listeners; the fragment has no field for the profile and
   * more views.
   */
  private View sendButtonView;
  private View inputStickerView;
  private View attachGifView;
  private View attachFileView;
  private View rewardBlockView;
  private View profileView;
  private View moreView;

  @UiThread
  public ChatFragment_ViewBinding(final ChatFragment target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", RelativeLayout.class);
    target.background = Utils.findRequiredViewAsType(source, R.id.background, "field 'background'", ImageView.class);
    target.titleView = Utils.findRequiredViewAsType(source, R.id.titleView, "field 'titleView'", TextView.class);
    target.imageView = Utils.findRequiredViewAsType(source, R.id.image, "field 'imageView'", CircleImageView.class);
    target.onlineView = Utils.findRequiredViewAsType(source, R.id.onlineView, "field 'onlineView'", LinearLayout.class);
    target.inputText = Utils.findRequiredViewAsType(source, R.id.inputText, "field 'inputText'", EditText.class);
    // Fetched once as a plain view, then cast, so the same view serves as both the sendButton
    // field and the sendMessageButton click target.
    view = Utils.findRequiredView(source, R.id.send, "field 'sendButton' and method 'sendMessageButton'");
    target.sendButton = Utils.castView(view, R.id.send, "field 'sendButton'", ImageButton.class);
    sendButtonView = view;
    // ButterKnife's debouncing listener drops clicks that arrive before the previous one has been
    // handled, guarding against double sends.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.sendMessageButton();
      }
    });
    view = Utils.findRequiredView(source, R.id.inputSticker, "field 'inputSticker' and method 'openSticker'");
    target.inputSticker = Utils.castView(view, R.id.inputSticker, "field 'inputSticker'", ImageButton.class);
    inputStickerView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openSticker();
      }
    });
    target.stickerView = Utils.findRequiredViewAsType(source, R.id.stickerView, "field 'stickerView'", LinearLayout.class);
    target.inputView = Utils.findRequiredViewAsType(source, R.id.inputView, "field 'inputView'", LinearLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewPager, "field 'viewPager'", ViewPager.class);
    target.tabPager = Utils.findRequiredViewAsType(source, R.id.tabPager, "field 'tabPager'", PagerSlidingTabStrip.class);
    target.gidFrame = Utils.findRequiredViewAsType(source, R.id.gifFrame, "field 'gidFrame'", LinearLayout.class);
    target.gifRecyclerView = Utils.findRequiredViewAsType(source, R.id.gifRecycle, "field 'gifRecyclerView'", RecyclerView.class);
    target.attachContainer = Utils.findRequiredViewAsType(source, R.id.attachContainer, "field 'attachContainer'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.attachGif, "field 'attachGif' and method 'attachGif'");
    target.attachGif = Utils.castView(view, R.id.attachGif, "field 'attachGif'", ImageButton.class);
    attachGifView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachGif();
      }
    });
    view = Utils.findRequiredView(source, R.id.attachFile, "field 'attachFile' and method 'attachFile'");
    target.attachFile = Utils.castView(view, R.id.attachFile, "field 'attachFile'", ImageButton.class);
    attachFileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.attachFile();
      }
    });
    // The view with id rewardBlock fills the attachBlockHint field, and tapping it calls
    // hideBlock.
    view = Utils.findRequiredView(source, R.id.rewardBlock, "field 'attachBlockHint' and method 'hideBlock'");
    target.attachBlockHint = Utils.castView(view, R.id.rewardBlock, "field 'attachBlockHint'", TextView.class);
    rewardBlockView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hideBlock();
      }
    });
    // Bound only for its click; no field on the fragment receives this view.
    view = Utils.findRequiredView(source, R.id.profile, "method 'openProfile'");
    profileView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.openProfile();
      }
    });
    view = Utils.findRequiredView(source, R.id.more, "method 'moreChat'");
    moreView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.moreChat();
      }
    });
  }

  @Override
  public void unbind() {
    ChatFragment target = this.target;
    // Clearing the stored target first makes a second unbind throw rather than repeat the
    // teardown.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.progressBar = null;
    target.recyclerView = null;
    target.frameView = null;
    target.background = null;
    target.titleView = null;
    target.imageView = null;
    target.onlineView = null;
    target.inputText = null;
    target.sendButton = null;
    target.inputSticker = null;
    target.stickerView = null;
    target.inputView = null;
    target.viewPager = null;
    target.tabPager = null;
    target.gidFrame = null;
    target.gifRecyclerView = null;
    target.attachContainer = null;
    target.attachGif = null;
    target.attachFile = null;
    target.attachBlockHint = null;

    // Each listener captures the fragment, so removing it from the view keeps the view from
    // holding the fragment once unbound.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
    inputStickerView.setOnClickListener(null);
    inputStickerView = null;
    attachGifView.setOnClickListener(null);
    attachGifView = null;
    attachFileView.setOnClickListener(null);
    attachFileView = null;
    rewardBlockView.setOnClickListener(null);
    rewardBlockView = null;
    profileView.setOnClickListener(null);
    profileView = null;
    moreView.setOnClickListener(null);
    moreView = null;

    super.unbind();
  }
}
