/*
 * Shows one of the user's posts and the people who have chatted about it, so the seller can pick a
 * buyer to rate. onCreate reads the post from the intent, builds the header and the list, then
 * sends a request for the post's chat users. The response refills alUsersList, which the inner
 * adapter reads directly on every bind and count. Tapping a row stores that chat entry in
 * selectedBuyer. The rate button then converts the post and that entry into the models the rating
 * screen takes, and it is shown only when at least one chat user came back.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvira.deal.model.ChatList;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.Products;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

public class ActivityRateBuyer extends ActivityBase {
    private Toolbar toolbar;
    private RecyclerView rvUserList;

    /**
     * The adapter reads this field on every bind and count, so the network callback refills this
     * same instance rather than replacing it.
     */
    private ArrayList<ChatList> alUsersList;
    private AdapterChat adpChat;

    private SelectableRoundedImageView ivPostImage;
    private TextView tvPostTitle, tvPrice;
    private Button btnRateBuyer;
    private Products selectedProduct;
    /**
     * Null until a row is tapped, and a later tap replaces it. The rate button checks it and shows
     * the choose-buyer alert while it is still null.
     */
    private ChatList selectedBuyer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate_buyer);

        // initData runs first because initUi and the request both read selectedProduct.
        initData();
        initUi();
        getChatUsersList();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // overridePendingTransition applies to the exit that super.onBackPressed has just started,
        // swapping the default animation for the slide.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();

        alUsersList = new ArrayList<ChatList>();
        // Null if the extra is absent; only the image block below checks for that.
        selectedProduct = (Products) getIntent().getSerializableExtra("SELECTED_PRODUCT");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        ivPostImage = findViewById(R.id.ivPostImage);
        // The no-image placeholder covers four cases: no product, no image list, an empty list, or
        // an empty first image name. Only the first image is ever shown.
        if (selectedProduct != null && selectedProduct.getAlImages() != null
                && selectedProduct.getAlImages().size() > 0) {
            if (!selectedProduct.getAlImages().get(0).equals("")) {
                // Image names are relative, and URL_POST_IMAGE supplies the base.
                String url = AppConstants.URL_POST_IMAGE + selectedProduct.getAlImages().get(0);
                Picasso.with(getApplicationContext()).load(url)
                        .placeholder(R.drawable.icon_no_image)
                        .into(ivPostImage);
            } else {
                Picasso.with(getApplicationContext()).load("123")
                        .placeholder(R.drawable.icon_no_image)
                        .into(ivPostImage);
            }
        } else {
            Picasso.with(getApplicationContext()).load("123")
                    .placeholder(R.drawable.icon_no_image)
                    .into(ivPostImage);
        }

        tvPostTitle = findViewById(R.id.tvPostTitle);
        tvPostTitle.setTypeface(appData.getFontRegular());
        // Title and price are stored URL-encoded, so for example %20 or + turns back into a space.
        // The one-argument decode uses the platform default charset.
        tvPostTitle.setText(URLDecoder.decode(selectedProduct.getTitle()));

        tvPrice = findViewById(R.id.tvPrice);
        tvPrice.setTypeface(appData.getFontRegular());
        // The dollar sign is prefixed before decoding, and decoding leaves it unchanged.
        tvPrice.setText(URLDecoder.decode("$".concat(selectedProduct.getPrice())));

        btnRateBuyer = findViewById(R.id.btnRateBuyer);
        btnRateBuyer.setTypeface(appData.getFontRegular());
        btnRateBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Fields from the Products and ChatList models are copied into the NewProducts and
                // NewBuyerListModel types that goToAddRatingScreen takes.
                if (selectedBuyer != null) {
                    NewProducts.Record product = new NewProducts().new Record();
                    // Integer.valueOf throws NumberFormatException if the post or user id string
                    // is not numeric, which ends the click handler.
                    product.setId(Integer.valueOf(selectedProduct.getPostId()));
                    product.setTitle(selectedProduct.getTitle());
                    product.setPrice(selectedProduct.getPrice());
                    // The currency is fixed to dollars and the item is marked as not free,
                    // matching the price text above.
                    product.setCurrencySymbol("$");
                    product.setIsFree(0);
                    NewBuyerListModel.Datum buyer = new NewBuyerListModel().new Datum();
                    buyer.setId(Integer.valueOf(selectedBuyer.getUserId()));
                    buyer.setName(selectedBuyer.getFullName());
                    // Unlike the list rows, which prepend the base at load time, this value is
                    // stored as a full URL: base plus picture name.
                    buyer.setProfileThumb(AppConstants.URL_PROFILE_IMAGE + selectedBuyer.getProfilePic());
                    goToAddRatingScreen(product, buyer, "");
                } else {
                    showOKAlertMsg(getString(R.string.txt_choose_buyer), getString(R.string.txt_choose_buyer_msg), false);
                }
            }
        });

        rvUserList = findViewById(R.id.rvUserList);
        rvUserList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        // The adapter starts empty; rows appear once the request fills alUsersList and notifies
        // it.
        adpChat = new AdapterChat();
        rvUserList.setAdapter(adpChat);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public class AdapterChat extends RecyclerView.Adapter<AdapterChat.MyViewHolder> {
        public class MyViewHolder extends RecyclerView.ViewHolder {
            private CircularImageView ivImage;
            private TextView tvName, tvProductName, tvTime;
            private RelativeLayout rlMain;

            public MyViewHolder(View view) {
                super(view);

                ivImage = view.findViewById(R.id.ivImage);

                tvName = view.findViewById(R.id.tvName);
                tvName.setTypeface(appData.getFontMedium());

                tvProductName = view.findViewById(R.id.tvProductName);
                tvProductName.setTypeface(appData.getFontRegular());

                tvTime = view.findViewById(R.id.tvTime);
                tvTime.setTypeface(appData.getFontRegular());

                rlMain = view.findViewById(R.id.rlMain);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_chat_user, parent, false);

            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, final int position) {
            // Only rows with a picture name start a load. The default profile drawable shows while
            // it runs, and in place of a recycled row's picture when there is none.
            if (!alUsersList.get(position).getProfilePic().equals("")) {
                String url = AppConstants.URL_PROFILE_IMAGE + alUsersList.get(position).getProfilePic();
                Picasso.with(getApplicationContext()).load(url)
                        .placeholder(R.drawable.icon_profile_default).into(holder.ivImage);
            } else {
                Picasso.with(getApplicationContext()).cancelRequest(holder.ivImage);
                holder.ivImage.setImageResource(R.drawable.icon_profile_default);
            }

            // Name and last message are URL-decoded, like the header text.
            holder.tvName.setText(URLDecoder.decode(alUsersList.get(position).getFullName()));
            holder.tvProductName.setText(URLDecoder.decode(alUsersList.get(position).getMessage()));

            try {
                // sent holds epoch milliseconds as a string and is shown as an abbreviated month
                // and a two-digit day in the default locale. A non-numeric value makes parseLong
                // throw, and tvTime is not set in that bind.
                SimpleDateFormat sdf = new SimpleDateFormat("MMM dd");
                Date netDate = (new Date(Long.parseLong(alUsersList.get(position).getSent())));
                String strDate = sdf.format(netDate);
                holder.tvTime.setText(strDate);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // position is captured as final at bind time, so the click stores the entry at that
            // index.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectedBuyer = alUsersList.get(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alUsersList.size();
        }
    }

    private void getChatUsersList() {
        AsyncHttpClient client = new AsyncHttpClient();
        // 60000 ms gives a one-minute timeout.
        client.setTimeout(60000);

        RequestParams params = new RequestParams();
        // Credentials go as form fields here, where the report request sends a bearer header.
        params.put("user_id", libFile.getUserId());
        params.put("token", libFile.getUserToken());
        params.put("post_id", selectedProduct.getPostId());

        client.post(AppConstants.URL_MESSAGE_LIST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart runs before the request goes out; both result callbacks dismiss the
                // dialog before doing anything else.
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    Log.e("Deals", "CHAT USERS RESPONSE : " + strResponse);

                    // Clear then addAll keeps the same list instance that the adapter reads.
                    alUsersList.clear();
                    alUsersList.addAll(ParseJson.parseChatList(strResponse));

                    // The button is visible only when at least one chat user came back. An empty
                    // result hides it with INVISIBLE, which keeps its layout space.
                    if (alUsersList.size() > 0) {
                        adpChat.notifyDataSetChanged();
                        btnRateBuyer.setVisibility(View.VISIBLE);
                    } else {
                        btnRateBuyer.setVisibility(View.INVISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable throwable) {
                cancelProgressDialog();
                // responseBody is null when no response arrived, such as on a timeout. The String
                // constructor then throws and the catch only prints the trace.
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    JSONObject jObj = new JSONObject(strResponse);

                    // Only the authorisation failure code gets a dialog and the login prompt;
                    // other failures are only logged.
                    if (jObj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jObj.optString("message"));

                        showLoginAlert(true);
                    }

                    Log.v("Deals", "CHAT USERS RESPONSE : FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
