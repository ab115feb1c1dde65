// Stand-in for Firebase Instance ID (not served by any registry): the service told of a new push
// token. Without a Firebase server no refresh arrives; a caller may call onTokenRefresh itself.
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
