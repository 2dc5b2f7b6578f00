/*
 * Stand-in for the Facebook SDK's entry point: there is no Facebook service here; sign-in is played
 * by LoginManager's own dialog, so there is nothing to set up.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context applicationContext) {
    }
}
