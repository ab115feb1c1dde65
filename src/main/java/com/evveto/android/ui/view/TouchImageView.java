package com.evveto.android.ui.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.ViewConfiguration;
import android.widget.ImageView;

import com.evveto.android.listeners.IOnLayoutPercentageChangeListener;
import com.evveto.android.listeners.IOnLayoutSwipedListener;

/**
 * Image view for a full-screen photo. The picture is fitted to the view; two fingers zoom it (1x
 * to MAX_SCALE) and one finger pans it while zoomed. At 1x a mostly vertical drag moves the view:
 * the drag distance as a fraction (0..1) of the view height goes to percentageY, and releasing it
 * past SWIPE_FRACTION of the height reports onLayoutSwiped; a shorter drag springs back.
 * Horizontal drags at 1x, or at the edge of a zoomed picture, are left to the parent pager.
 */
public class TouchImageView extends ImageView {

    private static final float MAX_SCALE = 3f;
    private static final float SWIPE_FRACTION = 0.25f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF rect = new RectF();
    private ScaleGestureDetector scaleDetector;
    private int touchSlop;

    private float lastX, lastY, downX, downY;
    private boolean swipeMode;

    private IOnLayoutPercentageChangeListener percentageChangeListener;
    private IOnLayoutSwipedListener swipedListener;

    public TouchImageView(Context context) {
        super(context);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public TouchImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setScaleType(ScaleType.MATRIX);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float scale = getZoom();
                float factor = Math.max(1f / scale, Math.min(detector.getScaleFactor(), MAX_SCALE / scale));
                zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        fitImage();
    }

    public void setOnLayoutPercentageChangeListener(IOnLayoutPercentageChangeListener listener) {
        this.percentageChangeListener = listener;
    }

    public void setOnSwipedListener(IOnLayoutSwipedListener listener) {
        this.swipedListener = listener;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * Centres the whole picture in the view at the largest scale that fits, and resets the zoom.
     * ImageView's constructor may set a drawable before the fields exist, hence the null check.
     */
    private void fitImage() {
        if (scaleDetector == null) {
            return;
        }
        zoomMatrix.reset();
        baseMatrix.reset();
        Drawable drawable = getDrawable();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0
                && getWidth() > 0 && getHeight() > 0) {
            float dw = drawable.getIntrinsicWidth();
            float dh = drawable.getIntrinsicHeight();
            float scale = Math.min(getWidth() / dw, getHeight() / dh);
            baseMatrix.setScale(scale, scale);
            baseMatrix.postTranslate((getWidth() - dw * scale) / 2f, (getHeight() - dh * scale) / 2f);
        }
        applyMatrix();
    }

    /**
     * A pinch back to 1x may leave a rounding error, hence the tolerance.
     */
    private boolean isZoomed() {
        return getZoom() > 1.01f;
    }

    private float getZoom() {
        float[] values = new float[9];
        zoomMatrix.getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /**
     * Keeps the zoomed picture on screen: an axis narrower than the view is centred, a wider one
     * leaves no gap at its edges. Then shows base x zoom.
     */
    private void applyMatrix() {
        if (getDisplayRect()) {
            float dx = fixAxis(rect.left, rect.right, getWidth());
            float dy = fixAxis(rect.top, rect.bottom, getHeight());
            zoomMatrix.postTranslate(dx, dy);
        }
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        setImageMatrix(drawMatrix);
    }

    private static float fixAxis(float start, float end, int viewSize) {
        if (end - start <= viewSize) {
            return (viewSize - (end - start)) / 2f - start;
        } else if (start > 0) {
            return -start;
        } else if (end < viewSize) {
            return viewSize - end;
        }
        return 0;
    }

    /**
     * Fills rect with the picture's bounds on screen; false when there is no picture.
     */
    private boolean getDisplayRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return false;
        }
        rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawMatrix.set(baseMatrix);
        drawMatrix.postConcat(zoomMatrix);
        drawMatrix.mapRect(rect);
        return true;
    }

    /**
     * The pager asks this before taking a horizontal drag: only a zoomed picture with more to show
     * in that direction keeps it.
     */
    @Override
    public boolean canScrollHorizontally(int direction) {
        if (!isZoomed() || !getDisplayRect()) {
            return false;
        }
        return direction < 0 ? rect.left < -0.5f : rect.right > getWidth() + 0.5f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        // The average of the pointers that stay down, so lifting one finger does not make it jump.
        int skip = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
        float x = 0, y = 0;
        int count = 0;
        for (int i = 0; i < event.getPointerCount(); i++) {
            if (i != skip) {
                x += event.getX(i) + getTranslationX();
                y += event.getY(i) + getTranslationY();
                count++;
            }
        }
        if (count > 0) {
            x /= count;
            y /= count;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                swipeMode = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (isZoomed()) {
                    zoomMatrix.postTranslate(x - lastX, y - lastY);
                    applyMatrix();
                } else if (swipeMode) {
                    moveBy(y - downY);
                } else if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()
                        && Math.abs(y - downY) > touchSlop && Math.abs(y - downY) > Math.abs(x - downX)) {
                    swipeMode = true;
                    getParent().requestDisallowInterceptTouchEvent(true);
                    downY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swipeMode) {
                    swipeMode = false;
                    if (Math.abs(getTranslationY()) > getHeight() * SWIPE_FRACTION && swipedListener != null) {
                        swipedListener.onLayoutSwiped();
                    } else {
                        ValueAnimator back = ValueAnimator.ofFloat(getTranslationY(), 0f);
                        back.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                moveBy((Float) animation.getAnimatedValue());
                            }
                        });
                        back.setDuration(200);
                        back.start();
                    }
                }
                break;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    private void moveBy(float offsetY) {
        setTranslationY(offsetY);
        if (percentageChangeListener != null && getHeight() > 0) {
            percentageChangeListener.percentageY(Math.min(1f, Math.abs(offsetY) / getHeight()));
        }
    }
}
