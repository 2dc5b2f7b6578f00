/*
 * Stand-in for the Facebook SDK's result callback: the sign-in stand-in (LoginManager) calls it when
 * its dialog is completed or cancelled.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {

    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
