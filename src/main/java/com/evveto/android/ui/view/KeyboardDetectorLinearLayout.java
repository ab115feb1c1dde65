package com.evveto.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Root layout of a screen whose window resizes for the soft keyboard. A height change of more
 * than a quarter of the previous height at the same width is taken as the keyboard showing
 * (shrink) or hiding (grow).
 */
public class KeyboardDetectorLinearLayout extends LinearLayout {

    private List<IKeyboardChanged> keyboardListener = new ArrayList<>();

    public KeyboardDetectorLinearLayout(Context context) {
        super(context);
    }

    public KeyboardDetectorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardDetectorLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void addKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListener.add(listener);
    }

    public void removeKeyboardStateChangedListener(IKeyboardChanged listener) {
        keyboardListener.remove(listener);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout (oldh 0) and rotations (width change) are not keyboard changes.
        if (oldh == 0 || w != oldw || Math.abs(h - oldh) < oldh / 4) {
            return;
        }
        // A copy, so a listener may remove itself while being notified.
        for (IKeyboardChanged listener : new ArrayList<>(keyboardListener)) {
            if (h < oldh) {
                listener.onKeyboardShown();
            } else {
                listener.onKeyboardHidden();
            }
        }
    }

    public interface IKeyboardChanged {
        void onKeyboardShown();

        void onKeyboardHidden();
    }
}
