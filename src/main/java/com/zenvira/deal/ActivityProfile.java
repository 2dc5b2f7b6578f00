/*
 * Shows the signed-in user's profile and their own items, and hosts the account buttons. onCreate
 * creates the item list before the views, then fires two independent requests. One fills the
 * header from a ProfileModel. The other refills the shared item list in place and refreshes the
 * grid. Both send the stored user token as a bearer header, and both turn an authorisation-failure
 * reply into the server's message plus a login prompt. When a screen started from here returns
 * RESULT_OK, onActivityResult reloads only the part that changed.
 */
package com.zenvira.deal;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.adapter.AdapterPost;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.ProfileModel;
import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.Validator;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

/**
 * The signed-in user's own profile (myProfile): details, own items, and the account options
 * (edit profile, change password, language, about, terms, sign out).
 */
public class ActivityProfile extends ActivityBase {

    private Toolbar toolbar;
    private CircularImageView ivImage;
    private TextView tvName, tvEmail, tvJoinedDate, tvRating, tvItemsSold, tvMyItems, tvNoPost;
    private RecyclerView rvMyPost;
    /**
     * Wraps alMyPost itself, so the list must be refilled in place (clear/addAll) and never
     * replaced, or the grid would keep showing the old list.
     */
    private AdapterPost adpPost;
    private ArrayList<NewProducts.Record> alMyPost;
    /**
     * Holds the last reply that carried data; a reply without data leaves both this field and the
     * header unchanged.
     */
    private ProfileModel profileModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Must run before initUi, because the adapter built there takes the list that initData
        // creates.
        initData();
        initUi();
        // The two requests are independent and their replies can arrive in either order.
        getProfileData();
        getMyPost();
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
        alMyPost = new ArrayList<>();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child screen leaves the shown data as it is.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 123: the profile was updated. 1002: an item was deleted or reposted.
        if (requestCode == 123) {
            getProfileData();
        } else if (requestCode == 1002) {
            getMyPost();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Clears the action bar title so that only the layout's own tvTitle shows.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        ivImage = findViewById(R.id.ivImage);
        tvName = findViewById(R.id.tvName);
        tvName.setTypeface(appData.getFontGilorySemiBold());
        tvEmail = findViewById(R.id.tvEmail);
        tvEmail.setTypeface(appData.getFontGiloryMedium());
        tvJoinedDate = findViewById(R.id.tvJoinedDate);
        tvJoinedDate.setTypeface(appData.getFontGiloryMedium());
        tvRating = findViewById(R.id.tvRating);
        tvRating.setTypeface(appData.getFontGiloryMedium());
        tvItemsSold = findViewById(R.id.tvItemsSold);
        tvItemsSold.setTypeface(appData.getFontGiloryMedium());

        Button btnEditProfile = findViewById(R.id.btnEditProfile);
        btnEditProfile.setTypeface(appData.getFontGilorySemiBold());
        btnEditProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToUpdateProfileScreen();
            }
        });

        Button btnChangePassword = findViewById(R.id.btnChangePassword);
        btnChangePassword.setTypeface(appData.getFontGilorySemiBold());
        btnChangePassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToChangePwdScreen();
            }
        });

        Button btnLanguage = findViewById(R.id.btnLanguage);
        btnLanguage.setTypeface(appData.getFontGilorySemiBold());
        btnLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToLanguageWithClearCache();
            }
        });

        Button btnAbout = findViewById(R.id.btnAbout);
        btnAbout.setTypeface(appData.getFontGilorySemiBold());
        btnAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToAboutScreen();
            }
        });

        Button btnTerms = findViewById(R.id.btnTerms);
        btnTerms.setTypeface(appData.getFontGilorySemiBold());
        btnTerms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToTermsOfServiceScreen();
            }
        });

        Button btnSignOut = findViewById(R.id.btnSignOut);
        btnSignOut.setTypeface(appData.getFontGilorySemiBold());
        btnSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sign-out steps run only after the user confirms.
                showYesNoAlertMsg(getString(R.string.txt_profile_sign_out_confirm), new Runnable() {
                    @Override
                    public void run() {
                        // Every stored preference goes, the Facebook session too.
                        logout();
                        libFile.clearCache();
                        goToLoginWithClearCache();
                    }
                });
            }
        });

        tvMyItems = findViewById(R.id.tvMyItems);
        tvMyItems.setTypeface(appData.getFontGilorySemiBold());
        tvNoPost = findViewById(R.id.tvNoPost);
        tvNoPost.setTypeface(appData.getFontGiloryMedium());

        rvMyPost = findViewById(R.id.rvMyPost);
        rvMyPost.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // The outer NestedScrollView does the scrolling.
        rvMyPost.setNestedScrollingEnabled(false);
        // The user's own items: no heart, as it is never shown on one's own items.
        adpPost = new AdapterPost(this, alMyPost, new AdapterPost.OnPostClickListener() {
            @Override
            public void onPostClick(int position) {
                // The clicked position indexes alMyPost, the list the adapter shows, and the
                // item's id is passed on as a string.
                getProductDetails(getStringValue(alMyPost.get(position).getId()), position);
            }
        }, null);
        rvMyPost.setAdapter(adpPost);
    }

    private void getProfileData() {
        // No progress dialog here; only getMyPost shows one, so the header fills in silently.
        AsyncHttpClient client = new AsyncHttpClient();
        // A 60-second timeout, in milliseconds.
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.get(AppConstants.URL_GET_PROFILE_INFO, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("Deals", "MY PROFILE RESPONSE : " + responseString);
                    // The TypeToken only yields ProfileModel's plain type; the catch below covers
                    // malformed JSON, which leaves the header untouched.
                    Type collectionType = new TypeToken<ProfileModel>() {
                    }.getType();
                    ProfileModel model = new Gson().fromJson(responseString, collectionType);
                    if (model != null && model.getData() != null) {
                        profileModel = model;
                        setData(profileModel);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    // A null or non-JSON error body throws here and is only printed, so no dialog
                    // appears and nothing is logged.
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only the authorisation-failure code leads to the message and the login
                    // prompt; any other failure code is just logged.
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "MY PROFILE RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setData(ProfileModel mProfile) {
        ProfileModel.Data data = mProfile.getData();
        // Glide is bound to the application context, not this activity; the default profile icon
        // shows until the thumbnail loads and stays if it doesn't.
        Glide.with(getApplicationContext())
                .load(data.getProfileThumb())
                .asBitmap()
                .placeholder(R.drawable.icon_profile_default)
                .into(ivImage);

        try {
            tvName.setText(StringEscapeUtils.unescapeJava(data.getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvEmail.setText(data.getEmail());

        // Without a joining date the field keeps its layout text rather than showing a bare label.
        if (!TextUtils.isEmpty(data.getJoiningDate())) {
            tvJoinedDate.setText(getString(R.string.txt_user_joined_date).concat(" ")
                    .concat(Validator.getDateFormattedTime(data.getJoiningDate())));
        }

        // One decimal place: 4.27 shows "4.3".
        double rating = data.getRatting() == null ? 0.0 : data.getRatting();
        tvRating.setText(String.format(getString(R.string.txt_pd_rating), new DecimalFormat("0.0").format(rating)));

        // A missing sold count shows as "0".
        int soldItems = data.getSoldItems() == null ? 0 : data.getSoldItems();
        tvItemsSold.setText(String.valueOf(soldItems) + " " + getString(R.string.txt_item_sold));
    }

    private void getMyPost() {
        // The user id is appended directly to the base URL to build the request path.
        String url = AppConstants.URL_GET_POST.concat(libFile.getUserId());
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();
        // All of the user's items come at offset 0.
        params.put("offset", 0);
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog opened here is closed in both onSuccess and onFailure.
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                cancelProgressDialog();
                try {
                    Log.e("Deals", "MY POST RESPONSE : " + responseString);
                    List<NewProducts.Record> alPost = ParseJson.parseUserSalePost(responseString);
                    int count = ParseJson.parsePostCount(responseString);
                    // If either parse call throws, the list is never cleared and the previous
                    // items remain.
                    alMyPost.clear();
                    alMyPost.addAll(alPost);
                    // The reply may carry no count; the items loaded are the least there are.
                    tvMyItems.setText(getString(R.string.txt_profile_my_items) + " (" + Math.max(count, alMyPost.size()) + ")");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Outside the try, so the grid and the empty label follow the list even when
                // parsing fails.
                adpPost.notifyDataSetChanged();
                // The empty-state label is visible exactly when the list ends up empty.
                tvNoPost.setVisibility(alMyPost.size() > 0 ? View.GONE : View.VISIBLE);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Closes the dialog before parsing, so a bad error body cannot leave it open.
                cancelProgressDialog();
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "MY POST RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
