// Stand-in for jp.wasabeef:glide-transformations (the only served build, 4.3.0, needs AndroidX and
// Glide 4.11; this app uses the support library and Glide 4.8): a Glide BitmapTransformation that
// shrinks the image by `sampling` and blurs it with a radius of `radius` pixels, using three box
// blur passes in each direction, which come close to a Gaussian blur.
package jp.wasabeef.glide.transformations;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

    private static final String ID = "jp.wasabeef.glide.transformations.BlurTransformation";

    private final int radius;
    private final int sampling;

    public BlurTransformation(int radius, int sampling) {
        this.radius = radius;
        this.sampling = sampling;
    }

    @Override
    protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
        int width = Math.max(1, toTransform.getWidth() / sampling);
        int height = Math.max(1, toTransform.getHeight() / sampling);
        Bitmap bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / sampling, 1f / sampling);
        canvas.drawBitmap(toTransform, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        int[] pixels = new int[width * height];
        int[] buffer = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < 3; i++) {
            // Each pass blurs the rows and writes them transposed, so two passes cover both axes.
            boxBlurTransposed(pixels, buffer, width, height, radius);
            boxBlurTransposed(buffer, pixels, height, width, radius);
        }
        bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
        return bitmap;
    }

    /**
     * Averages each pixel of src (w x h) with its r neighbours on each side in its row, edges
     * repeated, and stores the result at the transposed place in dst (h x w).
     */
    private static void boxBlurTransposed(int[] src, int[] dst, int w, int h, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < h; y++) {
            int row = y * w;
            int a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int c = src[row + Math.min(Math.max(i, 0), w - 1)];
                a += c >>> 24;
                red += (c >> 16) & 0xff;
                green += (c >> 8) & 0xff;
                blue += c & 0xff;
            }
            for (int x = 0; x < w; x++) {
                dst[x * h + y] = (a / div) << 24 | (red / div) << 16 | (green / div) << 8 | blue / div;
                int in = src[row + Math.min(x + r + 1, w - 1)];
                int out = src[row + Math.max(x - r, 0)];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlurTransformation && ((BlurTransformation) o).radius == radius
                && ((BlurTransformation) o).sampling == sampling;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radius * 1000 + sampling * 10;
    }

    @Override
    public void updateDiskCacheKey(MessageDigest messageDigest) {
        messageDigest.update((ID + radius + sampling).getBytes(Charset.forName("UTF-8")));
    }
}
