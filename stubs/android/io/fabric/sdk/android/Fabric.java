/*
 * Stand-in for Fabric (the kit loader of Crashlytics; its package is not served here): with() takes
 * the kits and starts none of them.
 */
package io.fabric.sdk.android;

import android.content.Context;

public class Fabric {

    private static Fabric instance;

    private Fabric() {
    }

    public static synchronized Fabric with(Context context, Object... kits) {
        if (instance == null) {
            instance = new Fabric();
        }
        return instance;
    }
}
