package com.evveto.android.model;

/**
 * Model of types chat
 */
public enum MessageViewType {
    /**
     * START, DEFAULT and TYPING are the only chat view kinds defined.
     */
    START,
    DEFAULT,
    TYPING;

}
