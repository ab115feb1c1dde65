/*
 * Draws a pill-shaped gradient button with a blurred, translucent copy of its gradient behind it
 * as a shadow. The view inflates a layout holding a Button and an ImageView, gives the button a
 * pressed/normal state list of left-to-right gradients, and renders the shadow bitmap once during
 * construction. Colours come from XML attributes read by index, with transparent defaults when no
 * attributes are given. In the layout editor nothing is read or inflated.
 */
package com.evveto.android.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.IntRange;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.evveto.android.R;
import com.evveto.android.ui.view.transformation.BlurTransformation;
import com.evveto.android.util.Utils;

@RemoteViews.RemoteView
public class BlurShadowButton extends FrameLayout {

    private static final boolean ENABLE_SHADOW = false;
    private static final float SHADOW_Y = 7f;
    private static final int DEFAULT_COLOR = Color.TRANSPARENT;

    @ColorInt
    private int color;

    @ColorInt
    private int colorStart;

    @ColorInt
    private int colorEnd;

    private float shadowY;
    private boolean shadowEnabled;
    private float textSize;
    private String text;

    @Override
    public boolean shouldDelayChildPressedState() {
        // Returning false makes children show their pressed state at once instead of after the tap
        // delay used inside scrolling containers.
        return false;
    }

    public BlurShadowButton(Context context) {
        // Without attributes, init falls back to the default colours.
        super(context);
        init(context, null);
    }

    public BlurShadowButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BlurShadowButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    void init(Context context, AttributeSet attrs) {
        // In edit mode the view stays empty: no attributes, no inflated children, no shadow.
        if (isInEditMode()) return;
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.BlurShadowButton, 0, 0);
            // Attributes are read by position in the styleable array, so position 2 feeds the
            // start colour and position 1 the end colour; reordering that array changes which
            // colour lands where.
            color = typedArray.getColor(0, DEFAULT_COLOR);
            colorStart = typedArray.getColor(2, DEFAULT_COLOR);
            colorEnd = typedArray.getColor(1, DEFAULT_COLOR);
            shadowEnabled = typedArray.getBoolean(3, ENABLE_SHADOW);
            shadowY = typedArray.getFloat(4, SHADOW_Y);
            // The TypedArray is recycled only after every value has been copied into fields.
            typedArray.recycle();
        } else {
            color = DEFAULT_COLOR;
            colorStart = DEFAULT_COLOR;
            colorEnd = DEFAULT_COLOR;
            shadowEnabled = ENABLE_SHADOW;
            shadowY = SHADOW_Y;
        }
        setup();
    }

    void setup() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the returned view is this FrameLayout, so the lookups below
        // search its own children.
        final View view = inflater.inflate(R.layout.custom_view_shadow_button, this, true);
        ImageView shadowView = (ImageView) view.findViewById(R.id.shadow);
        Button button = (Button) view.findViewById(R.id.button);
        button.setBackground(makeSelector());

        Paint blurPaint = new Paint();
        blurPaint.setColor(colorEnd);
        blurPaint.setAlpha(0x68);
        blurPaint.setMaskFilter(new BlurMaskFilter(Utils.pxFromDp(getContext(), SHADOW_Y), BlurMaskFilter.Blur.OUTER));

        // A GradientDrawable with no set size has no intrinsic size, so drawableToBitmap uses its
        // fallback size, giving 180x48 here and a 204x72 target bitmap.
        Bitmap btnBitmap = drawableToBitmap(getGradientDrawable());
        Bitmap target = Bitmap.createBitmap(btnBitmap.getWidth() + 24, btnBitmap.getHeight() + 24, Bitmap.Config.ARGB_8888);
        Canvas shadowCanvas = new Canvas(target);
        // The bitmap is cleared to full transparency, so the gradient is blurred over transparency.
        shadowCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        // The gradient is drawn at the origin, so the extra 24 pixels of room lie only to the
        // right and below it.
        shadowCanvas.drawBitmap(btnBitmap, 0, 0, null);

        shadowView.setImageBitmap(BlurTransformation.fastblur(target, 12));
    }

    public void setEndColor(@ColorInt int color) {

    }

    public void setStartColor(@ColorInt int color) {

    }

    private StateListDrawable makeSelector() {
        StateListDrawable res = new StateListDrawable();
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{colorStart, colorEnd});
        // A 100 px corner radius gives fully rounded ends to any button up to 200 px tall.
        shape.setCornerRadius(100);
        GradientDrawable shapePressed = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{getColorBlack(colorStart, 20), getColorBlack(colorEnd, 20)});
        shapePressed.setCornerRadius(100);
        // The pressed state is added first because StateListDrawable picks the first matching
        // entry, and the empty state set matches every state.
        res.addState(new int[]{android.R.attr.state_pressed}, shapePressed);
        res.addState(new int[]{}, shape);
        return res;
    }

    private GradientDrawable getGradientDrawable() {
        GradientDrawable shape = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{colorStart, colorEnd});
        shape.setCornerRadius(100);
        // Alpha 0x66 is 102 of 255, about 40 percent opacity for the shadow source.
        shape.setAlpha(0x66);
        return shape;
    }

    /**
     * Darkens each channel in integer steps: red 200 with d 20 gives 200 - (200 / 100 * 20) = 160,
     * while any channel below 100 is left as is because channel / 100 is 0. Color.rgb drops the
     * alpha, so a transparent input comes back as opaque black.
     */
    private int getColorBlack(int color, @IntRange(from = 0, to = 100) int d) {
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = red - (red / 100 * d);
        green = green - (green / 100 * d);
        blue = blue - (blue / 100 * d);
        return Color.rgb(red, green, blue);
    }

    private Bitmap createShadowBitmap(Bitmap bitmap) {

        BlurMaskFilter blurFilter = new BlurMaskFilter(7f, BlurMaskFilter.Blur.OUTER);
        Paint shadowPaint = new Paint();
        shadowPaint.setColor(colorEnd);
        shadowPaint.setShadowLayer(0, 0, 24, colorEnd);
        shadowPaint.setMaskFilter(blurFilter);

        int[] offsetXY = new int[2];
        Bitmap shadowImage = bitmap.extractAlpha(shadowPaint, offsetXY);
        shadowImage = shadowImage.copy(Bitmap.Config.ARGB_8888, true);

        Canvas cs = new Canvas(shadowImage);
        cs.drawBitmap(bitmap, -offsetXY[0], -offsetXY[1], shadowPaint);
        return shadowImage;
    }

    /**
     * A BitmapDrawable's own bitmap is returned directly; any other drawable gets its bounds set
     * to the new bitmap and is drawn into it at its intrinsic size or at 180x48 when either
     * dimension is not positive.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // fallback size for drawables without intrinsic dimensions
            bitmap = Bitmap.createBitmap(180, 48, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

}
