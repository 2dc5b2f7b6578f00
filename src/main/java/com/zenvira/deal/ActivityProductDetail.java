/*
 * Shows one item taken from the "SELECTED_PRODUCT" extra at once, then replaces it with a fresh
 * copy fetched from the server. The views are found once in initUi and filled by setData, which
 * also picks the owner or buyer controls; setData runs again after every refresh and repost. The
 * click listeners read productDetailsModel when tapped, not when set, so they always act on the
 * latest copy. Delete and repost share postOwnerAction, which runs its callback only on a success
 * code in the reply. The list alImages is refilled by setData and read by AdapterImages,
 * createChatThread and createProductRecord.
 */
package com.zenvira.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.StatusChangedModel;
import com.zenvira.deal.util.Common;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

/**
 * One item: photos, price, category, description, location and seller. Other users can chat with
 * the seller, save the item and report it; the owner can edit, mark sold, repost and delete it.
 * Started with "SELECTED_PRODUCT" (ProductDetailsModel) and optionally "SELECTED_POST_POSITION";
 * returns RESULT_OK after a delete or a repost.
 */
public class ActivityProductDetail extends ActivityBase {

    /**
     * Tag for the success log of the detail request; the other logs use the fixed tag "Deals".
     */
    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    /**
     * The item shown. A successful server fetch replaces it as a whole, and delete, repost and
     * favourite changes update it in place.
     */
    private ProductDetailsModel productDetailsModel;
    /**
     * The item's position in the caller's list, returned unchanged in the result Intent after a
     * delete or repost; -1 when the caller passed none.
     */
    private int selectedPosition = -1;
    private TextView tvProductTitle, tvPrice, tvSold, tvCategory, tvDescription, tvLocation, tvDistance;
    private TextView tvSellerName, tvSellerRating;
    private ImageView ivLike, ivMap;
    private CircularImageView ivSellerImage;
    private LinearLayout llLocation, llBuyerActions, llOwnerActions;
    private Button btnMarkSold;
    private RecyclerView rvImages;
    private AdapterImages adpImages;
    /**
     * Backing list of AdapterImages. setData refills this same object rather than assigning a new
     * list, so the adapter never holds a stale reference.
     */
    private ArrayList<ProductDetailsModel.Data.Image> alImages;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);

        initData();
        // Without item data there is nothing to draw, and setData and isOwner would throw on the
        // null data, so the screen closes before any view is set up.
        if (productDetailsModel == null || productDetailsModel.getData() == null) {
            finish();
            return;
        }
        initUi();
        setData();
        // The passed details are shown at once and then refreshed from the server.
        getProductDetails();
    }

    @Override
    public void onBackPressed() {
        // Both the back key and the toolbar up arrow end here, and so does a finished delete, so
        // each exit plays the same slide animation.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // Created before initUi builds the adapter, which reads this list for its item count.
        alImages = new ArrayList<>();
        // Null when the extra is absent; onCreate checks for that before drawing.
        productDetailsModel = (ProductDetailsModel) getIntent().getSerializableExtra("SELECTED_PRODUCT");
        selectedPosition = getIntent().getIntExtra("SELECTED_POST_POSITION", -1);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow enabled in initUi arrives as android.R.id.home and behaves exactly like
        // back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // DISPLAY_HOME_AS_UP draws the up arrow whose taps reach onOptionsItemSelected.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        ivLike = findViewById(R.id.ivLike);
        ivLike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the sign-in prompt instead of a favourite change; chat and report use
                // the same check and the same showLoginAlert(false) call.
                if (isGuest()) {
                    showLoginAlert(false);
                    return;
                }
                Animation anim1 = AnimationUtils.loadAnimation(ActivityProductDetail.this, R.anim.pop_in);
                Animation anim2 = AnimationUtils.loadAnimation(ActivityProductDetail.this, R.anim.pop_out);
                // AnimationSet(true) makes pop_in and pop_out share the set's interpolator; their
                // durations and offsets come from the animation resources.
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(anim1);
                as.addAnimation(anim2);
                ivLike.startAnimation(as);
                // The icon is not switched here; onFavouriteChanged sets it from the flag it is
                // given.
                addRemoveFavorite(productDetailsModel.getData().getId());
            }
        });

        rvImages = findViewById(R.id.rvImages);
        // A horizontal photo strip that does not reverse its layout.
        rvImages.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        adpImages = new AdapterImages();
        rvImages.setAdapter(adpImages);

        tvProductTitle = findViewById(R.id.tvProductTitle);
        tvProductTitle.setTypeface(appData.getFontGilorySemiBold());
        tvPrice = findViewById(R.id.tvPrice);
        tvPrice.setTypeface(appData.getFontGilorySemiBold());
        tvSold = findViewById(R.id.tvSold);
        tvSold.setTypeface(appData.getFontGilorySemiBold());
        ((TextView) findViewById(R.id.tvCategoryLabel)).setTypeface(appData.getFontGilorySemiBold());
        tvCategory = findViewById(R.id.tvCategory);
        tvCategory.setTypeface(appData.getFontGiloryMedium());
        ((TextView) findViewById(R.id.tvDescriptionLabel)).setTypeface(appData.getFontGilorySemiBold());
        tvDescription = findViewById(R.id.tvDescription);
        tvDescription.setTypeface(appData.getFontGiloryMedium());

        llLocation = findViewById(R.id.llLocation);
        ((TextView) findViewById(R.id.tvLocationLabel)).setTypeface(appData.getFontGilorySemiBold());
        tvLocation = findViewById(R.id.tvLocation);
        tvLocation.setTypeface(appData.getFontGiloryMedium());
        tvDistance = findViewById(R.id.tvDistance);
        tvDistance.setTypeface(appData.getFontGiloryMedium());
        ivMap = findViewById(R.id.ivMap);
        // One listener serves both the map preview and the show-map button. It reads the
        // coordinates at tap time, so after a refresh it opens the new position.
        View.OnClickListener mapClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToGoogleMapScreen(productDetailsModel.getData().getLatitude(), productDetailsModel.getData().getLongitude());
            }
        };
        ivMap.setOnClickListener(mapClickListener);
        Button btnShowMap = findViewById(R.id.btnShowMap);
        btnShowMap.setTypeface(appData.getFontGilorySemiBold());
        btnShowMap.setOnClickListener(mapClickListener);
        Button btnDirections = findViewById(R.id.btnDirections);
        btnDirections.setTypeface(appData.getFontGilorySemiBold());
        btnDirections.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDirection(productDetailsModel.getData().getLatitude(), productDetailsModel.getData().getLongitude());
            }
        });

        ((TextView) findViewById(R.id.tvSellerLabel)).setTypeface(appData.getFontGilorySemiBold());
        ivSellerImage = findViewById(R.id.ivSellerImage);
        tvSellerName = findViewById(R.id.tvSellerName);
        tvSellerName.setTypeface(appData.getFontGilorySemiBold());
        tvSellerRating = findViewById(R.id.tvSellerRating);
        tvSellerRating.setTypeface(appData.getFontGiloryMedium());
        findViewById(R.id.llSeller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A reply without a user object leaves the seller row doing nothing instead of
                // opening an empty profile.
                if (productDetailsModel.getData().getUser() != null) {
                    goToOtherUserProfile(productDetailsModel.getData().getUser());
                }
            }
        });

        llBuyerActions = findViewById(R.id.llBuyerActions);
        Button btnChat = findViewById(R.id.btnChat);
        btnChat.setTypeface(appData.getFontGilorySemiBold());
        btnChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest()) {
                    showLoginAlert(false);
                } else {
                    // The thread is built locally from the item rather than fetched from the
                    // server; see createChatThread.
                    goToChatThreadScreen(createChatThread(productDetailsModel.getData()));
                }
            }
        });
        Button btnReport = findViewById(R.id.btnReport);
        btnReport.setTypeface(appData.getFontGilorySemiBold());
        btnReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest()) {
                    showLoginAlert(false);
                } else {
                    // Only a signed-in user reaches the report screen, which is given the item
                    // data.
                    goToReportItemScreen(productDetailsModel.getData());
                }
            }
        });

        llOwnerActions = findViewById(R.id.llOwnerActions);
        Button btnEdit = findViewById(R.id.btnEdit);
        btnEdit.setTypeface(appData.getFontGilorySemiBold());
        btnEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The edit screen receives the whole model, not only its data part.
                goToUpdatePostItemScreen(productDetailsModel);
            }
        });
        btnMarkSold = findViewById(R.id.btnMarkSold);
        btnMarkSold.setTypeface(appData.getFontGilorySemiBold());
        btnMarkSold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choose-buyer screen takes the item in list-record form, built from the
                // current data and photos; setData hides this button once the item is sold.
                goToChooseBuyerScreen(createProductRecord(productDetailsModel.getData()));
            }
        });
        Button btnRepost = findViewById(R.id.btnRepost);
        btnRepost.setTypeface(appData.getFontGilorySemiBold());
        btnRepost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike delete, repost runs at once with no confirmation.
                repostPost();
            }
        });
        Button btnDelete = findViewById(R.id.btnDelete);
        btnDelete.setTypeface(appData.getFontGilorySemiBold());
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deletePost runs only when the user answers yes.
                showYesNoAlertMsg(getString(R.string.txt_pd_delete_confirm), new Runnable() {
                    @Override
                    public void run() {
                        deletePost();
                    }
                });
            }
        });
    }

    /**
     * A guest skipped sign-in and has not signed in since.
     */
    private boolean isGuest() {
        // Both conditions must hold: for example, with login skipped but user id "42" stored, the
        // user counts as signed in, not as a guest.
        return libFile.isLoginSkipped() && TextUtils.isEmpty(libFile.getUserId());
    }

    private boolean isOwner() {
        // The item's owner id is turned into text before the comparison, so a stored "17" matches
        // an owner id of 17; an empty stored id matches no owner.
        return libFile.getUserId().equals(String.valueOf(productDetailsModel.getData().getUserId()));
    }

    // Gson leaves a flag that is missing from the reply null; it counts as 0.
    private int getIntValue(Integer value) {
        return value == null ? 0 : value;
    }

    private void setData() {
        ProductDetailsModel.Data data = productDetailsModel.getData();

        // unescapeJava turns escapes sent in the text, such as \n, into real characters. A
        // malformed escape throws, and because both lines share one try, a failed title also skips
        // the description.
        try {
            tvProductTitle.setText(StringEscapeUtils.unescapeJava(data.getTitle()));
            tvDescription.setText(StringEscapeUtils.unescapeJava(data.getDesc()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The free flag wins over any price that is sent; a missing flag counts as not free.
        if (getIntValue(data.getIsFree()) == 1) {
            tvPrice.setText(getString(R.string.txt_free));
        } else {
            String price = data.getPrice();
            // Example: "1499.99" becomes "1500", since %.0f rounds instead of truncating. A null
            // or non-numeric price throws here and keeps the raw text.
            try {
                // Whole numbers with ASCII digits, as in the item lists.
                price = String.format(Locale.ENGLISH, "%.0f", Float.parseFloat(data.getPrice()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // An empty or missing symbol falls back to "$". A null price shows the symbol alone,
            // and "1500" with a stored symbol shows as that symbol followed by 1500.
            String currencySymbol = TextUtils.isEmpty(data.getCurrencySymbol()) ? "$" : data.getCurrencySymbol();
            tvPrice.setText(currencySymbol.concat(price == null ? "" : price));
        }
        // Sold banner; a missing isSold counts as unsold, so the banner is hidden.
        tvSold.setVisibility(getIntValue(data.getIsSold()) == 1 ? View.VISIBLE : View.GONE);

        try {
            // The label follows the app's language setting; if building it throws, the previous
            // category text stays.
            tvCategory.setText(Common.getCategoryAndSubCategoryName(libFile.getLanguage(), productDetailsModel));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Location, distance from this device and a map; hidden without coordinates.
        if (TextUtils.isEmpty(data.getLatitude()) || TextUtils.isEmpty(data.getLongitude())) {
            llLocation.setVisibility(View.GONE);
        } else {
            llLocation.setVisibility(View.VISIBLE);
            tvLocation.setText(data.getLocation());
            // Distance is worked out only inside this branch, so an item without coordinates never
            // reaches distanceTo.
            setDistance(data);
            // Static map picture for the item's coordinates, with a placeholder while it loads.
            Glide.with(getApplicationContext())
                    .load(Common.getLocationImage(data.getLatitude(), data.getLongitude()))
                    .asBitmap()
                    .placeholder(R.drawable.icon_no_image)
                    .into(ivMap);
        }

        // Cleared and refilled, then notifyDataSetChanged redraws every row, because AdapterImages
        // reads this very list.
        alImages.clear();
        if (data.getImages() != null) {
            alImages.addAll(data.getImages());
        }
        adpImages.notifyDataSetChanged();
        // An item with no photos hides the strip instead of leaving an empty gap.
        rvImages.setVisibility(alImages.size() > 0 ? View.VISIBLE : View.GONE);

        ProductDetailsModel.Data.User user = data.getUser();
        if (user != null) {
            try {
                tvSellerName.setText(StringEscapeUtils.unescapeJava(user.getName()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A null rating shows as "0.0"; the one-decimal pattern shows 4.26 as "4.3" and 3 as
            // "3.0".
            double rating = user.getRatting() == null ? 0.0 : user.getRatting();
            tvSellerRating.setText(String.format(getString(R.string.txt_pd_rating), new DecimalFormat("0.0").format(rating)));
            // Small seller photo, with the default profile drawable while it loads.
            Glide.with(getApplicationContext())
                    .load(user.getProfileThumb())
                    .asBitmap()
                    .placeholder(R.drawable.icon_profile_default)
                    .into(ivSellerImage);
        }

        // Starting heart state from the server's isFavourite flag; later toggles come through
        // onFavouriteChanged.
        ivLike.setImageDrawable(ContextCompat.getDrawable(this,
                getIntValue(data.getIsFavourite()) == 1 ? R.drawable.icon_heart_filled : R.drawable.icon_heart));

        // The owner gets the owner actions; everyone else chat, report and the heart.
        if (isOwner()) {
            ivLike.setVisibility(View.GONE);
            llBuyerActions.setVisibility(View.GONE);
            llOwnerActions.setVisibility(View.VISIBLE);
            // A sold item cannot be marked sold again. Repost resets isSold to 0 and calls
            // setData, which shows this button again.
            btnMarkSold.setVisibility(getIntValue(data.getIsSold()) == 1 ? View.GONE : View.VISIBLE);
        } else {
            ivLike.setVisibility(View.VISIBLE);
            llBuyerActions.setVisibility(View.VISIBLE);
            llOwnerActions.setVisibility(View.GONE);
        }
    }

    /**
     * Shown only when this device's position is known (the stored default is 0,0). ActivityBase
     * measures in metres; METERS_PER_MILE is one mile in metres.
     */
    private void setDistance(ProductDetailsModel.Data data) {
        // Hidden first, so a parse failure or an unknown device position leaves no distance from
        // an earlier call on screen.
        tvDistance.setVisibility(View.GONE);
        try {
            // Only 0,0 in both fields counts as unknown, so a device at 0,5 still gets a distance.
            // A missing or non-numeric stored value throws, and the catch keeps the line hidden.
            if (Double.parseDouble(libFile.getCurrentLatitude()) != 0 || Double.parseDouble(libFile.getCurrentLongitude()) != 0) {
                // Example: a distance of two miles in metres, divided by one mile in metres, gives
                // 2.0 and shows as "2.0", always with an English decimal point.
                double miles = distanceTo(data.getLatitude(), data.getLongitude()) / METERS_PER_MILE;
                tvDistance.setText(String.format(getString(R.string.txt_pd_distance), String.format(Locale.ENGLISH, "%.1f", miles)));
                tvDistance.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The conversation with the seller about this item. Its id follows the app and backend
     * convention postId_postOwnerId_buyerId; the other party is the seller.
     */
    private NewChatThreadModel.Datum createChatThread(ProductDetailsModel.Data data) {
        // The seller's name, photo and rating default to empty text and 0.0, so the thread is
        // complete even when the reply has no user object.
        NewChatThreadModel.User user = new NewChatThreadModel.User();
        user.setId(data.getUserId());
        user.setName("");
        user.setProfileThumb("");
        user.setRatting(0.0);
        if (data.getUser() != null) {
            user.setName(data.getUser().getName());
            user.setProfileThumb(data.getUser().getProfileThumb());
            user.setRatting(data.getUser().getRatting() == null ? 0.0 : data.getUser().getRatting());
        }

        NewChatThreadModel.Post post = new NewChatThreadModel.Post();
        post.setId(data.getId());
        post.setUserId(data.getUserId());
        post.setIsSold(getIntValue(data.getIsSold()));
        post.setTitle(data.getTitle());
        // Thumbnail of the first photo, or empty text when there are no photos or the first has no
        // thumbnail.
        post.setThumb(alImages.size() > 0 && alImages.get(0).getThumb() != null ? alImages.get(0).getThumb() : "");

        NewChatThreadModel.Datum datum = new NewChatThreadModel.Datum();
        datum.setRandomUniquId(getStringValue(data.getId()) + "_" + getStringValue(data.getUserId()) + "_" + libFile.getUserId());
        // A newly built thread starts with no unread messages.
        datum.setUnreadCount(0);
        // Creation time is the device's clock in its default time zone, written as yyyy-MM-dd
        // HH:mm:ss with English digits.
        datum.setCreatedAt(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date()));
        datum.setUser(user);
        datum.setPost(post);
        return datum;
    }

    // The item as the choose-buyer and rating screens read it.
    private NewProducts.Record createProductRecord(ProductDetailsModel.Data data) {
        NewProducts newProducts = new NewProducts();
        // Record is an inner, non-static class of NewProducts, so it has to be created through a
        // NewProducts instance.
        NewProducts.Record record = newProducts.new Record();
        record.setId(data.getId());
        record.setTitle(data.getTitle());
        record.setPrice(data.getPrice());
        record.setCurrencySymbol(data.getCurrencySymbol());
        record.setUserId(data.getUserId());
        record.setIsSold(getIntValue(data.getIsSold()));
        record.setIsFree(getIntValue(data.getIsFree()));
        record.setIsFavourite(getIntValue(data.getIsFavourite()));
        record.setDesc(data.getDesc());
        record.setDistance(data.getDistance());
        // First photo's thumbnail and full image, or empty text for both when the item has no
        // photos.
        record.setThumb(alImages.size() > 0 ? alImages.get(0).getThumb() : "");
        record.setImage(alImages.size() > 0 ? alImages.get(0).getImage() : "");
        return record;
    }

    private void getProductDetails() {
        // The item id is appended to the detail URL, and the request carries the current user
        // token as a bearer header.
        String strUrl = AppConstants.URL_GET_PRODUCT_DETAIL.concat(getStringValue(productDetailsModel.getData().getId()));
        AsyncHttpClient client = new AsyncHttpClient();
        // AsyncHttpClient takes milliseconds, so this is a one-minute timeout.
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        // loopj delivers callbacks on the thread that started the request, here the main thread,
        // so setData may update the views directly.
        client.get(strUrl, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e(TAG, "PRODUCT DETAIL RESPONSE : SUCCESS :" + responseString);
                    Type collectionType = new TypeToken<ProductDetailsModel>() {
                    }.getType();
                    ProductDetailsModel model = new Gson().fromJson(responseString, collectionType);
                    // A reply that parses but has no data is ignored and the item already shown
                    // stays; a parse error is caught the same way.
                    if (model != null && model.getData() != null) {
                        // Replacing the model means every listener and builder now works on the
                        // server's copy.
                        productDetailsModel = model;
                        setData();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    // Only an authorisation failure reaches the user, as the server message and a
                    // login prompt. Other failures are only logged and leave the current details
                    // in place, and a body that is not JSON is caught.
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "PRODUCT DETAIL RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected void onFavouriteChanged(int postId, int isFavourite) {
        // Keeps the model in step, so setData and createProductRecord see the new flag until the
        // next server copy replaces it.
        productDetailsModel.getData().setIsFavourite(isFavourite);
        ivLike.setImageDrawable(ContextCompat.getDrawable(ActivityProductDetail.this,
                isFavourite == 1 ? R.drawable.icon_heart_filled : R.drawable.icon_heart));
    }

    private void deletePost() {
        // Captured before the request, so the callback reports this post even if a refresh
        // replaces the model meanwhile.
        final int postId = productDetailsModel.getData().getId();
        postOwnerAction(AppConstants.URL_DELETE_POST.concat(getStringValue(postId)), "DELETE POST", new Runnable() {
            @Override
            public void run() {
                // The removal is broadcast through StatusChangedModel, and the list position goes
                // back with RESULT_OK. setResult comes before onBackPressed so the result is set
                // before the screen finishes.
                StatusChangedModel.getInstance().notifyPostDeleted(postId);
                showMsgDialog(getString(R.string.txt_pd_deleted));
                setResult(RESULT_OK, new Intent().putExtra("SELECTED_POST_POSITION", selectedPosition));
                onBackPressed();
            }
        });
    }

    private void repostPost() {
        // Captured before the request, for the same reason as in deletePost.
        final int postId = productDetailsModel.getData().getId();
        postOwnerAction(AppConstants.URL_REPOST.concat(getStringValue(postId)), "REPOST", new Runnable() {
            @Override
            public void run() {
                // A reposted item is new and unsold again.
                productDetailsModel.getData().setIsSold(0);
                // Hands the same unsold value for this post to StatusChangedModel.
                StatusChangedModel.getInstance().changeState(postId, 0);
                // The result is set but the screen stays open; the caller receives it when the
                // user leaves.
                setResult(RESULT_OK, new Intent().putExtra("SELECTED_POST_POSITION", selectedPosition));
                showMsgDialog(getString(R.string.txt_pd_reposted));
                // Redraws at once from the local change, showing the mark-sold button again and
                // hiding the banner, then fetches the server's copy.
                setData();
                getProductDetails();
            }
        });
    }

    /**
     * The owner's delete and repost: a POST with the progress dialog; onDone runs on status_code
     * 200, any other reply shows its message.
     */
    private void postOwnerAction(String url, final String logName, final Runnable onDone) {
        // A new client for each call, with the same headers and one-minute timeout as the detail
        // fetch.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.post(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // The dialog shown here is closed as the first step of both onSuccess and
                // onFailure.
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    // A null or non-JSON body throws into the catch, which only logs it.
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", logName + " RESPONSE : " + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Success is the status_code inside the body, not the HTTP status. A 2xx reply
                    // with any other code shows the server's message, or a generic one if it has
                    // none.
                    if (jsonObject.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        onDone.run();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), jsonObject.optString("message", getString(R.string.txt_something_wrong)), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    String response = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(response);
                    // An authorisation failure shows the message and a login prompt; any other
                    // failure shows a failed alert with the server message or the generic text.
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), jsonObject.optString("message", getString(R.string.txt_something_wrong)), false);
                    }
                    Log.e("Deals", logName + " RESPONSE : FAILED : " + response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The item's photos in a row; a tap opens them full screen at that photo.
     */
    public class AdapterImages extends RecyclerView.Adapter<AdapterImages.MyViewHolder> {

        @Override
        public AdapterImages.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_product_image, parent, false);
            return new AdapterImages.MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final AdapterImages.MyViewHolder holder, int position) {
            // Each row loads the full image rather than the thumbnail, with a placeholder while it
            // loads.
            Glide.with(getApplicationContext())
                    .load(alImages.get(position).getImage())
                    .asBitmap()
                    .placeholder(R.drawable.icon_no_image)
                    .into(holder.ivProductImage);

            // The listener is set on every bind and reads the holder's adapter position at tap
            // time, so a recycled holder still opens the photo it currently shows.
            holder.ivProductImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), ActivityFullImage.class);
                    // The whole list goes to the full-screen view as one Serializable extra, so
                    // every image element must also be serializable.
                    intent.putExtra("SELECTED_IMAGE", alImages);
                    intent.putExtra("POSITION", holder.getAdapterPosition());
                    startActivity(intent);
                    // Slides in from the right, the reverse of the animation used when this screen
                    // is left.
                    overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alImages.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivProductImage;

            public MyViewHolder(View itemView) {
                super(itemView);
                // Each row's single photo view, looked up once when the holder is created and
                // reused on every bind.
                ivProductImage = itemView.findViewById(R.id.ivProductImage);
            }
        }
    }
}
