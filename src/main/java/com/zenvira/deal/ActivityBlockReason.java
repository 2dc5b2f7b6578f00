/*
 * Final step of blocking a chat contact: it shows the contact's picture and name, takes an
 * optional note, and posts a block request with the reason chosen on the previous screen. initData
 * reads the chat user and the reason from the intent before initUi, which needs the chat user to
 * build the image URL and the name. The Done button calls blockUser, which sends an authorised
 * POST. Any successful HTTP response returns to the main screen, while an authorisation failure
 * leads to a login prompt.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.deal.model.ChatList;
import com.zenvira.deal.util.ParseJson;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class ActivityBlockReason extends ActivityBase {

    /**
     * Chat contact passed as the "CHAT_USER" extra; it supplies the picture, the name and the
     * chat_random_id sent in the request.
     */
    private ChatList selectedChatUser;
    /**
     * initData replaces the empty default with the "SELECTED_REASON" extra, which is null when the
     * extra is absent.
     */
    private String selectedReason = "";
    private Toolbar toolbar;
    private SelectableRoundedImageView ivPostImage;
    private TextView tvPostTitle;
    private EditText etWriteNote;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the report-reason layout, so initUi retitles it and hides the seller line.
        setContentView(R.layout.activity_report_reason);
        // initData must run first because initUi dereferences selectedChatUser.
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
        selectedChatUser = (ChatList) getIntent().getSerializableExtra("CHAT_USER");
        selectedReason = getIntent().getStringExtra("SELECTED_REASON");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontMedium());
        tvTitle.setText(getString(R.string.txt_block));

        TextView tvSoldBy = findViewById(R.id.tvSoldBy);
        // GONE hides the seller line and also removes the space it would take.
        tvSoldBy.setVisibility(View.GONE);

        ivPostImage = findViewById(R.id.ivPostImage);

        // The image URL is the profile base URL followed by the contact's picture name.
        String profileThumb = AppConstants.URL_PROFILE_IMAGE.concat(selectedChatUser.getProfilePic());
        Picasso.with(getApplicationContext()).load(profileThumb)
                .placeholder(R.drawable.icon_no_image).into(ivPostImage);

        tvPostTitle = findViewById(R.id.tvPostTitle);
        tvPostTitle.setTypeface(appData.getFontMedium());
        // Converts escape sequences stored in the name into real characters before display.
        tvPostTitle.setText(StringEscapeUtils.unescapeJava(selectedChatUser.getFullName()));

        etWriteNote = findViewById(R.id.etWriteNote);
        etWriteNote.setTypeface(appData.getFontRegular());

        btnDone = findViewById(R.id.btnDone);
        btnDone.setTypeface(appData.getFontRegular());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                blockUser();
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

    private void blockUser() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();
        // The token goes both in the Authorization header and as a body parameter.
        params.put("user_id", libFile.getUserId());
        params.put("token", libFile.getUserToken());
        params.put("chat_random_id", selectedChatUser.getChatRandomId());
        // The reason is the localized text chosen on the block user screen, so the wording sent
        // depends on the device language.
        params.put("reason", selectedReason);
        // The note is optional; an untouched field sends an empty string.
        params.put("additional_reason", etWriteNote.getText().toString());

        client.post(AppConstants.URL_BLOCK_USER, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.v("Deals", "BLOCK USER RESPONSE : " + response);
                    // The body is only logged, not parsed, so any successful HTTP status leads to
                    // the main screen regardless of its content.
                    goToMainScreen();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // When no body is delivered, building the string throws and is only printed,
                    // with no message shown.
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jObj = new JSONObject(response);
                    // Only the authorisation failure code shows the server message and a login
                    // prompt; other failures are only logged.
                    if (jObj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jObj.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.v("Deals", "BLOCK USER RESPONSE : FAILED : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
