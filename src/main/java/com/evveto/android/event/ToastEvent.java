/*
 * Carries the text of a toast; the empty default is always replaced by the constructor.
 */
package com.evveto.android.event;

public class ToastEvent {
    public String textToast = "";

    public ToastEvent(String textToast) {
        this.textToast = textToast;
    }
}
