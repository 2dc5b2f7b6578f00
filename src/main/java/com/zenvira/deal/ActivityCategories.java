/*
 * Fetches the category list once per launch and lets the user pick a category, or through
 * ActivitySubCategory a sub-category, handing the choice back as the activity result. onCreate
 * runs initData, initUi and then getCategoryList, whose asynchronous reply is parsed with Gson
 * into alCategories, the list that AdapterCategory binds from. A tap goes through
 * onCategoryClicked, which either opens the sub-category screen or calls returnCategory. The
 * sub-category reply arrives in onActivityResult and goes into the same returnCategory. The
 * IS_CATEGORY_SELECTION flag read at start is carried unchanged through both routes.
 */
package com.zenvira.deal;

import android.content.Intent;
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

import com.zenvira.deal.model.NewCategories;
import com.zenvira.deal.util.ParseJson;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Lists the categories from the category endpoint. A category with sub-categories opens
 * ActivitySubCategory (request 201); one without them is returned at once. The reply always
 * carries CATEGORY_NAME, CATEGORY_ID (int), SUB_CATEGORY_NAME ("" when none) and
 * SUB_CATEGORY_ID (String, "" when none).
 */
public class ActivityCategories extends ActivityBase {
    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private RecyclerView rvCategory;
    private AdapterCategory adpCategory;
    /**
     * Backing list of the adapter; it is emptied and refilled in place, so the adapter keeps the
     * same reference and only needs notifying.
     */
    private ArrayList<NewCategories.Datum> alCategories;
    /**
     * Passed on to the sub-category screen and written back into the result unchanged.
     */
    private boolean isCategorySelection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        initData();
        initUi();
        // Must follow initUi, because the response handler calls notifyDataSetChanged on
        // adpCategory, which initUi creates.
        getCategoryList();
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
        alCategories = new ArrayList<>();
        // Defaults to false when the caller sets no extra, as ActivityMain's category button does.
        isCategorySelection = getIntent().getBooleanExtra("IS_CATEGORY_SELECTION", false);
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontMedium());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.txt_categories_header));

        // The All option belongs to the sub-category screen only.
        findViewById(R.id.tvSubCategoryAll).setVisibility(View.GONE);

        rvCategory = findViewById(R.id.rvCategory);
        rvCategory.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        adpCategory = new AdapterCategory();
        rvCategory.setAdapter(adpCategory);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // ActivitySubCategory replies with parent_category_name/parent_category_id; the callers of
        // this screen read CATEGORY_NAME/CATEGORY_ID. Its All option sets no SUB_CATEGORY_NAME.
        if (requestCode == 201 && resultCode == RESULT_OK && data != null) {
            String subCategoryName = data.getStringExtra("SUB_CATEGORY_NAME");
            String subCategoryId = data.getStringExtra("SUB_CATEGORY_ID");
            // A missing parent id falls back to 1, the same default onCategoryClicked uses for a
            // category without an id; a missing parent name becomes "" inside returnCategory.
            returnCategory(data.getStringExtra("parent_category_name"),
                    data.getIntExtra("parent_category_id", 1),
                    subCategoryName == null ? "" : subCategoryName,
                    subCategoryId == null ? "" : subCategoryId);
        }
    }

    private void returnCategory(String categoryName, int categoryId, String subCategoryName, String subCategoryId) {
        // The result is written onto this activity's own launch intent, so any extras the caller
        // passed in are returned alongside these.
        getIntent().putExtra("CATEGORY_NAME", categoryName == null ? "" : categoryName);
        getIntent().putExtra("CATEGORY_ID", categoryId);
        getIntent().putExtra("SUB_CATEGORY_NAME", subCategoryName);
        getIntent().putExtra("SUB_CATEGORY_ID", subCategoryId);
        getIntent().putExtra("IS_CATEGORY_SELECTION", isCategorySelection);
        Log.e(TAG, "Selected category---- " + categoryName + " > " + subCategoryName + " (" + categoryId + "/" + subCategoryId + ")");
        // setResult comes before onBackPressed because onBackPressed finishes the activity, and a
        // result set after finishing is not delivered to the caller.
        setResult(RESULT_OK, getIntent());
        onBackPressed();
    }

    /**
     * Same language rule as ActivitySubCategory: Arabic and Spanish use their own field, English
     * and any other language the English name (the slug when the name is empty).
     */
    private String getCategoryName(NewCategories.Datum category) {
        // Example: in Arabic with an empty Arabic field, English name "Cars" and slug "cars", the
        // result is "Cars"; with both names empty it is "cars"; with all three null it is "".
        String name;
        if (libFile.getLanguage().equals("arabic")) {
            name = category.getCategoryArabic();
        } else if (libFile.getLanguage().equals("spanish")) {
            name = category.getCategorySpanish();
        } else {
            name = category.getCategoryName();
        }

        if (name == null || name.isEmpty()) {
            name = category.getCategoryName();
        }
        if (name == null || name.isEmpty()) {
            name = category.getCategorySlug();
        }
        return name == null ? "" : name;
    }

    private void onCategoryClicked(NewCategories.Datum category) {
        // getId is boxed, so a null id is replaced by 1 before unboxing.
        int categoryId = category.getId() == null ? 1 : category.getId().intValue();

        // The post screens recognise the free category by the name "free", so it is returned
        // with its slug in every language.
        if ("free".equalsIgnoreCase(category.getCategorySlug())) {
            returnCategory(category.getCategorySlug(), categoryId, "", "");
            return;
        }

        // An empty sub-category list is treated like none, and the category is returned directly.
        if (category.getSubCategory() != null && !category.getSubCategory().isEmpty()) {
            // The localised name and the resolved id are handed over so they come back as the
            // parent in onActivityResult.
            goToSubCategoryScreen(category.getSubCategory(), isCategorySelection, getCategoryName(category), categoryId);
        } else {
            returnCategory(getCategoryName(category), categoryId, "", "");
        }
    }

    private void getCategoryList() {
        AsyncHttpClient client = new AsyncHttpClient();
        // The category list needs no login, so no Authorization header is sent.
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");

        client.get(AppConstants.URL_CATEGORY_LIST, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                // onStart runs before the request is sent; both onSuccess and onFailure close the
                // dialog first thing.
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();
                try {
                    // Decoded as UTF-8 so Arabic and Spanish names keep their characters.
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", "CATEGORY LIST RESPONSE : " + response);

                    // A blank body makes Gson return null, so the null check below leaves the list
                    // empty. A malformed body throws here, before clear, so the earlier list stays
                    // on screen.
                    NewCategories newCategories = new Gson().fromJson(response, new TypeToken<NewCategories>() {
                    }.getType());

                    // Clearing before addAll makes a repeated load replace the list rather than
                    // append to it.
                    alCategories.clear();
                    if (newCategories != null && newCategories.getData() != null) {
                        alCategories.addAll(newCategories.getData());
                    }
                    adpCategory.notifyDataSetChanged();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // With no body, as on a timeout, the String constructor throws and the catch
                    // only logs; the user sees nothing beyond the closed progress dialog.
                    String response = new String(responseBody, "UTF-8");
                    JSONObject mainJson = new JSONObject(response);
                    // Only an authorisation failure is surfaced to the user; any other failure is
                    // only logged.
                    if (mainJson.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(mainJson.optString("message"));
                        showLoginAlert(true);
                    }
                    Log.e("Deals", "CATEGORY LIST RESPONSE : FAILED : " + response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    /**
     * Reads alCategories directly, so every change to that list must be followed by a notify call.
     */
    public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.MyViewHolder> {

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
            // Captured as final so the click acts on the category bound here; the listener is set
            // again on every bind because holders are recycled.
            final NewCategories.Datum category = alCategories.get(position);
            holder.tvName.setText(getCategoryName(category));
            holder.tvName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategoryClicked(category);
                }
            });
        }

        @Override
        public int getItemCount() {
            return alCategories.size();
        }
    }
}
