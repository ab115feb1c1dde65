package com.evveto.android.util.ads;

/**
 * The screens that show MoPub native ads. Each has its own ad unit, see
 * MopubUtils.getMoPubNativeId.
 */
public enum ScreenNative {
    APP_OF_DAY,
    CHAT,
    GLOBAL,
    INNER_CHAT,
    MESSAGE,
    ONLINE,
    ON_START,
    RATE
}
