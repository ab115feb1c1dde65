package com.evveto.android.listeners;

/**
 * Single callback signalling that an ad has loaded, with no payload.
 */
public interface ILoadAdListener {
    void onAdLoaded();
}
