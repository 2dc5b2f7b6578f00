/*
 * Shows a list of countries under the caller's HEADER_TITLE and returns the tapped country to the
 * caller as a result. The list lives in the shared appData, so it is fetched from the server only
 * when that list is empty and is reused otherwise. The adapter reads appData on every call, so
 * replacing the list and notifying the adapter is enough to show the fetched entries.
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
import android.widget.TextView;

import com.zenvira.deal.util.ParseJson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.net.URLDecoder;

public class ActivityCountry extends ActivityBase {
    private Toolbar toolbar;
    private RecyclerView rvList;
    private AdapterCountry adpCountry;
    /**
     * Title passed by the caller; it becomes null if the extra is missing.
     */
    private String headerTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_country);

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
        headerTitle = getIntent().getStringExtra("HEADER_TITLE");
        Log.v("Deals", "COUNTRY SIZE : " + appData.getAlCountry().size() + "::" + libFile.getLanguage());
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontMedium());
        ((TextView) findViewById(R.id.tvTitle)).setText(headerTitle);

        rvList = findViewById(R.id.rvList);
        rvList.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adpCountry = new AdapterCountry();
        rvList.setAdapter(adpCountry);

        // The country list is loaded from the server the first time it is needed.
        if (appData.getAlCountry().isEmpty()) {
            getCountryList();
        }
    }

    private void getCountryList() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.get(AppConstants.URL_COUNTRY_LIST, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", "COUNTRY LIST RESPONSE : " + response);
                    // parseCountryList's result replaces the shared list, so later screens use it
                    // too. notifyDataSetChanged makes the adapter read its size and items again
                    // from that list.
                    appData.setAlCountry(ParseJson.parseCountryList(response));
                    adpCountry.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // Failures are only logged, and the list stays empty.
                    Log.e("Deals", "COUNTRY LIST RESPONSE : FAILED : " + new String(responseBody, "UTF-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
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

    public class AdapterCountry extends RecyclerView.Adapter<AdapterCountry.MyViewHolder> {

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private TextView tvName;

            public MyViewHolder(View view) {
                super(view);
                tvName = view.findViewById(R.id.tvName);
                tvName.setTypeface(appData.getFontRegular());
            }
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_textview, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Only the English language setting shows the English name; every other setting shows
            // the Arabic name.
            if (libFile.getLanguage().equalsIgnoreCase("english")) {
                holder.tvName.setText(URLDecoder.decode(appData.getAlCountry().get(position).getNameEnglish()));
            } else {
                holder.tvName.setText(URLDecoder.decode(appData.getAlCountry().get(position).getNameArabic()));
            }

            Log.v("Deals", "COUNTRY NAMES : " + URLDecoder.decode(appData.getAlCountry().get(position).getNameEnglish()) + "::" + URLDecoder.decode(appData.getAlCountry().get(position).getNameArabic()));

            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen country goes into this activity's own launch intent under
                    // COUNTRY_DATA and is returned with RESULT_OK. setResult must come before
                    // onBackPressed finishes the screen, or the caller does not receive it.
                    getIntent().putExtra("COUNTRY_DATA", appData.getAlCountry().get(position));
                    setResult(RESULT_OK, getIntent());
                    onBackPressed();
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads the shared list each time, so a newly set list is counted after
            // notifyDataSetChanged.
            return appData.getAlCountry().size();
        }
    }
}
