/*
 * A ProgressBar shown vertically, filling from bottom to top, whose value can be set by dragging.
 * onMeasure and onSizeChanged pass width and height to the superclass swapped, so the superclass
 * lays out a horizontal bar; onDraw then rotates and shifts the canvas to show that bar upright.
 * setProgress replays the last stored size through onSizeChanged after every change.
 */
package com.evveto.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

public class VerticalProgressBarView extends ProgressBar {

    /**
     * These four fields hold the last unswapped arguments to onSizeChanged, so setProgress can
     * pass them through again.
     */
    private int width;
    private int height;
    private int oldWidth;
    private int oldHeight;

    public VerticalProgressBarView(Context context) {
        super(context);
    }

    public VerticalProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VerticalProgressBarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(h, w, oldh, oldw);
        this.width = w;
        this.height = h;
        this.oldWidth = oldw;
        this.oldHeight = oldh;
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass measures with the specs swapped and the result is swapped back, so a bar
        // measured 200 wide and 20 tall becomes 20 wide and 200 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected void onDraw(Canvas c) {
        // After rotating by -90 and translating by -height, drawing x = 0 lands at the bottom edge
        // and x = height at the top, so progress grows upward.
        c.rotate(-90);
        c.translate(-getHeight(), 0);

        super.onDraw(c);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setSelected(true);
                setPressed(true);
                break;
            case MotionEvent.ACTION_MOVE:
                // Screen y grows downward, so it is inverted: with max 100 and height 400, a touch
                // at y = 100 gives 100 - 25 = 75. A touch below the bottom gives a negative value,
                // which setProgress turns into 0.
                setProgress(getMax() - (int) (getMax() * event.getY() / getHeight()));
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
            case MotionEvent.ACTION_UP:
                setSelected(false);
                setPressed(false);
                break;
            default:
                break;
        }
        // Every event is consumed while the view is enabled, so the moves that follow a down event
        // keep arriving here.
        return true;
    }

    @Override
    public synchronized void setProgress(int progress) {
        // A negative value is replaced by 0 before it reaches the superclass.
        if (progress >= 0) {
            super.setProgress(progress);
        } else {
            super.setProgress(0);
        }
        onSizeChanged(width, height, oldWidth, oldHeight);
    }
}
