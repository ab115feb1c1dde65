/*
 * ScrollView that forwards each scroll-position change to a single registered listener. While the
 * lock is set, scrolling still happens but no notification is sent. The lock and the listener can
 * each be changed at any time.
 */
package com.evveto.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

public class NotifyingScrollView extends ScrollView {

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
    }

    private OnScrollChangedListener mOnScrollChangedListener;
    private boolean isLock;

    public NotifyingScrollView(Context context) {
        super(context);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NotifyingScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The superclass call always runs, so scrolling works normally; only the callback is gated by
     * the null check and the lock.
     */
    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollChangedListener != null && !isLock) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }

    public void setOnScrollChangedListener(final OnScrollChangedListener onScrollChangedListener) {
        mOnScrollChangedListener = onScrollChangedListener;
    }

    /**
     * While true, scroll changes are not reported, but the listener stays registered and is called
     * again once the lock is cleared.
     */
    public void setLock(boolean isLock) {
        this.isLock = isLock;
    }
}
