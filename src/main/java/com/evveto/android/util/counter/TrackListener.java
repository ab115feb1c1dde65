/*
 * Round callbacks for a Track: onFinish is required, and onNext does nothing by default.
 */
package com.evveto.android.util.counter;

public abstract class TrackListener {
    public abstract void onFinish();
    public void onNext() {}
}
