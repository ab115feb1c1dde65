/*
 * Runs an Instagram sign-in page in a WebView and reports the outcome to an
 * OAuthInstagramListener. onViewCreated loads the URL passed under the "auth_url" argument. The
 * page client checks each page start for the redirect URL, and when that URL carries a non-empty
 * access token it passes the token to onSuccess and closes the screen. Load errors call onFailed,
 * and the close button and the back key call onClose; each of these then goes through the
 * activity's back handling. A missing "auth_url" argument only calls onFailed.
 */
package com.evveto.android.ui.fragments.photopicker;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.evveto.android.R;

public class InstagramAuthFragment extends Fragment {

    /**
     * This is set only through newInstance or setAuthListener, and is null when the system
     * recreates the fragment.
     */
    @Nullable
    private OAuthInstagramListener authListener;

    @BindView(R.id.close)
    protected ImageButton closeBtn;
    @BindView(R.id.titleView)
    protected TextView toolbarTitle;
    @BindView(R.id.web_view)
    protected WebView webView;

    /**
     * Supplies the arguments that onViewCreated reads and attaches the listener.
     */
    public static InstagramAuthFragment newInstance(@NonNull Bundle bundle, @NonNull OAuthInstagramListener listener) {
        InstagramAuthFragment fragment = new InstagramAuthFragment();
        fragment.setArguments(bundle);
        fragment.setAuthListener(listener);
        return fragment;
    }

    @OnClick(R.id.close)
    public void onCloseClick() {
        if (authListener != null) {
            authListener.onClose();
        }
        // The listener is told before the screen is popped.
        getActivity().onBackPressed();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_instagram_auth, container, false);
        ButterKnife.bind(this, view);
        // Catches the back key on the root view, so a back press is reported as a close.
        onBackEmulated(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The arguments are always present when the fragment comes from newInstance.
        if (getArguments().containsKey("auth_url")) {
            String authUrl = getArguments().getString("auth_url");
            Log.e("INSTA", "auth_url: " + authUrl);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onReceivedTitle(WebView view, String title) {
                    super.onReceivedTitle(view, title);
                    // The toolbar shows the title of whichever page is loaded.
                    toolbarTitle.setText(title);
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                    // Returns when the fragment is no longer attached, before getActivity could be
                    // null.
                    if (!isAdded()) {
                        return;
                    }
                    if (authListener != null) {
                        authListener.onFailed();
                    }
                    getActivity().onBackPressed();
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    // Only pages under the redirect URL are inspected, and only while the fragment
                    // is attached.
                    if (isAdded() && url.startsWith(getContext().getString(R.string.instagram_redirect_url))) {
                        // The token is the text between the first and second "="; for example,
                        // "...#access_token=abc" splits into two pieces and gives "abc".
                        String[] urls = url.split("=");
                        if (url.contains("access_token=") && urls.length > 1 && !TextUtils.isEmpty(urls[1])) {
                            if (authListener != null) {
                                authListener.onSuccess(urls[1]);
                            }
                            getActivity().onBackPressed();
                        }
                    }
                }
            });
            // Overview mode with a wide viewport fits the sign-in page to the WebView's width.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.loadUrl(authUrl);
        } else if (authListener != null) {
            authListener.onFailed();
        }
    }

    private void onBackEmulated(View view) {
        // The root view has to hold focus, or key events never reach its listener.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The back key is consumed on both down and up, and only the up event closes the
                // screen, so one press closes it once.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        onCloseClick();
                    }
                    return true;
                }
                return false;
            }
        });
    }

    public void setAuthListener(@NonNull OAuthInstagramListener authListener) {
        this.authListener = authListener;
    }

    /**
     * onSuccess receives the token taken from the redirect URL.
     */
    public interface OAuthInstagramListener {
        void onSuccess(String authToken);

        void onClose();

        void onFailed();
    }
}
