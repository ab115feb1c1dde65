package com.evveto.android.listeners;

/**
 * Pair of parameterless callbacks for pause and resume cycle notifications.
 */
public interface IFragmentCycleListener {

    void onPauseCycle();

    void onResumeCycle();
}
