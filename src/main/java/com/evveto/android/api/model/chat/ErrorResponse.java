/*
 * Wrapper whose error field is matched by name to the top-level error object.
 */
package com.evveto.android.api.model.chat;

public class ErrorResponse {
    public Error error;
}
