package com.evveto.android.listeners;

/**
 * Single parameterless callback signalling a completed layout swipe.
 */
public interface IOnLayoutSwipedListener {

    void onLayoutSwiped();

}
