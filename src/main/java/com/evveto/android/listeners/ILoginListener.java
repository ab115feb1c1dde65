package com.evveto.android.listeners;

import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.login.interactor.LoginError;

/**
 * Login lifecycle callbacks: start with its LoginType, then success, failure with a LoginError, or
 * cancellation.
 */
public interface ILoginListener {
    void onLoginStarted(LoginType type);

    void onLoginSuccess();

    void onLoginFailed(LoginError error);

    void onLoginCanceled();
}
