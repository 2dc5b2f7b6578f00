/*
 * Picks one city from a list supplied by the caller. initData reads HEADER_TITLE and CITY_DATA
 * from the launch intent, initUi shows the title and a one-column list, and AdapterCity binds each
 * city's URL-decoded name in the user's language. A tap sets the result and closes the screen with
 * the same slide as the back key.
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

import com.zenvira.deal.model.City;

import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Shows the cities handed in as CITY_DATA (an ArrayList of City) and returns the tapped one to
 * the caller, again as CITY_DATA but now a single City.
 */
public class ActivityCity extends ActivityBase {
    private Toolbar toolbar;
    private RecyclerView rvList;
    private AdapterCity adpCity;
    /**
     * Overwritten in initData by the HEADER_TITLE extra, which is null when the caller sets none;
     * setText then shows an empty title.
     */
    private String headerTitle = "";
    private ArrayList<City> alCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the country screen's layout, which supplies the toolbar, tvTitle and rvList ids
        // used below.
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
        // Unchecked cast: the extra must be an ArrayList of City. When it is absent the empty list
        // below keeps getItemCount at 0 instead of failing.
        alCity = (ArrayList<City>) getIntent().getSerializableExtra("CITY_DATA");
        if (alCity == null) {
            alCity = new ArrayList<>();
        }
        Log.v("Deals", "CITY SIZE : " + alCity.size() + "::" + libFile.getLanguage());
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
        adpCity = new AdapterCity();
        rvList.setAdapter(adpCity);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public class AdapterCity extends RecyclerView.Adapter<AdapterCity.MyViewHolder> {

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
            // As for countries: only "english" shows English names, every other language the
            // Arabic name.
            if (libFile.getLanguage().equalsIgnoreCase("english")) {
                // The names are URL-decoded before display, so "a+b%2Cc" is shown as "a b,c". The
                // one-argument decode uses the platform's default charset.
                holder.tvName.setText(URLDecoder.decode(alCity.get(position).getCityEnglish()));
            } else {
                holder.tvName.setText(URLDecoder.decode(alCity.get(position).getCityArabic()));
            }

            // position is final and the listener is set again on each bind, so it always refers to
            // the city this holder currently shows.
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chosen city replaces the list under the same key on this activity's
                    // own intent, which is handed back with RESULT_OK.
                    getIntent().putExtra("CITY_DATA", alCity.get(position));
                    setResult(RESULT_OK, getIntent());
                    onBackPressed();
                }
            });
        }

        @Override
        public int getItemCount() {
            return alCity.size();
        }
    }
}
