/*
 * Kinds of user event that a Step can match during tracking.
 */
package com.evveto.android.util.counter;

public enum StepType {

    SHOW,
    HIDE,
    CLICK,
    LONG_CLICK,
    RETURN
}
