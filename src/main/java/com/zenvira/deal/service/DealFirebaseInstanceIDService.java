/*
 * When Firebase issues a new instance ID token, stores it through LibFile and broadcasts
 * NOTIFICATION_GCM_TOKEN_FETCHED so receivers in the app can pick up the new token.
 */
package com.zenvira.deal.service;

import android.content.Intent;
import android.util.Log;

import com.zenvira.deal.util.LibFile;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class DealFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Log.e("Deals", "DEVICE TOKEN REFRESHED");
        LibFile.getInstance(this).setDeviceToken(refreshedToken);
        Intent registrationComplete = new Intent();
        registrationComplete.setAction("NOTIFICATION_GCM_TOKEN_FETCHED");
        sendBroadcast(registrationComplete);
    }
}
