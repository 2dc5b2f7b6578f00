/*
 * Stand-in for Audience Network's native ad: there is no ad service here and NativeAdsManager never
 * fills, so no NativeAd is ever made; the members are here for the code that would show one.
 */
package com.facebook.ads;

import android.view.View;

import java.util.List;

public class NativeAd extends NativeAdBase {

    private NativeAd() {
    }

    public boolean isAdInvalidated() {
        return true;
    }

    public String getAdvertiserName() {
        return "";
    }

    public String getAdBodyText() {
        return "";
    }

    public String getAdSocialContext() {
        return "";
    }

    public String getAdCallToAction() {
        return "";
    }

    public boolean hasCallToAction() {
        return false;
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
    }
}
