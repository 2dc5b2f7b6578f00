/*
 * Runs the home screen around one loader, getPostList: each filter action (search, category
 * result, tab switch, clear, pull to refresh, scrolling to the end) first updates isFavouriteList,
 * strSearch, strCategoryId or strSubCategoryId and then calls it, so those fields are the shared
 * state every request is built from. Each call takes a new listRequestId and only the reply with
 * the latest id is applied, while isLoading holds back paging during a request. initData must run
 * before initUi because the adapter built there takes alPost. The broadcast receivers live only
 * between onResume and onPause, and isGuest puts the personal actions behind the sign-in alert.
 */
package com.zenvira.deal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvira.deal.adapter.AdapterPost;
import com.zenvira.deal.model.ChatCountUpdate;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.StatusChangedModel;
import com.zenvira.deal.model.UpdateChatCountModel;
import com.zenvira.deal.service.BadgeIntentService;
import com.zenvira.deal.util.ParseJson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import permissions.dispatcher.PermissionRequest;

/**
 * The main screen: everyone's items (or the user's favourites) in a grid, with search, the stored
 * search history and a category filter, and the entries to posting an item, the chats, the
 * notifications and the profile. It stores the device location, shows the unread chat count and
 * keeps the list in step with changes made on other screens through StatusChangedModel.
 */
public class ActivityMain extends ActivityBase {

    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private EditText etSearch;
    private LinearLayout llSearchHistoryRow, llSearchHistory;
    private TextView tvCategoryFilter, tvClearFilter, tvAllItems, tvFavourites, tvNoPost, tvChatCount;
    private View vNotificationDot;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvPost;
    private AdapterPost adpPost;
    private ArrayList<NewProducts.Record> alPost;
    /**
     * Total item count reported by the server with each page; scroll paging stops once alPost
     * reaches it. At 0, before the first reply, no page is requested by scrolling.
     */
    private int MAX_POST_COUNT = 0;
    /**
     * Set by every request and cleared only by the reply that is still current, so scroll paging
     * waits while a page is loading.
     */
    private boolean isLoading = false;
    // Only the reply to the latest list request is shown; older replies (filter changed since) are dropped.
    private int listRequestId = 0;
    private boolean isFavouriteList = false;
    /**
     * An empty string in any of these three fields means no filter; they are still sent as empty
     * parameters.
     */
    private String strSearch = "";
    private String strCategoryId = "";
    private String strSubCategoryId = "";
    /**
     * Set only by showGps after a position is found; until then list requests carry no
     * coordinates.
     */
    private boolean isLocationFound = false;
    /**
     * The unread count last shown; setChatCount keeps it at 0 or above.
     */
    private int mChatCount = 0;
    private BroadcastReceiver messageReceiver, notificationReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        initData();
        initUi();
        setStatusListeners();

        // Started from the rating screen with ads (goToMainScreenWithAds).
        if (getIntent().getBooleanExtra("isShowAds", false)) {
            showFacebookAds();
        }

        // showGps runs at once when the permission is already granted, so the first list request
        // below can already carry the location.
        ActivityMainPermissionsDispatcher.showGpsWithPermissionCheck(this);

        // Posting to the view runs the first load after the current layout pass, by which time
        // showGps has stored the position if the permission was already granted.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                getPostList(true);
            }
        });
    }

    @Override
    protected void initData() {
        super.initData();
        alPost = new ArrayList<>();

        // A chat push arrived: the unread count is asked again.
        messageReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                getChatCount();
            }
        };
        // A rating push arrived: the push service has set the notification flag.
        notificationReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showNotificationDot();
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The push service broadcasts to this screen only while this flag is set.
        appData.setMainActivityOpen(true);
        // Registered here and unregistered in onPause so each receiver is registered once while
        // the screen is in front; unregisterReceiver throws for a receiver that is not registered,
        // so the two calls must stay paired.
        registerReceiver(messageReceiver, new IntentFilter(AppConstants.BROAD_CAST_MESSAGE));
        registerReceiver(notificationReceiver, new IntentFilter(AppConstants.BROAD_CAST_NOTIFICATION));

        // Both are refreshed on every return because the notification flag and the stored history
        // can change while another screen is in front.
        showNotificationDot();
        showSearchHistory();
        // Guests have no conversations, so no count is asked for.
        if (!isGuest()) {
            getChatCount();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        appData.setMainActivityOpen(false);
        unregisterReceiver(messageReceiver);
        unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled screen, which returns no OK result, leaves the list and filters as they are.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        // 200: an item was posted. 1002: an item was deleted or reposted on the detail screen.
        if (requestCode == 200 || requestCode == 1002) {
            getPostList(true);
        } else if (requestCode == 1234 && data != null) {
            // ActivityCategories: CATEGORY_ID is an int, SUB_CATEGORY_ID a String ("" for all of the category).
            strCategoryId = String.valueOf(data.getIntExtra("CATEGORY_ID", 0));
            strSubCategoryId = data.getStringExtra("SUB_CATEGORY_ID") == null ? "" : data.getStringExtra("SUB_CATEGORY_ID");

            String categoryName = data.getStringExtra("CATEGORY_NAME") == null ? "" : data.getStringExtra("CATEGORY_NAME");
            String subCategoryName = data.getStringExtra("SUB_CATEGORY_NAME");
            if (!TextUtils.isEmpty(subCategoryName)) {
                // Example: "Cars" with sub-category "SUVs" shows "Cars > SUVs"; an empty or
                // missing sub-category name leaves "Cars".
                categoryName = categoryName.concat(" > ").concat(subCategoryName);
            }
            tvCategoryFilter.setText(String.format(getString(R.string.txt_main_category_filter), categoryName));

            // The category filter applies only to everyone's items, so the favourites tab is left.
            isFavouriteList = false;
            showTabs();
            getPostList(true);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the result to the generated ActivityMainPermissionsDispatcher, which calls back
        // into showGps or the denied and never-ask methods below.
        ActivityMainPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }

    /**
     * A guest skipped sign-in and has not signed in since: the guest list is shown and the
     * personal entries ask to sign in.
     */
    private boolean isGuest() {
        // Example: a user who skipped sign-in but signed in later has a user id stored and is no
        // longer a guest.
        return libFile.isLoginSkipped() && TextUtils.isEmpty(libFile.getUserId());
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        etSearch = findViewById(R.id.etSearch);
        etSearch.setTypeface(appData.getFontGiloryMedium());
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false for other
                // actions leaves them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchPost(etSearch.getText().toString());
                    return true;
                }
                return false;
            }
        });

        Button btnSearch = findViewById(R.id.btnSearch);
        btnSearch.setTypeface(appData.getFontGilorySemiBold());
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchPost(etSearch.getText().toString());
            }
        });

        Button btnCategory = findViewById(R.id.btnCategory);
        btnCategory.setTypeface(appData.getFontGilorySemiBold());
        btnCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without IS_CATEGORY_SELECTION the categories screen offers the filter choice.
                Intent intent = new Intent(getApplicationContext(), ActivityCategories.class);
                startActivityForResult(intent, 1234);
                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
            }
        });

        llSearchHistoryRow = findViewById(R.id.llSearchHistoryRow);
        llSearchHistory = findViewById(R.id.llSearchHistory);
        TextView tvRecentSearches = findViewById(R.id.tvRecentSearches);
        tvRecentSearches.setTypeface(appData.getFontGiloryMedium());

        tvCategoryFilter = findViewById(R.id.tvCategoryFilter);
        tvCategoryFilter.setTypeface(appData.getFontGiloryMedium());
        tvClearFilter = findViewById(R.id.tvClearFilter);
        tvClearFilter.setTypeface(appData.getFontGilorySemiBold());
        tvClearFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing resets all three filter fields and the search box together, then
                // reloads from offset 0.
                strSearch = "";
                strCategoryId = "";
                strSubCategoryId = "";
                etSearch.setText("");
                tvCategoryFilter.setText("");
                showFilters();
                getPostList(true);
            }
        });

        tvAllItems = findViewById(R.id.tvAllItems);
        tvAllItems.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the tab that is already selected does nothing and starts no request.
                if (isFavouriteList) {
                    isFavouriteList = false;
                    showTabs();
                    getPostList(true);
                }
            }
        });

        tvFavourites = findViewById(R.id.tvFavourites);
        tvFavourites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Guests get the sign-in alert instead, since favourites belong to an account.
                if (isGuest()) {
                    showLoginAlert(false);
                } else if (!isFavouriteList) {
                    isFavouriteList = true;
                    showTabs();
                    getPostList(true);
                }
            }
        });

        tvNoPost = findViewById(R.id.tvNoPost);
        tvNoPost.setTypeface(appData.getFontGilorySemiBold());

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getPostList(true);
            }
        });

        rvPost = findViewById(R.id.rvPost);
        // Two columns of cards with independent heights, as on the other user's profile.
        rvPost.setLayoutManager(new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
        adpPost = new AdapterPost(this, alPost, new AdapterPost.OnPostClickListener() {
            @Override
            public void onPostClick(int position) {
                // The item details need a signed-in user.
                if (isGuest()) {
                    showLoginAlert(false);
                    return;
                }
                getProductDetails(getStringValue(alPost.get(position).getId()), position);
            }
        }, new AdapterPost.OnLikeClickListener() {
            @Override
            public void onLikeClick(ImageView ivLike, NewProducts.Record product) {
                if (isGuest()) {
                    showLoginAlert(false);
                    return;
                }
                Animation anim1 = AnimationUtils.loadAnimation(ActivityMain.this, R.anim.pop_in);
                Animation anim2 = AnimationUtils.loadAnimation(ActivityMain.this, R.anim.pop_out);
                // With true, both animations share the set's interpolator and play together on the
                // like icon.
                AnimationSet as = new AnimationSet(true);
                as.addAnimation(anim1);
                as.addAnimation(anim2);
                ivLike.startAnimation(as);

                // The save listener set in setStatusListeners updates this list as well as the others.
                addRemoveFavorite(product.getId());
            }
        });
        rvPost.setAdapter(adpPost);
        rvPost.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The next page is asked for at the end of the list while the server has more.
                if (dy > 0 && !recyclerView.canScrollVertically(1) && !isLoading && alPost.size() < MAX_POST_COUNT) {
                    getPostList(false);
                }
            }
        });

        TextView tvPostItem = findViewById(R.id.tvPostItem);
        tvPostItem.setTypeface(appData.getFontGilorySemiBold());
        tvPostItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest()) {
                    showLoginAlert(false);
                } else {
                    goToPostItem();
                }
            }
        });

        ((TextView) findViewById(R.id.tvChat)).setTypeface(appData.getFontGilorySemiBold());
        tvChatCount = findViewById(R.id.tvChatCount);
        tvChatCount.setTypeface(appData.getFontGilorySemiBold());
        findViewById(R.id.rlChat).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest()) {
                    showLoginAlert(false);
                } else {
                    // An empty list makes ActivityChat load the conversations from chat/list.
                    goToChatScreen(new ArrayList<NewChatThreadModel.Datum>());
                }
            }
        });

        ((TextView) findViewById(R.id.tvNotification)).setTypeface(appData.getFontGilorySemiBold());
        vNotificationDot = findViewById(R.id.vNotificationDot);
        findViewById(R.id.rlNotification).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest()) {
                    showLoginAlert(false);
                } else {
                    libFile.setNotification(false);
                    showNotificationDot();
                    goToNotificationsScreen();
                }
            }
        });

        TextView tvProfile = findViewById(R.id.tvProfile);
        tvProfile.setTypeface(appData.getFontGilorySemiBold());
        tvProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isGuest()) {
                    showLoginAlert(false);
                } else {
                    goToProfileScreen();
                }
            }
        });

        // Applies the initial tab styling; with all filter fields empty it also hides the filter
        // text and the clear option.
        showTabs();
    }

    /**
     * One listener of each kind is kept by StatusChangedModel; this screen holds them so that
     * changes made on the detail and profile screens reach the list.
     */
    private void setStatusListeners() {
        StatusChangedModel.getInstance().setPostSaveListener(new StatusChangedModel.ChangePostSaveStatus() {
            @Override
            public void changePostSaveState(int postId, int saveStatus) {
                int position = getPostPosition(postId);
                if (position == -1) {
                    // An item saved elsewhere joins an open favourites list.
                    if (isFavouriteList && saveStatus == 1) {
                        getPostList(true);
                    }
                    return;
                }
                // In the favourites list an item that is no longer saved is removed; in everyone's
                // list only its flag changes so the like icon updates.
                if (isFavouriteList && saveStatus == 0) {
                    alPost.remove(position);
                } else {
                    alPost.get(position).setIsFavourite(saveStatus);
                }
                adpPost.notifyDataSetChanged();
                showNoPost();
            }
        });

        StatusChangedModel.getInstance().setPostDeleteListener(new StatusChangedModel.PostDeleted() {
            @Override
            public void postDeleted(int postId) {
                int position = getPostPosition(postId);
                if (position != -1) {
                    alPost.remove(position);
                    adpPost.notifyDataSetChanged();
                    showNoPost();
                }
            }
        });

        // The status is the item's sold flag (a repost sets it back to 0).
        StatusChangedModel.getInstance().setListener(new StatusChangedModel.StatusChanged() {
            @Override
            public void changeStatus(int postId, int status) {
                int position = getPostPosition(postId);
                if (position != -1) {
                    alPost.get(position).setIsSold(status);
                    adpPost.notifyDataSetChanged();
                }
            }
        });

        // showLoginAlert(true) (a 401 on any screen) has cleared the user id; the user signs in again.
        StatusChangedModel.getInstance().setSessionExpireListener(new StatusChangedModel.SessionExpire() {
            @Override
            public void sessionExpire() {
                goToLoginWithClearCache();
            }
        });

        // ActivityChat passes the unread count of a conversation when it is opened; those messages are read now.
        ChatCountUpdate.getInstance().setListener(new ChatCountUpdate.CountUpdatedInterface() {
            @Override
            public void countUpdated(int chatCount) {
                // Example: 7 unread with 3 in the opened conversation leaves 4; a difference below
                // zero is clamped to 0 by setChatCount.
                setChatCount(mChatCount - chatCount);
            }
        });
    }

    private int getPostPosition(int postId) {
        for (int i = 0; i < alPost.size(); i++) {
            // getId is boxed, so null ids are skipped before it is unboxed for the comparison.
            if (alPost.get(i).getId() != null && alPost.get(i).getId() == postId) {
                return i;
            }
        }
        return -1;
    }

    private void showTabs() {
        showFilters();
        // The selected tab gets the primary colour and the semi-bold font, the other black_87 and
        // the medium font.
        tvAllItems.setTextColor(ContextCompat.getColor(this, isFavouriteList ? R.color.black_87 : R.color.colorPrimary));
        tvAllItems.setTypeface(isFavouriteList ? appData.getFontGiloryMedium() : appData.getFontGilorySemiBold());
        tvFavourites.setTextColor(ContextCompat.getColor(this, isFavouriteList ? R.color.colorPrimary : R.color.black_87));
        tvFavourites.setTypeface(isFavouriteList ? appData.getFontGilorySemiBold() : appData.getFontGiloryMedium());
    }

    // The chosen category and the clear option show while a search or a category filter is on;
    // the favourites list is not filtered.
    private void showFilters() {
        // Example: favourites hide both views; everyone's items with the search "bike" and no
        // category hide the category text but show the clear option.
        tvCategoryFilter.setVisibility(isFavouriteList || strCategoryId.isEmpty() ? View.GONE : View.VISIBLE);
        tvClearFilter.setVisibility(isFavouriteList || (strSearch.isEmpty() && strCategoryId.isEmpty()) ? View.GONE : View.VISIBLE);
    }

    private void showNoPost() {
        tvNoPost.setVisibility(alPost.size() > 0 ? View.GONE : View.VISIBLE);
    }

    private void showNotificationDot() {
        vNotificationDot.setVisibility(libFile.isNotification() ? View.VISIBLE : View.GONE);
    }

    /**
     * Each stored term is trimmed and empty ones are skipped.
     */
    private void showSearchHistory() {
        // The rows are rebuilt from scratch, so calling this on every onResume does not duplicate
        // them.
        llSearchHistory.removeAllViews();
        for (String history : libFile.getSearchHistory()) {
            final String term = history.trim();
            if (term.isEmpty()) {
                continue;
            }
            TextView tvSearchHistory = (TextView) LayoutInflater.from(this).inflate(R.layout.item_search_history, llSearchHistory, false);
            tvSearchHistory.setTypeface(appData.getFontGiloryMedium());
            tvSearchHistory.setText(term);
            tvSearchHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    etSearch.setText(term);
                    etSearch.setSelection(term.length());
                    searchPost(term);
                }
            });
            llSearchHistory.addView(tvSearchHistory);
        }
        // The row is hidden when every stored term is blank, for example a history of "" and "  ".
        llSearchHistoryRow.setVisibility(llSearchHistory.getChildCount() > 0 ? View.VISIBLE : View.GONE);
    }

    private void searchPost(String search) {
        hideSoftKeyboard();
        // Trimmed, so a search of only spaces becomes "" and lists everything.
        strSearch = search.trim();
        isFavouriteList = false;
        showTabs();
        // A signed-in user's term is stored first; the list is searched after the reply.
        if (!strSearch.isEmpty() && !isGuest()) {
            addSearchHistory(strSearch);
        } else {
            // Guests and empty terms skip storing and load the list at once.
            getPostList(true);
        }
    }

    private void addSearchHistory(String search) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();
        params.put("search", search);
        client.post(AppConstants.URL_ADD_SEARCH_HISTORY, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("Deals", "SEARCH HISTORY RESPONSE : " + responseString);
                    JSONObject jsonObject = new JSONObject(responseString);
                    JSONArray jsonArray = jsonObject.optJSONArray("data");
                    // The reply holds the whole history, newest first.
                    if (jsonObject.optInt("status_code") == ParseJson.SUCCESS_CODE && jsonArray != null) {
                        List<String> alHistory = new ArrayList<>();
                        for (int i = 0; i < jsonArray.length(); i++) {
                            alHistory.add(jsonArray.optString(i));
                        }
                        // The stored history is replaced by the server's whole list, then the rows
                        // are rebuilt from it.
                        libFile.setSearchHistory(alHistory);
                        showSearchHistory();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is loaded on every success path, even when the reply could not be
                // parsed.
                getPostList(true);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                        // After an authorisation failure the list is not loaded; the session ends
                        // instead.
                        return;
                    }
                    Log.e("Deals", "SEARCH HISTORY RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The list is still searched when the term could not be stored.
                getPostList(true);
            }
        });
    }

    /**
     * Loads the items: the favourites, or everyone's items (the guest list for a guest) with the
     * search, category and location. A refresh starts again at offset 0; otherwise the next page
     * is appended.
     */
    private void getPostList(final boolean isRefresh) {
        // Example: request 3 is sent, the tab changes and request 4 is sent; when reply 3 arrives,
        // 3 is not 4 and it is dropped.
        final int requestId = ++listRequestId;
        isLoading = true;
        if (isRefresh) {
            // The spinner shows only for a refresh; both handlers stop it, paging or not.
            swipeRefresh.setRefreshing(true);
        }

        String url;
        if (isFavouriteList) {
            // The favourites check comes first; guests are kept out of that tab by its click
            // handler.
            url = AppConstants.URL_GET_FAVORITE_LIST;
        } else if (isGuest()) {
            url = AppConstants.URL_GUEST_LIST_PRODUCT;
        } else {
            url = AppConstants.URL_LIST_PRODUCT;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();
        // A refresh asks from 0; paging asks from the current size, so with 20 items loaded the
        // offset is 20.
        params.put("offset", isRefresh ? 0 : alPost.size());
        // The favourites list is sent no search, category or location.
        if (!isFavouriteList) {
            params.put("search", strSearch);
            params.put("category_id", strCategoryId);
            params.put("sub_category_id", strSubCategoryId);
            if (isLocationFound) {
                params.put("latitude", libFile.getCurrentLatitude());
                params.put("longitude", libFile.getCurrentLongitude());
            }
        }
        Log.e(TAG, "POST LIST REQUEST : " + url + "?" + params.toString());
        client.get(url, params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                // A stale reply returns before touching isLoading or the spinner, which belong to
                // the newer request.
                if (requestId != listRequestId) {
                    return;
                }
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                try {
                    Log.e("Deals", "POST LIST RESPONSE : " + responseString);
                    List<NewProducts.Record> alNewPost = ParseJson.parseUserSalePost(responseString);
                    MAX_POST_COUNT = ParseJson.parsePostCount(responseString);
                    // The old items are cleared only after parsing succeeded, so a reply that
                    // fails to parse keeps them on screen.
                    if (isRefresh) {
                        alPost.clear();
                    }
                    for (NewProducts.Record record : alNewPost) {
                        // contains uses Record.equals, so a record already in the list is not
                        // added twice.
                        if (!alPost.contains(record)) {
                            alPost.add(record);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                adpPost.notifyDataSetChanged();
                showNoPost();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                if (requestId != listRequestId) {
                    return;
                }
                isLoading = false;
                swipeRefresh.setRefreshing(false);
                // Items already loaded stay; the no-post text shows only when the list is empty.
                showNoPost();
                try {
                    // A body that is not JSON, or no body at all, ends in the catch and is only
                    // logged.
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "POST LIST RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void getChatCount() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60 * 1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.get(AppConstants.URL_GET_UPDATE_COUNT, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                try {
                    Log.e("Deals", "CHAT COUNT RESPONSE : " + responseString);
                    UpdateChatCountModel countModel = ParseJson.parseCountModel(new JSONObject(responseString));
                    setChatCount(countModel.getCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                try {
                    JSONObject jsonObject = new JSONObject(responseString);
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "CHAT COUNT RESPONSE : FAILED : " + responseString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // Shows the unread chat count on the chat entry and on the launcher badge.
    private void setChatCount(int count) {
        // Clamped at 0, so 2 read out of a stored count of 1 shows nothing instead of -1.
        mChatCount = Math.max(count, 0);
        if (mChatCount > 0) {
            tvChatCount.setText(String.valueOf(mChatCount));
            tvChatCount.setVisibility(View.VISIBLE);
        } else {
            tvChatCount.setVisibility(View.GONE);
        }
        // The badge service is started for every count, 0 included.
        startService(new Intent(getApplicationContext(), BadgeIntentService.class).putExtra("badgeCount", mChatCount));
    }

    /**
     * Called by ActivityMainPermissionsDispatcher when the location permission is granted. The
     * last known position (GPS, else network) is stored for the list, the distances, the
     * directions and the post screens.
     */
    void showGps() {
        Location location = null;
        try {
            LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Only a cached fix is read and no new one is requested; GPS is tried first and
                // the network provider only when GPS has none.
                location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (location == null) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
            }
        } catch (SecurityException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        if (location == null) {
            Log.e(TAG, "No last known location");
            return;
        }
        // The coordinates are stored as strings, so 25.2048 becomes "25.2048".
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        Log.e(TAG, "Location : " + latitude + "," + longitude);
        // The same pair goes to both libFile pairs and to appData under resource-string keys,
        // where the other screens read it.
        libFile.setLatitude(latitude);
        libFile.setLongitude(longitude);
        libFile.setCurrentLatitude(latitude);
        libFile.setCurrentLongitude(longitude);
        appData.setString(getString(R.string.txt_my_latitude), latitude);
        appData.setString(getString(R.string.txt_my_longitude), longitude);
        // Stays false when no fix was found, so list requests then carry no coordinates.
        isLocationFound = true;
    }

    void showRationaleForGps(final PermissionRequest request) {
        // Not cancelable, so the user must choose: proceed asks the system for the permission
        // again, cancel gives up the request.
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.txt_main_location_title))
                .setMessage(getString(R.string.txt_main_location_rationale))
                .setCancelable(false)
                .setPositiveButton(getString(R.string.txt_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton(getString(R.string.txt_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.cancel();
                    }
                })
                .show();
    }

    /**
     * Only informs the user; the list still loads without coordinates.
     */
    void showDeniedForGps() {
        showMsgDialog(getString(R.string.txt_main_location_denied));
    }

    void showNeverAskForGps() {
        // Shown when the user chose not to be asked again; showGps is not called, so
        // isLocationFound stays false.
        showMsgDialog(getString(R.string.txt_main_location_never_ask));
    }
}
