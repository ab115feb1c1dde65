package com.evveto.android.listeners;

/**
 * Three-way outcome callback: success, ignore or failure, with no payload.
 */
public interface IBranchListener {
    void success();
    void ignore();
    void failure();
}
