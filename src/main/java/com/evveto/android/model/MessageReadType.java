package com.evveto.android.model;

/**
 * Delivery state of a message: none, read, sending, delivered or error.
 */
public enum MessageReadType {
    NONE,
    READ,
    SENDING,
    DELIVERED,
    ERROR;
}
