/*
 * Collects an optional note for a chosen report reason and sends the report. The post details and
 * the reason string come from intent extras. The header shows the post's first thumbnail, title
 * and seller, and uses the same halfway-collapse logic as the reason list to hide the thumbnail.
 * Pressing Done posts the reason and note to the report endpoint for that post, then either
 * returns to the main screen or shows the server's message.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.util.ParseJson;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class ActivityReportReason extends ActivityBase implements AppBarLayout.OnOffsetChangedListener {
    private Toolbar toolbar;
    private SelectableRoundedImageView ivPostImage;

    private TextView tvPostTitle, tvSoldBy;
    private EditText etWriteNote;
    private Button btnDone;

    private ProductDetailsModel.Data selectedProduct;
    private String selectedReason = "";

    private boolean mIsAvatarShown = true;
    private int mMaxScrollSize;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_reason);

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

        selectedProduct = (ProductDetailsModel.Data) getIntent().getSerializableExtra("SELECTED_PRODUCT");
        // This replaces the "" default. getStringExtra returns null when the extra is missing, so
        // the default does not survive that case.
        selectedReason = getIntent().getStringExtra("SELECTED_REASON");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayoutProfile);
        appBarLayout.addOnOffsetChangedListener(this);
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        TextView tvAdditionalNote = findViewById(R.id.tvAdditionalNote);
        tvAdditionalNote.setTypeface(appData.getFontGilorySemiBold());



        ivPostImage = findViewById(R.id.ivPostImage);


        // Only the first image is used, and its thumb is loaded as given with no base URL
        // prepended.
        String url = selectedProduct.getImages().get(0).getThumb();
        Glide.with(getApplicationContext())
                .load(url)
                .asBitmap()
                .placeholder(R.drawable.icon_no_image)
                .into(ivPostImage);


        tvPostTitle = findViewById(R.id.tvPostTitle);
        tvPostTitle.setTypeface(appData.getFontGilorySemiBold());
        // A malformed escape makes unescapeJava throw; the text then keeps its layout value.
        try {
            tvPostTitle.setText(StringEscapeUtils.unescapeJava(selectedProduct.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvSoldBy = findViewById(R.id.tvSoldBy);
        tvSoldBy.setTypeface(appData.getFontGilorySemiBold());
        try {
            tvSoldBy.setText(StringEscapeUtils.unescapeJava(selectedProduct.getUser().getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        etWriteNote = findViewById(R.id.etWriteNote);
        // The note is optional; an empty field is sent as an empty additional_reason.
        etWriteNote.setTypeface(appData.getFontGiloryMedium());


        btnDone = findViewById(R.id.btnDone);
        btnDone.setTypeface(appData.getFontGilorySemiBold());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reportItem();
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

    private void reportItem() {
        // The post id goes in the path: getStringValue turns it into text that is appended to
        // URL_REPORT_ITEM.
        String url = AppConstants.URL_REPORT_ITEM.concat(getStringValue(selectedProduct.getId()));

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        // Authentication is a bearer header here, not form fields. Accept asks for JSON so that
        // error bodies can be parsed below.
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

        RequestParams params = new RequestParams();
        // reason is the display text that the previous screen passed in SELECTED_REASON.
        params.put("reason", selectedReason);
        params.put("additional_reason", etWriteNote.getText().toString());

        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Any 2xx response lands here. Only a status_code of 200 in the body returns to
                // the main screen; any other code shows the server's message.
                cancelProgressDialog();
                try {
                    String strResponse = new String(bytes, "UTF-8");
                    Log.e("Deals", "REPORT ITEM RESPONSE : " + strResponse);
                    JSONObject jObj = new JSONObject(strResponse);

                    if (jObj.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        goToMainScreen();
                    } else {
                        // optString's second argument covers a body that has no message field.
                        showOKAlertMsg(getString(R.string.txt_failed), jObj.optString("message", getString(R.string.txt_something_wrong)), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                cancelProgressDialog();
                try {
                    // bytes is null when no response arrived. The constructor then throws and the
                    // catch shows the generic failure.
                    String strResponse = new String(bytes, "UTF-8");
                    JSONObject jObj = new JSONObject(strResponse);

                    // An authorisation failure shows the server's message and then the login
                    // prompt. Any other error body shows its message in a failure alert.
                    if (jObj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jObj.optString("message"));

                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), jObj.optString("message", getString(R.string.txt_something_wrong)), false);
                    }

                    Log.e("Deals", "REPORT ITEM RESPONSE : FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // This is the same calculation as on the reason list. For example, with a range of 200, i
        // = -120 gives 60, which hides the thumbnail; scrolling back to -80 gives 40, which shows
        // it again.
        int percentage = (Math.abs(i)) * 100 / mMaxScrollSize;

        if (percentage >= 50 && mIsAvatarShown) {
            mIsAvatarShown = false;
            ivPostImage.animate().scaleY(0).scaleX(0).setDuration(120).start();
        }

        // This test also runs right after a hide at exactly 50, restoring full scale.
        if (percentage <= 50 && !mIsAvatarShown) {
            mIsAvatarShown = true;
            ivPostImage.animate().scaleY(1).scaleX(1).setDuration(120).start();
        }
    }
}
