/*
 * Stand-in for Audience Network's native ads manager: there is no ad service here, so it never
 * fills. loadAds ends, later on the main looper as a real load would, in the listener's onAdError
 * with "No fill", and there is never a next ad.
 */
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class NativeAdsManager {

    public interface Listener {
        void onAdsLoaded();

        void onAdError(AdError adError);
    }

    private Listener listener;

    public NativeAdsManager(Context context, String placementId, int numAdsRequested) {
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * The answer is posted, so a listener set right after this call still gets it.
     */
    public void loadAds() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdError(new AdError(1001, "No fill"));
                }
            }
        });
    }

    /**
     * @return null: no ad is ever loaded
     */
    public NativeAd nextNativeAd() {
        return null;
    }
}
