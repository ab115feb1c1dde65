/*
 * Shows an animated progress bar inside a frame, used as a loader while a photo is loading.
 * Construction inflates the progress layout and starts a self-reposting runnable that steps the
 * bar by 5 points. The delay between steps depends on the connection speed, read once at
 * construction. If inflation or the cast fails, an indeterminate platform spinner is shown
 * instead.
 */
package com.evveto.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.badoo.mobile.util.WeakHandler;
import com.evveto.android.R;
import com.evveto.android.util.Connectivity;

public class LoaderPhotoView extends FrameLayout {
    private VerticalProgressBarView progressBarView;
    /**
     * Read once in init(), so a later change in connection speed does not alter the step delay.
     */
    private boolean isFastConnect;

    public LoaderPhotoView(Context context) {
        super(context);
        init();
    }

    public LoaderPhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoaderPhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private WeakHandler handler = new WeakHandler();

    /**
     * Runs the loop: each run posts itself again, so the bar keeps moving until stopAnim removes
     * the pending post.
     */
    private Runnable animate = new Runnable() {

        @Override
        public void run() {
            // At 100 the bar drops to 0 before the step, so the visible cycle is 5, 10, …, 100;
            // that is 20 steps, taking 600 ms on a fast connection (30 ms each) or 2400 ms
            // otherwise (120 ms each).
            if(progressBarView.getProgress() == 100) {
                progressBarView.setProgress(0);
            }

            progressBarView.setProgress(progressBarView.getProgress() + 5);
            handler.postDelayed(this, isFastConnect ? 30 : 120);
        }
    };

    private void init() {
        isFastConnect = Connectivity.isConnectedFast(getContext());
        try {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            li.inflate(R.layout.custom_progress, this, true);
            // The bar is expected to be the first child of the first child that the inflate call
            // added; a different layout shape makes this throw and triggers the fallback below.
            progressBarView = (VerticalProgressBarView) ((FrameLayout) getChildAt(0)).getChildAt(0);
            startAnim();
        } catch (Exception e) {
            e.printStackTrace();
            ProgressBar progressBar = new ProgressBar(getContext());
            progressBar.setIndeterminate(true);
            addView(progressBar);
        }
    }

    /**
     * Only rewinds the progress to 0; it does not post the runnable, so it does not restart a
     * stopped loop.
     */
    public void restartAnim() {
        progressBarView.setProgress(0);
    }

    public void startAnim() {
        handler.post(animate);
    }

    /**
     * Removes every pending post of the runnable, which ends the loop because the next self-post
     * never happens.
     */
    public void stopAnim() {
        handler.removeCallbacks(animate);
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        removeAllViews();
        handler.removeCallbacksAndMessages(null);
    }
}
