/*
 * Lets a viewer report a post by picking one of eight reasons. It reads the post details from the
 * intent and shows the first thumbnail, the title and the seller's name. Each reason row opens the
 * reason screen with the post and that row's reason text. As the collapsing app bar scrolls,
 * onOffsetChanged shrinks the thumbnail to nothing once the bar has collapsed halfway and restores
 * it below that point.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.model.ProductDetailsModel;
import com.joooonho.SelectableRoundedImageView;

import org.apache.commons.text.StringEscapeUtils;

public class ActivityReportItem extends ActivityBase implements AppBarLayout.OnOffsetChangedListener {
    private Toolbar toolbar;
    private SelectableRoundedImageView ivPostImage;

    private TextView tvPostTitle, tvSoldBy,
            tvProhibited, tvOffensive, tvNotReal,
            tvDuplicatePost, tvWrongCategory, tvScam, tvStolen, tvOther;

    private ProductDetailsModel.Data selectedProduct;
    /**
     * Holds the thumbnail's current scale state, so each animation starts only once per crossing
     * of the halfway mark.
     */
    private boolean mIsAvatarShown = true;
    /**
     * The app bar's total scroll range in pixels. It can be 0 when read before layout, so
     * onOffsetChanged reads it again.
     */
    private int mMaxScrollSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_item);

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

        selectedProduct = (ProductDetailsModel.Data) getIntent().getSerializableExtra("SELECTED_PRODUCT");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(
                ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        AppBarLayout appBarLayout = findViewById(R.id.appBarLayoutProfile);
        appBarLayout.addOnOffsetChangedListener(this);
        // This is read before the first layout pass; onOffsetChanged retries while the value is
        // still 0.
        mMaxScrollSize = appBarLayout.getTotalScrollRange();

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontGilorySemiBold());

        TextView tvWhyReport = findViewById(R.id.tvWhyReport);
        tvWhyReport.setTypeface(appData.getFontGilorySemiBold());



        ivPostImage = findViewById(R.id.ivPostImage);


        // Only the first image's thumb is shown, loaded as given with no base URL. asBitmap makes
        // Glide decode a still bitmap, and the placeholder shows until it loads.
        Glide
                .with(getApplicationContext())
                .load(selectedProduct.getImages().get(0).getThumb())
                .asBitmap()
                .placeholder(R.drawable.icon_no_image)
                .into(ivPostImage);


        tvPostTitle = findViewById(R.id.tvPostTitle);
        tvPostTitle.setTypeface(appData.getFontGilorySemiBold());
        try {
            // unescapeJava turns escape sequences such as a backslash-n in the stored title into
            // real characters. If it throws, the view keeps its layout text.
            tvPostTitle.setText(StringEscapeUtils.unescapeJava(selectedProduct.getTitle()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        tvSoldBy = findViewById(R.id.tvSoldBy);
        tvSoldBy.setTypeface(appData.getFontGilorySemiBold());
        // Same unescaping, and the same fallback, as the title.
        try {
            tvSoldBy.setText(StringEscapeUtils.unescapeJava(selectedProduct.getUser().getName()));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Every reason row follows the same pattern: the reason passed on is the row's localized
        // string resource, not a code.
        tvProhibited = findViewById(R.id.tvProhibited);
        tvProhibited.setTypeface(appData.getFontGiloryMedium());
        tvProhibited.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_prohibited_deals));
            }
        });

        tvOffensive = findViewById(R.id.tvOffensive);
        tvOffensive.setTypeface(appData.getFontGiloryMedium());
        tvOffensive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_offensive_me));
            }
        });

        tvNotReal = findViewById(R.id.tvNotReal);
        tvNotReal.setTypeface(appData.getFontGiloryMedium());
        tvNotReal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_not_real_post));
            }
        });

        tvDuplicatePost = findViewById(R.id.tvDuplicatePost);
        tvDuplicatePost.setTypeface(appData.getFontGiloryMedium());
        tvDuplicatePost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_duplicate_post));
            }
        });

        tvWrongCategory = findViewById(R.id.tvWrongCategory);
        tvWrongCategory.setTypeface(appData.getFontGiloryMedium());
        tvWrongCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_wrong_category));
            }
        });

        tvScam = findViewById(R.id.tvScam);
        tvScam.setTypeface(appData.getFontGiloryMedium());
        tvScam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_may_be_scam));
            }
        });

        tvStolen = findViewById(R.id.tvStolen);
        tvStolen.setTypeface(appData.getFontGiloryMedium());
        tvStolen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_may_be_stolen));
            }
        });

        tvOther = findViewById(R.id.tvOther);
        tvOther.setTypeface(appData.getFontGiloryMedium());
        tvOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToReportReasonScreen(selectedProduct, getString(R.string.txt_other));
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

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
        if (mMaxScrollSize == 0) {
            mMaxScrollSize = appBarLayout.getTotalScrollRange();
        }

        // The offset i is 0 when the bar is fully expanded and goes down to minus the total range
        // when it is collapsed. For example, with a range of 300 and i = -150, the result is
        // 150*100/300 = 50.
        int percentage = (Math.abs(i)) * 100 / mMaxScrollSize;

        // At exactly 50 both branches run in turn: the first hides the image, the second then sees
        // the flag as false and shows it again, so the image ends at full scale.
        if (percentage >= 50 && mIsAvatarShown) {
            mIsAvatarShown = false;
            // A 120 ms scale to zero around the view's default centre pivot.
            ivPostImage.animate().scaleY(0).scaleX(0).setDuration(120).start();
        }

        if (percentage <= 50 && !mIsAvatarShown) {
            mIsAvatarShown = true;
            ivPostImage.animate().scaleY(1).scaleX(1).setDuration(120).start();
        }
    }
}
