package com.evveto.android.listeners;

/**
 * Two-outcome loading callback, success or failure, carrying no result data.
 */
public interface ILoadingListener {
    void success();
    void failure();
}
