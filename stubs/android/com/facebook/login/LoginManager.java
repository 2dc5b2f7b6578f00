/*
 * Stand-in for the Facebook SDK's sign-in manager: there is no Facebook service here. Logging in
 * shows a small dialog asking for a name and an e-mail; "Continue" signs in as that profile (a new
 * current AccessToken, then the registered callback's onSuccess), "Cancel" calls onCancel.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Locale;
import java.util.UUID;

public class LoginManager {

    private static LoginManager instance;

    /** The last callback registered; it is looked up when the dialog is answered. */
    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * Shows the sign-in dialog over the activity. The permissions asked for are not checked: the
     * profile typed in gives its name and, when typed, its e-mail.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        int padding = (int) (16 * activity.getResources().getDisplayMetrics().density);

        final EditText etName = new EditText(activity);
        etName.setHint("Name");
        etName.setSingleLine(true);
        etName.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PERSON_NAME);

        final EditText etEmail = new EditText(activity);
        etEmail.setHint("E-mail");
        etEmail.setSingleLine(true);
        etEmail.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        LinearLayout llForm = new LinearLayout(activity);
        llForm.setOrientation(LinearLayout.VERTICAL);
        llForm.setPadding(padding, padding / 2, padding, 0);
        llForm.addView(etName);
        llForm.addView(etEmail);

        new AlertDialog.Builder(activity)
                .setTitle("Sign in with Facebook")
                .setView(llForm)
                .setPositiveButton("Continue", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        signIn(etName.getText().toString().trim(), etEmail.getText().toString().trim());
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cancelled();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled();
                    }
                })
                .show();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void signIn(String name, String email) {
        FacebookCallback<LoginResult> current = callback;
        if (TextUtils.isEmpty(name) && TextUtils.isEmpty(email)) {
            if (current != null) {
                current.onError(new FacebookException("Neither a name nor an e-mail was given"));
            }
            return;
        }
        if (TextUtils.isEmpty(name)) {
            name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        }
        // The same e-mail (or, without one, the same name) always gives the same user id.
        String key = (TextUtils.isEmpty(email) ? name : email).toLowerCase(Locale.ROOT);
        String userId = "fb" + (key.hashCode() & 0x7fffffff);
        AccessToken accessToken = new AccessToken(UUID.randomUUID().toString(), userId, name, email);
        AccessToken.setCurrentAccessToken(accessToken);
        if (current != null) {
            current.onSuccess(new LoginResult(accessToken));
        }
    }

    private void cancelled() {
        FacebookCallback<LoginResult> current = callback;
        if (current != null) {
            current.onCancel();
        }
    }
}
