// Stand-in for Crashlytics Answers (not served by any registry): events go to android.util.Log
// instead of the analytics server.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {

    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() {
        return INSTANCE;
    }

    private void log(String kind, AnswersEvent event) {
        Log.i("Answers", kind + ": " + event);
    }

    public void logCustom(CustomEvent event) {
        log("custom", event);
    }

    public void logLogin(LoginEvent event) {
        log("login", event);
    }

    public void logSignUp(SignUpEvent event) {
        log("sign up", event);
    }

    public void logPurchase(PurchaseEvent event) {
        log("purchase", event);
    }

    public void logStartCheckout(StartCheckoutEvent event) {
        log("start checkout", event);
    }
}
