/*
 * Adds a placeholder view for an empty or failed response to a given ViewGroup, and can remove it
 * again. Builder fills in the screen, error, custom title and listeners on a single instance;
 * build() then calls init(). init() inflates a layout chosen by response type and screen, wires
 * its buttons, sets its title from the error kind or a custom string, loads an image for the
 * screen and adds the view to the group.
 */
package com.evveto.android.ui.view;

import android.content.res.Configuration;
import android.support.annotation.StringRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evveto.android.R;
import com.squareup.picasso.Picasso;

import retrofit.RetrofitError;

public class ViewResponseControl {
    /**
     * removeView looks up the view by this tag in the group's hierarchy.
     */
    public static final String TAG_VIEW = "empty_state";

    /**
     * With these defaults, a builder given only a group produces the generic empty layout, with no
     * image loaded.
     */
    private Screen screen = Screen.OTHER;
    private ViewGroup viewGroup;
    private RetrofitError retrofitError;
    private ResponseType responseType = ResponseType.EMPTY;
    private UiListener uiListener;
    private View.OnClickListener clickListener;

    /**
     * 0 means no custom title, and only the MESSAGE screen uses a nonzero one.
     */
    @StringRes
    private int customTitle;

    private enum ResponseType {
        FAIL,
        EMPTY
    }

    private ViewResponseControl(ViewGroup viewGroup) {
        this.viewGroup = viewGroup;
    }

    /**
     * This constructor stores the error but keeps the response type EMPTY; only Builder.setError
     * switches it to FAIL.
     */
    private ViewResponseControl(ViewGroup viewGroup, RetrofitError retrofitError) {
        this.viewGroup = viewGroup;
        this.retrofitError = retrofitError;
    }


    public void setRetrofitError(RetrofitError retrofitError) {
        this.retrofitError = retrofitError;
    }

    public void setType(Screen screen) {
        this.screen = screen;
    }

    public void setCustomTitle(@StringRes int customTitle) {
        this.customTitle = customTitle;
    }

    public void setResponseType(ResponseType responseType) {
        this.responseType = responseType;
    }

    public void setListener(UiListener listener) {
        this.uiListener = listener;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    public interface UiListener {
        void updateView(int index);
    }

    /**
     * Removes only the first view found with the tag and returns whether one was found, so each
     * added placeholder needs its own call.
     */
    public boolean removeView() {
        View view = viewGroup.findViewWithTag(TAG_VIEW);
        if (view != null) {
            viewGroup.removeView(view);
            return true;
        }
        return false;
    }

    /**
     * Every call inflates and adds a new view, and build() calls it each time it runs.
     */
    private void init() {

        View view;

        if (responseType == ResponseType.EMPTY) {
            view = getViewFromEmpty(screen);
            // Only empty layouts that contain this button get the click listener; in layouts
            // without it the listener is unused.
            final Button btn = view.findViewById(R.id.buttonRate);
            if (btn != null) btn.setOnClickListener(clickListener);
        } else {
            // v gives the anonymous listener a final reference to the inflated view. The view's
            // index is looked up when the button is clicked, so it reflects the view's position at
            // that moment.
            final View v = view = getViewFromError(screen);
            view.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View button) {
                    if (uiListener != null) {
                        uiListener.updateView(viewGroup.indexOfChild(v));
                    }
                }
            });
        }

        TextView titleView = view.findViewById(R.id.title);

        // An error sets the title whatever the response type: NETWORK uses the photo-upload
        // string, HTTP uses the platform's bad-URL string, and any other kind shows the error's
        // message.
        if (retrofitError != null) {
            switch (retrofitError.getKind()) {
                case NETWORK:
                    titleView.setText(R.string.photoUploadError);
                    break;
                case HTTP:
                    titleView.setText(android.R.string.httpErrorBadUrl);
                    break;
                case CONVERSION:
                case UNEXPECTED:
                default:
                    titleView.setText(retrofitError.getMessage());
                    break;
            }
        }

        // Runs after the error title, so on the MESSAGE screen a custom title replaces it.
        if (customTitle != 0) setCustomTitle(titleView, screen);

        ImageView img = view.findViewById(R.id.imageView);

        setImagesOnEmptyViews(img, screen);

        // In landscape the image is hidden after its load has been requested.
        if (viewGroup.getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            img.setVisibility(View.GONE);
        }
        viewGroup.addView(view);
    }


    private View getViewFromEmpty(Screen screen) {
        int id;

        // Every current constant has a case, so the default only applies to a constant not listed
        // here.
        switch (screen) {
            case I_LIKE:
                id = R.layout.view_empty_favorite;
                break;
            case LIKED_ME:
                id = R.layout.view_empty_liked;
                break;
            case MUTUAL:
                id = R.layout.view_empty_mutual;
                break;
            case ONLINE:
            case VISITORS:
                id = R.layout.view_empty_visitors;
                break;
            case MESSAGE:
                id = R.layout.view_empty_message;
                break;
            case CONTACT:
                id = R.layout.view_empty_contact;
                break;
            case OTHER:
                id = R.layout.view_empty;
                break;
            default:
                id = R.layout.view_fail;
        }
        return View.inflate(viewGroup.getContext(), id, null);
    }

    private View getViewFromError(Screen screen) {
        int id;
        // Every screen gets the same fail layout.
        switch (screen) {
            default:
                id = R.layout.view_fail;
        }

        return View.inflate(viewGroup.getContext(), id, null);
    }

    private void setImagesOnEmptyViews(View v, Screen screen) {
        // -1 marks screens without an image, such as OTHER, and skips the Picasso load.
        int res = -1;
        switch (screen) {
            case I_LIKE:
            case VISITORS:
            case LIKED_ME:
            case MUTUAL:
            case ONLINE:
                res = R.drawable.image_empty_activity;
                break;
            case MESSAGE:
                res = R.drawable.image_empty_mess;
                break;
            case CONTACT:
                res = R.drawable.image_empty_contacts;
                break;
        }

        if (res != -1) {
            Picasso.with(viewGroup.getContext())
                    .load(res)
                    .into((ImageView) v);
        }
    }


    /**
     * Screens other than MESSAGE ignore the custom title.
     */
    private void setCustomTitle(TextView v, Screen screen) {
        switch (screen) {
            case MESSAGE:
                v.setText(customTitle);
                break;
        }
    }

    /**
     * All setters change the same instance, and calling build() twice adds two views and returns
     * the same object both times.
     */
    public static class Builder {
        private ViewResponseControl responseControl;

        public Builder(ViewGroup viewGroup) {
            responseControl = new ViewResponseControl(viewGroup);
        }

        public Builder(ViewGroup viewGroup, RetrofitError error) {
            responseControl = new ViewResponseControl(viewGroup, error);
        }

        public Builder setScreen(Screen screen) {
            responseControl.setType(screen);

            return this;
        }

        /**
         * Unlike the constructor that takes an error, this setter also switches the response type
         * to FAIL.
         */
        public Builder setError(RetrofitError error) {
            responseControl.setRetrofitError(error);
            responseControl.setResponseType(ResponseType.FAIL);
            return this;
        }

        public Builder setCustomTitle(@StringRes int customTitle) {
            responseControl.setCustomTitle(customTitle);
            return this;
        }

        public Builder setResponseType(ResponseType responseType) {
            responseControl.setResponseType(responseType);
            return this;
        }

        public Builder setListener(UiListener listener) {
            responseControl.setListener(listener);
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener clickListener) {
            responseControl.setOnClickListener(clickListener);
            return this;
        }

        public ViewResponseControl build() {
            responseControl.init();
            return responseControl;
        }
    }

    public enum Screen {
        MESSAGE,
        I_LIKE,
        LIKED_ME,
        MUTUAL,
        VISITORS,
        ONLINE,
        CONTACT,
        OTHER
    }
}
