/*
 * Stand-in for Firebase Cloud Messaging's service: there is no FCM here; the tests hand
 * messages to it by calling onMessageReceived on the app's subclass.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Called with each message handed to the service; the app's subclass overrides it.
     */
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
