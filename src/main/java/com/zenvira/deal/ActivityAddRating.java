/*
 * Shows a product and the user being rated, takes a star rating, and posts it to one of two server
 * endpoints. initData reads the intent extras (a mode flag, the rated user, the product and a
 * notification id). initUi then binds the views, and it needs the user and product extras to be
 * present. The Done button calls addRating, which picks the URL and parameter names from the flag
 * and sends an authorised POST. A success status code leads to the main screen, and an
 * authorisation failure leads to a login prompt. The activity also listens to app bar offsets to
 * shrink or restore the post image as the header collapses.
 */
package com.zenvira.deal;

import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

/**
 * This screen is used to add a rating for a user
 */
public class ActivityAddRating extends ActivityBase implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Holds the runtime simple class name and is used as the log tag for this screen's messages.
     */
    private final String TAG = getClass().getSimpleName();
    /**
     * Chooses the request shape in addRating: true uses the add-rate URL with the product id and a
     * "ratting" parameter, false uses the review URL with "notification_id" and "rate"; the flag
     * stays false when the extra is absent.
     */
    private boolean isFromChooseBuyer;
    private NewBuyerListModel.Datum rateBuyerModel;
    private NewProducts.Record selectedProduct;
    /**
     * initData replaces the empty default with getStringExtra, which gives null when the extra is
     * missing; here the value is only written to the log.
     */
    private String notificationId = "";
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    /**
     * Total scroll range of the app bar, used as the denominator in onOffsetChanged; it can still
     * be 0 when read in initUi, so it is re-read there.
     */
    private int mMaxScrollSize;
    /**
     * True while the post image is at full scale, so each shrink or grow animation starts once per
     * threshold crossing.
     */
    private boolean mIsAvatarShown = true;
    private RoundedImageView ivPostImage;
    private TextView tvPostTitle, tvPrice, tvDescription, tvUserName;
    private CircularImageView ivUserImage;
    private RatingBar ratBar;
    private Button btnDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_rating);
        // Order matters: initUi dereferences rateBuyerModel and selectedProduct, which initData
        // fills.
        initData();
        initUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called after super.onBackPressed so that the slide animation replaces the default
        // closing transition.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // If an extra has an unexpected type, the cast exception is printed and the remaining
        // fields keep their defaults; a null model then fails later in initUi.
        try {
            isFromChooseBuyer = getIntent().getBooleanExtra("FROM_CHOOSE_BUYER", false);
            Log.e(TAG, "IsFromChooseBuyer value === " + isFromChooseBuyer);

            rateBuyerModel = (NewBuyerListModel.Datum) getIntent().getSerializableExtra("SELECTED_RATE_USER");
            selectedProduct = (NewProducts.Record) getIntent().getSerializableExtra("SELECTED_PRODUCT");

            notificationId = getIntent().getStringExtra("NOTIFICATION_ID");
            Log.e(TAG, "Notification ID === " + notificationId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // Shows the up arrow; its click arrives as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(appData.getFontGilorySemiBold());
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        // The collapsed title aligns to the start for english or spanish and to the end for any
        // other language stored in libFile.
        if (libFile.getLanguage().equalsIgnoreCase("english") || libFile.getLanguage().equalsIgnoreCase("spanish"))
            collapsingToolbar.setCollapsedTitleGravity(Gravity.START);
        else
            collapsingToolbar.setCollapsedTitleGravity(Gravity.END);

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayoutProfile);
        appBarLayout.addOnOffsetChangedListener(this);
        // Before the first layout pass this can be 0, so onOffsetChanged re-reads it on its first
        // callback.
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        ivPostImage = findViewById(R.id.ivPostImage);
        // Loads the image only for a non-empty URL, decoded as a bitmap resized to 150x150 and
        // cached on disk in both source and resized forms.
        if (!TextUtils.isEmpty(selectedProduct.getImage())) {
            Glide.with(this).load(selectedProduct.getImage()).asBitmap()
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(150, 150).placeholder(R.drawable.icon_no_image).into(ivPostImage);
        }

        tvPostTitle = findViewById(R.id.tvPostTitle);
        tvPostTitle.setTypeface(appData.getFontGilorySemiBold());
        tvPostTitle.setText(StringEscapeUtils.unescapeJava(selectedProduct.getTitle()));

        tvPrice = findViewById(R.id.tvPrice);
        tvPrice.setTypeface(appData.getFontGilorySemiBold());
        // An isFree value of 1 shows the localized free text; otherwise the symbol, a space and
        // the price are joined, e.g. "$" and "25" give "$ 25".
        if (selectedProduct.getIsFree() == 1)
            tvPrice.setText(getString(R.string.txt_free));
        else
            tvPrice.setText(selectedProduct.getCurrencySymbol().concat(" ").concat(selectedProduct.getPrice()));

        tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setTypeface(appData.getFontGiloryMedium());
        tvDescription.setText(StringEscapeUtils.unescapeJava(selectedProduct.getDesc()));

        ivUserImage = findViewById(R.id.ivUserImage);
        // Uses the application context, so this Glide request follows the application's lifecycle
        // rather than this activity's.
        Glide.with(getApplicationContext()).load(rateBuyerModel.getProfileThumb()).asBitmap()
                .diskCacheStrategy(DiskCacheStrategy.ALL).override(120, 120)
                .placeholder(R.drawable.icon_profile_default).into(ivUserImage);

        tvUserName = findViewById(R.id.tvUserName);
        tvUserName.setTypeface(appData.getFontGilorySemiBold());
        // Decodes percent escapes and turns '+' into a space, e.g. "first+last" becomes "first
        // last", using the platform default charset.
        tvUserName.setText(URLDecoder.decode(rateBuyerModel.getName()));

        ratBar = findViewById(R.id.ratBar);
        btnDone = findViewById(R.id.btnDone);
        btnDone.setTypeface(appData.getFontGilorySemiBold());
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addRating();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sends the toolbar up arrow through onBackPressed so that it gets the same slide
        // animation and finish.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void addRating() {
        // This block only logs; if building the message throws, the exception is printed and the
        // request still goes ahead.
        try {
            Log.e(TAG, "userid - " + libFile.getUserId()
                    + "--receiveruserid--" + rateBuyerModel.getId() + "--rating--"
                    + ratBar.getRating() + "--postid--" + selectedProduct.getId() + "--notificatioid--" + notificationId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String url;
        // In choose-buyer mode the product id, converted by getStringValue, is appended to the
        // add-rate URL; the other mode posts to a fixed review URL.
        if (isFromChooseBuyer) {
            url = AppConstants.URL_ADD_RATE.concat(getStringValue(selectedProduct.getId()));
        } else {
            url = AppConstants.URL_REVIEW_RATE;
        }

        Log.e(TAG, "FULL URL = " + url);
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms timeout; the headers ask for JSON, tag the client as ANDROID and send the
        // stored token as a bearer credential.
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();

        if (isFromChooseBuyer) {
            params.put("user_id", rateBuyerModel.getId());
            // getRating returns a float in star steps, e.g. 3.5 for three and a half stars.
            params.put("ratting", ratBar.getRating());
        } else {
            params.put("user_id", rateBuyerModel.getId());
            params.put("notification_id", selectedProduct.getId());
            params.put("rate", ratBar.getRating());
        }

        // onStart shows the progress dialog, and each outcome callback dismisses it before
        // handling the response.
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    // The body is decoded as UTF-8 and parsed as JSON; a body that is not JSON
                    // throws, is printed, and leaves the screen open with no message.
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", "ADD RATING RESPONSE : " + response);

                    JSONObject jObj = new JSONObject(response);

                    // Success needs a status_code field equal to ParseJson.SUCCESS_CODE; an HTTP
                    // success whose body carries any other code shows the generic failure alert.
                    if (jObj.has("status_code") && jObj.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        Toast.makeText(ActivityAddRating.this, getString(R.string.txt_add_rate_success), Toast.LENGTH_LONG).show();
                        goToMainScreenWithAds();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // When no body is delivered, building the string throws and is only printed,
                    // so no dialog appears.
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jObj = new JSONObject(response);
                    // Only the authorisation failure code shows the server message and a login
                    // prompt; other failures are only logged.
                    if (jObj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jObj.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "ADD RATING RESPONSE : FAILED : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Fills the scroll range lazily when initUi read 0 before layout.
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        // Integer percentage of collapse, e.g. offset -60 with range 150 gives 60*100/150 = 40,
        // which counts as collapsed.
        int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

        // Exactly 40 counts as collapsed, so at most one check fires in a callback.
        // mIsAvatarShown makes it fire once per state change, so the 120 ms scale animation is not
        // restarted on every offset callback.
        if (percentage >= 40 && mIsAvatarShown) {
            mIsAvatarShown = false;
            // Shrinks the image to zero scale on both axes over 120 ms.
            ivPostImage.animate().scaleY(0).scaleX(0).setDuration(120).start();
        }

        if (percentage < 40 && !mIsAvatarShown) {
            mIsAvatarShown = true;
            // Restores full scale when the header expands again below 40 percent.
            ivPostImage.animate().scaleY(1).scaleX(1).setDuration(120).start();
        }
    }
}
