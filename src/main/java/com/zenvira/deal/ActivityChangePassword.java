/*
 * Changes the signed-in user's password. A tap on the button hides the keyboard, runs validated,
 * and only when all checks pass calls changePassword, which posts the old and new password with
 * the user's bearer token. Both response handlers branch on status_code in the JSON body: on
 * success the new password is also stored through libFile and the screen closes; an authorisation
 * failure ends the session through showLoginAlert(true); anything else shows the server's message,
 * or a generic one, in an OK alert. The confirmation field is only checked locally and never sent.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.Validator;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONObject;

/**
 * Sends old_password and new_password to the change-password endpoint. The server's message is
 * shown as a toast and the screen closes on status_code 200; any other status shows it in an
 * alert.
 */
public class ActivityChangePassword extends ActivityBase {
    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    /**
     * The three input fields; only the old and new password are sent, while the confirmation is
     * compared locally.
     */
    private EditText etOldPassword, etNewPassword, etConfirmPassword;
    private Button btnChangePassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);

        initData();
        initUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontGilorySemiBold());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.txt_change_pwd_header));

        ((TextInputLayout) findViewById(R.id.tlOldPassword)).setTypeface(appData.getFontGiloryMedium());
        ((TextInputLayout) findViewById(R.id.tlNewPassword)).setTypeface(appData.getFontGiloryMedium());
        ((TextInputLayout) findViewById(R.id.tlConfirmPassword)).setTypeface(appData.getFontGiloryMedium());

        etOldPassword = findViewById(R.id.etOldPassword);
        etOldPassword.setTypeface(appData.getFontGilorySemiBold());

        etNewPassword = findViewById(R.id.etNewPassword);
        etNewPassword.setTypeface(appData.getFontGilorySemiBold());

        etConfirmPassword = findViewById(R.id.etConfirmPassword);
        etConfirmPassword.setTypeface(appData.getFontGilorySemiBold());

        btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangePassword.setTypeface(appData.getFontGilorySemiBold());
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // No request is made while any check fails.
                if (!validated()) {
                    return;
                }
                changePassword();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private boolean validated() {
        // The four checks run in screen order and the first failure shows its own snack bar and
        // returns, so one tap shows at most one message; the same Validator call is used for all
        // three fields.
        if (!Validator.validateNameNotNull(etOldPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_password));
            return false;
        }

        if (!Validator.validateNameNotNull(etNewPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_change_pwd_err_new));
            return false;
        }

        if (!Validator.validateNameNotNull(etConfirmPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_confirm_password));
            return false;
        }

        // Exact String.equals, so case and spaces count: "abc " and "abc" do not match. This runs
        // only once all three fields are filled.
        if (!etNewPassword.getText().toString().equals(etConfirmPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_pwd));
            return false;
        }

        return true;
    }

    private void changePassword() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        // The user's token from libFile; every status_code branch below depends on the server
        // accepting it.
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

        RequestParams params = new RequestParams();
        // Sent as typed, without trimming, so spaces the user entered are part of the password.
        params.put("old_password", etOldPassword.getText().toString());
        params.put("new_password", etNewPassword.getText().toString());

        client.post(AppConstants.URL_CHANGE_PASSWORD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // The progress dialog is closed first, on every path through this handler.
                cancelProgressDialog();
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    Log.e(TAG, "CHANGE PASSWORD RESPONSE : " + strResponse);
                    JSONObject jroot = new JSONObject(strResponse);
                    // Success is judged by status_code in the body: a wrong old password comes
                    // back with HTTP 200 and status_code 400.
                    if (jroot.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        // The locally stored password changes only on success, and before
                        // onBackPressed closes the screen while etNewPassword still holds the
                        // text.
                        libFile.setPassword(etNewPassword.getText().toString());
                        showMsgDialog(jroot.optString("message"));
                        onBackPressed();
                    } else if (jroot.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jroot.optString("message"));
                        showLoginAlert(true);
                    } else {
                        // Any other status_code, such as 400 for a wrong old password, lands here;
                        // the alert stays on this screen so the user can correct the fields.
                        showOKAlertMsg(getString(R.string.txt_failed), getMessage(jroot), false);
                    }
                } catch (Exception e) {
                    // A body that is not JSON lands here and shows the generic text.
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // With no body, as on a timeout, this constructor throws and the catch shows
                    // the generic message.
                    String strResponse = new String(responseBody, "UTF-8");
                    Log.e(TAG, "CHANGE PASSWORD RESPONSE : FAILED : " + strResponse);
                    JSONObject objJson = new JSONObject(strResponse);
                    // Same branching as onSuccess, but without a success case.
                    if (objJson.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(objJson.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getMessage(objJson), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }

    /**
     * optString returns "" when the key is missing, so {"status_code":400} with no message shows
     * txt_something_wrong instead of an empty alert.
     */
    private String getMessage(JSONObject jsonObject) {
        String message = jsonObject.optString("message");
        return message.isEmpty() ? getString(R.string.txt_something_wrong) : message;
    }
}
