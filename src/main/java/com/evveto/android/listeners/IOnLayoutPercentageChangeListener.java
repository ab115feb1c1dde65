package com.evveto.android.listeners;

/**
 * Receives horizontal and vertical layout percentages as separate float callbacks.
 */
public interface IOnLayoutPercentageChangeListener {
    void percentageX(float percentageX);

    void percentageY(float percentageY);
}
