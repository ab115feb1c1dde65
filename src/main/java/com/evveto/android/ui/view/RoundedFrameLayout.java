/*
 * A FrameLayout that clips everything it draws for its children to a rectangle with rounded
 * corners. onSizeChanged rebuilds one shared Path as a rounded rectangle covering the new bounds.
 * dispatchDraw then clips the canvas to that path while the children draw, so the path has to
 * match the current size before drawing happens.
 */
package com.evveto.android.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Custom Frame layout which setting the corner radius
 */
public class RoundedFrameLayout extends FrameLayout {

    /**
     * Corner radius in canvas units, used for both the x and y radius; nothing in this class
     * changes it after construction.
     */
    private float radius = 16.0f;
    private Path path = new Path();
    private RectF rect = new RectF();


    public RoundedFrameLayout(@NonNull Context context) {
        super(context);

        init();
    }

    public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        init();
    }

    public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public RoundedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr, @StyleRes int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        init();
    }

    private void init(){
        // On API 17 and below the layer is drawn in software so that the clipPath in dispatchDraw
        // takes effect there.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first, because addRoundRect appends to the path; without it every past size would
        // stay in the path and widen the clip.
        path.reset();
        rect.set(0, 0, w, h);

        path.addRoundRect(rect, radius, radius, Path.Direction.CW);
        path.close();
    }


    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The saved count lets restoreToCount remove exactly this clip, so the rounding does not
        // carry over to drawing done after the children.
        final int save = canvas.save();
        canvas.clipPath(path);
        super.dispatchDraw(canvas);
        canvas.restoreToCount(save);
    }

}
