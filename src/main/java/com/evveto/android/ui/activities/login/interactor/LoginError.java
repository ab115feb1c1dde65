package com.evveto.android.ui.activities.login.interactor;

/**
 * Why a social login failed; the message is the server's or the provider's, and may be null.
 */
public class LoginError {

    private final String message;

    public LoginError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
