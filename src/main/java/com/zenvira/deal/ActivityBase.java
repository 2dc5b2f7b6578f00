/*
 * Base activity that the app's screens extend, holding the helpers they share. initData fills the
 * shared fields (AppData, LibFile, the chat data source, a UTC date format, the interstitial ad)
 * and initializes the Facebook SDK and Fresco; onCreate does not call it, so libFile, appData and
 * the others stay null until a subclass does. Most other methods start a screen with the same
 * slide transition, call the REST API with a bearer token from libFile, or show progress dialogs,
 * alerts, toasts and snackbars. Social login runs showLoginAlert, then setUpFacebook, then
 * onActivityResult feeding callbackManager, then makeMeRequest, then userFbLogin, then
 * goToMainScreen. attachBaseContext picks the locale before any of this runs.
 */
package com.zenvira.deal;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvira.deal.customview.ProgressWheel;
import com.zenvira.deal.database.ChatDataSource;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ChatList;
import com.zenvira.deal.model.ChatMessageModel;
import com.zenvira.deal.model.City;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewCategories;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.Products;
import com.zenvira.deal.model.StatusChangedModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.Common;
import com.zenvira.deal.util.LibFile;
import com.zenvira.deal.util.ParseJson;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.ads.InterstitialAd;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivityBase extends AppCompatActivity {
	/**
	 * Meters in one mile; distanceTo returns meters, so dividing its result by this gives miles.
	 */
	protected final double METERS_PER_MILE = 1609.3440057765;


	/**
	 * Set only by initData to "yyyy-MM-dd HH:mm:ss" in UTC, so server timestamps parse the same
	 * whatever the device time zone is.
	 */
	protected SimpleDateFormat fmt;
	protected LibFile libFile;
	protected AppData appData;
	protected ProgressDialog progressDialog;
	/**
	 * The progress-wheel dialog; showProgressWheel replaces it, and stopProgressWheel and
	 * onDestroy dismiss it.
	 */
	private Dialog mDialog;
	protected ChatDataSource chatDB;
	/**
	 * Read from libFile once in initData; it is not refreshed if the stored language changes
	 * later.
	 */
	protected String langToLoad;

	/**
	 * Shared interstitial taken from the application class by setFacebookAd; it may be null, which
	 * showFacebookAds checks.
	 */
	protected InterstitialAd mInterstitialAd;

	/**
	 * Whole seconds from d1 to d2, truncated by integer division, e.g. 2500 ms gives 2; the result
	 * is negative when d2 is before d1.
	 */
	protected static int secondsBetween(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (1000));
	}
	protected static int minutesBetween(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (60 * 1000));
	}

	/**
	 * Counts elapsed 24-hour blocks, not calendar days: 23:00 yesterday to 01:00 today is 2 hours
	 * and gives 0.
	 */
	protected static int daysBetween(Date d1, Date d2) {
		return (int) ((d2.getTime() - d1.getTime()) / (24 * 60 * 60 * 1000));
	}

	/**
	 * Must run before any helper that reads libFile, appData, chatDB or fmt, since they are only
	 * assigned here.
	 */
	protected void initData() {
		appData = AppData.getInstance(getApplicationContext());
		libFile = LibFile.getInstance(getApplicationContext());
		chatDB = new ChatDataSource(getApplicationContext());
		fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Without this the formatter would use the device zone and shift every parsed server time
		// by the local offset.
		fmt.setTimeZone(TimeZone.getTimeZone("UTC"));
		langToLoad = libFile.getLanguage();
		Log.e(getClass().getSimpleName(), "String to load --->>>>>>>> " + libFile.getLanguage());

		// Reads the ad from the application singleton; it is not created here, so it is whatever
		// the application class holds at this point.
		setFacebookAd();
		FacebookSdk.sdkInitialize(getApplicationContext());
		Fresco.initialize(this);

		// When no currency has been saved yet, US Dollar and "$" become the stored default, so
		// later reads of the symbol are not empty.
		if (TextUtils.isEmpty(libFile.getCurrencySymbol())) {
			libFile.setCurrencyName("US Dollar");
			libFile.setCurrencySymbol("$");
		}
	}

	protected void setFacebookAd() {
		mInterstitialAd = DealAppClass.getInstance().getInterstitialAd();
	}

	/**
	 * Shows the ad only once it has loaded; an invalidated ad is reloaded instead, and an ad that
	 * is still loading leads to nothing now or later from this call.
	 */
	protected void showFacebookAds() {
		Log.v("Deals", "IS INTERSTITAL NULL : " + (mInterstitialAd == null));
		if (mInterstitialAd == null) {
			return;
		}
		Log.v("Deals", "IS INTERSTITAL NULL : " + mInterstitialAd.isAdLoaded() + "::" + mInterstitialAd.isAdInvalidated());
		if (mInterstitialAd.isAdLoaded()) {
			mInterstitialAd.show();
		} else if (mInterstitialAd.isAdInvalidated()) {
			mInterstitialAd.loadAd();
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here so onActivityResult can forward login results; a subclass that overrides
		// onCreate must call super before a login result arrives.
		callbackManager = CallbackManager.Factory.create();
	}

	/**
	 * Looks up a currency symbol by two-letter country code in the "currency" array of the bundled
	 * "currency_json" asset. The first entry whose alpha2Code matches ignoring case wins, so "us"
	 * matches "US". It returns "" when nothing matches or the JSON cannot be parsed.
	 */
	protected String getCurrencySymbol(String countryCode) {
		String symbol = "";
		try {
			String json = Common.loadJSONFromAsset(ActivityBase.this, "currency_json");
			JSONObject jsonObject = new JSONObject(json);
			JSONArray jsonArray = jsonObject.optJSONArray("currency");
			for (int count = 0; count < jsonArray.length(); count++) {
				JSONObject jsonCurrency = jsonArray.optJSONObject(count);
				if (jsonCurrency.optString("alpha2Code").equalsIgnoreCase(countryCode)) {
					symbol = jsonCurrency.optString("symbol");
					Log.e(getClass().getSimpleName(), "Selected currency code : " + symbol);
					break;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return symbol;
	}

	/**
	 * Finishes the current screen so back does not return to it.
	 */
	protected void goToLanguageSelectScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityLanguageSelect.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
		finish();
	}
	/**
	 * CLEAR_TASK with NEW_TASK empties the whole back stack, leaving language selection as the
	 * only screen.
	 */
	protected void goToLanguageWithClearCache()
	{
		Intent intent = new Intent(getApplicationContext(), ActivityLanguageSelect.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
		finish();
	}

	protected void goToLoginScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
		finish();
	}

	/**
	 * Opens the same login activity as goToLoginScreen, with IS_SIGN_UP set to true, and keeps the
	 * current screen on the stack.
	 */
	protected void goToSignUpScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
		intent.putExtra("IS_SIGN_UP", true);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToForgotPasswordScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityForgotPassword.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToProfileScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityProfile.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToPostItem() {
		Intent intent = new Intent(getApplicationContext(), ActivityPostItem.class);
		// The request code comes back in onActivityResult; a subclass reacting to the result must
		// match the same number, as with the other codes used below (567, 789, 1002, 89, 123, 12,
		// 201, 1001).
		startActivityForResult(intent, 200);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToUpdatePostItemScreen(ProductDetailsModel selectedPostItem) {
		Intent intent = new Intent(getApplicationContext(), ActivityUpdatePostItem.class);
		intent.putExtra("SELECTED_PRODUCT", selectedPostItem);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToChatScreen(ArrayList<NewChatThreadModel.Datum> chatList) {
		Intent intent = new Intent(getApplicationContext(), ActivityChat.class);
		intent.putExtra("CHAT_USER_LIST", chatList);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToCountryScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityCountry.class);
		intent.putExtra("HEADER_TITLE", getString(R.string.txt_select_country));
		startActivityForResult(intent, 567);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToCityScreen(String header, ArrayList<City> cities) {
		Intent intent = new Intent(getApplicationContext(), ActivityCity.class);
		intent.putExtra("HEADER_TITLE", header);
		intent.putExtra("CITY_DATA", cities);
		startActivityForResult(intent, 789);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToAboutScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityAbout.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToProductDetailScreen(ProductDetailsModel postItemModel) {
		Intent intent = new Intent(getApplicationContext(), ActivityProductDetail.class);
		intent.putExtra("SELECTED_PRODUCT", postItemModel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	/**
	 * The list position travels with the item so that, when the screen returns under code 1002,
	 * the caller can tell which row to update.
	 */
	protected void goToProductDetailScreenForResultCallback(ProductDetailsModel postItemModel, int i) {
		Intent intent = new Intent(getApplicationContext(), ActivityProductDetail.class);
		intent.putExtra("SELECTED_PRODUCT", postItemModel);
		intent.putExtra("SELECTED_POST_POSITION", i);
		startActivityForResult(intent, 1002);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	// Fetches an item's details, then opens them with goToProductDetailScreenForResultCallback.
	protected void getProductDetails(String postId, final int position) {
		// The endpoint takes the post id appended directly to the base URL.
		String strUrl = AppConstants.URL_GET_PRODUCT_DETAIL.concat(postId);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os-type", "ANDROID");
		client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
		client.get(strUrl, new TextHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// The dialog shown here is cancelled at the start of both callbacks, so it closes
				// whether the request succeeds or fails.
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				cancelProgressDialog();
				try {
					Log.e(ActivityBase.this.getClass().getSimpleName(), "PRODUCT DETAIL RESPONSE : SUCCESS :" + responseString);
					ProductDetailsModel productDetails = new Gson().fromJson(responseString, ProductDetailsModel.class);
					// A body that parses but has no data opens nothing and shows no message.
					if (productDetails != null && productDetails.getData() != null) {
						goToProductDetailScreenForResultCallback(productDetails, position);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				cancelProgressDialog();
				try {
					// A failure body that is not JSON, such as an empty body after a timeout,
					// throws here and is only printed.
					JSONObject jsonObject = new JSONObject(responseString);
					// An authorisation failure shows the server's message and then a login prompt
					// that clears the stored session.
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

	// Saves or un-saves an item; the new state goes to onFavouriteChanged and to StatusChangedModel.
	protected void addRemoveFavorite(final int postId) {
		// The post id is converted to a string and appended to the favourite endpoint; the same
		// POST saves or un-saves, depending on the server's current state.
		String url = AppConstants.URL_FAVORITE_ITEM.concat(getStringValue(postId));
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os-type", "ANDROID");
		client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
		client.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				try {
					// The raw bytes are decoded as UTF-8 before being parsed as JSON.
					String response = new String(responseBody, "UTF-8");
					Log.e("Deals", "FAVORITE RESPONSE : " + response);
					JSONObject jsonObject = new JSONObject(response);
					// "Post favourite" (any case) means saved; any other message means removed.
					if (jsonObject.optInt("status_code") == ParseJson.SUCCESS_CODE && jsonObject.has("message")) {
						int isFavourite = jsonObject.optString("message").equalsIgnoreCase("Post favourite") ? 1 : 0;
						onFavouriteChanged(postId, isFavourite);
						// The same 1 or 0 is recorded in the StatusChangedModel singleton after
						// the local callback has run.
						StatusChangedModel.getInstance().changePostSaveState(postId, isFavourite);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				try {
					String response = new String(responseBody, "UTF-8");
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
						showMsgDialog(jsonObject.optString("message"));
						showLoginAlert(true);
					}
					Log.e("Deals", "FAVORITE RESPONSE : FAILED : " + response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	// The screen that asked addRemoveFavorite shows the new state (1 saved, 0 removed).
	protected void onFavouriteChanged(int postId, int isFavourite) {
	}

	protected void goToSelectCountryScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityCountry.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
		finish();
	}

	/**
	 * NEW_TASK with CLEAR_TASK leaves the main screen as the only activity, so back from it exits
	 * the app.
	 */
	protected void goToMainScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
		finish();
	}

	/**
	 * Same as goToMainScreen, plus an isShowAds extra set to true for the main screen to read.
	 */
	protected void goToMainScreenWithAds() {
		Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
		intent.putExtra("isShowAds", true);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
		finish();
	}

	/**
	 * Clears the back stack like goToMainScreen, but uses the rotate animations instead of the
	 * slide.
	 */
	protected void goToLoginWithClearCache() {
		Intent intent = new Intent(getApplicationContext(), ActivityLogin.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		overridePendingTransition(R.anim.rotate_in, R.anim.rotate_out);
		finish();
	}

	/**
	 * Both overloads use the SELECTED_CHAT key and request code 89, so the chat thread screen
	 * receives one of two model types under the same key.
	 */
	protected void goToChatThreadScreen(ChatList chatList) {
		Intent intent = new Intent(getApplicationContext(), ActivityChatThread.class);
		intent.putExtra("SELECTED_CHAT", chatList);
		startActivityForResult(intent, 89);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToChatThreadScreen(NewChatThreadModel.Datum chatList) {
		Intent intent = new Intent(getApplicationContext(), ActivityChatThread.class);
		intent.putExtra("SELECTED_CHAT", chatList);
		startActivityForResult(intent, 89);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	/**
	 * The user id goes in as a string and the rating as a double, the same extras
	 * goToOtherUserProfile fills, plus the joined date.
	 */
	protected void goToOtherUserProfileScreen(UserData userData, String joinedDate) {
		Intent intent = new Intent(getApplicationContext(), ActivityOtherUserProfile.class);
		intent.putExtra("SELECTED_USER", userData.getUserId());
		intent.putExtra("SELECTED_USER_RATING", (double) userData.getRating());
		intent.putExtra("USER_JOINED_DATE", joinedDate);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToOtherUserProfile(ProductDetailsModel.Data.User user) {
		Intent intent = new Intent(getApplicationContext(), ActivityOtherUserProfile.class);
		// The int id is turned into a string so SELECTED_USER has the same type as in
		// goToOtherUserProfileScreen.
		intent.putExtra("SELECTED_USER", getStringValue(user.getId()));
		intent.putExtra("SELECTED_USER_RATING", user.getRatting());
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToNotificationsScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityNotification.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToUpdateProfileScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityUpdateProfile.class);
		startActivityForResult(intent, 123);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToRateBuyerScreen(Products products) {
		Intent intent = new Intent(getApplicationContext(), ActivityRateBuyer.class);
		intent.putExtra("SELECTED_PRODUCT", products);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToChooseBuyerScreen(NewProducts.Record products) {
		Intent intent = new Intent(getApplicationContext(), ActivityChooseBuyer.class);
		intent.putExtra("SELECTED_PRODUCT", products);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	/**
	 * FROM_CHOOSE_BUYER is always false from this path; the notification id is passed through
	 * unchanged.
	 */
	protected void goToAddRatingScreen(NewProducts.Record products, NewBuyerListModel.Datum userData, String notificationId) {
		Intent intent = new Intent(getApplicationContext(), ActivityAddRating.class);
		intent.putExtra("SELECTED_PRODUCT", products);
		intent.putExtra("SELECTED_RATE_USER", userData);
		intent.putExtra("NOTIFICATION_ID", notificationId);
		intent.putExtra("FROM_CHOOSE_BUYER", false);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToReportItemScreen(ProductDetailsModel.Data postItemModel) {
		Intent intent = new Intent(getApplicationContext(), ActivityReportItem.class);
		intent.putExtra("SELECTED_PRODUCT", postItemModel);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToReportReasonScreen(ProductDetailsModel.Data postItemModel, String reason) {
		Intent intent = new Intent(getApplicationContext(), ActivityReportReason.class);
		intent.putExtra("SELECTED_PRODUCT", postItemModel);
		intent.putExtra("SELECTED_REASON", reason);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToBlockUserScreen(ChatList user) {
		Intent intent = new Intent(getApplicationContext(), ActivityBlockUser.class);
		intent.putExtra("CHAT_USER", user);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToSelectLocationScreen(boolean isFromAddPost, double latitude, double longitude) {
		Intent intent = new Intent(getApplicationContext(), ActivitySelectLocation.class);
		intent.putExtra("IS_FROM_ADD_POST", isFromAddPost);
		intent.putExtra("LATITUDE", latitude);
		intent.putExtra("LONGITUDE", longitude);
		startActivityForResult(intent, 12);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToBlockReasonScreen(ChatList user, String reason) {
		Intent intent = new Intent(getApplicationContext(), ActivityBlockReason.class);
		intent.putExtra("CHAT_USER", user);
		intent.putExtra("SELECTED_REASON", reason);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToSubCategoryScreen(List<NewCategories.SubCategory> list, boolean isCategorySelection, String categoryName, int categoryId) {
		Intent intent = new Intent(getApplicationContext(), ActivitySubCategory.class);
		// The cast compiles for any List, but putExtra needs the runtime object to be
		// Serializable; an ArrayList is, and a list type that is not throws ClassCastException
		// here.
		intent.putExtra("sub_category_data", (Serializable)list);
		intent.putExtra("IS_CATEGORY_SELECTION", isCategorySelection);
		intent.putExtra("parent_category_name", categoryName);
		intent.putExtra("parent_category_id", categoryId);
		startActivityForResult(intent, 201);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToAboutDealsScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityAbout.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToGoogleMapScreen(String latitude, String longitude) {
		// Builds a "geo:lat,lng" URI from the two strings as given, without checking they are
		// numbers.
		Uri gmmIntentUri = Uri.parse("geo:".concat(latitude).concat(",").concat(longitude));
		Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmmIntentUri);
		mapIntent.setPackage("com.google.android.apps.maps");
		// The intent is limited to the Google Maps package; when that app is not installed nothing
		// opens, though the transition call still runs.
		if (mapIntent.resolveActivity(getPackageManager()) != null) {
			startActivity(mapIntent);
		}
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToTermsOfServiceScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityTermsOfService.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToPrivacyPolicyScreen() {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://marketplace.example/privacy_policy.html"));
		// The page opens only when some app can handle the web intent; otherwise the tap does
		// nothing.
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(intent);
		}
	}

	protected void goToShareLocationScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityShareLocation.class);
		startActivityForResult(intent, 1001);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	protected void goToChangePwdScreen() {
		Intent intent = new Intent(getApplicationContext(), ActivityChangePassword.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
	}

	/**
	 * The keyboard is hidden through the focused view's window token, so with no focused view
	 * nothing happens.
	 */
	protected void hideSoftKeyboard() {
		if (getCurrentFocus() != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
	}

	protected void showProgressDialog() {
		// Showing a dialog on a destroyed activity fails, so the call is dropped once the activity
		// is gone.
		if (isDestroyed()) {
			return;
		}
		// Any dialog already showing is dismissed first, so repeated calls keep a single dialog on
		// screen.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.dismiss();
		progressDialog = new ProgressDialog(ActivityBase.this);
		progressDialog.setMessage(getString(R.string.txt_please_wait));
		// Not cancelable, so the user cannot dismiss it; only cancelProgressDialog or onDestroy
		// close it.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	protected void cancelProgressDialog() {
		if (isDestroyed()) {
			return;
		}
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
	}

	@Override
	protected void onDestroy() {
		// Both dialogs are closed before the activity is torn down, since a dialog left showing
		// after destroy leaks its window.
		if (progressDialog != null && progressDialog.isShowing())
			progressDialog.cancel();
		stopProgressWheel();
		super.onDestroy();
	}
	/**
	 * Closes any previous wheel first, then shows a title-less dialog on a transparent background
	 * with the spinning wheel layout. setCanceledOnTouchOutside stops outside taps, but the back
	 * key can still cancel it because setCancelable is left at its default.
	 */
	protected void showProgressWheel() {
		stopProgressWheel();
		mDialog = new Dialog(this);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		mDialog.setContentView(R.layout.layout_progresswheel);
		mDialog.setCanceledOnTouchOutside(false);
		ProgressWheel progressWheel = mDialog.findViewById(R.id.progress_wheel);
		progressWheel.setSpinSpeed(4f);
		progressWheel.spin();
		mDialog.show();
	}

	protected void stopProgressWheel() {
		if (mDialog != null && mDialog.isShowing())
			mDialog.dismiss();
	}

	/**
	 * Builds a local chat record for an outgoing message: the id is the post's id, to is the other
	 * user's id as a string, from is the signed-in user id from libFile, and type is "chat".
	 */
	protected ChatMessageModel.Record createChatObject(NewChatThreadModel.Datum user, String message, String utcTime) {
		ChatMessageModel chatRecordModel = new ChatMessageModel();
		ChatMessageModel.Record chatRecord = chatRecordModel.new Record();
		chatRecord.setId(user.getPost().getId());
		chatRecord.setToId(getStringValue(user.getUser().getId()));
		chatRecord.setFromId(libFile.getUserId());
		chatRecord.setType("chat");
		// sent is the device clock in milliseconds, while createdAt keeps the UTC string the
		// caller passes, so the two times can come from different clocks.
		chatRecord.setSent(System.currentTimeMillis());
		chatRecord.setMessage(message);
		chatRecord.setCreatedAt(utcTime);
		return chatRecord;
	}

	protected void loadWebsite(String link) {
		if (!link.contains("http")) {
			link = "http://" + link;
		}
		Log.v("Deals", "URL LINK : " + link);
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setData(Uri.parse(link));
		startActivity(i);
	}

	protected void showOKAlertMsg(String title, String message, final boolean isFinish) {
		// Checked again just before showing, since the activity can be destroyed while the dialog
		// is being built.
		if (isDestroyed()) {
			return;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// With isFinish set, OK also closes the activity that showed the alert.
				if (isFinish) {
					finish();
				}
				dialog.dismiss();
			}
		});
		if (isDestroyed()) {
			return;
		}
		builder.show();
	}

	protected void showResetPwdAlertMsg(String title, String message) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
		builder.setTitle(title);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_reset), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Reset opens the forgot-password screen; cancel only closes the dialog.
				goToForgotPasswordScreen();
				dialog.dismiss();
			}
		});
		builder.setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	protected void showYesNoAlertMsg(String message, final Runnable onYes) {
		AlertDialog.Builder builder = new AlertDialog.Builder(ActivityBase.this);
		builder.setMessage(message);
		builder.setPositiveButton(getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The dialog is closed before onYes runs, so onYes may open another dialog or
				// leave the screen; No runs nothing.
				dialog.dismiss();
				onYes.run();
			}
		});
		builder.setNegativeButton(getString(R.string.txt_no), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/**
	 * The position typed in the two fields, or null after telling the user when it is not a number pair
	 * within the latitude and longitude ranges.
	 */
	protected double[] getTypedPosition(EditText etLatitude, EditText etLongitude) {
		double latitude, longitude;
		try {
			// Both fields are trimmed before parsing; an empty field or a non-number fails here
			// and shows the same error as an out-of-range value.
			latitude = Double.parseDouble(etLatitude.getText().toString().trim());
			longitude = Double.parseDouble(etLongitude.getText().toString().trim());
		} catch (Exception e) {
			// The snackbar is anchored on the view with id rlMain, so the current layout must
			// contain that id.
			showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_location_err_coordinates));
			return null;
		}
		// The bounds are inclusive: latitude 90 and longitude -180 pass, while latitude 90.5 is
		// rejected.
		if (latitude < -90d || latitude > 90d || longitude < -180d || longitude > 180d) {
			showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_location_err_coordinates));
			return null;
		}
		return new double[]{latitude, longitude};
	}

	protected void loadEmail(String emailAddress, String subject) {
		// ACTION_SENDTO with a mailto URI limits the choice to email apps; the chooser lets the
		// user pick one, and the toast covers the case of none.
		Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + emailAddress));
		mailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
		mailIntent.putExtra(Intent.EXTRA_TEXT, "");
		try {
			startActivity(Intent.createChooser(mailIntent, ""));
		} catch (ActivityNotFoundException ex) {
			Toast.makeText(getApplicationContext(), "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}
	}

	protected void goToDirection(String destinationLat, String destinationLng) {
		// The start point is libFile's stored latitude and longitude, not getCurrentLocation's
		// current values; both ends go into the maps URL's saddr and daddr parameters.
		String data = "http://maps.google.com/maps?saddr=" + libFile.getLatitude() + "," + libFile.getLongitude() + "&daddr=" + destinationLat + "," + destinationLng;
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(data));
		startActivity(intent);
	}

	protected void loadCall(String number) {
		// ACTION_DIAL only fills the dialer with the number; the user still has to place the call.
		Intent callIntent = new Intent(Intent.ACTION_DIAL);
		// The number is trimmed and URI-encoded so characters such as spaces or "+" survive inside
		// the tel URI.
		callIntent.setData(Uri.parse("tel:" + Uri.encode(number.trim())));
		callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(callIntent);
	}

	protected void showSnackBar(View rootView, String msg) {
		Snackbar snackbar = Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG);
		// The snackbar gets a black background with white text in the app's regular font, found
		// through the design library's snackbar_text id.
		snackbar.getView().setBackgroundColor(Color.BLACK);
		TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(Color.WHITE);
		textView.setTypeface(appData.getFontRegular());
		snackbar.show();
	}

	protected void showMsgDialog(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Labels a message time as today, yesterday or a plain date. Day, month and year are all
	 * compared, and the yesterday Calendar handles rollover, so on 1 March yesterday is the last
	 * day of February. Today gives the today string plus a time such as "3:05 PM"; any other day,
	 * including a future one, gives a form like "Mar 05 03:05" in 12-hour time with no AM or PM.
	 */
	public String getSmsTodayYestFromMilli(long time) {
		Calendar smsTime = Calendar.getInstance();
		smsTime.setTimeInMillis(time);
		Calendar now = Calendar.getInstance();
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DATE, -1);
		if (now.get(Calendar.DATE) == smsTime.get(Calendar.DATE) && now.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && now.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
			return getString(R.string.txt_today) + DateFormat.format("h:mm aa", smsTime);
		} else if (yesterday.get(Calendar.DATE) == smsTime.get(Calendar.DATE) && yesterday.get(Calendar.MONTH) == smsTime.get(Calendar.MONTH) && yesterday.get(Calendar.YEAR) == smsTime.get(Calendar.YEAR)) {
			return getString(R.string.txt_yesterday) + DateFormat.format("h:mm aa", smsTime);
		} else return DateFormat.format("MMM dd hh:mm", smsTime) + "";
	}

	/**
	 * Turns a past time into a short relative label built from the elapsed seconds, minutes, hours
	 * and whole 24-hour days up to now.
	 */
	public String getTimeString(Date historyDate) {

		Date commentDate = new Date(historyDate.getTime());
		StringBuffer textToShow = new StringBuffer();

		// Calendar used to compare Dates with date pressent.
		Calendar calHistory = Calendar.getInstance();
		calHistory.setTime(commentDate);

		Calendar currentTime = Calendar.getInstance();

		int days = daysBetween(calHistory.getTime(), currentTime.getTime());
		int minutes = minutesBetween(calHistory.getTime(), currentTime.getTime());
		int hours = minutes / 60;
		// Under one full day: over 60 minutes gives hours, e.g. 90 minutes gives "1" plus
		// txt_h_ago. Up to 10 s gives just now, 11 to 30 s a few seconds ago, 31 to 60 s the count
		// plus txt_s_ago (45 s gives "45"), and beyond that minutes, e.g. 300 s gives "5" plus
		// txt_m_ago.
		if (days == 0) {
			int second = secondsBetween(calHistory.getTime(), currentTime.getTime());
			if (minutes > 60) {
				if (hours >= 1 && hours <= 24) {
					textToShow.append(hours);
					textToShow.append(getString(R.string.txt_h_ago));
				}
			} else {
				// A future date gives negative seconds, which also land here and read as just now.
				if (second <= 10) {
					textToShow.append(getString(R.string.txt_just_now));
				} else if (second > 10 && second <= 30) {
					textToShow.append(getString(R.string.txt_few_Second_ago));
				} else if (second > 30 && second <= 60) {
					textToShow.append(second);
					textToShow.append(getString(R.string.txt_s_ago));
				} else if (second >= 60 && minutes <= 60) {
					textToShow.append(minutes);
					textToShow.append(getString(R.string.txt_m_ago));
				}
			}
		} else {
			// At least one full day gives the day count plus the days suffix, e.g. 10 days gives
			// "10" followed by txt_d_ago.
			if (hours > 24 && days <= 7) {
				textToShow.append(days);
				textToShow.append(getString(R.string.txt_d_ago));
			} else {
				textToShow.append(days);
				textToShow.append(getString(R.string.txt_d_ago));
			}
		}

		return textToShow.toString();
	}

	/**
	 * Runs before onCreate, so the language chosen here applies to every resource the activity
	 * loads.
	 */
	@Override
	protected void attachBaseContext(Context newBase) {
		// The "language" value in the DEALS.PREF preferences maps "english" to en, "arabic" to ar
		// and "spanish" to es; any other value, including unset, stays en.
		Locale mLocale = new Locale("en");
		Configuration config = newBase.getResources().getConfiguration();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			Log.e(getClass().getSimpleName(), "In if condition of attachBaseContext method....");
			SharedPreferences sharedPreferences = newBase.getSharedPreferences("DEALS.PREF", 0);
			if (sharedPreferences.getString("language", "").equals("english"))
				mLocale = new Locale("en");
			else if (sharedPreferences.getString("language", "").equals("arabic"))
				mLocale = new Locale("ar");
			else if (sharedPreferences.getString("language", "").equals("spanish"))
				mLocale = new Locale("es");

			// Locale.setDefault is process-wide, so default-locale formatting such as fmt's
			// SimpleDateFormat also follows this choice.
			Locale.setDefault(mLocale);
			config.setLocale(mLocale);
			// From API 17 a new context is built from the changed configuration; the else branch
			// below instead changes the existing resources' configuration in place for older
			// versions.
			newBase = newBase.createConfigurationContext(config);
		} else {
			Log.e(getClass().getSimpleName(), "In else condition of attachBaseContext method....");
			SharedPreferences sharedPreferences = newBase.getSharedPreferences("DEALS.PREF", 0);
			Log.e(getClass().getSimpleName(), sharedPreferences.getString("language", "").equals("english") ? "true" : "false");
			if (sharedPreferences.getString("language", "").equals("english")) {
				mLocale = new Locale("en");
				Locale.setDefault(mLocale);
				config.locale = mLocale;
				newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
			} else if (sharedPreferences.getString("language", "").equals("arabic")) {
				mLocale = new Locale("ar");
				Locale.setDefault(mLocale);
				config.locale = mLocale;
				newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
			} else if (sharedPreferences.getString("language", "").equals("spanish")) {
				mLocale = new Locale("es");
				Locale.setDefault(mLocale);
				config.locale = mLocale;
				newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
			} else {
				mLocale = new Locale("en");
				Locale.setDefault(mLocale);
				config.locale = mLocale;
				newBase.getResources().updateConfiguration(config, newBase.getResources().getDisplayMetrics());
			}
		}
		super.attachBaseContext(newBase);
	}

	/**
	 * Shows the sign-in prompt with social login, email login, sign-up, and tappable terms and
	 * privacy links.
	 */
	public void showLoginAlert(boolean isClearData) {
		final Dialog dialog = new Dialog(this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.item_login_dialog);

		LinearLayout llFacebook = dialog.findViewById(R.id.llLoginFacebook);
		TextView tvTermsCondition = dialog.findViewById(R.id.tvTermsAndCondition);
		TextView tvLogin = dialog.findViewById(R.id.tvLoginDialog);
		TextView tvFacebook = dialog.findViewById(R.id.tvFacebookDialog);
		Button btnLogin = dialog.findViewById(R.id.btn_login_dialog);
		Button btnSignUp = dialog.findViewById(R.id.btn_signup_dialog);

		tvTermsCondition.setTypeface(appData.getFontGilorySemiBold());
		tvLogin.setTypeface(appData.getFontGilorySemiBold());
		tvFacebook.setTypeface(appData.getFontGilorySemiBold());
		btnLogin.setTypeface(appData.getFontGilorySemiBold());
		btnSignUp.setTypeface(appData.getFontGilorySemiBold());

		llFacebook.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				// The login is started before setUpFacebook registers its callback; the result
				// still reaches that callback, because it only arrives later through
				// onActivityResult.
				List<String> permission = Arrays.asList("email", "public_profile");
				LoginManager.getInstance().logInWithReadPermissions(ActivityBase.this, permission);
				setUpFacebook();
				dialog.dismiss();
			}
		});

		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				goToLoginScreen();
				dialog.dismiss();
			}
		});

		btnSignUp.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				goToSignUpScreen();
				dialog.dismiss();
			}
		});

		Spannable word1 = new SpannableString(getString(R.string.txt_login_t_c));
		Spannable word2 = new SpannableString(getString(R.string.txt_login_terms));
		Spannable word3 = new SpannableString(getString(R.string.txt_login_and));
		Spannable word4 = new SpannableString(getString(R.string.txt_login_privacy));

		//Set Color Spannable for terms and privacy text...
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			word1.setSpan(new ForegroundColorSpan(getColor(R.color.black_87)), 0, word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word2.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word3.setSpan(new ForegroundColorSpan(getColor(R.color.black_87)), 0, word3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word4.setSpan(new ForegroundColorSpan(getColor(R.color.colorPrimary)), 0, word4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan clickableTerms = new ClickableSpan() {
				@Override public void onClick(View textView) {
					goToTermsOfServiceScreen();
				}
			};
			word2.setSpan(clickableTerms, 0, word2.length(), 0);

			ClickableSpan clickablePrivacy = new ClickableSpan() {
				@Override public void onClick(View textView) {
					goToPrivacyPolicyScreen();
				}
			};
			word4.setSpan(clickablePrivacy, 0, word4.length(), 0);

		} else {
			word1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_87)), 0, word1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word2.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, word2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.black_87)), 0, word3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			word4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.colorPrimary)), 0, word4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			ClickableSpan clickableTerms = new ClickableSpan() {
				@Override public void onClick(View textView) {
					goToTermsOfServiceScreen();
				}
			};
			word2.setSpan(clickableTerms, 0, word2.length(), 0);

			ClickableSpan clickablePrivacy = new ClickableSpan() {
				@Override public void onClick(View textView) {
					goToPrivacyPolicyScreen();
				}
			};
			word4.setSpan(clickablePrivacy, 0, word4.length(), 0);
		}

		// The terms text follows the first part with no space between them, while the "and" word
		// is set apart by single spaces.
		tvTermsCondition.setText(TextUtils.concat(word1, word2, " ", word3, " ", word4));
		// LinkMovementMethod is what passes taps on the text to the ClickableSpans; without it the
		// links would not respond.
		tvTermsCondition.setMovementMethod(LinkMovementMethod.getInstance());
		tvTermsCondition.setSelected(true);

		// The session is wiped as soon as the prompt is built, before the user picks anything. The
		// stored user id is blanked, AppData gets an empty UserData, and StatusChangedModel is
		// told that the session expired.
		if (isClearData) {
			libFile.setUserId("");
			UserData data = new UserData();
			data.setUserId("");
			data.setUserToken("");
			data.setFullName("");
			data.setProfilePicOriginal("");
			data.setProfilePicThumb("");
			appData.setUserData(data);
			StatusChangedModel.getInstance().notifySessionExpire();
		}

		dialog.show();
	}
	/**
	 * Builds a Location from libFile's current-latitude and current-longitude strings; a stored
	 * value that is not a number makes parseDouble throw.
	 */
	protected Location getCurrentLocation() {
		Location location = new Location("location");
		location.setLatitude(Double.parseDouble(libFile.getCurrentLatitude()));
		location.setLongitude(Double.parseDouble(libFile.getCurrentLongitude()));

		return location;
	}

	protected double getDoubleValue(String value) {
		return Double.parseDouble(value);
	}

	/**
	 * Straight-line distance in meters from the stored current position to the given coordinates,
	 * both parsed from strings.
	 */
	protected float distanceTo(String userLatitude, String userLongitude) {
		Location start = new Location("Start location");
		start.setLatitude(getCurrentLocation().getLatitude());
		start.setLongitude(getCurrentLocation().getLongitude());

		Location end = new Location("End location");
		end.setLatitude(getDoubleValue(userLatitude));
		end.setLongitude(getDoubleValue(userLongitude));

		return start.distanceTo(end);
	}

	protected String getStringValue(int i) {
		return String.valueOf(i);
	}




	/**
	 * Filled by makeMeRequest and sent by userFbLogin; email starts as "", so an account without
	 * an email is caught before the server call.
	 */
	private String fbId, dob, displayName, email = "", fbImageUrl, gender;

	/**
	 * A successful login ignores the returned token object here; makeMeRequest reads the SDK's
	 * current access token instead. Cancel and error are only printed.
	 */
	private void setUpFacebook() {
		LoginManager.getInstance().registerCallback(callbackManager,
				new FacebookCallback<LoginResult>() {
					@Override public void onSuccess(LoginResult loginResult) {
						loginResult.getAccessToken();
						makeMeRequest();
					}

					@Override public void onCancel() {
						System.out.println("onCancel");
					}

					@Override public void onError(FacebookException exception) {
						System.out.println("onError");
						exception.printStackTrace();
					}
				});
	}

	private CallbackManager callbackManager;

	/**
	 * Every result, whatever its code, is passed on to callbackManager, so a subclass that
	 * overrides this must call super for social login to finish.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}

	private void makeMeRequest() {
		// The callback runs once the profile request completes, filling the shared login fields
		// before userFbLogin is reached.
		GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
			@Override
			public void onCompleted(JSONObject jsonObject, GraphResponse response) {
				Log.e("Deals", "User Response : " + response.toString() + "::" + jsonObject.toString());
				try {
					Log.e("Deals", "User Response : IF ");
					fbId = jsonObject.getString("id");
					displayName = jsonObject.getString("name");
					// gender and birthday are read only if present; the fields requested below are
					// just id, name and email, so those two stay unset unless the response adds
					// them.
					if (jsonObject.has("email"))
						email = jsonObject.getString("email");
					if (jsonObject.has("gender"))
						gender = jsonObject.getString("gender");
					if (jsonObject.has("birthday"))
						dob = jsonObject.getString("birthday");
					// The profile picture address is built from the id; it is only logged and not
					// sent to the server.
					fbImageUrl = "http://graph.facebook.com/" + fbId + "/picture?type=large";
					Log.e("Deals", "FB IMAGE URL : " + fbImageUrl);
					// Without an email the login stops with an alert and the server is never
					// called.
					if (email == null || email.equals("")) {
						showOKAlertMsg(getString(R.string.txt_email_not_found), getString(R.string.txt_email_not_found_msg), false);
						return;
					}
					userFbLogin();
					Log.e("Deals", "User Response : " + fbId + ", " + dob + ", " + displayName + ", " + email + ", " + gender);
				} catch (JSONException e) {
					Log.e("Deals", "User Response : ELSE ");
					e.printStackTrace();
				}
			}
		});
		Bundle parameters = new Bundle();
		parameters.putString("fields", "id,name,email");
		request.setParameters(parameters);
		request.executeAsync();
	}

	/**
	 * Sends the social id, email, device token and name to the social-login endpoint; no
	 * Authorization header is added, since the user has no token yet.
	 */
	private void userFbLogin(){
		final AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(60 * 1000);
		client.addHeader("Accept", "application/json");
		client.addHeader("os-type", "ANDROID");
		RequestParams params = new RequestParams();
		params.put("fb_id", fbId);
		params.put("email", email);
		params.put("device_token", libFile.getDeviceToken());
		params.put("full_name", displayName);
		Log.e(getClass().getSimpleName(), "fb_id---" + fbId + "---full_name--- " + displayName + "---email--- " + email + "---latitude---" + libFile.getLatitude() + "---longitude--- " + libFile.getLongitude() + "---device_type--- 1");
		client.post(AppConstants.URL_FB_LOGIN, params, new AsyncHttpResponseHandler() {
			@Override public void onStart() {
				super.onStart();
				showProgressDialog();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				cancelProgressDialog();
				try {
					String response = new String(responseBody, "UTF-8");
					Log.e("Deals", "FB LOGIN RESPONSE : " +response);
					UserData userData = ParseJson.newUserSignIn(response);
					// An empty user id from ParseJson.newUserSignIn marks a rejected login and
					// leads to the else branch.
					if (!userData.getUserId().equals("")) {
						// The user is stored in both libFile and appData, and its id, token, name
						// and social id are copied into libFile; the email saved is the one from
						// the social profile, not the server reply.
						libFile.setUserData(userData);
						appData.setUserData(userData);
						libFile.setFbId(appData.getUserData().getFbId());
						libFile.setFullName(appData.getUserData().getFullName());
						libFile.setFbLogin(true);
						libFile.setUserId(appData.getUserData().getUserId());
						libFile.setUserToken(appData.getUserData().getUserToken());
						libFile.setEmailId(email);
						goToMainScreen();
					} else {
						// The SDK session is ended so the next tap starts a fresh login, and the
						// server's "msg" text is shown.
						logout();
						JSONObject jsonObject = new JSONObject(response);
						showOKAlertMsg(getString(R.string.txt_failed), jsonObject.optString("msg"), false);
					}

				}catch (Exception e){
					// Any decoding or parsing error also ends the SDK session and shows the
					// generic social-login error.
					logout();
					e.printStackTrace();
					showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_error_fb_login), false);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				logout();
				cancelProgressDialog();
				try {
					showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_error_fb_login), false);
					String response = new String(responseBody, "UTF-8");
					Log.e("Deals", "FB LOGIN RESPONSE : FAILED : " + response);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * Ends only the Facebook SDK session; the user data stored in libFile and appData is left as
	 * it is.
	 */
	public void logout() {
		LoginManager.getInstance().logOut();
	}
}
