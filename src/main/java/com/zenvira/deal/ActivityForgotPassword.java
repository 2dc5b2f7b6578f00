/*
 * Collects an email address, checks it on the device, and posts it to the server's forgot-password
 * endpoint. A tap on Send hides the keyboard, runs validated, and starts the request only if that
 * passes, so forgotPassword never sends an empty or badly formed address. The status code in the
 * response body decides the result. The success code shows the server's message and closes the
 * screen, any other code reports that the email was not found, and HTTP failures either prompt for
 * login or show a generic failure alert.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

public class ActivityForgotPassword extends ActivityBase {
    private EditText etEmail;
    private Button btnSend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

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
        ((Toolbar)findViewById(R.id.toolbar)).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView)findViewById(R.id.tvForgotPassMsg)).setTypeface(appData.getFontGilorySemiBold());

        ((TextInputLayout)findViewById(R.id.tlEmail)).setTypeface(appData.getFontGilorySemiBold());
        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(appData.getFontGilorySemiBold());

        btnSend = findViewById(R.id.btnSend);
        btnSend.setTypeface(appData.getFontGilorySemiBold());
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();

                if(!validated()) {
                    return;
                }

                forgotPassword();
            }
        });
    }

    private boolean validated() {
        // An empty field reports the missing-email message. Only a non-empty value is then checked
        // for email format, and the first failing check stops the rest.
        if(!Validator.validateNameNotNull(etEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain),getString(R.string.txt_err_email));
            return false;
        }

        if(!Validator.validateEmail(etEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain),getString(R.string.txt_err_valid_email));
            return false;
        }

        return true;
    }

    private void forgotPassword() {
        /*Method : post
          Parameters : email*/
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60*1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        RequestParams params = new RequestParams();
        // The address is sent as a form parameter in the POST body.
        params.put("email", etEmail.getText().toString());
        client.post(AppConstants.URL_FORGOT_PASSWORD, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    Log.e("Deals", "FORGOT PASSWORD RESPONSE : " + strResponse);
                    JSONObject jroot = new JSONObject(strResponse);
                    // The HTTP call can succeed while the body carries another status code; any
                    // code other than the success code is shown as email not found.
                    if(jroot.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        // getString throws if message is absent, and the catch then skips both the
                        // dialog and closing the screen.
                        showMsgDialog(jroot.getString("message"));
                        onBackPressed();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_email_not_found), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // Only a 401 in the body prompts for login. Other failures, and a missing body
                    // (the catch), show the failure alert.
                    if(jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                    Log.e("Deals", "FORGOT PASSWORD RESPONSE : FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }
}
