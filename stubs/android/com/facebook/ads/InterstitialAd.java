/*
 * Stand-in for Audience Network's interstitial ad: there is no ad service here, so it never fills:
 * loading gets no ad, it is never loaded, and there is nothing to show.
 */
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    /**
     * @return false: no ad was ever loaded, so none has expired
     */
    public boolean isAdInvalidated() {
        return false;
    }

    /**
     * @return false: there is no ad to show
     */
    public boolean show() {
        return false;
    }
}
