package com.evveto.android.listeners;

/**
 * Ad playback callbacks for start, finish and failure, none carrying data.
 */
public interface IPlayAdListener {

    void onStart();

    void onFinish();

    void onFailure();
}
