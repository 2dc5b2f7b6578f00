/*
 * Shows the sub-categories passed in by the caller in a two-column grid and returns the user's
 * choice to it as an activity result. initData reads the list, the selection mode and the parent
 * category from the launching intent before initUi builds the toolbar, the "all" button and the
 * grid. A grid tap or the "all" button writes its extras into that same intent, sets RESULT_OK and
 * goes back, which plays a slide animation and finishes.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zenvira.deal.adapter.AdapterSubCategories;
import com.zenvira.deal.model.NewCategories;
import com.zenvira.deal.util.RecyclerItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ActivitySubCategory extends ActivityBase implements RecyclerItemClickListener.OnItemClickListener,View.OnClickListener{

    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private RecyclerView rvCategory;
    private AdapterSubCategories mAdapter;
    private List<NewCategories.SubCategory> mSubCategoryData;
    private TextView tvSubCategoryAll;

    /**
     * True when the caller opened this screen to pick a category. It hides the "all" button and is
     * echoed back in every result.
     */
    private boolean isCategorySelection;

    /**
     * Defaults to 1 when the caller passes no parent_category_id.
     */
    private int parentCategoryId;
    private String parentCategoryName = "";


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        initData();
        initUi();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(getString(R.string.txt_subcategory));
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);

        // The toolbar's up arrow goes through onBackPressed, so it plays the same slide transition
        // as the back key.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(parentCategoryName);
        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontMedium());

        tvSubCategoryAll = findViewById(R.id.tvSubCategoryAll);
        tvSubCategoryAll.setTypeface(appData.getFontGilorySemiBold());
        tvSubCategoryAll.setOnClickListener(this);
        // The "all" button is shown only outside category-selection mode.
        if (!isCategorySelection){
            tvSubCategoryAll.setVisibility(View.VISIBLE);
        } else {
            tvSubCategoryAll.setVisibility(View.GONE);
        }


        rvCategory = findViewById(R.id.rvCategory);
        // Two columns.
        GridLayoutManager gridManager = new GridLayoutManager(getApplicationContext(), 2);

        rvCategory.setLayoutManager(gridManager);

        // The adapter gets mSubCategoryData, the same list that onItemClick indexes by the tapped
        // position.
        mAdapter = new AdapterSubCategories(getApplicationContext(),mSubCategoryData,libFile.getLanguage());

        rvCategory.setAdapter(mAdapter);

        // Taps reach onItemClick and onLongItemClick through RecyclerItemClickListener, not
        // through listeners on the item views.
        rvCategory.addOnItemTouchListener( new RecyclerItemClickListener(getApplicationContext(),rvCategory,this));

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Each result path calls setResult before this method, since finishing first would drop
        // the result. The slide animation replaces the default exit transition.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // The new list is replaced at once by the extra, so if "sub_category_data" is absent the
        // field ends up null.
        mSubCategoryData = new ArrayList<>();
        mSubCategoryData.clear();

        // Unchecked cast: the caller must put a serializable List of NewCategories.SubCategory
        // under this key.
        mSubCategoryData = (List<NewCategories.SubCategory>) getIntent().getSerializableExtra("sub_category_data");

        isCategorySelection = getIntent().getBooleanExtra("IS_CATEGORY_SELECTION",false);

        parentCategoryId = getIntent().getIntExtra("parent_category_id", 1);
        parentCategoryName = getIntent().getStringExtra("parent_category_name");
    }

    /**
     * Both branches return the same extras. English and any unknown language use the slug, and
     * Spanish uses getSubCategorySpanish. The reply reuses the launching intent and echoes the
     * mode and the parent id and name. The id is sent as a string.
     */
    @Override
    public void onItemClick(View view, int position) {

        if(isCategorySelection){

            Log.e(getClass().getSimpleName(),"Clicked If condition....");

            if (libFile.getLanguage().equals("english")) {

                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategorySlug());

            } else if (libFile.getLanguage().equals("arabic")) {
                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategoryArabic());

            } else if (libFile.getLanguage().equals("spanish")) {

                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategorySpanish());

            } else {
                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategorySlug());

            }

            getIntent().putExtra("SUB_CATEGORY_ID", getStringValue(mSubCategoryData.get(position).getId().intValue()));

            getIntent().putExtra("IS_CATEGORY_SELECTION", isCategorySelection);
            getIntent().putExtra("parent_category_name", parentCategoryName);
            getIntent().putExtra("parent_category_id", parentCategoryId);
            // setResult must come before onBackPressed, which finishes the activity. The caller
            // receives the launching intent with the extras added above.
            setResult(RESULT_OK, getIntent());
            onBackPressed();

        }else {
            if (libFile.getLanguage().equals("english")) {

                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategorySlug());

            } else if (libFile.getLanguage().equals("arabic")) {
                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategoryArabic());

            } else if (libFile.getLanguage().equals("spanish")) {

                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategorySpanish());

            } else {
                getIntent().putExtra("SUB_CATEGORY_NAME", mSubCategoryData.get(position).getSubCategorySlug());

            }

            getIntent().putExtra("SUB_CATEGORY_ID", getStringValue(mSubCategoryData.get(position).getId().intValue()));

            getIntent().putExtra("IS_CATEGORY_SELECTION", isCategorySelection);
            getIntent().putExtra("parent_category_name", parentCategoryName);
            getIntent().putExtra("parent_category_id", parentCategoryId);
            Log.e(getClass().getSimpleName(),"Sub category id---- "+getStringValue(mSubCategoryData.get(position).getId().intValue()));
            setResult(RESULT_OK, getIntent());
            onBackPressed();
        }

    }

    /**
     * Long presses on a sub-category do nothing.
     */
    @Override
    public void onLongItemClick(View view, int position) {

    }

    /**
     * The "all" button returns an empty SUB_CATEGORY_ID in place of a chosen id, and
     * SUB_CATEGORY_NAME is not written here. Since initUi shows the button only when
     * isCategorySelection is false, that is the branch a visible button reaches.
     */
    @Override
    public void onClick(View v) {

        if(isCategorySelection){

            Log.e(getClass().getSimpleName(),"Clicked If condition....");

            getIntent().putExtra("SUB_CATEGORY_ID", "");

            getIntent().putExtra("IS_CATEGORY_SELECTION", isCategorySelection);
            getIntent().putExtra("parent_category_name", parentCategoryName);
            getIntent().putExtra("parent_category_id", parentCategoryId);
            setResult(RESULT_OK, getIntent());
            onBackPressed();

        }else {
            Log.e(getClass().getSimpleName(),"Clicked else condition....");
            getIntent().putExtra("SUB_CATEGORY_ID", "");

            getIntent().putExtra("IS_CATEGORY_SELECTION", isCategorySelection);
            getIntent().putExtra("parent_category_name", parentCategoryName);
            getIntent().putExtra("parent_category_id", parentCategoryId);
            Log.e(getClass().getSimpleName(),"Sub category id---- ");
            setResult(RESULT_OK, getIntent());
            onBackPressed();
        }

    }
}
