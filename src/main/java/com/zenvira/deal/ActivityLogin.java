/*
 * Runs a login screen that holds three ways in: email sign-in, email sign-up and Facebook login,
 * with two panels that swap by fading. Sign-in and sign-up follow the same path: a button click,
 * then field validation, then an async POST, then ParseJson.newUserSignIn. A non-empty user id
 * means success. The user is then stored in libFile and appData, and goToMainScreen runs. The
 * Facebook path clicks a hidden LoginButton and takes the result through callbackManager in
 * onActivityResult. It then runs a Graph "me" request that fills the fb fields read by
 * userFbLogin. The start field is shared by both login requests for timing logs.
 */
package com.zenvira.deal;

import android.animation.Animator;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.Animation;
import com.zenvira.deal.util.Common;
import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.Validator;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Silences the deprecation warnings raised by the pre-Marshmallow getResources().getColor calls in
 * initUi.
 */
@SuppressWarnings("deprecation")
public class ActivityLogin extends ActivityBase {

    /**
     * The runtime simple class name, used as a log tag for the full-name logs after login and
     * sign-up.
     */
    private final String TAG = getClass().getSimpleName();
    private TextView tvSignup, tvSignIn, tvSkip, tvForgotPass;
    private Button btnLogin, btnSignup, btnFBLogin;
    /**
     * The first four fields belong to the sign-up panel and the last two to the sign-in panel.
     * Each is bound in initUi and read by the validators and request builders.
     */
    private EditText etFullName, etSignupEmail, etSignupPassword, etConfirmPwd, etEmail, etPassword;
    /**
     * Created in configureFacebookLogin during initUi. onActivityResult forwards every result to
     * it, so it must exist before any Facebook login result comes back.
     */
    private CallbackManager callbackManager;
    private LoginButton fbLoginBtn;
    /**
     * Lets the anonymous click listeners pass the activity to Common helpers, since inside those
     * listeners `this` is the listener.
     */
    private Activity activity = this;
    /**
     * The callback in makeMeRequest writes the Graph profile values here, and userFbLogin later
     * reads fbId, email and displayName. Values stay from one attempt to the next, because the
     * callback only overwrites the optional keys it finds.
     */
    private String fbId, fbImageUrl, displayName, email, gender, dob, firstName, lastName;
    private LinearLayout mLinearSignIn, mLinearSignUp;
    /**
     * Millisecond timestamp written in onStart of the login and Facebook login requests. Their
     * onSuccess logs the gap. For example, a start of 1000 and a success at 1450 logs diff 450.
     */
    long start = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before the layout inflates, because the layout contains the
        // Facebook LoginButton.
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_login);
        initData();
        logout();
        initUi();
        // An IS_SIGN_UP extra of true opens the sign-up panel by simulating a tab click. This has
        // to come after initUi, which assigns tvSignup and its listener.
        if (getIntent().getBooleanExtra("IS_SIGN_UP", false)) {
            tvSignup.performClick();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Handing the result to callbackManager is what makes the FacebookCallback registered in
        // configureFacebookLogin fire after the Facebook login screen returns.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void initData() {
        super.initData();
    }

    private void initUi() {

        // The welcome line is built from spans: the description in the language text colour, a
        // space, then the app name in the primary colour and bold. The sign-up description is
        // coloured the same way so the tab listeners can swap it in later.
        Spannable wordtoSpan = new SpannableString(getString(R.string.txt_login_desc));
        Spannable wordDeal = new SpannableString(getString(R.string.app_name));
        Spannable signUpSpan = new SpannableString(getString(R.string.txt_signup_desc));

        // Context.getColor exists only from API 23. Older devices use the deprecated
        // Resources.getColor. Both branches apply identical spans.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            wordtoSpan.setSpan(new ForegroundColorSpan(getColor(R.color.select_lang_txt)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            signUpSpan.setSpan(new ForegroundColorSpan(getColor(R.color.select_lang_txt)), 0, signUpSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordDeal.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, wordDeal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordDeal.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, wordDeal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        } else {
            wordtoSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.select_lang_txt)), 0, wordtoSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            signUpSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.select_lang_txt)), 0, signUpSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordDeal.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, wordDeal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            wordDeal.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, wordDeal.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        ((TextView) findViewById(R.id.tv_login_welcome_desc)).setText(TextUtils.concat(wordtoSpan, " ", wordDeal));
        ((TextView) findViewById(R.id.tv_login_welcome_desc)).setTypeface(appData.getFontGiloryMedium());
        ((TextView) findViewById(R.id.tv_login_welcome)).setTypeface(appData.getFontGiloryMedium());

        // Bound here because configureFacebookLogin registers on it and the llFbLogin listener
        // clicks it.
        fbLoginBtn = findViewById(R.id.fbLoginBtn);

        // The terms line is joined as tc + terms + " " + and + " " + privacy. Only the terms and
        // privacy pieces get the primary colour and a ClickableSpan.
        Spannable tcSpan = new SpannableString(getString(R.string.txt_login_t_c));
        Spannable termsSpan = new SpannableString(getString(R.string.txt_login_terms));
        Spannable andSpan = new SpannableString(getString(R.string.txt_login_and));
        Spannable privacySpan = new SpannableString(getString(R.string.txt_login_privacy));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            tcSpan.setSpan(new ForegroundColorSpan(getColor(R.color.terms_condition)), 0, tcSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpan.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            andSpan.setSpan(new ForegroundColorSpan(getColor(R.color.terms_condition)), 0, andSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacySpan.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The ClickableSpan covers the whole terms piece, so a tap anywhere on it opens the
            // terms screen.
            termsSpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View v) {
                    goToTermsOfServiceScreen();
                }
            }, 0, termsSpan.length(), 0);
            // The whole privacy piece is clickable and opens the privacy policy screen.
            privacySpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View v) {
                    goToPrivacyPolicyScreen();
                }
            }, 0, privacySpan.length(), 0);
        } else {
            tcSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_condition)), 0, tcSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, termsSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            andSpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.terms_condition)), 0, andSpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            privacySpan.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, privacySpan.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            termsSpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View v) {
                    goToTermsOfServiceScreen();
                }
            }, 0, termsSpan.length(), 0);
            privacySpan.setSpan(new ClickableSpan() {

                @Override
                public void onClick(View v) {
                    goToPrivacyPolicyScreen();
                }
            }, 0, privacySpan.length(), 0);
        }

        ((TextView) findViewById(R.id.tv_login_terms)).setText(TextUtils.concat(tcSpan, termsSpan, " ", andSpan, " ", privacySpan));
        ((TextView) findViewById(R.id.tv_login_terms)).setMovementMethod(LinkMovementMethod.getInstance());
        findViewById(R.id.tv_login_terms).setSelected(true);
        ((TextView) findViewById(R.id.tv_login_terms)).setTypeface(appData.getFontGilorySemiBold());

        ((TextInputLayout) findViewById(R.id.tlEmail)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlPassword)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlUsername)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlSignupEmail)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlSignupPassword)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlConfirmPassword)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlMobileNumber)).setTypeface(appData.getFontGilorySemiBold());

        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(appData.getFontGilorySemiBold());
        etPassword = findViewById(R.id.etPassword);
        etPassword.setTypeface(appData.getFontGilorySemiBold());

        // The forgot-password link only navigates and needs no input from the fields.
        tvForgotPass = findViewById(R.id.tvForgotPass);
        tvForgotPass.setTypeface(appData.getFontGilorySemiBold());
        tvForgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToForgotPasswordScreen();
            }
        });

        mLinearSignIn = findViewById(R.id.ll_sign_in);
        mLinearSignUp = findViewById(R.id.ll_sign_up);

        tvSignIn = findViewById(R.id.tvSignin);
        tvSignIn.setTypeface(appData.getFontGilorySemiBold());
        // The sign-in tab starts highlighted. The tab listeners below keep one tab selected by
        // flipping both colour and selected state together.
        tvSignIn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_lang_txt));
        tvSignIn.setSelected(true);
        // Switching to sign-in restores the welcome-back header and rebuilds the description from
        // the captured spans. It then swaps the tab highlight and fades the sign-in panel in over
        // 400 ms.
        tvSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.tv_login_welcome)).setText(getString(R.string.txt_login_welcome_back));
                ((TextView) findViewById(R.id.tv_login_welcome_desc)).setText(TextUtils.concat(wordtoSpan, " ", wordDeal));
                tvSignIn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_lang_txt));
                tvSignIn.setSelected(true);
                tvSignup.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.login_state_selector));
                tvSignup.setSelected(false);
                // The fade-in uses an accelerate-decelerate curve. The sign-up handler below uses
                // the default interpolator.
                YoYo.with(Techniques.FadeIn).duration(400).interpolate(new AccelerateDecelerateInterpolator()).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        // The incoming panel is made visible when the animation starts, so the
                        // fade-in can be seen.
                        mLinearSignIn.setVisibility(View.VISIBLE);
                        // Hands the outgoing sign-up panel to the Animation helper with FadeOut
                        // and the same 400 ms duration as the fade-in.
                        new Animation(Techniques.FadeOut, 400, mLinearSignUp);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Setting GONE after the fade finishes removes the old panel from layout
                        // and touch handling. Hiding it at the start would skip its fade-out.
                        mLinearSignUp.setVisibility(View.GONE);

                    }

                    // Cancel and repeat are ignored. If the animation were cancelled,
                    // onAnimationEnd would still be the only place the old panel is hidden.
                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(mLinearSignIn);
            }
        });
        // tvSignup is assigned after the sign-in listener is set. That listener reads tvSignup
        // only when clicked, by which time it has been assigned.
        tvSignup = findViewById(R.id.tvSignup);
        tvSignup.setTypeface(appData.getFontGilorySemiBold());
        // Mirrors the sign-in listener. It shows the sign-up header and description, highlights
        // this tab, fades the sign-up panel in and hides the sign-in panel on end.
        tvSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((TextView) findViewById(R.id.tv_login_welcome)).setText(getString(R.string.txt_login_welcome));
                ((TextView) findViewById(R.id.tv_login_welcome_desc)).setText(signUpSpan);
                tvSignIn.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.login_state_selector));
                tvSignIn.setSelected(false);
                tvSignup.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.select_lang_txt));
                tvSignup.setSelected(true);
                YoYo.with(Techniques.FadeIn).duration(400).withListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                        mLinearSignUp.setVisibility(View.VISIBLE);
                        new Animation(Techniques.FadeOut, 400, mLinearSignIn);
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        mLinearSignIn.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                }).playOn(mLinearSignUp);
            }
        });

        // The full-name field is bound to the etUsername view. userSignUp sends its text as both
        // full_name and username.
        etFullName = findViewById(R.id.etUsername);
        etFullName.setTypeface(appData.getFontGilorySemiBold());
        etSignupEmail = findViewById(R.id.etSignupEmail);
        etSignupEmail.setTypeface(appData.getFontGilorySemiBold());
        etSignupPassword = findViewById(R.id.etSignupPassword);
        etSignupPassword.setTypeface(appData.getFontGilorySemiBold());
        etConfirmPwd = findViewById(R.id.etConfirmPassword);
        etConfirmPwd.setTypeface(appData.getFontGilorySemiBold());

        tvSkip = findViewById(R.id.tvSkip);
        tvSkip.setTypeface(appData.getFontGiloryMedium());
        tvSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Records the skip in libFile before opening the main screen. finish then removes
                // the login screen from the back stack.
                libFile.setLoginSkipped(true);
                startActivity(new Intent(ActivityLogin.this, ActivityMain.class));
                finish();
            }
        });

        btnLogin = findViewById(R.id.btnLogin);
        btnLogin.setTypeface(appData.getFontGilorySemiBold());
        // Hides the keyboard first so the snackbar from a failed validation is not covered.
        // userLogin runs only when validated returns true.
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e(getClass().getSimpleName(), "Login button clicked");
                hideSoftKeyboard();
                if (!validated())
                    return;
                userLogin();
            }
        });
        btnSignup = findViewById(R.id.btnSignup);
        btnSignup.setTypeface(appData.getFontGilorySemiBold());
        // Same pattern for sign-up: hide the keyboard, then validatedSignup, then userSignUp only
        // on success.
        btnSignup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                if (!validatedSignup())
                    return;
                userSignUp();
            }
        });


        LinearLayout llFbLogin = findViewById(R.id.llFbLogin);
        btnFBLogin = findViewById(R.id.btnFBLogin);
        btnFBLogin.setTypeface(appData.getFontGilorySemiBold());
        // Runs before any click can reach the Facebook button, so the callback and permissions are
        // in place.
        configureFacebookLogin();

        // The custom layout forwards clicks to the hidden Facebook login button
        llFbLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the Facebook flow never starts and only a toast is shown.
                if (Common.isNetworkAvailable(activity)) {

                    fbLoginBtn.performClick();

                } else {
                    Common.showToast(activity, getString(R.string.no_network_available));
                }
            }
        });

    }

    /**
     * Creates callbackManager and ties the hidden LoginButton to it. After this, onActivityResult
     * can deliver the login outcome to the callback.
     */
    private void configureFacebookLogin() {
        callbackManager = CallbackManager.Factory.create();

        // Asks only for email and the public profile. The Graph request later reads id, name and
        // email under these permissions.
        fbLoginBtn.setReadPermissions("email", "public_profile");

        // Callback registration
        fbLoginBtn.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                Log.e("FB>>", "facebook:onSuccess:" + loginResult);
                makeMeRequest();
            }

            @Override
            public void onCancel() {
                Log.d("FB>>", "facebook:onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                Log.d("FB>>", "facebook:onError", error);
            }
        });
    }

    /**
     * Registers a second style of callback through the LoginManager singleton against the same
     * callbackManager. Success here also leads to makeMeRequest, while cancel and error print to
     * standard output.
     */
    private void setUpFacebook() {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                loginResult.getAccessToken();
                makeMeRequest();
            }

            @Override
            public void onCancel() {
                System.out.println("onCancel");
            }

            @Override
            public void onError(FacebookException error) {
                System.out.println("onError");
                error.printStackTrace();
            }
        });
    }

    /**
     * Sends an async Graph "me" request with the current access token. The callback fills the
     * profile fields and, if an email is present, calls userFbLogin.
     */
    private void makeMeRequest() {
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {

                        // A null object means the Graph call returned no user, so a generic
                        // failure alert is shown.
                        if (object != null) {

                            Log.e("Deals", "User Response : " + response.toString() + "::" + object.toString());
                            try {
                                Log.e("Deals", "User Response : IF ");
                                // id and name are read with getString, which throws JSONException
                                // when a key is missing. The catch below only logs that case, so
                                // no request and no alert follow.
                                fbId = object.getString("id");
                                displayName = object.getString("name");
                                // email, gender and birthday are optional and read only when
                                // present. Gender and birthday are not in the requested field
                                // list, so they are filled only if the response includes them
                                // anyway.
                                if (object.has("email"))
                                    email = object.getString("email");
                                if (object.has("gender"))
                                    gender = object.getString("gender");
                                if (object.has("birthday"))
                                    dob = object.getString("birthday");
                                // The profile picture address is built from the Facebook id with
                                // the large size. It is only logged in this class.
                                fbImageUrl = "http://graph.facebook.com/" + fbId + "/picture?type=large";
                                Log.e("Deals", "FB IMAGE URL : " + fbImageUrl);

                                // A Facebook account with no usable email is stopped here with an
                                // alert, because userFbLogin sends that email to the server.
                                if (email == null || email.equals("")) {
                                    showOKAlertMsg(getString(R.string.txt_email_not_found), getString(R.string.txt_email_not_found_msg), false);
                                } else {
                                    Log.e("before>>>", "" + System.currentTimeMillis());

                                    userFbLogin();

                                    Log.e("Deals", "User Response : " + fbId + ", " + dob + ", " + displayName + ", " + email + ", " + gender);
                                }

                            } catch (JSONException e) {
                                Log.e("Deals", "User Response : ELSE ");
                                e.printStackTrace();
                            }
                        } else {
                            showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                        }
                    }
                });
        Bundle parameters = new Bundle();
        // Limits the Graph response to id, name and email.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }


    /**
     * Checks run in order and stop at the first failure, which shows a snackbar on rlMain. For
     * example, an email that passes the non-empty check but fails Validator.validateEmail gets the
     * valid-email message, and the password is never checked.
     */
    private boolean validated() {
        if (!Validator.validateNameNotNull(etEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_email));
            return false;
        } else if (!Validator.validateEmail(etEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_valid_email));
            return false;
        } else if (!Validator.validateNameNotNull(etPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_password));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Six ordered checks: full name, email present, email format, password, confirm present, and
     * confirm equal to password. The last uses String.equals, so "Abc" and "abc" differ and no
     * trimming happens.
     */
    private boolean validatedSignup() {
        if (!Validator.validateNameNotNull(etFullName.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_fullname));
            return false;
        } else if (!Validator.validateNameNotNull(etSignupEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_email));
            return false;
        } else if (!Validator.validateEmail(etSignupEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_valid_email));
            return false;
        } else if (!Validator.validateNameNotNull(etSignupPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_password));
            return false;
        } else if (!Validator.validateNameNotNull(etConfirmPwd.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_confirm_password));
            return false;
        } else if (!etConfirmPwd.getText().toString().equals(etSignupPassword.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_pwd));
            return false;
        } else {
            return true;
        }
    }

    private void userLogin() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The timeout is 60000 ms, so a silent server fails the request after 60 seconds through
        // onFailure.
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        RequestParams params = new RequestParams();
        params.put("email", etEmail.getText().toString());
        params.put("password", etPassword.getText().toString());
        params.put("device_token", libFile.getDeviceToken());
        Log.e(getClass().getSimpleName(), etEmail.getText().toString() + " == " + libFile.getLatitude() + " == " + libFile.getLongitude() + " == " + libFile.getDeviceToken() + " == " + 1);
        // onStart shows the progress dialog. Both onSuccess and onFailure dismiss it first, so
        // every outcome closes it.
        client.post(AppConstants.URL_LOGIN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                showProgressDialog();
                start = System.currentTimeMillis();
                Log.e("start>>>", "" + start);

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // called when response HTTP status is "200 OK"
                cancelProgressDialog();

                long success = System.currentTimeMillis();
                Log.e("success>>>", "" + success);
                Log.e("diff>>>", "" + (success - start));

                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.e("Deals", "LOGIN RESPONSE : " + str);
                    // ParseJson decides success. An empty user id means the server refused the
                    // credentials, and the reset-password alert is offered instead of navigating.
                    UserData userData = ParseJson.newUserSignIn(str);
                    Log.e(TAG, "User full name -- " + userData.getFullName());
                    if (!userData.getUserId().equals("")) {
                        // The parsed user is kept in both libFile and appData. The id, token and
                        // email come from the parsed data. The password comes from the field as
                        // typed, and the search history from the response.
                        libFile.setUserData(userData);
                        appData.setUserData(userData);
                        libFile.setUserId(appData.getUserData().getUserId());
                        libFile.setUserToken(appData.getUserData().getUserToken());
                        libFile.setEmailId(appData.getUserData().getEmail());
                        libFile.setPassword(etPassword.getText().toString());
                        libFile.setSearchHistory(userData.getSearchHistory());
                        goToMainScreen();
                    } else {
                        showResetPwdAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_invalid_email));

                    }


                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                cancelProgressDialog();
                // The error body is expected to be JSON with a message key. A null body makes new
                // String throw, which falls to the generic alert below.
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);
                    showResetPwdAlertMsg(getString(R.string.txt_failed), jsonObject.optString("message"));
                    Log.e("Deals", "LOGIN RESPONSE : " + "FAILED : " + str);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }


    /**
     * Logs in with the profile values saved by makeMeRequest: fb_id, the Graph email and the
     * display name, plus the device token. No password is sent.
     */
    private void userFbLogin() {


        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        RequestParams params = new RequestParams();
        params.put("fb_id", fbId);
        params.put("email", email);
        params.put("device_token", libFile.getDeviceToken());
        params.put("full_name", displayName);
        client.post(AppConstants.URL_FB_LOGIN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                showProgressDialog();

                start = System.currentTimeMillis();
                Log.e("start>>>", "" + start);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // called when response HTTP status is "200 OK"
                cancelProgressDialog();
                long success = System.currentTimeMillis();
                Log.e("success>>>", "" + success);
                Log.e("diff>>>", "" + (success - start));
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.e("Deals", "FB LOGIN RESPONSE : " + str);
                    UserData userData = ParseJson.newUserSignIn(str);
                    if (!userData.getUserId().equals("")) {

                        libFile.setUserData(userData);
                        appData.setUserData(userData);
                        // Unlike userLogin, this path stores the fb id, the full name and an
                        // fb-login flag. The email saved is the one from the Graph profile, not
                        // the one from the server response.
                        libFile.setFbId(appData.getUserData().getFbId());
                        libFile.setFullName(appData.getUserData().getFullName());
                        libFile.setFbLogin(true);
                        libFile.setUserId(appData.getUserData().getUserId());
                        libFile.setUserToken(appData.getUserData().getUserToken());
                        libFile.setEmailId(email);
                        goToMainScreen();
                    } else {
                        // A refusal runs logout, then shows the server's msg key. The other
                        // handlers read a message key instead.
                        logout();
                        JSONObject jsonObject = new JSONObject(str);
                        showOKAlertMsg(getString(R.string.txt_failed), jsonObject.optString("msg"), false);
                    }
                } catch (Exception e) {
                    // Any exception while handling the response also runs logout before the
                    // Facebook error alert.
                    logout();
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_error_fb_login), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                logout();
                cancelProgressDialog();
                try {
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_error_fb_login), false);
                    String str = new String(responseBody, "UTF-8");
                    Log.e("Deals", "FB LOGIN RESPONSE : " + "FAILED : " + str);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sign-up sends the form values, the stored latitude and longitude, fixed mobile_no and
     * address values, and the device token. This request does not set start and logs no timing.
     */
    private void userSignUp() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        RequestParams params = new RequestParams();
        params.put("full_name", etFullName.getText().toString());
        params.put("email", etSignupEmail.getText().toString());
        params.put("password", etSignupPassword.getText().toString());
        params.put("latitude", libFile.getLatitude());
        params.put("longitude", libFile.getLongitude());
        params.put("mobile_no", "0");
        params.put("username", etFullName.getText().toString());
        params.put("address", "ahmedabad");
        params.put("device_token", libFile.getDeviceToken());
        client.post(AppConstants.URL_SIGNUP, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                // called before request is started
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                // called when response HTTP status is "200 OK"
                cancelProgressDialog();
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.e("Deals", "SIGNUP RESPONSE : " + str);
                    UserData userData = ParseJson.newUserSignIn(str);
                    Log.e(TAG, "User full name -- " + userData.getFullName());
                    // An empty user id after a 200 response is shown as the user-already-exists
                    // alert. On success the same storage as login follows, minus the search
                    // history.
                    if (!userData.getUserId().equals("")) {
                        libFile.setUserData(userData);
                        appData.setUserData(userData);
                        libFile.setUserId(appData.getUserData().getUserId());
                        libFile.setUserToken(appData.getUserData().getUserToken());
                        libFile.setEmailId(appData.getUserData().getEmail());
                        libFile.setPassword(etSignupPassword.getText().toString());
                        goToMainScreen();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_user_already_exist), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // called when response HTTP status is "4XX" (eg. 401, 403, 404)
                cancelProgressDialog();
                try {
                    String str = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(str);
                    // Only when status_code equals ParseJson.FAILURE_CODE is the server's message
                    // shown. Any other code, or a missing one read by optInt as 0 unless
                    // FAILURE_CODE is 0, gets the generic alert.
                    if (jsonObject.optInt("status_code") == ParseJson.FAILURE_CODE)
                        showOKAlertMsg(getString(R.string.txt_failed), jsonObject.optString("message"), false);
                    else
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    Log.e("Deals", "SIGNUP RESPONSE : " + "FAILED : " + str);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }

}
