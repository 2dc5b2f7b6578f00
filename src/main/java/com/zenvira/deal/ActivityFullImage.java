/*
 * Shows a product's images full screen in a swipeable pager with a dot indicator, and can add one
 * native ad page after the last image. initData reads the image list and the start index from the
 * launching intent. initUi then builds the toolbar, attaches AdapterImages to the ViewPager and
 * indicator, jumps to the start index and starts loading ads. The ads manager's callbacks flip the
 * adapter's ad flag, which grows or shrinks the page count by one. The adapter pulls ads from that
 * same manager when it builds the ad page.
 */
package com.zenvira.deal;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvira.deal.customview.CirclePageIndicator;
import com.zenvira.deal.model.ProductDetailsModel;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdsManager;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActivityFullImage extends ActivityBase implements NativeAdsManager.Listener {

    /**
     * Image list handed over in the SELECTED_IMAGE extra; the adapter reads it directly for its
     * page count and for each page's thumbnail URL, so it has to be set before the pager is
     * attached.
     */
    private List<ProductDetailsModel.Data.Image> mImageList;
    private String imageUrl = "";
    private AdapterImages adpImages;
    private ViewPager viewPager;
    private CirclePageIndicator indicator;
    private NativeAdsManager mNativeAdsManager;
    private Toolbar toolbar;
    /**
     * Page to open on, read from the POSITION extra and defaulting to 0, the first image.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_image);
        initData();
        initUi();
    }

    @Override
    protected void initData() {
        super.initData();
        position = getIntent().getIntExtra("POSITION", 0);
        mImageList = (List<ProductDetailsModel.Data.Image>) getIntent().getSerializableExtra("SELECTED_IMAGE");
        Log.e("Deals", "IMAGE POSITION SIZE : " + mImageList.size());
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
                | ActionBar.DISPLAY_HOME_AS_UP);

        TextView tvTitle = findViewById(R.id.tvTitle);
        tvTitle.setTypeface(appData.getFontMedium());

        viewPager = findViewById(R.id.viewPager);
        indicator = findViewById(R.id.indicator);
        adpImages = new AdapterImages(getApplicationContext());
        viewPager.setAdapter(adpImages);
        indicator.setViewPager(viewPager);
        // Applied only after the adapter is set, since the pager needs a page count before it can
        // jump to the requested index.
        viewPager.setCurrentItem(position);

        // Asks the ads manager for up to 5 native ads; its onAdsLoaded and onAdError callbacks
        // below decide whether the pager shows the extra ad page.
        mNativeAdsManager = new NativeAdsManager(this, "YOUR_PLACEMENT_ID", 5);
        mNativeAdsManager.loadAds();
        mNativeAdsManager.setListener(this);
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

    /**
     * Setting the flag changes getCount by one, and notifyDataSetChanged makes the pager pick up
     * the trailing ad page; onAdError sets the flag back to false, which drops that page.
     */
    @Override
    public void onAdsLoaded() {
        if (adpImages != null) {
            adpImages.setIsAdLoaded(true);
        }
    }

    @Override
    public void onAdError(AdError adError) {
        if (adpImages != null) {
            adpImages.setIsAdLoaded(false);
        }
    }

    /**
     * Pager adapter whose pages are the images in list order, followed by at most one ad page once
     * ads have loaded.
     */
    private class AdapterImages extends PagerAdapter {
        Context context;
        LayoutInflater inflater;
        /**
         * Ads already pulled from the manager, kept so that a rebuilt ad page can reuse one
         * instead of taking another.
         */
        private List<NativeAd> mAdItems;
        boolean isAd = false;

        public AdapterImages(Context context) {
            this.context = context;
            mAdItems = new ArrayList<>();
        }

        public void setIsAdLoaded(boolean isAdLoaded) {
            isAd = isAdLoaded;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Adds a page for the ad only when ads are loaded and there is at least one image: 3
            // images give 4 pages with an ad and 3 without, and an empty list gives 0 either way.
            return isAd && mImageList.size() > 0 ? mImageList.size() + 1 : mImageList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // The ad page is the one just past the last image, so with 3 images it is page 3.
            if (isAd && mImageList.size() > 0 && position == mImageList.size()) {
                NativeAdLayout adContainerView = (NativeAdLayout) inflater.inflate(R.layout.native_ad_unit_full_screen, container, false);
                NativeAd ad = null;
                // On that page, position / size is 1 (3 / 3 with three images), so slot 1 of
                // mAdItems is reused only once the list holds two or more ads; until then a new ad
                // is taken from the manager and appended.
                if (mAdItems.size() > position / mImageList.size()) {
                    ad = mAdItems.get(position / mImageList.size());
                } else {
                    ad = mNativeAdsManager.nextNativeAd();
                    // An invalidated ad is not cached, but it is still bound to the views below.
                    if (!ad.isAdInvalidated()) {
                        mAdItems.add(ad);
                    } else {
                        Log.w(AdapterImages.class.getSimpleName(), "Ad is invalidated!");
                    }
                }
                NativeAdLayout adLayout = null;
                adLayout = adContainerView.findViewById(R.id.nativeAdLayout);
                MediaView nativeAdMedia = adContainerView.findViewById(R.id.native_ad_media);
                MediaView nativeAdIcon = adContainerView.findViewById(R.id.native_ad_icon);
                TextView nativeAdTitle = adContainerView.findViewById(R.id.native_ad_title);
                TextView nativeAdBody = adContainerView.findViewById(R.id.native_ad_body);
                TextView nativeAdSocialContext = adContainerView.findViewById(R.id.native_ad_social_context);
                TextView sponsoredLabel = adContainerView.findViewById(R.id.native_ad_sponsored_label);
                Button nativeAdCallToAction = adContainerView.findViewById(R.id.native_ad_call_to_action);
                LinearLayout adChoicesContainer = adContainerView.findViewById(R.id.ad_choices_container);

                // The ad-choices container is emptied before the options view is inserted at index
                // 0.
                adChoicesContainer.removeAllViews();
                if (ad != null) {
                    nativeAdTitle.setText(ad.getAdvertiserName());
                    nativeAdBody.setText(ad.getAdBodyText());
                    nativeAdSocialContext.setText(ad.getAdSocialContext());
                    sponsoredLabel.setText(R.string.sponsored);
                    nativeAdCallToAction.setText(ad.getAdCallToAction());
                    nativeAdCallToAction.setVisibility(
                            ad.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);

                    AdOptionsView adOptionsView = new AdOptionsView(context, ad, adLayout);
                    adChoicesContainer.addView(adOptionsView, 0);

                    // Only the icon, the media view and the call-to-action button are registered
                    // as clickable; the title, body and labels only show text.
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdIcon);
                    clickableViews.add(nativeAdMedia);
                    clickableViews.add(nativeAdCallToAction);

                    // Register the views that respond to ad clicks
                    ad.registerViewForInteraction(
                            adLayout,
                            nativeAdMedia, nativeAdIcon,
                            clickableViews
                    );
                }

                // Each page must be added to the container and returned; the returned view is the
                // key that isViewFromObject matches and destroyItem removes.
                container.addView(adContainerView);

                return adContainerView;
            } else {
                View itemView = inflater.inflate(R.layout.item_full_image, container, false);

                SimpleDraweeView imgView = itemView.findViewById(R.id.ivThumbFresco);
                // Image pages load the image's thumb URL through Fresco. Progressive rendering
                // lets a progressive JPEG appear while it downloads, and passing the old
                // controller lets Fresco reuse the view's existing one.
                Uri uri = Uri.parse(mImageList.get(position).getThumb());
                ImageRequest request = ImageRequestBuilder
                        .newBuilderWithSource(uri)
                        .setProgressiveRenderingEnabled(true)
                        .build();
                DraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setImageRequest(request)
                        .setOldController(imgView.getController())
                        .build();
                imgView.setController(controller);

                container.addView(itemView);

                return itemView;
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }
}
