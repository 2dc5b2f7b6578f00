package com.zenvira.deal;

import android.app.Application;

import com.facebook.ads.InterstitialAd;

/**
 * The application object. ActivityBase.setFacebookAd asks it for the one interstitial ad that all
 * screens share.
 */
public class DealAppClass extends Application {

    private static DealAppClass instance;
    private InterstitialAd mInterstitialAd;

    public static DealAppClass getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    /**
     * The ad is built and loaded on the first call only; later calls return the same object.
     */
    public InterstitialAd getInterstitialAd() {
        if (mInterstitialAd == null) {
            mInterstitialAd = new InterstitialAd(this, AppConstants.FACEBOOK_PLACEMENT_ID_INTERSTITIAL);
            mInterstitialAd.loadAd();
        }
        return mInterstitialAd;
    }
}
