/*
 * Runs the Facebook login as a chain of asynchronous callbacks. loginByFacebook starts the SDK
 * login, and its registered callback calls requestEmail. The Graph reply calls authorize, which
 * stores the session and fetches the profile before openMain. The listener hears onLoginStarted
 * first, then success, cancel or failure. The host activity must pass its onActivityResult calls
 * here, or the SDK callback never runs.
 */
package com.evveto.android.ui.activities.login.interactor;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evveto.android.EvvetoApp;
import com.evveto.android.api.model.RegistrationError;
import com.evveto.android.api.model.login.LoginResponse;
import com.evveto.android.api.model.user.UserResponse;
import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.fcm.FcmHelperRegister;
import com.evveto.android.listeners.ILoginListener;
import com.evveto.android.model.LoginStatus;
import com.evveto.android.model.LoginType;
import com.evveto.android.ui.activities.MainActivity;
import com.evveto.android.util.PreferenceManagerUtils;
import com.evveto.android.util.Utils;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.util.Arrays;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Social login for the login screens. Facebook: the Facebook SDK's login, then the user's email
 * from the Graph API, then authorizationSocial, the profile and MainActivity, as the email login
 * does. Google Sign-In is a sign-in service that is not available here: loginByGoogle is a
 * stand-in that always reports a failed login.
 */
public class LoginInteractor {

    /**
     * Serves as context for preferences and the SDK login, and launches MainActivity; openMain
     * finishes it.
     */
    private final Activity activity;
    private final ILoginListener listener;
    /**
     * Null until the first Facebook login; while null, onActivityResult drops results.
     */
    private CallbackManager callbackManager;

    public LoginInteractor(Activity activity, ILoginListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void loginByFacebook() {
        listener.onLoginStarted(LoginType.FACEBOOK);
        // Created on first use: LoginManager needs an initialized Facebook SDK.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
            // Registered once on the shared LoginManager; later calls to loginByFacebook reuse it
            // rather than add another callback.
            LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                @Override
                public void onSuccess(LoginResult loginResult) {
                    // A granted login still needs the email before the server is asked.
                    requestEmail(loginResult.getAccessToken());
                }

                @Override
                public void onCancel() {
                    listener.onLoginCanceled();
                }

                @Override
                public void onError(FacebookException error) {
                    listener.onLoginFailed(new LoginError(error.getMessage()));
                }
            });
        }
        // The outcome comes back through the host activity's onActivityResult and then reaches the
        // callback above.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    /**
     * Stand-in: Google Sign-In is not available, so the login fails at once.
     */
    public void loginByGoogle() {
        listener.onLoginStarted(LoginType.GOOGLE);
        listener.onLoginFailed(new LoginError("Google Sign-In is not available"));
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            // Hands the result to the SDK, which then calls onSuccess, onCancel or onError.
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The email is optional: without it (not granted, or the request failed) null is sent.
     */
    private void requestEmail(final AccessToken token) {
        GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // optString with a null fallback gives null when the key is absent, and a null
                // object gives null too.
                authorize(token, object != null ? object.optString("email", null) : null);
            }
        });
        Bundle parameters = new Bundle();
        // Asks the Graph API for the email field only.
        parameters.putString("fields", "email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    private void authorize(AccessToken token, String email) {
        // The provider's LoginType string, the Facebook token and user id, the email and the
        // device's Android ID go to the server; the second argument is sent as null.
        EvvetoApp.getApiService().authorizationSocial(LoginType.getString(LoginType.FACEBOOK), null,
                token.getToken(), token.getUserId(), email, Utils.getAndroidId(activity), new Callback<LoginResponse>() {
            @Override
            public void success(LoginResponse loginResponse, Response response) {
                // A reply without data is a failure with a null message, so the login screen shows
                // no dialog.
                if (loginResponse == null || loginResponse.data == null) {
                    listener.onLoginFailed(new LoginError(null));
                    return;
                }
                // The token is saved before the profile request, because EvvetoApp's request
                // interceptor reads it from preferences for every call.
                PreferenceManagerUtils.setLoginType(activity, LoginType.FACEBOOK);
                PreferenceManagerUtils.setLoginStatus(activity, LoginStatus.LOGGED_IN);
                PreferenceManagerUtils.setToken(activity, loginResponse.data.token);
                PreferenceManagerUtils.setUserID(activity, loginResponse.data.userId);

                EvvetoApp.getApiService().getUser(String.valueOf(loginResponse.data.userId),
                        PreferenceManagerUtils.HelperSettings.getLanguage(activity), new Callback<UserResponse>() {
                    @Override
                    public void success(UserResponse userResponse, Response response) {
                        // The profile is saved as JSON, and rebuildAll then reloads EvvetoApp's
                        // cached profile from it, so getUser answers for the new user.
                        PreferenceManagerUtils.saveUserProfile(activity, new Gson().toJson(userResponse));
                        EvvetoApp.rebuildAll();
                        // FCM registration starts only when the profile arrived.
                        FcmHelperRegister.getInstance(activity).startService();
                        openMain();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The credentials are stored, so the user is logged in all the same.
                        openMain();
                    }
                });
            }

            @Override
            public void failure(RetrofitError error) {
                // errorBody gives null for a body it cannot parse. In that case, or when the body
                // has no error, the message is null and no dialog appears.
                RegistrationError registrationError = EvvetoApp.errorBody(error);
                listener.onLoginFailed(new LoginError(registrationError != null && registrationError.error != null
                        ? registrationError.error.message : null));
            }
        });
    }

    /**
     * Reports the landing event and opens MainActivity in a new task with this screen's extras.
     */
    private void openMain() {
        WarmupResponse warmupResponse = PreferenceManagerUtils.getWarmup(activity);
        String signupType = null;
        // signupType stays null unless a saved warmup passes validate.
        if (warmupResponse != null && warmupResponse.validate()) {
            signupType = warmupResponse.data.signupType;
        }
        // The landing event is fire-and-forget: its reply is ignored, and only the global error
        // handler sees a failure.
        EvvetoApp.getApiService().eventLanding(signupType, LoginType.getString(LoginType.FACEBOOK), EvvetoApp.defaultResponse);

        // The listener hears of success before MainActivity starts and this activity finishes.
        listener.onLoginSuccess();
        Intent intent = new Intent(activity, MainActivity.class);
        // NEW_TASK with CLEAR_TASK removes the login screens from the back stack, so Back in
        // MainActivity does not return to them.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (activity.getIntent().getExtras() != null) {
            intent.putExtras(activity.getIntent().getExtras());
        }
        activity.startActivity(intent);
        activity.finish();
    }
}
