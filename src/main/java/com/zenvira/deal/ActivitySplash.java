/*
 * Shows the splash layout and, after a fixed 2000 ms delay, routes the user to language selection,
 * login or the main screen, depending on what libFile holds. onCreate registers a receiver for the
 * token-fetched broadcast and sets up Crashlytics before initUi records the device id and
 * schedules the timer. onDestroy cancels the timer and unregisters the receiver. When the push
 * token arrives, the receiver signs the user in again with stored Facebook or e-mail credentials;
 * the success handlers store the returned UserData in libFile and appData and open the main
 * screen. For a signed-in user, parseNotification reads the launch extras to open a chat or the
 * rating screen.
 */
package com.zenvira.deal;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.zenvira.deal.database.ChatDataSource;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.Validator;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import io.fabric.sdk.android.Fabric;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class ActivitySplash extends ActivityBase {

    private final String TAG = getClass().getSimpleName();
    /**
     * Created with the activity so onCreate has an instance to register. onDestroy nulls it after
     * unregistering, so its null check unregisters at most once.
     */
    private AuthenticationDetailsFetchedBroadcastReceiver authenticationDetailsFetchedBroadcastReceiver = new AuthenticationDetailsFetchedBroadcastReceiver();
    /**
     * Request code sent with the READ_PHONE_STATE request in requestPermission, so the permission
     * result can be matched to that request.
     */
    public static final int RequestPermissionCode = 1;
    /**
     * Random id of the last chat notification parsed; it stays empty until a chat, image or
     * location notification is handled.
     */
    private String chatRandomId = "";
    /**
     * Created only in initUi and cancelled in onDestroy, so onDestroy depends on initUi having
     * run.
     */
    private Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Registered before the layout is set, so a token broadcast sent while the splash is
        // showing reaches the receiver. The action string must match the one onReceive checks.
        IntentFilter authenticationChangeReceiverIntentFilter = new IntentFilter("NOTIFICATION_GCM_TOKEN_FETCHED");
        registerReceiver(authenticationDetailsFetchedBroadcastReceiver, authenticationChangeReceiverIntentFilter);
        Fabric.with(this, new Crashlytics());

        setContentView(R.layout.activity_splash);
        Log.e(getClass().getSimpleName(), Validator.getFacebookHashKey(this));

        // initData only delegates to the base class here. initUi then reads the device id and
        // starts the delayed routing.
        initData();
        initUi();
    }

    /**
     * Copies every launch extra into a JSONObject and opens the screen the notification asks for.
     * Each extra is read with getString, so only string extras carry a value. "chat_type" wins
     * over "type". For example, extras {chat_type: IMAGE, type: ratting} give "IMAGE", which
     * matches "image" ignoring case and opens the chat.
     */
    private void parseNotification() {
        JSONObject jsonObject = new JSONObject();
        try {

            if (getIntent().getExtras() != null) {
                for (String key : getIntent().getExtras().keySet()) {
                    String value = getIntent().getExtras().getString(key);
                    Log.e(TAG, "Key: " + key + " Value: " + value);
                    jsonObject.put(key, value);
                }
            }
            // Stays empty when neither key is present, so neither branch matches and only the
            // notification cancel below runs.
            String notification_type = "";

            if (jsonObject.has("chat_type")) {
                notification_type = jsonObject.optString("chat_type");

            } else {
                if (jsonObject.has("type")) {
                    notification_type = jsonObject.optString("type");

                }

            }
            Log.e(getClass().getSimpleName(), "Notification type -- " + notification_type);
            if (notification_type.equalsIgnoreCase("chat") || notification_type.equalsIgnoreCase("image") || notification_type.equalsIgnoreCase("location")) {

                // The message is saved to the local chat store before ActivityChat opens, so the
                // chat screen can show it. Its random id is passed on as CHAT_RANDOM_ID.
                ChatMessage chatMessage = ParseJson.parseChatNotification(jsonObject);
                ChatDataSource chatDataSource = new ChatDataSource(getApplicationContext());
                chatDataSource.addMessage(chatMessage);
                chatRandomId = chatMessage.getChatRandomId();
                Intent intent = new Intent(getApplicationContext(), ActivityChat.class);
                // NEW_TASK together with CLEAR_TASK clears the existing task before the chat
                // starts, so going back from the chat does not return here.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                intent.putExtra("CHAT_RANDOM_ID", chatRandomId);
                startActivity(intent);

            } else {

                // Unlike the chat types, this check is case-sensitive and matches only the exact
                // string "ratting".
                if (notification_type.equals("ratting")) {
                    Log.e("Notification type --->", "Rate");
                    Intent ratingIntent = new Intent(getApplicationContext(), ActivityNotification.class);
                    ratingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    ratingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    ratingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ratingIntent.putExtra("IS_NOTIFICATION", true);
                    startActivity(ratingIntent);

                }
            }
            // Clears all of the app's notifications on API 19 and above, whether or not a
            // notification type matched.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancelAll();
            }
        } catch (JSONException err) {
            err.printStackTrace();
        }
    }


    @Override
    protected void onDestroy() {
        // Cancelling stops a pending goToNextStep when the splash is destroyed before the 2000 ms
        // delay ends.
        timer.cancel();
        if (authenticationDetailsFetchedBroadcastReceiver != null) {
            unregisterReceiver(authenticationDetailsFetchedBroadcastReceiver);
            authenticationDetailsFetchedBroadcastReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initUi() {
        // getDeviceId needs READ_PHONE_STATE. Without it a SecurityException is caught and
        // setDeviceId is skipped, and the receiver then routes nothing while the stored device id
        // is empty.
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        try {
            String imei = telephonyManager.getDeviceId();
            libFile.setDeviceId(imei);

        } catch (SecurityException err) {
            err.printStackTrace();
        }

        // TimerTask runs on the timer's background thread, so runOnUiThread moves goToNextStep to
        // the main thread, where it starts activities.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        goToNextStep();
                    }
                });
            }
        }, 2000);


    }

    /**
     * Signs in again with the stored Facebook profile (social-login), as ActivityLogin does, then
     * opens the main screen. A failure only logs: the timer in initUi still routes on.
     */
    private void userFbLogin() {
        AsyncHttpClient client = new AsyncHttpClient();
        // Timeout of 60000 ms. Both login calls send the same Accept and os-type headers.
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        RequestParams params = new RequestParams();
        params.put("fb_id", libFile.getFbId());
        params.put("email", libFile.getEmailId());
        params.put("device_token", libFile.getDeviceToken());
        params.put("full_name", libFile.getFullName());
        client.post(AppConstants.URL_FB_LOGIN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.e("Deals", "FB LOGIN RESPONSE : " + str);
                    // A UserData with an empty user id counts as a rejected sign-in: nothing is
                    // stored and no screen opens.
                    UserData userData = ParseJson.newUserSignIn(str);
                    if (!userData.getUserId().equals("")) {
                        // The e-mail is read before setUserData and written back after it, so
                        // libFile's e-mail ends up as it was before the call, whatever setUserData
                        // stores.
                        String email = libFile.getEmailId();
                        libFile.setUserData(userData);
                        appData.setUserData(userData);
                        libFile.setFbId(appData.getUserData().getFbId());
                        libFile.setFullName(appData.getUserData().getFullName());
                        // Setting this flag makes the receiver choose userFbLogin again on later
                        // launches.
                        libFile.setFbLogin(true);
                        libFile.setUserId(appData.getUserData().getUserId());
                        libFile.setUserToken(appData.getUserData().getUserToken());
                        libFile.setEmailId(email);
                        goToMainScreen();
                    }
                } catch (Exception e) {
                    // Any exception, such as a parse error or a null user id, is only printed and
                    // no navigation follows.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Deals", "FB LOGIN RESPONSE : FAILED : " + statusCode);
            }
        });
    }

    /**
     * Signs in again with the stored e-mail and password (login), as ActivityLogin does, then
     * opens the main screen. A failure only logs: the timer in initUi still routes on.
     */
    private void userLogin() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        RequestParams params = new RequestParams();
        params.put("email", libFile.getEmailId());
        params.put("password", libFile.getPassword());
        params.put("device_token", libFile.getDeviceToken());
        client.post(AppConstants.URL_LOGIN, params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String str = new String(responseBody, "UTF-8");
                    Log.e("Deals", "LOGIN RESPONSE : " + str);
                    UserData userData = ParseJson.newUserSignIn(str);
                    if (!userData.getUserId().equals("")) {
                        libFile.setUserData(userData);
                        appData.setUserData(userData);
                        libFile.setUserId(appData.getUserData().getUserId());
                        libFile.setUserToken(appData.getUserData().getUserToken());
                        // Unlike the Facebook path, this stores the e-mail returned by the server
                        // and also keeps the search history.
                        libFile.setEmailId(appData.getUserData().getEmail());
                        libFile.setSearchHistory(userData.getSearchHistory());
                        goToMainScreen();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                Log.e("Deals", "LOGIN RESPONSE : FAILED : " + statusCode);
            }
        });
    }

    /**
     * Routes the user onward once the push token has been fetched.
     */
    public class AuthenticationDetailsFetchedBroadcastReceiver extends BroadcastReceiver {
        @Override
        public
        synchronized void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase("NOTIFICATION_GCM_TOKEN_FETCHED")) {
                Log.e("Deals", "DEVICE TOKEN RECEIVED : " + libFile.getDeviceToken());
                // If the device id or the push token is empty, this receiver does nothing, and
                // only the timer's goToNextStep routes the user.
                if (!libFile.getDeviceId().equals("")) {
                    if (!libFile.getDeviceToken().equals("")) {
                        // Stored credentials present
                        if (!libFile.getEmailId().equals("") || !libFile.getPassword().equals("")) {
                            if (libFile.isFbLogin()) {
                                userFbLogin();
                            } else {
                                userLogin();
                            }

                        } else {


                            // With no stored credentials, an empty language leads to language
                            // selection and any stored language leads to the login screen.
                            if (libFile.getLanguage().equals("")) {
                                goToLanguageSelectScreen();
                            } else {
                                Log.e(TAG,"In onReceive else condition......");
                                goToLoginScreen();
                            }
                        }


                    }
                }

            }
        }
    }

    /**
     * Runs on the UI thread 2000 ms after initUi. TextUtils.isEmpty treats null as empty, unlike
     * the equals("") checks in the receiver. For a signed-in user, any cached UserData is copied
     * into appData first, and parseNotification runs after goToMainScreen, so a chat or rating
     * screen it opens is started last.
     */
    private void goToNextStep() {
        Log.e(TAG, "user id ---- "+libFile.getUserId());
        if (TextUtils.isEmpty(libFile.getUserId())) {
            Log.e(TAG,"In if condition 1........");
            if (TextUtils.isEmpty(libFile.getLanguage())) {
                Log.e(TAG,"In if condition 2........");
                goToLanguageSelectScreen();
            } else {
                Log.e(TAG,"In else condition 1........");
                goToLoginScreen();
            }
        } else {
            if (libFile.getUserData()!= null){
                Log.e(TAG,"In else condition 1........");
                appData.setUserData(libFile.getUserData());
            }
            Log.e(TAG,"In else condition 2........");
            goToMainScreen();
            parseNotification();
        }
        Log.e("Deals", "DEVICE TOKEN : " + libFile.getDeviceToken());
        Log.e("Deals", "Waiting for remaining authentication parameters to become available....");
    }

        /**
         * Asks for READ_PHONE_STATE, the permission getDeviceId in initUi needs. The answer comes
         * back with RequestPermissionCode.
         */
        private void requestPermission () {
            // Permission Request
            ActivityCompat.requestPermissions(this, new String[]{
                    "android.permission.READ_PHONE_STATE"

            }, RequestPermissionCode);


        }

        /**
         * Returns true only when READ_PHONE_STATE is currently granted; any other result from
         * checkSelfPermission gives false.
         */
        public boolean checkPermission () {
            int FirstPermissionResult = ContextCompat.checkSelfPermission(this,
                    "android.permission.READ_PHONE_STATE");
            return FirstPermissionResult == PackageManager.PERMISSION_GRANTED;
        }






}
