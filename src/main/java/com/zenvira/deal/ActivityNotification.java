/*
 * Lists the user's notifications, fetched from the server, in a pull-to-refresh RecyclerView.
 * onCreate runs initData before initUi, because the adapter reads alNotification, and then posts a
 * first fetch. Each fetch, whether posted or started by a swipe, calls getNotificationList, which
 * replaces the list's contents on success and toggles the empty-state text. Tapping a row that has
 * not been reviewed turns the notification into the product record and user that ActivityAddRating
 * expects, then opens that screen. An authorisation failure reported by the server shows its
 * message and a login prompt.
 */
package com.zenvira.deal;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewNotificationModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ActivityNotification extends ActivityBase {

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvNotification;
    private ArrayList<NewNotificationModel.Datum> alNotification;
    private AdapterNotification adpNotification;
    private Toolbar toolbar;
    private int pageNumber = 0;
    private TextView tvNoMsg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        initData();
        initUi();

        // Posting defers the spinner and the first fetch until the view has been laid out, so that
        // setRefreshing(true) shows; the fetch callbacks turn the spinner off again.
        swipeRefresh.post(new Runnable() {
            @Override
            public void run() {
                swipeRefresh.setRefreshing(true);
                getNotificationList();
            }
        });
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-to-right slide reverses the right-to-left slide that setUpData uses when it
        // opens the rating screen.
        this.overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();

        NotificationManager manager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Created here, before initUi builds the adapter, because getItemCount reads this list
        // from the first layout on; later fetches refill this same instance.
        alNotification = new ArrayList<>();
    }

    private void initUi() {

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        swipeRefresh = findViewById(R.id.swipeRefresh);
        rvNotification = findViewById(R.id.rvNotification);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvNotification.setLayoutManager(mLayoutManager);

        tvNoMsg = findViewById(R.id.tvNoMsg);
        tvNoMsg.setTypeface(appData.getFontGilorySemiBold());

        // A pull shows the spinner by itself, and both fetch callbacks stop it.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getNotificationList();
            }
        });

        adpNotification = new AdapterNotification();
        rvNotification.setAdapter(adpNotification);

    }

    /**
     * Copies the post's fields into a NewProducts.Record and the sender into a
     * NewBuyerListModel.Datum flagged as selected for rating. It then opens ActivityAddRating with
     * both, an empty NOTIFICATION_ID and FROM_CHOOSE_BUYER set to false. Both types are inner
     * classes, so an outer instance is created only to construct them.
     */
    private void setUpData(NewNotificationModel.Datum datum) {

        //Review & Rating
        NewProducts productsModel = new NewProducts();

        NewProducts.Record selectedProduct = productsModel.new Record();

        selectedProduct.setIsFree(datum.getPost().getIsFree());
        selectedProduct.setIsFavourite(datum.getPost().getIsFavourite());
        selectedProduct.setDesc(datum.getPost().getDesc());
        selectedProduct.setIsSold(datum.getPost().getIsSold());
        selectedProduct.setImage(datum.getPost().getImage());
        selectedProduct.setThumb(datum.getPost().getThumb());
        // The record's user id and id come from the notification itself, not from its post.
        selectedProduct.setUserId(datum.getUserId());
        selectedProduct.setCurrencySymbol(datum.getPost().getCurrencySymbol());
        selectedProduct.setPrice(datum.getPost().getPrice());
        selectedProduct.setTitle(datum.getPost().getTitle());
        selectedProduct.setId(datum.getId());

        NewBuyerListModel buyerListModel = new NewBuyerListModel();
        NewBuyerListModel.Datum rateUser = buyerListModel.new Datum();
        rateUser.setEmail(datum.getFromUser().getEmail());
        rateUser.setId(datum.getFromUserId());
        rateUser.setProfileThumb(datum.getFromUser().getProfileThumb());
        rateUser.setName(datum.getFromUser().getName());
        rateUser.setSelectedForRate(true);

        Intent intent = new Intent(getApplicationContext(), ActivityAddRating.class);
        intent.putExtra("SELECTED_PRODUCT", selectedProduct);
        intent.putExtra("SELECTED_RATE_USER", rateUser);
        intent.putExtra("NOTIFICATION_ID", "");
        intent.putExtra("FROM_CHOOSE_BUYER", false);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    public class AdapterNotification extends RecyclerView.Adapter<AdapterNotification.MyViewHolder> {

        AdapterNotification() {
        }

        @Override
        @NonNull
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            final NewNotificationModel.Datum notification = alNotification.get(position);

            // Both branches load the sender's thumbnail at 100 by 100 over a default profile icon
            // and show the decoded message; the comparison parses the stored user id as an int.
            if (notification.getUserId().intValue() == (Integer.parseInt(libFile.getUserId()))) {
                Glide.with(getApplicationContext()).load(notification.getFromUser().getProfileThumb()).asBitmap().override(100, 100).placeholder(R.drawable.icon_profile_default).into(holder.ivImage);

                // URL-decoding turns %XX escapes and plus signs into characters, so Great+deal%21
                // becomes Great deal!.
                holder.tvNotificationText.setText(URLDecoder.decode(notification.getMessage()));
            } else {
                Glide.with(getApplicationContext()).load(notification.getFromUser().getProfileThumb()).asBitmap().override(100, 100).placeholder(R.drawable.icon_profile_default).into(holder.ivImage);

                holder.tvNotificationText.setText(URLDecoder.decode(notification.getMessage()));
            }

            try {
                // A date that fails to parse is only logged, which leaves tvTime with whatever
                // text the holder had before.
                Date date = fmt.parse(notification.getCreatedAt());
                holder.tvTime.setText(getTimeString(date));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Only notifications whose isReview is 0 open the rating screen; taps on other rows do
            // nothing.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (notification.getIsReview() == 0) {
                        setUpData(notification);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return alNotification.size();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private RelativeLayout rlMain;
            private TextView tvNotificationText;
            private TextView tvTime;
            private CircularImageView ivImage;

            public MyViewHolder(View itemView) {
                super(itemView);

                ivImage = itemView.findViewById(R.id.ivImage);
                tvNotificationText = itemView.findViewById(R.id.tvNotificationText);
                // Fonts are set once, when the holder is created, not on each bind.
                tvNotificationText.setTypeface(appData.getFontGilorySemiBold());
                tvTime = itemView.findViewById(R.id.tvTime);
                tvTime.setTypeface(appData.getFontGilorySemiBold());

                rlMain = itemView.findViewById(R.id.rlMain);

            }
        }
    }

    /**
     * Each call builds a new client with a 60-second timeout (60000 ms) and sends the stored token
     * as a bearer Authorization header; the whole list comes back in one request.
     */
    private void getNotificationList() {

        int timeout = 60000;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(timeout);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        client.get(AppConstants.URL_GET_NOTIFICATION, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Stopped before parsing, so the spinner ends even when parsing throws.
                swipeRefresh.setRefreshing(false);

                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    Log.e("Deals", "NOTIFICATION RESPONSE : " + strResponse);

                    // Cleared first, so a successful response replaces the previous list instead
                    // of adding to it.
                    alNotification.clear();
                    Gson gson = new Gson();
                    NewNotificationModel model = gson.fromJson(strResponse, new TypeToken<NewNotificationModel>() {
                    }.getType());

                    alNotification.addAll(model.getData());
                    adpNotification.notifyDataSetChanged();

                    // The empty-state text appears only when the parsed list has no entries.
                    if (alNotification.size() > 0) {
                        tvNoMsg.setVisibility(View.GONE);
                    } else {
                        tvNoMsg.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An empty or malformed body: the cleared list is shown and the failure told.
                    adpNotification.notifyDataSetChanged();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // If responseBody is null, building the string throws and the catch only logs it,
                // so nothing is shown to the user.
                swipeRefresh.setRefreshing(false);

                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // A missing status_code reads as 0 through optInt; when the code matches
                    // ParseJson.AUTHORISATION_FAILURE_CODE, the server's message is shown and then
                    // the login alert.
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "NOTIFICATION RESPONSE : " + "FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });
    }

}
