/*
 * Shows another user's public profile: a collapsing header with avatar, name, rating and join
 * date, and a two-column grid of that user's sale posts that loads page by page. onCreate reads
 * the user id and rating from the launching Intent and builds the views. It then starts two
 * separate authenticated requests: one fills the header through setData, and the other appends a
 * page of posts to alSale, which the inner AdapterSale renders directly. Reaching the bottom of
 * the outer NestedScrollView asks for the next page, using the current list size as the offset,
 * until the server's count is reached. Tapping a heart toggles a favourite on the server, and
 * tapping a card fetches full details before opening ActivityProductDetail.
 */
package com.zenvira.deal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.ProfileModel;
import com.zenvira.deal.model.StatusChangedModel;
import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.Validator;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityOtherUserProfile extends ActivityBase implements AppBarLayout.OnOffsetChangedListener {

    /**
     * Log tag taken from the runtime class's simple name.
     */
    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private CollapsingToolbarLayout collapsingToolbar;
    private RoundedImageView ivImage;
    private TextView tvName, tvOtherUserRating, tvSale, tvUserJoinedDate, tvItemsSold;
    private RelativeLayout rlvImage;
    /**
     * Total scroll range of the app bar, used as the denominator of the collapse percentage in
     * onOffsetChanged; it can be 0 when read before layout, so onOffsetChanged fills it in later.
     */
    private int mMaxScrollSize;
    /**
     * Remembers whether the avatar is currently scaled up, so each scale animation starts once per
     * crossing of the 50 percent mark rather than on every offset callback.
     */
    private boolean mIsAvatarShown = true;
    /**
     * Appended unchanged to the profile and post URLs; comes from the SELECTED_USER extra.
     */
    private String mOtherUserId = "";
    /**
     * Rating shown in the header; it comes from the SELECTED_USER_RATING extra, not from the
     * profile response.
     */
    private double mOtherUserRating = 0.0;
    /**
     * Null until the profile response is parsed; onOffsetChanged checks it before reading the
     * name.
     */
    private ProfileModel profileModel;
    private AdapterSale adpSale;
    /**
     * Server-reported total number of posts; it stays 0 until the first page arrives, so the
     * bottom-of-scroll check cannot request more pages before then.
     */
    private int MAX_SALE_COUNT = 0;
    /**
     * Posts loaded so far, shared by paging, the adapter and the favourite toggle; adapter
     * positions index straight into it, and its size is the next page offset.
     */
    private ArrayList<NewProducts.Record> alSale;
    private RecyclerView rvSale;
    private NestedScrollView nsdOtherUserProfile;
    /**
     * Set to the bound row position on each heart tap.
     */
    private int selectedPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_user_profile);

        // Order matters: initData creates alSale and reads the user id before either request uses
        // them, and initUi binds the views that the response handlers write into.
        initData();
        initUi();
        getProfileData();
        getSalePost();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the left-to-right slide as this screen closes.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        alSale = new ArrayList<>();
        // Both values come from the launching Intent; the rating falls back to 0.0 when the extra
        // is absent.
        mOtherUserId = getIntent().getStringExtra("SELECTED_USER");
        mOtherUserRating = getIntent().getDoubleExtra("SELECTED_USER_RATING", 0.0);

        Log.e(TAG, "Other user id - " + mOtherUserId);
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(appData.getFontGilorySemiBold());
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        // English and Spanish settings place the collapsed title at the start; every other
        // language setting places it at the end.
        if (libFile.getLanguage().equalsIgnoreCase("english") || libFile.getLanguage().equalsIgnoreCase("spanish")) {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.START);

        } else {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.END);
        }
        rlvImage = findViewById(R.id.rlvImage);
        AppBarLayout appbarLayout = findViewById(R.id.appBarLayoutProfile);
        appbarLayout.addOnOffsetChangedListener(this);
        // Read before layout this may be 0; onOffsetChanged reloads it on the first callback in
        // that case.
        mMaxScrollSize = appbarLayout.getTotalScrollRange();

        ivImage = findViewById(R.id.ivImage);

        tvName = findViewById(R.id.tvName);
        tvName.setTypeface(appData.getFontGiloryMedium());

        tvUserJoinedDate = findViewById(R.id.tvJoindedDate);
        tvUserJoinedDate.setTypeface(appData.getFontGiloryMedium());

        tvItemsSold = findViewById(R.id.tvItemsSold);
        tvItemsSold.setTypeface(appData.getFontGilorySemiBold());

        tvOtherUserRating = findViewById(R.id.tvOtherUserRating);
        tvOtherUserRating.setTypeface(appData.getFontGilorySemiBold());

        tvSale = findViewById(R.id.tvSale);
        tvSale.setTypeface(appData.getFontGilorySemiBold());

        rvSale = findViewById(R.id.rvSale);
        // Two columns laid out vertically, with cells of different heights packed into a staggered
        // grid.
        rvSale.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        // With nested scrolling off, the outer NestedScrollView does all the scrolling, so its
        // scroll listener below sees the grid's scrolling too.
        rvSale.setNestedScrollingEnabled(false);
        adpSale = new AdapterSale();
        rvSale.setAdapter(adpSale);

        nsdOtherUserProfile = findViewById(R.id.nsdOtherUserProfile);
        // Loads the next page of sale posts once the bottom is reached
        nsdOtherUserProfile.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY == 0) {
                    Log.e(TAG, "TOP REACHED");
                }
                // The bottom is reached when the scroll equals content height minus viewport
                // height; for example, 3000 px of content in an 1800 px viewport reaches the
                // bottom at scrollY 1200.
                if (scrollY == (v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight())) {
                    Log.e(TAG, "BOTTOM REACHED");
                    // Pages only while fewer posts are held than the server total; for example,
                    // with 20 of 45 loaded this requests offset 20.
                    if (rvSale.getVisibility() == View.VISIBLE && alSale.size() < MAX_SALE_COUNT) {
                        Log.e(TAG, "Sale list is visible =================>");
                        getSalePost();
                    }
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_blank, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The toolbar's up arrow goes through onBackPressed, so it gets the same slide
            // transition as the back key.
            case android.R.id.home:
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void getProfileData() {
        // Request URL is the profile endpoint with the user id appended.
        String url = AppConstants.URL_GET_PROFILE_DATA.concat(mOtherUserId);
        AsyncHttpClient client = new AsyncHttpClient();
        // Sixty-second timeout; the JSON Accept header, OS header and bearer token from libFile go
        // on every request in this class.
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.get(url, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("Deals", "USERS PROFILE RESPONSE : " + responseString);
                    Gson gson = new Gson();
                    Type collectionType = new TypeToken<ProfileModel>() {
                    }.getType();
                    // The whole body is mapped onto ProfileModel and handed to setData; malformed
                    // JSON or a missing data object throws into the catch below, and the header
                    // keeps its layout defaults.
                    profileModel = gson.fromJson(responseString, collectionType);
                    setData(profileModel);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Dismisses the shared progress dialog, although this request's onStart never
                // shows one.
                cancelProgressDialog();
                try {
                    // The error body is read as JSON; when its status_code equals the
                    // authorisation failure code, the server message and a login alert are shown.
                    // A body that is not JSON ends in the catch.
                    JSONObject jsonObject=new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE)
                    {  showMsgDialog(jsonObject.optString("message"));
                        ActivityOtherUserProfile.this.showLoginAlert(true);
                    }
                    Log.e("Deals", "USERS POST RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getSalePost() {
        // Request URL is the posts endpoint with the user id appended; paging goes in the query
        // parameters.
        String url = AppConstants.URL_GET_POST.concat(mOtherUserId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();
        // Offset equals the number of posts already held, so each page starts after them; after a
        // first page of 10 the next call sends offset 10.
        params.put("offset", alSale.size());
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // A progress dialog covers each page load and is dismissed in both onSuccess and
                // onFailure.
                ActivityOtherUserProfile.this.showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                cancelProgressDialog();
                try {
                    Log.e("Deals", "PRODUCT LIST RESPONSE : " + responseString);
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        // Posts are read from data.records and the total from data.count; if data
                        // is absent, the exception skips the inner catch and lands in the outer
                        // one, so the counts and labels below are not updated.
                        JSONArray jsonArray = jsonObject.optJSONObject("data").optJSONArray("records");
                        // The server's total, which the bottom check pages up to.
                        MAX_SALE_COUNT = jsonObject.optJSONObject("data").optInt("count");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            NewProducts p = new NewProducts();
                            // Record is an inner class, so each record needs an enclosing
                            // NewProducts instance to be created.
                            NewProducts.Record record = p.new Record();
                            JSONObject pObject = jsonArray.optJSONObject(i);
                            // Each field is copied only when its key is present; missing keys
                            // leave the Record's own defaults in place.
                            if (pObject.has("id"))
                                record.setId(pObject.optInt("id"));

                            if (pObject.has("title")) {
                                record.setTitle(pObject.optString("title"));
                            }

                            if (pObject.has("price")) {
                                record.setPrice(pObject.optString("price"));
                            }

                            if (pObject.has("currency_symbol")){
                                record.setCurrencySymbol(pObject.optString("currency_symbol"));
                            }

                            if (pObject.has("user_id")) {
                                record.setUserId(pObject.optInt("user_id"));
                            }

                            if (pObject.has("thumb")) {
                                record.setThumb(pObject.optString("thumb"));
                            }

                            if (pObject.has("image")) {
                                record.setImage(pObject.optString("image"));
                            }

                            if (pObject.has("is_sold")) {
                                record.setIsSold(pObject.optInt("is_sold"));
                            }

                            if (pObject.has("is_free")) {
                                record.setIsFree(pObject.optInt("is_free"));
                            }

                            if (pObject.has("desc")) {
                                record.setDesc(pObject.optString("desc"));
                            }

                            if (pObject.has("distance")) {
                                record.setDistance(pObject.optString("distance"));
                            }

                            if (pObject.has("is_favourite")) {
                                record.setIsFavourite(pObject.optInt("is_favourite"));
                            }

                            // The record is added only when alSale.contains, which relies on
                            // Record.equals, finds no equal entry already in the list.
                            if (!alSale.contains(record)) {
                                alSale.add(record);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Counts sold posts across the whole loaded list rather than just this page,
                    // so the label grows as pages arrive.
                    int soldItems = 0;
                    for (int i = 0; i < alSale.size(); i++) {
                        if (alSale.get(i).getIsSold() == 1) {
                            soldItems++;
                        }
                    }
                    Log.e(TAG, "Total sold item - " + soldItems);
                    // Both branches produce the form "<count> <label>"; zero sold gives "0
                    // <label>".
                    if (soldItems==0)
                        tvItemsSold.setText("0"+" "+getResources().getString(R.string.txt_item_sold));
                    else
                        tvItemsSold.setText(String.valueOf(soldItems) + " " + getResources().getString(R.string.txt_item_sold));

                    // The header shows how many posts are loaded, not the server total; with 20 of
                    // 45 loaded it reads "(20)".
                    tvSale.setText(getString(R.string.txt_sale) + " (" + String.valueOf(alSale.size()) + ")");

                    Log.e("Deals", "PRODUCT LIST RESPONSE SIZE : " + alSale.size());

                    // Full refresh, because records were appended in place to the list the adapter
                    // reads.
                    adpSale.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                cancelProgressDialog();
                try {
                    JSONObject jsonObject=new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE)
                    {  showMsgDialog(jsonObject.optString("message"));
                        ActivityOtherUserProfile.this.showLoginAlert(true);
                    }
                    Log.e("Deals", "USERS POST RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void addRemoveFavorite(String strPostId, final int position) {
        // The same POST to the favourite endpoint with the post id serves both to add and to
        // remove; the reply says which happened.
        String url = AppConstants.URL_FAVORITE_ITEM.concat(strPostId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", "FAVORITE RESPONSE : " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // The flag changes only on the success code: the message "Post favourite" sets
                    // it to 1, and any other message sets it to 0. A reply without a message
                    // leaves the flag as it was.
                    if (jsonObject.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        if (jsonObject.has("message")) {
                            if (jsonObject.optString("message").equalsIgnoreCase("Post favourite")) {
                                alSale.get(position).setIsFavourite(1);
                            } else {
                                alSale.get(position).setIsFavourite(0);
                            }
                        }
                        adpSale.notifyDataSetChanged();
                    }
                    // Runs whatever the status code and sends the row's current favourite flag for
                    // this post id to StatusChangedModel.getInstance(). The row is chosen by the
                    // position captured when the heart was tapped.
                    StatusChangedModel.getInstance().changePostSaveState(alSale.get(position).getId(),
                            alSale.get(position).getIsFavourite());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                try {

                    // The error bytes are decoded as UTF-8 and parsed for the authorisation check;
                    // a null or non-JSON body ends in the catch.
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jsonObject=new JSONObject(response);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE)
                    { showMsgDialog(jsonObject.optString("message"));
                        ActivityOtherUserProfile.this.showLoginAlert(true);
                    }

                    Log.e("Deals", "FAVORITE RESPONSE : FAILED : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Renders alSale directly without a copy, so every change to the list must be followed by a
     * notify call on this adapter.
     */
    public class AdapterSale extends RecyclerView.Adapter<AdapterSale.MyViewHolder> {

        private ImageLoader imageLoader;
        private ImageLoaderConfiguration config;
        protected DisplayImageOptions options;

        @Override
        public AdapterSale.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_post_item, parent, false);
            return new AdapterSale.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AdapterSale.MyViewHolder holder, final int position) {

            final NewProducts.Record product = alSale.get(position);
            // The heart is hidden on the signed-in user's own posts and on sold posts, and is
            // shown only for other users' unsold posts.
            if (libFile.getUserId().equals(String.valueOf(product.getUserId()))) {
                holder.ivLike.setVisibility(View.INVISIBLE);
            } else {
                if (product.getIsSold() == 0) {
                    holder.ivLike.setVisibility(View.VISIBLE);
                } else {
                    holder.ivLike.setVisibility(View.INVISIBLE);
                }
            }

            // Badge choice: sold and free shows "gone", sold alone shows "sold", free alone shows
            // "free", and any other combination, including values other than 0 and 1, shows none.
            if (product.getIsSold() == 1 && product.getIsFree() == 1) {
                holder.ivGone.setVisibility(View.VISIBLE);
                holder.ivSold.setVisibility(View.INVISIBLE);
                holder.ivFree.setVisibility(View.INVISIBLE);
            } else if (product.getIsSold() == 1 && product.getIsFree() == 0) {
                holder.ivGone.setVisibility(View.INVISIBLE);
                holder.ivSold.setVisibility(View.VISIBLE);
                holder.ivFree.setVisibility(View.INVISIBLE);
            } else if (product.getIsSold() == 0 && product.getIsFree() == 1) {
                holder.ivGone.setVisibility(View.INVISIBLE);
                holder.ivSold.setVisibility(View.INVISIBLE);
                holder.ivFree.setVisibility(View.VISIBLE);
            } else {
                holder.ivGone.setVisibility(View.INVISIBLE);
                holder.ivSold.setVisibility(View.INVISIBLE);
                holder.ivFree.setVisibility(View.INVISIBLE);
            }

            // Loads the thumbnail as a bitmap over a no-image placeholder. On failure the fallback
            // image ivTempImage is shown, and on success it is hidden. Both listener methods
            // return false, so Glide still does its own handling of the target.
            Glide.with(getApplicationContext())
                    .load(product.getThumb())
                    .asBitmap()
                    .listener(new RequestListener<String, Bitmap>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
                            holder.ivTempImage.setVisibility(View.VISIBLE);
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target,
                                                       boolean isFromMemoryCache, boolean isFirstResource) {
                            holder.ivPostImage.setImageBitmap(resource);
                            holder.ivTempImage.setVisibility(View.GONE);
                            return false;
                        }
                    })
                    .placeholder(R.drawable.icon_no_image)
                    .into(holder.ivPostImage);

            try {
                // Turns Java-style escape sequences in the title into characters; if unescaping
                // throws, the row keeps its previous text.
                holder.tvProductName.setText(StringEscapeUtils.unescapeJava(product.getTitle()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The price string must parse as a float; it is rounded to a whole number with English
            // digits, so "12.60" becomes "13".
            String price = String.format(Locale.ENGLISH, "%.0f", Float.parseFloat(product.getPrice()));
            if (product.getIsFree() == 0) {

                // Paid posts get the post's currency symbol, or "$" when the symbol is null or
                // empty; free posts show the free label instead of a price.
                if (TextUtils.isEmpty(product.getCurrencySymbol())) {
                    holder.tvPrice.setText("$".concat(price));
                } else {
                    holder.tvPrice.setText(product.getCurrencySymbol().concat(price));
                }
            } else {
                holder.tvPrice.setText(getString(R.string.txt_free));
            }

            // Outline heart for isFavourite 0, filled heart for any other value.
            if (product.getIsFavourite() == 0) {
                holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart));
            } else {
                holder.ivLike.setImageDrawable(getResources().getDrawable(R.drawable.icon_heart_filled));
            }
            holder.ivLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position captured at bind time is the index addRemoveFavorite updates
                    // when the server replies.
                    selectedPosition = position;
                    Animation anim1 = AnimationUtils.loadAnimation(ActivityOtherUserProfile.this, R.anim.pop_in);
                    Animation anim2 = AnimationUtils.loadAnimation(ActivityOtherUserProfile.this, R.anim.pop_out);
                    // The shared-interpolator set runs the pop-in and pop-out animations together
                    // as one animation on the heart.
                    AnimationSet as = new AnimationSet(true);

                    as.addAnimation(anim1);
                    as.addAnimation(anim2);
                    holder.ivLike.startAnimation(as);

                    addRemoveFavorite(getStringValue(product.getId()), position);
                }
            });

            holder.llMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the holder's position at click time rather than the bind-time value,
                    // and ignores clicks while it is NO_POSITION.
                    if (holder.getAdapterPosition() != RecyclerView.NO_POSITION)
                        openProductDetails(getStringValue(alSale.get(holder.getAdapterPosition()).getId()), holder.getAdapterPosition());
                }
            });
        }

        @Override
        public int getItemCount() {
            // One cell per loaded post.
            return alSale.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private SelectableRoundedImageView ivPostImage;
            private TextView tvProductName;
            private TextView tvPrice;
            private ImageView ivLike;
            private ImageView ivSold, ivFree, ivGone;
            private LinearLayout llMain;
            private SelectableRoundedImageView ivTempImage;

            /**
             * Looks up the row's views once per inflated row and sets their fonts, so binding only
             * fills in values.
             */
            public MyViewHolder(View itemView) {
                super(itemView);

                ivTempImage = itemView.findViewById(R.id.ivTempImage);
                ivPostImage = itemView.findViewById(R.id.ivPostImage);

                tvProductName = itemView.findViewById(R.id.tvProductName);
                tvProductName.setTypeface(appData.getFontGilorySemiBold());

                tvPrice = itemView.findViewById(R.id.tvPrice);
                tvPrice.setTypeface(appData.getFontGilorySemiBold());

                ivLike = itemView.findViewById(R.id.ivLike);
                ivSold = itemView.findViewById(R.id.ivSold);
                ivFree = itemView.findViewById(R.id.ivFree);
                ivGone = itemView.findViewById(R.id.ivGone);

                llMain = itemView.findViewById(R.id.llMain);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // The bar is fully collapsed when the range plus the negative offset is 0, for example a
        // range of 400 with offset -400. Only then is the name shown, and only once the profile
        // has loaded; otherwise the title is a single space.
        if (appBarLayout.getTotalScrollRange() + verticalOffset == 0) {
            if (profileModel != null && profileModel.getData() != null)
                collapsingToolbar.setTitle(profileModel.getData().getName());
            else {
                collapsingToolbar.setTitle(" ");
            }
        } else {
            collapsingToolbar.setTitle(" ");
        }

        // Fills in the scroll range on the first callback when initUi read it before layout.
        if (mMaxScrollSize == 0)
            mMaxScrollSize = appBarLayout.getTotalScrollRange();

        // Hide the avatar once the app bar is at least half collapsed
        int percentage = (Math.abs(verticalOffset)) * 100 / mMaxScrollSize;

        // Hides the avatar at half collapse or more; with a range of 400, an offset of -220 gives
        // 55 percent and starts the shrink.
        if (percentage >= 50 && mIsAvatarShown) {
            mIsAvatarShown = false;

            // Shrinks the avatar container to nothing over 120 ms.
            rlvImage.animate()
                    .scaleY(0).scaleX(0)
                    .setDuration(120)
                    .start();
        }

        // Shows the avatar again at or below half collapse; an offset of -120 with a range of 400
        // gives 30 percent.
        if (percentage <= 50 && !mIsAvatarShown) {
            mIsAvatarShown = true;

            rlvImage.animate()
                    .scaleY(1).scaleX(1)
                    .setDuration(120)
                    .start();
        }
    }

    /**
     * Last product detail parsed in openProductDetails; it is put into an Intent extra, so the
     * model is passed by value to the next screen.
     */
    private ProductDetailsModel mProductDetails;

    private void openProductDetails(String strSelectedPostId, final int position) {
        // Request URL is the product detail endpoint with the post id appended.
        String strUrl = AppConstants.URL_GET_PRODUCT_DETAIL.concat(strSelectedPostId);
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.get(strUrl, new TextHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                cancelProgressDialog();
                try {
                    Log.e(TAG, "PRODUCT DETAIL RESPONSE : SUCCESS :" + responseString);
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    Type collectionType = new TypeToken<ProductDetailsModel>() {
                    }.getType();
                    // Maps the whole body onto ProductDetailsModel; parse errors go to the catch
                    // and no screen opens.
                    mProductDetails = gson.fromJson(responseString, collectionType);
                    // Opens the detail screen with the parsed product and the grid position under
                    // SELECTED_POST_POSITION.
                    startActivity(new Intent(getApplicationContext(), ActivityProductDetail.class)
                            .putExtra("SELECTED_PRODUCT", mProductDetails)
                            .putExtra("SELECTED_POST_POSITION", position));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // Same failure handling as the other requests: dismiss the dialog, then show the
                // login alert if the body's status_code means authorisation failed.
                cancelProgressDialog();
                try {
                    JSONObject jsonObject=new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE)
                    {  showMsgDialog(jsonObject.optString("message"));
                        ActivityOtherUserProfile.this.showLoginAlert(true);
                    } Log.e("Deals", "PRODUCT DETAIL RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void setData(ProfileModel mProfile) {
        // The avatar loads only when the thumbnail URL is not an empty string; otherwise the
        // layout's image stays. A null profile data object throws here and is caught by the
        // caller's handler.
        if (!mProfile.getData().getProfileThumb().equals("")) {
            Glide.with(getApplicationContext())
                    .load(mProfile.getData().getProfileThumb())
                    .asBitmap()
                    .placeholder(R.drawable.icon_profile_default)
                    .into(ivImage);
        }

        // The name is unescaped the same way as post titles in the grid.
        tvName.setText(StringEscapeUtils.unescapeJava(mProfile.getData().getName()));
        // One decimal place, so a rating of 4.37 shows as "4.4".
        DecimalFormat formatter = new DecimalFormat("0.0");
        tvOtherUserRating.setText(formatter.format(mOtherUserRating));
        // Joined label, a space, then the joining date as formatted by
        // Validator.getDateFormattedTime.
        tvUserJoinedDate.setText(getResources().getString(R.string.txt_user_joined_date).concat(" ")
                .concat(Validator.getDateFormattedTime(mProfile.getData().getJoiningDate())));
    }
}
