/*
 * Stand-in for Firebase's instance id service: there is no FCM here; the tests
 * tell the app's subclass that a token is there by calling onTokenRefresh on it.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseInstanceIdService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called when the token is issued or changes; the app's subclass overrides it.
     */
    public void onTokenRefresh() {
    }
}
