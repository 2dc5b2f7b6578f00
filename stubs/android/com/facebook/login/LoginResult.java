/*
 * Stand-in for the Facebook SDK's sign-in result: what the sign-in stand-in (LoginManager) hands to
 * FacebookCallback.onSuccess when its dialog is completed.
 */
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {

    private final AccessToken accessToken;

    public LoginResult(AccessToken accessToken) {
        this.accessToken = accessToken;
    }

    public AccessToken getAccessToken() {
        return accessToken;
    }
}
