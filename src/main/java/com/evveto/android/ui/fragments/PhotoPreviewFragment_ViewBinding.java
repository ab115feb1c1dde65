/*
 * Connects a PhotoPreviewFragment to its inflated layout. The constructor looks up recyclerView,
 * frameView and ic_add_photo in the source view and stores them in the fragment's fields, then
 * sends clicks on ic_add_photo to addPhoto(). unbind() undoes all of it: it nulls the fragment's
 * fields, detaches the listener and then defers to the base binding, so the fragment keeps no view
 * references once unbound.
 */
package com.evveto.android.ui.fragments;

import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.evveto.android.R;
import com.evveto.android.ui.fragments.base.BaseFragment_ViewBinding;

public class PhotoPreviewFragment_ViewBinding extends BaseFragment_ViewBinding {
  /**
   * Non-null from construction until unbind(), which nulls it; a null value is how a second
   * unbind() call is detected.
   */
  private PhotoPreviewFragment target;

  private View icAddPhotoView;

  @UiThread
  public PhotoPreviewFragment_ViewBinding(final PhotoPreviewFragment target, View source) {
    super(target, source);

    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
    target.frameView = Utils.findRequiredViewAsType(source, R.id.frameView, "field 'frameView'", FrameLayout.class);
    View view;
    // One lookup serves both the field and the click handler, so a missing ic_add_photo fails with
    // a message naming both.
    view = Utils.findRequiredView(source, R.id.ic_add_photo, "field 'ic_add_photo' and method 'addPhoto'");
    target.ic_add_photo = Utils.castView(view, R.id.ic_add_photo, "field 'ic_add_photo'", ImageButton.class);
    icAddPhotoView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.addPhoto();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoPreviewFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.recyclerView = null;
    target.frameView = null;
    target.ic_add_photo = null;

    icAddPhotoView.setOnClickListener(null);
    icAddPhotoView = null;

    super.unbind();
  }
}
