/*
 * Stand-in for Crashlytics (crash reporting; its package is not served here): a kit object handed
 * to Fabric.with that reports nothing.
 */
package com.crashlytics.android;

public class Crashlytics {

    public Crashlytics() {
    }
}
