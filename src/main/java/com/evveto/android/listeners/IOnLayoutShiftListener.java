package com.evveto.android.listeners;

/**
 * Reports layout offsets on both axes plus whether the shift has finished.
 */
public interface IOnLayoutShiftListener {

    void onLayoutShifted(float offsetX, float offsetY, boolean isFinish);

}
