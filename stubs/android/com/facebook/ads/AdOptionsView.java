/*
 * Stand-in for Audience Network's ad options (AdChoices) view: a plain, empty View, since no ad is
 * ever shown here (the ad service never fills).
 */
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class AdOptionsView extends View {

    public AdOptionsView(Context context, NativeAdBase nativeAd, NativeAdLayout nativeAdLayout) {
        super(context);
    }
}
