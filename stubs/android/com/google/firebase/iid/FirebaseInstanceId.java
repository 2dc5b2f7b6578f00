/*
 * Stand-in for Firebase's instance id: there is no FCM here, so the device token is made on the
 * device (from a random UUID) the first time it is asked for, and kept for the rest of the process.
 */
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {

    private static FirebaseInstanceId instance;
    private static String token;

    private FirebaseInstanceId() {
    }

    public static synchronized FirebaseInstanceId getInstance() {
        if (instance == null) {
            instance = new FirebaseInstanceId();
        }
        return instance;
    }

    /**
     * @return this device's token; the same string on every call within the process
     */
    public String getToken() {
        synchronized (FirebaseInstanceId.class) {
            if (token == null) {
                token = UUID.randomUUID().toString();
            }
            return token;
        }
    }
}
