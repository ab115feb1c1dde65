/*
 * Callback fired when a tutorial overlay is dismissed through its anchor.
 */
package com.evveto.android.ui.view.tutorial;

public interface OnAnchorViewTouchListener {
    void onAnchorViewTouched();
}
