/*
 * Full-screen overlay that tints its root with a translucent accent color, cuts a transparent
 * circle over an anchor view, and places a box of title, text and button above or below that hole.
 * The nested Builder creates the view, records the parent it attaches to, turns the anchor's
 * screen position into root coordinates, and adds the view to that parent in build(). Attaching
 * triggers the fade-in and the first size change, which positions the content box from the mask
 * values, so the anchor must be set before build(). Back release, a press inside the anchor
 * rectangle, or the default button click removes the overlay, and the last two also notify the
 * anchor listener.
 */
package com.evveto.android.ui.view.tutorial;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.support.annotation.Px;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evveto.android.R;
import com.evveto.android.util.SizeF;
import com.evveto.android.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class TutorialView extends FrameLayout implements View.OnTouchListener, View.OnClickListener {

    /**
     * Parent the overlay adds itself to and removes itself from; the Builder sets it, and the back
     * key, performCallBack and destroyView all call removeView on it, so it must be set before any
     * of them run.
     */
    public ViewGroup rootView;

    /**
     * Extra pixels added to the hole radius, which is otherwise half the anchor height; for
     * example, an anchor 48px high with 10 gives a radius of 34.
     */
    private int radiusMultiplier;
    /**
     * Created on the first draw and reused for every later frame.
     */
    private Bitmap mBufferBitmap;
    private Canvas mBufferCanvas;
    /**
     * The CLEAR transfer mode erases the pixels it covers to full transparency, which is what
     * opens the hole in the tint.
     */
    private Paint mPaintClear;
    private boolean withAnimation;
    private int animationDuration;
    private Animation appearanceAnimator;
    private LinearLayout contentBox;
    private TextView title;
    private TextView text;
    private TextView button;
    private OnAnchorViewTouchListener tutorialViewTouchListener;

    /**
     * Top-left corner of the anchor in root coordinates: screen x, and screen y minus the status
     * bar offset the Builder computes.
     */
    private PointF maskPoint;
    private SizeF maskSize;
    private View anchorView;

    private DisplayMetrics displayMetrics;

    private static final int ANCHOR_VIEW_IS_TOP = 99;

    private static final int ANCHOR_VIEW_IS_BOTTOM = 77;
    /**
     * Created lazily; while it holds at least one listener it replaces the default anchor hit test
     * in onTouch.
     */
    private List<OnTouchListener> touchListeners;


    public TutorialView(Context context) {
        super(context);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public TutorialView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        mPaintClear = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaintClear.setColor(Color.TRANSPARENT);
        mPaintClear.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        radiusMultiplier = 0;
        withAnimation = false;
        animationDuration = 500;

        appearanceAnimator = new AlphaAnimation(0.0f, 1.0f);
        appearanceAnimator.setDuration(animationDuration);

        buildContentLayout();
        setOnTouchListener(this);
        setWillNotDraw(false);
        displayMetrics = getResources().getDisplayMetrics();

        // Focus is needed so the key listener below receives the back key.
        setFocusableInTouchMode(true);
        requestFocus();
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the release of back removes the overlay and consumes the event; other keys
                // and actions return false and pass through.
                if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK) {
                    rootView.removeView(TutorialView.this);
                    return true;
                }

                return false;
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        // Runs when build() adds the view, so withAnimation and any custom animator must be set
        // before build().
        if (withAnimation) {
            startAnimation(appearanceAnimator);
        }
        super.onAttachedToWindow();
    }

    @Override
    protected void onSizeChanged(@Px int w, @Px int h, @Px int oldw, @Px int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // Positions the content box only once both mask values exist; this runs on the first
        // layout after build() attaches the view.
        if (maskPoint != null && maskSize != null) {
            rebuildLayoutParams();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int w = MeasureSpec.getSize(widthMeasureSpec);
        final int h = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(w, h);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBufferCanvas();
        // FrameLayout draws children after onDraw, so the content box appears on top of the tinted
        // bitmap.
        canvas.drawBitmap(mBufferBitmap, 0, 0, null);
    }

    private void drawBufferCanvas() {
        if (mBufferBitmap == null || mBufferCanvas == null) {
            if (mBufferBitmap != null) mBufferBitmap.recycle();
            // Sized from the measured dimensions; Bitmap.createBitmap throws if either one is
            // zero.
            mBufferBitmap = Bitmap.createBitmap(getMeasuredWidth(), getMeasuredHeight(), Bitmap.Config.ARGB_4444);
            mBufferCanvas = new Canvas(mBufferBitmap);
            mBufferCanvas.drawColor(Color.TRANSPARENT);
            // Clears the buffer, then fills it with the translucent accent color that forms the
            // dimmed backdrop.
            mBufferCanvas.drawColor(ContextCompat.getColor(getContext(), R.color.colorAccentWithAlpha));

            // Punch a transparent circle over the anchor view
            if ((maskPoint != null) & (maskSize != null)) {
                // Centers the hole on the anchor, with its radius taken from the anchor height.
                // Example: anchor at (100, 200), size 80x40, multiplier 8 gives center (140, 220)
                // and radius 28. On landscape tablets the center moves 320dp left.
                mBufferCanvas.drawCircle(maskPoint.x + maskSize.getWidth() / 2f - (isTabletHorizontal() ? Utils.pxFromDp(getContext(), 320) : 0),
                        maskPoint.y + maskSize.getHeight() / 2f, maskSize.getHeight() / 2f + radiusMultiplier, mPaintClear);
            }
        }
    }

    private void buildContentLayout() {
        // With this view as the root, the layout is attached as children and the returned view is
        // this overlay, so the lookups search its own children.
        View contentView = inflate(getContext(), R.layout.view_tutorial_content, this);
        contentBox = (LinearLayout) contentView.findViewById(R.id.contentBox);
        title = (TextView) contentView.findViewById(R.id.title);
        text = (TextView) contentView.findViewById(R.id.text);
        button = (TextView) contentView.findViewById(R.id.button);

        button.setBackgroundResource(R.drawable.btn_oval_corner_4_white);
        button.setTextColor(ContextCompat.getColor(getContext(), R.color.colorAccentWithAlpha));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
    }

    private void rebuildLayoutParams() {
        LayoutParams params = (LayoutParams) contentBox.getLayoutParams();
        int topMargin = (int) (maskPoint.y + maskSize.getHeight() + Utils.pxFromDp(getContext(), 34));

        // Anchor in the upper half gets the box 34dp below its bottom edge. In the lower half the
        // box's bottom sits 34dp above the anchor's top. Example: height 1000, anchor y 700 gives
        // bottomMargin = 1000 - (700 - 34dp).
        if (getAnchorViewPosByHeight() == AnchorPosition.TOP) {
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
            params.topMargin = topMargin;
        } else {
            int bottomMargin = (int) (maskPoint.y - Utils.pxFromDp(getContext(), 34));
            params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
            params.bottomMargin = getMeasuredHeight() - bottomMargin;
        }

        // Done at layout time so texts set through the Builder before build() decide which views
        // are shown.
        setContentViewsVisibility();
    }

    private boolean isTabletHorizontal() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE &&
                getResources().getBoolean(R.bool.isTablet);
    }

    /**
     * Compares the anchor's top edge, truncated to int, with half the measured height; a value
     * exactly at the center counts as TOP.
     */
    private AnchorPosition getAnchorViewPosByHeight() {
        int height = getMeasuredHeight();
        int deviceCenterH = height / 2;
        return ((int) maskPoint.y) > deviceCenterH ? AnchorPosition.BOTTOM : AnchorPosition.TOP;
    }

    private AnchorPosition getAnchorViewPosByWidth() {
        int width = getMeasuredWidth();
        int deviceCenterW = width / 2;
        return ((int) maskPoint.x) > deviceCenterW ? AnchorPosition.RIGHT : AnchorPosition.LEFT;
    }

    public void setMaskPoint(PointF maskPoint) {
        this.maskPoint = maskPoint;
    }

    public void setMaskSize(SizeF maskSize) {
        this.maskSize = maskSize;
    }

    public void setAnchorView(View anchorView) {
        this.anchorView = anchorView;
    }

    public void setTitle(String title) {
        if (this.title != null) this.title.setText(title);
    }

    public void setText(String text) {
        if (this.text != null) this.text.setText(text);
    }

    /**
     * Also installs this overlay as the button's click listener, replacing any listener set
     * earlier, so a custom listener must be set after the text.
     */
    public void setButtonText(String text) {
        if (button != null) {
            this.button.setText(text);
            setOnButtonClickListener(this);
        }
    }

    /**
     * Each view with an empty string becomes GONE, so the content box collapses around the texts
     * that remain.
     */
    private void setContentViewsVisibility() {
        if (!title.getText().toString().isEmpty())
            title.setVisibility(VISIBLE);
        else
            title.setVisibility(GONE);

        if (!text.getText().toString().isEmpty())
            text.setVisibility(VISIBLE);
        else
            text.setVisibility(GONE);

        if (!button.getText().toString().isEmpty())
            button.setVisibility(VISIBLE);
        else
            button.setVisibility(GONE);
    }

    /**
     * Also overrides the accent text color given to the button in buildContentLayout.
     */
    public void setTextColor(int color) {
        title.setTextColor(color);
        text.setTextColor(color);
        button.setTextColor(color);
    }

    public void setRadiusMultiplier(int radiusMultiplier) {
        this.radiusMultiplier = radiusMultiplier;
    }

    public void setWithAnimation(boolean withAnimation) {
        this.withAnimation = withAnimation;
    }

    public void setAnimationDuration(int animationDuration) {
        this.animationDuration = animationDuration;
        // Only changes the animator present now; a custom animator set later keeps its own
        // duration.
        if (appearanceAnimator != null) appearanceAnimator.setDuration(animationDuration);
    }

    public void setAppearanceAnimator(Animation appearanceAnimator) {
        // Replaces the default fade without applying animationDuration to it.
        this.appearanceAnimator = appearanceAnimator;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Every registered listener gets each event, their results are ignored, and the event is
        // always consumed; the anchor callback is not fired on this path.
        if (touchListeners != null && touchListeners.size() != 0) {
            for (OnTouchListener touchListener : touchListeners) {
                touchListener.onTouch(v, event);
            }
            return true;

        } else {

            // Only presses are tested. Other actions return false, and a press outside the anchor
            // reaches the final return true, which consumes it so views beneath do not get it.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                float x = event.getRawX(), y = event.getY();
                // Raw screen x and root-relative y are tested against the anchor's rectangle, not the
                // circle. maskPoint must be set, so an anchor is required when no listeners were
                // added.
                if ((x >= maskPoint.x) && (x <= maskPoint.x + maskSize.getWidth() &&
                        (y >= maskPoint.y) && (y <= maskPoint.y + maskSize.getHeight()))) {
                    performCallBack();
                    return false;
                }
            } else {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        performCallBack();
    }

    public void performCallBack() {
        // Removes the overlay before notifying, so the listener runs with it already detached.
        rootView.removeView(this);
        if (tutorialViewTouchListener != null) {
            tutorialViewTouchListener.onAnchorViewTouched();
        }
    }

    public void destroyView() {
        // Removes without notifying the anchor listener.
        rootView.removeView(this);
    }

    public void addOnTouchListener(OnTouchListener listener) {
        if (touchListeners == null) {
            touchListeners = new ArrayList<>();
        }
        touchListeners.add(listener);
    }

    public boolean removeTouchListener(OnTouchListener listener) {
        if (touchListeners == null) {
            return false;
        }
        // Returns false when no listener was ever added or this one is not registered.
        return touchListeners.remove(listener);
    }

    private enum AnchorPosition {
        TOP, BOTTOM, LEFT, RIGHT
    }

    /**
     * Creates the overlay immediately, so each setter applies to it at once; build() is the step
     * that attaches it.
     */
    public static class Builder {

        private TutorialView buildView;

        public Builder(Context context, ViewGroup rootView) {
            this.buildView = new TutorialView(context);
            buildView.rootView = rootView;
            buildView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        public Builder setAnchorView(View anchorView) {
            this.buildView.setAnchorView(anchorView);
            // Reads the anchor's current size and location, so the anchor must already be laid
            // out.
            this.buildView.setMaskSize(new SizeF(anchorView.getWidth(), anchorView.getHeight()));
            int[] location = new int[2];
            DisplayMetrics drm = new DisplayMetrics();
            final int statusBarOffset;
            WindowManager wm = (WindowManager) buildView.getContext().getSystemService(Context.WINDOW_SERVICE);
            wm.getDefaultDisplay().getMetrics(drm);
            // Treats the gap between display height and root height as the status bar. Example:
            // display 1920, root 1848 gives 72, and an anchor at screen y 500 gets mask y 428; the
            // root must already be measured.
            statusBarOffset = (drm.heightPixels - buildView.rootView.getMeasuredHeight());
            anchorView.getLocationOnScreen(location);
            this.buildView.setMaskPoint(new PointF(location[0], location[1] - statusBarOffset));
            return this;
        }

        public Builder setRadiusMultiplier(int radius) {
            this.buildView.setRadiusMultiplier(radius);
            return this;
        }

        public Builder setDescriptionTextColor(int textColor) {
            this.buildView.setTextColor(textColor);
            return this;
        }

        public Builder setTitleText(String title) {
            this.buildView.setTitle(title);
            return this;
        }

        public Builder setDescriptionText(String description) {
            this.buildView.setText(description);
            return this;
        }

        public Builder setButtonText(String buttonText) {
            this.buildView.setButtonText(buttonText);
            return this;
        }

        public Builder setTitleText(@StringRes int title) {
            // Resolves the string resource, then delegates to the String overload.
            setTitleText(buildView.getContext().getString(title));
            return this;
        }

        public Builder setDescriptionText(@StringRes int description) {
            setDescriptionText(buildView.getContext().getString(description));
            return this;
        }

        public Builder setButtonText(@StringRes int buttonText) {
            setButtonText(buildView.getContext().getString(buttonText));
            return this;
        }

        public Builder withAnimation(boolean withAnimation) {
            this.buildView.setWithAnimation(withAnimation);
            return this;
        }

        public Builder setCustomAnimation(Animation appearanceAnimator) {
            this.buildView.setAppearanceAnimator(appearanceAnimator);
            return this;
        }

        public Builder setAnimationDuration(int animationDuration) {
            this.buildView.setAnimationDuration(animationDuration);
            return this;
        }

        public Builder setAnchorViewTouchedListener(OnAnchorViewTouchListener anchorViewTochedListener) {
            this.buildView.setTutorialViewTouchListener(anchorViewTochedListener);
            return this;
        }

        public Builder setOnButtonClickListener(OnClickListener onButtonClickListener) {
            // Replaced if setButtonText runs afterwards, since that installs the overlay's own
            // listener.
            this.buildView.setOnButtonClickListener(onButtonClickListener);
            return this;
        }

        public TutorialView build() {
            // Adding the view triggers the appearance animation and the layout pass that places
            // the content box.
            this.buildView.rootView.addView(buildView);
            return this.buildView;
        }
    }

    public void setOnButtonClickListener(OnClickListener onClickListener) {
        if (button != null) {
            button.setOnClickListener(onClickListener);
        }
    }

    /**
     * Called after the overlay removes itself, whether through an anchor press or the default
     * button click.
     */
    public void setTutorialViewTouchListener(OnAnchorViewTouchListener tutorialViewTouchListener) {
        this.tutorialViewTouchListener = tutorialViewTouchListener;

    }
}
