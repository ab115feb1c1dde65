// Stand-in for Firebase Instance ID (not served by any registry): with no Firebase server to
// register with, no push token is ever issued, so getToken() answers null as before registration.
package com.google.firebase.iid;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return null;
    }
}
