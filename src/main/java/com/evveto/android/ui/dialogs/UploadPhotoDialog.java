/*
 * Shows a dialog that asks the user to add a profile photo, with a tiled pattern background and a
 * scale-and-fade entrance. Picasso decodes the pattern into a Target field, which tiles the bitmap
 * behind the background view. Pressing the upload button disables it, starts an avatar upload
 * through the presenter, and registers a listener. That listener's upload events either relabel
 * the button, dismiss the dialog or restore the button. A separate close control dismisses the
 * dialog directly.
 */
package com.evveto.android.ui.dialogs;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.evveto.android.R;
import com.evveto.android.api.model.user.Photo;
import com.evveto.android.ui.fragments.base.UploadPhotoPresenter;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;

public class UploadPhotoDialog extends BaseDialogFragment {
    private ImageView background;
    /**
     * Kept in a field rather than created inline, because Picasso holds targets only weakly and an
     * unreferenced target could be collected before the bitmap arrives.
     */
    private Target target = new Target() {
        @Override
        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
            // The bitmap arrives asynchronously and may land after the dialog is detached, when
            // getResources would throw, so it is dropped in that case.
            if(isAdded()) {
                BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
                // REPEAT on both axes tiles the pattern across the whole background instead of
                // stretching a single copy.
                drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                background.setBackground(drawable);
            }
        }

        @Override
        public void onBitmapFailed(Drawable errorDrawable) { }
        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) { }
    };

    public static UploadPhotoDialog newInstance() {
        return new UploadPhotoDialog();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawableResource(R.drawable.rounded_dialog);

        View view = inflater.inflate(R.layout.dialog_upload_photo, container, false);
        background = (ImageView) view.findViewById(R.id.background);
        // Loads asynchronously, so the background stays unstyled until onBitmapLoaded runs.
        Picasso.with(getActivity()).load(R.drawable.pattern_upload_photo).into(target);

        final Button button = (Button) view.findViewById(R.id.upload);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps cannot start parallel uploads; only
                // onDialogDismiss below re-enables it.
                button.setEnabled(false);
                getUploadPhotoPresenter().uploadAvatarPhoto();
                // The listener is registered after the upload is started, so it only sees events
                // the presenter delivers after uploadAvatarPhoto returns.
                getUploadPhotoPresenter().setOnShowEventListener(new UploadPhotoPresenter.OnShowEventListener() {
                    @Override
                    public void onPhotoStartLoading(UploadPhotoPresenter.UploadSource source) {
                        // Presenter events can outlive the dialog, so each handler first checks
                        // that the fragment is still attached and showing before touching the
                        // button or dismissing.
                        if(isAdded() && isVisible()) {
                            // Camera and gallery uploads keep the dialog open with a loading label
                            // until onPhotoLoadingFinish, while FB and IN close it as soon as
                            // loading starts.
                            switch (source) {
                                case CAM: case GALLERY:
                                    button.setText(R.string.com_facebook_loading);
                                    break;
                                case FB: case IN:
                                    // The allowing-state-loss variant avoids an
                                    // IllegalStateException if the event arrives after the host
                                    // has saved its state.
                                    dismissAllowingStateLoss();
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onPhotoPrepareLoading(File file) { }
                    @Override
                    public void onPhotoLoadingFinish(Photo photo) {
                        if(isAdded() && isVisible()) {
                            dismissAllowingStateLoss();
                        }
                    }
                    @Override
                    public void onPhotoFailed() { }
                    @Override
                    public void onDialogDismiss() {
                        if(isAdded() && isVisible()) {
                            button.setText(R.string.addPhoto);
                            button.setEnabled(true);
                        }
                    }
                });
            }
        });

        view.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissAllowingStateLoss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        openDialogAnimation(view);
    }

    /**
     * With one animator, playSequentially just adds it without ordering, and playTogether adds
     * both scales, so all three run at once for 300 ms, growing from half size to full while
     * fading from transparent to opaque.
     */
    private void openDialogAnimation(@NonNull View view) {
        ObjectAnimator animatorX = ObjectAnimator.ofFloat(view, View.SCALE_X, 0.5f, 1);
        ObjectAnimator animatorY = ObjectAnimator.ofFloat(view, View.SCALE_Y, 0.5f, 1);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(view, View.ALPHA, 0, 1);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playSequentially(animatorAlpha);
        animatorSet.playTogether(animatorX, animatorY);
        animatorSet.setDuration(300);
        // Made visible just before starting, so the view first appears at alpha 0 and scale 0.5
        // rather than at full size.
        view.setVisibility(View.VISIBLE);
        animatorSet.start();
    }
}
