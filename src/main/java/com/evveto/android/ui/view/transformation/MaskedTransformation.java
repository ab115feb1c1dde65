/*
 * Paints the mask drawable onto a new transparent bitmap of the source's size. It then draws the
 * source over it with SRC_IN, so the picture survives only where the mask has alpha. The source is
 * recycled on every call.
 */
package com.evveto.android.ui.view.transformation;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.squareup.picasso.Transformation;

/**
 * Picasso transformation that keeps the picture only where the mask drawable, stretched over it,
 * is opaque.
 */
public class MaskedTransformation implements Transformation {

    private Context context;
    private int maskId;

    public MaskedTransformation(Context context, int maskId) {
        // Holds the application context rather than the caller's, so a cached transformation does
        // not keep an activity alive.
        this.context = context.getApplicationContext();
        this.maskId = maskId;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int width = source.getWidth();
        int height = source.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Drawable mask = ContextCompat.getDrawable(context, maskId);
        mask.setBounds(0, 0, width, height);
        mask.draw(canvas);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // SRC_IN keeps the source's colour scaled by the mask's alpha, so wherever the mask is
        // transparent the result stays transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        // The result is always a separate new bitmap, so the source is no longer needed.
        source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "MaskedTransformation(maskId=" + maskId + ")";
    }
}
