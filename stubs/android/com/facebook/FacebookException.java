/*
 * Stand-in for the Facebook SDK's error type, given to FacebookCallback.onError by the sign-in
 * stand-in (LoginManager).
 */
package com.facebook;

public class FacebookException extends RuntimeException {

    public FacebookException(String message) {
        super(message);
    }
}
