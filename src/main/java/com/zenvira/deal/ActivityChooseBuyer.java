/*
 * Lets a seller pick one buyer, from the buyers the server lists for a product, and opens the
 * rating screen with that buyer. onCreate reads the product passed in the intent, builds the
 * collapsing header and the list, and then fetches the buyers. The product must be in the intent
 * before initUi and the request use it. Parsed buyers fill alUserList, which the inner adapter
 * reads directly. A tap on a row sets the selectedForRate flag and stores that entry in
 * rateBuyerModel, which the rate button checks. Scrolling the app bar shrinks or restores the
 * product image.
 */
package com.zenvira.deal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.util.ParseJson;
import com.github.siyamed.shapeimageview.CircularImageView;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActivityChooseBuyer extends ActivityBase implements AppBarLayout.OnOffsetChangedListener {
    private Toolbar toolbar;
    private Button btnRateBuyer;

    private CollapsingToolbarLayout collapsingToolbar;
    private RoundedImageView ivPostImage;
    private RecyclerView rvUserList;
    private AdapterUser adpUsers;
    /**
     * Product passed under SELECTED_PRODUCT. Its id builds the buyer-list URL, its image fills the
     * header, and it is passed on to the rating screen.
     */
    private NewProducts.Record selectedProduct;
    private TextView tvNoUserFound;
    /**
     * Buyer chosen for rating. It starts as an empty Datum, so the rate button refuses until a row
     * is tapped; after that it is the same object held in alUserList.
     */
    private NewBuyerListModel.Datum rateBuyerModel;

    /**
     * Total vertical scroll range of the app bar, used as the denominator of the collapse
     * percentage.
     */
    private int mMaxScrollSize;
    /**
     * Records whether the image is at full scale, so each shrink or restore animation starts only
     * once per crossing of the threshold.
     */
    private boolean mIsAvatarShown = true;

    /**
     * Buyers from the last successful response. The adapter reads this list by position, so it is
     * cleared and refilled in place rather than replaced.
     */
    private ArrayList<NewBuyerListModel.Datum> alUserList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_buyer);

        // initData must run first, because initUi reads selectedProduct's image and the request
        // reads its id.
        initData();
        initUi();
        getChatUsersList();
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

        // Datum is an inner class, so a NewBuyerListModel instance is needed to create one.
        rateBuyerModel = new NewBuyerListModel().new Datum();
        alUserList=new ArrayList<>();

        selectedProduct=(NewProducts.Record)getIntent().getSerializableExtra("SELECTED_PRODUCT");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        ((TextView)findViewById(R.id.tvTitle)).setTypeface(appData.getFontGilorySemiBold());

        collapsingToolbar =  findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setCollapsedTitleTypeface(appData.getFontGilorySemiBold());
        collapsingToolbar.setCollapsedTitleTextColor(Color.WHITE);
        // English and Spanish get a start-aligned collapsed title; every other language setting
        // gets end alignment.
        if(libFile.getLanguage().equalsIgnoreCase("english") || libFile.getLanguage().equalsIgnoreCase("spanish")) {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.START);
        }
        else {
            collapsingToolbar.setCollapsedTitleGravity(Gravity.END);
        }

        AppBarLayout appBarLayout = findViewById(R.id.appBarLayoutProfile);
        appBarLayout.addOnOffsetChangedListener(this);
        // The range can still be 0 here because layout has not run yet; onOffsetChanged reads it
        // again in that case.
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        tvNoUserFound=findViewById(R.id.tvNoUser);
        tvNoUserFound.setTypeface(appData.getFontGilorySemiBold());

        ivPostImage=findViewById(R.id.ivPostImage);
        // With no image URL the view keeps its layout default. Otherwise the placeholder shows
        // while Glide loads the bitmap and caches it on disk.
        if(!TextUtils.isEmpty(selectedProduct.getImage())) {
            Glide.with(ActivityChooseBuyer.this).load(selectedProduct.getImage()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).placeholder(R.drawable.icon_no_image).into(ivPostImage);
        }

        rvUserList=findViewById(R.id.rvUserList);
        rvUserList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adpUsers = new AdapterUser();
        rvUserList.setAdapter(adpUsers);
        rvUserList.setNestedScrollingEnabled(false);

        btnRateBuyer=findViewById(R.id.btnRateBuyer);
        btnRateBuyer.setTypeface(appData.getFontGilorySemiBold());
        btnRateBuyer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null or 0 id means no buyer was chosen. A row whose response had no id also
                // gets 0, so that row cannot be rated.
                if(rateBuyerModel.getId()!=null && rateBuyerModel.getId()!=0) {
                    Intent iAddRating = new Intent(getApplicationContext(), ActivityAddRating.class);
                    // Passes the product and the chosen buyer, an empty notification id, and a
                    // flag that marks the rating as coming from this screen.
                    iAddRating.putExtra("SELECTED_PRODUCT", selectedProduct);
                    iAddRating.putExtra("SELECTED_RATE_USER", rateBuyerModel);
                    iAddRating.putExtra("NOTIFICATION_ID", "");
                    iAddRating.putExtra("FROM_CHOOSE_BUYER",true);
                    startActivity(iAddRating);
                    overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
                }
                else {
                    showOKAlertMsg(getString(R.string.txt_choose_buyer),getString(R.string.txt_choose_buyer_msg), false);
                }
            }
        });
    }

    private void getChatUsersList() {
        // The product id, converted by getStringValue, is appended directly to the base buyer-list
        // URL.
        String url = AppConstants.URL_GET_BUYER_LIST.concat(getStringValue(selectedProduct.getId()));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60*1000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        // Sends the stored user token as a bearer token. The failure handler checks the body for
        // an authorisation failure code.
        client.addHeader("Authorization","Bearer "+ libFile.getUserToken());
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    Log.e("Deals", "CHAT USERS RESPONSE : " + strResponse);

                    // The list is cleared before parsing, so a second fetch replaces the rows
                    // instead of appending to them.
                    alUserList.clear();
                    JSONObject jroot = new JSONObject(strResponse);
                    try {
                        JSONArray jarrData=jroot.optJSONArray("data");
                        for (int j = 0; j < jarrData.length(); j++) {
                            JSONObject data = jarrData.optJSONObject(j);

                            NewBuyerListModel.Datum buyer = new NewBuyerListModel().new Datum();
                            buyer.setName(data.optString("name"));
                            buyer.setProfileThumb(data.optString("profile_thumb"));
                            // optInt gives 0 when id is absent, and the rate button treats 0 as no
                            // selection.
                            buyer.setId(data.optInt("id"));
                            buyer.setEmail(data.optString("email"));

                            alUserList.add(buyer);
                        }

                        // A non-empty list shows the rows and the rate button. An empty one shows
                        // the no-buyer text and hides the button with INVISIBLE, which keeps its
                        // space in the layout.
                        if(alUserList.size() >0) {
                            Log.e(this.getClass().getSimpleName(),"Size of list --- > " + alUserList.size());
                            adpUsers.notifyDataSetChanged();
                            rvUserList.setVisibility(View.VISIBLE);
                            tvNoUserFound.setVisibility(View.GONE);
                            btnRateBuyer.setVisibility(View.VISIBLE);
                        } else {
                            rvUserList.setVisibility(View.GONE);
                            tvNoUserFound.setVisibility(View.VISIBLE);
                            btnRateBuyer.setVisibility(View.INVISIBLE);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    String strResponse = new String(responseBody, "UTF-8");
                    JSONObject jsonObject = new JSONObject(strResponse);
                    // Only an authorisation failure code in the body shows the server message and
                    // the login prompt; any other failure is only logged.
                    if (jsonObject.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jsonObject.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "CHAT USERS RESPONSE : FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds each buyer to a row with an avatar, a decoded name and a radio button. Only one buyer
     * can be selected, because every flag is cleared before one is set.
     */
    public class AdapterUser extends RecyclerView.Adapter<AdapterUser.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private CircularImageView ivImage;
            private TextView tvName;
            private RadioButton rbSelected;
            private RelativeLayout rlMain;

            public MyViewHolder(View view) {
                super(view);

                ivImage = view.findViewById(R.id.ivImage);

                tvName = view.findViewById(R.id.tvName);
                tvName.setTypeface(appData.getFontGilorySemiBold());

                rbSelected = view.findViewById(R.id.rbSelected);
                rbSelected.setTypeface(appData.getFontGilorySemiBold());

                rlMain = view.findViewById(R.id.rlMain);
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rate_buyer, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

            // Rows are recycled, so a row without a thumbnail clears any pending Glide load and
            // resets to the default icon instead of keeping an earlier buyer's picture.
            if(!TextUtils.isEmpty(alUserList.get(holder.getAdapterPosition()).getProfileThumb())) {
                Glide.with(getApplicationContext()).load(alUserList.get(holder.getAdapterPosition()).getProfileThumb()).asBitmap().override(100, 100).placeholder(R.drawable.icon_profile_default).into(holder.ivImage);
            } else {
                Glide.clear(holder.ivImage);
                holder.ivImage.setImageResource(R.drawable.icon_profile_default);
            }
            // Names are URL-decoded before display.
            holder.tvName.setText(URLDecoder.decode(alUserList.get(position).getName()));
            // The radio state is taken from the model flag on every bind, so a recycled row shows
            // the check state of its current buyer.
            if(alUserList.get(position).isSelectedForRate()) {
                holder.rbSelected.setChecked(true);
            } else {
                holder.rbSelected.setChecked(false);
            }

            // A tap on the radio button clears every flag, marks this buyer, stores it for the
            // rate button, and rebinds all rows so only one radio stays checked.
            holder.rbSelected.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i=0;i<alUserList.size();i++) {
                        alUserList.get(i).setSelectedForRate(false);
                    }
                    rateBuyerModel=alUserList.get(position);
                    alUserList.get(position).setSelectedForRate(true);
                    adpUsers.notifyDataSetChanged();
                }
            });

            // Uses the same selection steps as the radio button, so a tap anywhere on the row
            // selects the buyer.
            holder.rlMain.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    for(int i=0;i<alUserList.size();i++) {
                        alUserList.get(i).setSelectedForRate(false);
                    }
                    rateBuyerModel=alUserList.get(position);
                    alUserList.get(position).setSelectedForRate(true);
                    adpUsers.notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return alUserList.size();
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int offset) {
        // Fills in the scroll range if it was still 0 when initUi read it.
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // offset is 0 when the bar is fully expanded and negative while it collapses. With a range
        // of 300, offset -150 gives 150*100/300 = 50%, which shrinks the image, and offset -60
        // gives 20%, which restores it. Integer division truncates.
        int currentScrollPercentage = (Math.abs(offset)) * 100 / mMaxScrollSize;

        // Shrink the post image once the app bar is collapsed past 40%, restore it when expanded again
        if (currentScrollPercentage >= 40) {
            if (mIsAvatarShown) {
                mIsAvatarShown = false;

                // Scales the image to nothing over 120 ms, leaving its layout space in place.
                ivPostImage.animate().scaleY(0).scaleX(0).setDuration(120).start();
            }
        }

        if (currentScrollPercentage <= 40) {
            if (!mIsAvatarShown) {
                mIsAvatarShown = true;

                ivPostImage.animate()
                        .scaleY(1).scaleX(1)
                        .setDuration(120)
                        .start();
            }
        }
    }
}
