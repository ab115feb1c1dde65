/*
 * Chooses which login activity class to open from the signup type in the stored warmup response.
 */
package com.evveto.android.ui.activities.login;

import android.content.Context;
import android.text.TextUtils;

import com.evveto.android.api.model.warmup.WarmupResponse;
import com.evveto.android.util.PreferenceManagerUtils;

public class LoginActivitiesFabric {

    public static Class createLoginActivity(Context context) {
        WarmupResponse response = PreferenceManagerUtils.getWarmup(context);
        // This default is used when no warmup response is stored or it fails validate().
        String signupTypeRemote = "signup_white";
        if (response != null && response.validate()) {
            signupTypeRemote = response.data.signupType;
        }
        return createLoginActivity(signupTypeRemote);
    }

    public static Class createLoginActivity(String signupType) {
        // A null or empty value, like any unknown one, falls back to LoginNormalActivity. For
        // example "signup_facebook" gives LoginFacebookActivity and "signup_cheln" gives
        // LoginSocialActivity.
        if (TextUtils.isEmpty(signupType)) {
            return LoginNormalActivity.class;
        }

        switch (signupType) {
            case "signup_white":
                return LoginNormalActivity.class;
            case "signup_facebook":
                return LoginFacebookActivity.class;
            case "signup_cheln":
                return LoginSocialActivity.class;
            default:
                return LoginNormalActivity.class;
        }
    }

}
