/*
 * Stand-in for Audience Network's ad error: there is no ad service here, so every ad load ends in
 * this error ("No fill").
 */
package com.facebook.ads;

public class AdError {

    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public String toString() {
        return "AdError " + errorCode + ": " + errorMessage;
    }
}
