/*
 * Stand-in for Audience Network's native ad base type (what AdOptionsView takes): there is no ad
 * service here, so no ad of it is ever made.
 */
package com.facebook.ads;

public abstract class NativeAdBase {

    NativeAdBase() {
    }
}
