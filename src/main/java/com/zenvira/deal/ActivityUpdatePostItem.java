/*
 * Lets the user edit an existing listing that arrives in the intent as a serialized
 * ProductDetailsModel: its fields fill the form, and each server image is downloaded in the
 * background to the external cache and collected in alImageFiles alongside any picker results.
 * alImageFiles is the shared list that the banner adapter, the preview, the delete button,
 * validation and both uploads all read, while removedImageIds collects the ids of images the user
 * drops. onCreate must run initData before initUi, since initUi reads selectedProduct and the
 * lists that initData creates. Results from the category, country, city, location and image-picker
 * screens come back through onActivityResult and change the form state. Posting validates the
 * form, uploads new images and deletions first, and only on a success status sends the text fields
 * and then calls goToMainScreen.
 */
package com.zenvira.deal;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zenvira.deal.model.City;
import com.zenvira.deal.model.Country;
import com.zenvira.deal.model.ImageUpdateModel;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.util.AsyncTaskResult;
import com.zenvira.deal.util.Common;
import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.RecyclerItemClickListener;
import com.zenvira.deal.util.Validator;
import com.gun0912.tedpicker.Config;
import com.gun0912.tedpicker.ImagePickerActivity;
import com.gun0912.tedpicker.custom.adapter.SpacesItemDecoration;
import com.joooonho.SelectableRoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

public class ActivityUpdatePostItem extends ActivityBase {

    /**
     * Request code for the image picker; onActivityResult matches it to read the returned
     * image_uris.
     */
    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * Request code passed with the storage and camera permission request in requestPermission.
     */
    public static final int RequestPermissionCode = 1;
    private final String TAG = getClass().getSimpleName();
    private final String FILE_PATH = "/.DealsApp";
    private Toolbar toolbar;
    private ImageView imgBannerPhoto;
    private ImageView imgAddPhotos;
    private TextView tvAddPhoto;
    private RecyclerView mRcvImageBanner;
    private DownloadManager mDownloadManager;
    private EditText etTitle,etAddress, etDescription, etPrice;
    private TextView tvCategory;
    private TextView tvCountry;
    private TextView tvCity;
    private TextView tvState;
    private TextView tvAddress;

    private Button btnPost;

    /**
     * The listing being edited, read from the intent in initData; almost every form field and both
     * uploads take values from its data.
     */
    private ProductDetailsModel selectedProduct;
    private BannerImagesAdapter mBannerAdapter;
    /**
     * Cities of the country last picked on the country screen. It stays empty until a result with
     * code 567 fills it, and it is handed to the city screen.
     */
    private ArrayList<City> alCities;
    /**
     * The most recent cache file written by download; with several downloads running, it holds
     * whichever one reached that assignment last.
     */
    private File lastDownloadedFile = null;
    /**
     * initUi sets categoryId from the listing's category, and a category result replaces it.
     */
    private String categoryId = "";
    private String countryId = "", cityId = "";
    /**
     * Uris of images in the banner. download appends one per cached server image, and a picker
     * result replaces the whole list with the picker's own.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>();
    private File file;
    private String street = "", state = "", city = "", country = "", zip = "";
    /**
     * Coordinates sent by updateProduct and handed to the location screen. They stay 0.0 when the
     * stored values can't be parsed, and a location result replaces both.
     */
    private double mLatitude, mLongitude;
    /**
     * The images shown in the banner, in display order: downloaded server copies carry their ids
     * and isNewAdded false, and picked files carry id -1 and isNewAdded true. The adapter counts
     * this list, the preview reads it by pos, and updateImage uploads only the new entries.
     */
    private ArrayList<ImageUpdateModel> alImageFiles;
    private String countryCode = "";
    private String currencyParam = "";
    private String subCategoryId = "";
    /**
     * Index in alImageFiles of the image in the large preview; the delete button removes the entry
     * at this index.
     */
    private int pos = 0;
    private String mRemovedPostId = "";
    /**
     * Ids of removed images in removal order, with -1 for each removed image that was never
     * uploaded; they are sent as delete_id.
     */
    private ArrayList<String> removedImageIds = new ArrayList<>();
    /**
     * True while the category is the free one. In that case the price field is disabled and
     * emptied, and validated doesn't require a price.
     */
    private boolean isPriceCategorySelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData must run first, because initUi reads selectedProduct and alImageFiles, which
        // initData sets up; loadLocationData also reads selectedProduct.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_item);
        Log.e(TAG, "In " + TAG);
        initData();
        initUi();
        loadLocationData();
    }

    /**
     * Parses the listing's stored latitude and longitude into mLatitude and mLongitude, and only
     * logs an exception. A bad latitude leaves both at 0.0; a good latitude with a bad longitude
     * sets the latitude and leaves the longitude at 0.0.
     */
    private void loadLocationData() {
        try {
            mLatitude = Double.parseDouble(selectedProduct.getData().getLatitude());
            mLongitude = Double.parseDouble(selectedProduct.getData().getLongitude());
            Log.e(getClass().getSimpleName(), "latitude is --- " + mLatitude + " --- longitude is ---- " + mLongitude);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);

        // Removes the cached copies before leaving. alImageFiles holds both the downloaded server
        // images and the files returned by the picker; only the downloaded copies are deleted, as
        // the picked files are the user's own gallery photos.
        if (lastDownloadedFile != null)
            lastDownloadedFile.deleteOnExit();
        for (int i = 0; i < alImageFiles.size(); i++) {
            if (!alImageFiles.get(i).isNewAdded() && alImageFiles.get(i).getFile().exists()) {
                boolean delete = alImageFiles.get(i).getFile().delete();
                Log.e(TAG, "is file deleted " + delete);
            }
        }
        if (alImageFiles.size() > 0)
            alImageFiles.clear();
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // The next line dereferences the listing at once, so this screen needs the
        // SELECTED_PRODUCT extra.
        selectedProduct = (ProductDetailsModel) getIntent().getSerializableExtra("SELECTED_PRODUCT");
        Log.e(TAG, "Image size array -- " + selectedProduct.getData().getImages().size());
        alCities = new ArrayList<>();

        Log.e(TAG, "Latitude--- " + selectedProduct.getData().getLatitude() + " --- Longitude--- " + selectedProduct.getData().getLongitude());

        alImageFiles = new ArrayList<>();
        alImageFiles.clear();

        // initUi later overwrites this with the id of the listing's sub-category object.
        subCategoryId = getStringValue(selectedProduct.getData().getSubCategoryId());

        mDownloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

    }

    /**
     * Binds every view and listener and fills the form from selectedProduct. It starts the image
     * downloads first, so the banner fills in as they finish. It then wires the banner, delete and
     * add buttons, the text fields, the category, country, city and location pickers, and the post
     * button.
     */
    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);
        // The toolbar's up arrow goes through onBackPressed, so it also removes the cached
        // downloads.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontGilorySemiBold());

        for (int i = 0; i < selectedProduct.getData().getImages().size(); i++) {
            Log.e(TAG, "Product images - " + selectedProduct.getData().getImages().get(i).getImage());
            // Each server image is downloaded to the cache in the background, so alImageFiles
            // starts empty and fills as the downloads finish. The name uses the current time in
            // milliseconds and the image's index, so images started in the same millisecond keep
            // their own files. The server id goes with the copy for the delete list.
            new AsyncDownloadImage(selectedProduct.getData().getImages().get(i).getImage(), "IMG" + System.currentTimeMillis() + "_" + i,
                    selectedProduct.getData().getImages().get(i).getId()).execute();
        }

        // A horizontal strip of thumbnails backed by BannerImagesAdapter, which reads alImageFiles
        // directly.
        mRcvImageBanner = findViewById(R.id.rcvImgBanner);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcvImageBanner.setLayoutManager(mLayoutManager);
        mRcvImageBanner.addItemDecoration(new SpacesItemDecoration(15, 1));
        mRcvImageBanner.setHasFixedSize(false);
        mBannerAdapter = new BannerImagesAdapter();
        mRcvImageBanner.setAdapter(mBannerAdapter);

        // Tapping a thumbnail makes it the preview and stores its index in pos, so the delete
        // button then removes that image.
        mRcvImageBanner.addOnItemTouchListener(new RecyclerItemClickListener(this, mRcvImageBanner, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pos = position;
                String path = alImageFiles.get(position).getFile().getAbsolutePath();
                Glide.with(getApplicationContext()).load(path).asBitmap().into(imgBannerPhoto);
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));

        imgBannerPhoto = findViewById(R.id.imgBannerPreview);
        // The first preview loads straight from the server URL because the cached copies are still
        // downloading; the adapter refresh shows whatever entries have already arrived.
        if (selectedProduct.getData().getImages().size() > 0) {
            Glide.with(getApplicationContext()).load(selectedProduct.getData().getImages().get(0).getImage()).asBitmap().placeholder(R.drawable.icon_no_image).into(imgBannerPhoto);
            mRcvImageBanner.setVisibility(View.VISIBLE);
            mRcvImageBanner.getAdapter().notifyDataSetChanged();
        }

        // Removes the previewed image: it records the image's id in removedImageIds, drops it from
        // image_uris and alImageFiles, picks a new preview and rebuilds the adapter. Nothing is
        // sent to the server until the post button is pressed.
        ImageView imgDelete = findViewById(R.id.imgRemoveBanner);
        imgDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On an empty list there is nothing to remove, and get(pos) would throw.
                if (alImageFiles.size() > 0) {
                    // Newly picked images have no server id, so -1 is recorded for them
                    if (alImageFiles.get(pos).isNewAdded()) {
                        // Both branches append to the end of removedImageIds; add(0, x) on an empty
                        // list and add(size, x) give the same result.
                        if (removedImageIds.size() == 0) {
                            removedImageIds.add(0, getStringValue(-1));
                        } else {
                            int l = removedImageIds.size();
                            removedImageIds.add(l, getStringValue(-1));
                        }
                    } else {
                        if (removedImageIds.size() == 0) {
                            // The server id is the one the downloaded copy was recorded with, so
                            // it stays right after earlier removals have shifted the positions.
                            removedImageIds.add(0, getStringValue(alImageFiles.get(pos).getId()));
                        } else {
                            int l = removedImageIds.size();
                            removedImageIds.add(l, getStringValue(alImageFiles.get(pos).getId()));
                        }
                    }

                    Log.e(TAG, "Removed ids ========> " + removedImageIds.toString().replace("[", "").replace("]", ""));

                    // These bounds checks keep remove from throwing when the two lists differ in
                    // length, as they can after a picker result has replaced image_uris.
                    if (pos < image_uris.size()) {
                        image_uris.remove(pos);
                    }
                    if (pos < alImageFiles.size()) {
                        alImageFiles.remove(pos);
                    }
                    Log.e(getClass().getSimpleName(), "Removed position---- " + pos);
                    // A fresh iterator stands before index 0, so hasNext is true for any non-empty
                    // list and nextIndex() is 0, and hasPrevious is never true here. After each
                    // removal pos is therefore 0 and the preview returns to the first image: with
                    // entries A, B, C and B removed, the preview shows A.
                    ListIterator<ImageUpdateModel> it = alImageFiles.listIterator();

                    if (it.hasNext()) {
                        pos = it.nextIndex();
                        Log.e(getClass().getSimpleName(), "Next position----- " + pos);
                    } else if (it.hasPrevious()) {
                        pos = it.previousIndex();
                        Log.e(getClass().getSimpleName(), "Previous position---- " + pos);
                    } else {
                        pos = 0;
                    }

                    // The listener already runs on the UI thread, so this runnable runs at once,
                    // after the removal above.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (alImageFiles.size() == 0) {
                                Log.e(getClass().getSimpleName(), "Position is 0.........." + "");
                                imgBannerPhoto.setImageResource(R.drawable.icon_no_image);
                                mRcvImageBanner.setVisibility(View.GONE);
                            } else {
                                Log.e(getClass().getSimpleName(), "Position is greater then 0.........." + "");
                                String path = alImageFiles.get(pos).getFile().getAbsolutePath();
                                Glide.with(getApplicationContext()).load(path).asBitmap().into(imgBannerPhoto);
                            }
                        }
                    });


                    // A new adapter rebinds every thumbnail from the shortened alImageFiles.
                    mBannerAdapter = new BannerImagesAdapter();
                    mRcvImageBanner.setAdapter(mBannerAdapter);

                    // The add button is hidden when image_uris holds five or more entries and
                    // shown otherwise.
                    imgAddPhotos.setVisibility(image_uris.size() >= 5 ? View.GONE : View.VISIBLE);
                }
            }

        });

        imgAddPhotos = findViewById(R.id.img_add_banner);
        // Opens the picker only when all three permissions are granted and fewer than five images
        // are listed. With five images it shows the limit message; without permission it requests
        // it, and this tap opens nothing.
        imgAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkPermission()) {
                    if (alImageFiles.size() < 5) {
                        openImageIntent();
                    } else {
                        showMsgDialog(getString(R.string.txt_max_image_selection));
                    }
                } else {
                    requestPermission();
                }
            }
        });

        ((TextInputLayout) findViewById(R.id.tlTitle)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlDescription)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlPrice)).setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout) findViewById(R.id.tlAddress)).setTypeface(appData.getFontGilorySemiBold());

        etTitle = findViewById(R.id.etTitle);
        etTitle.setTypeface(appData.getFontGilorySemiBold());
        // Stored text is unescaped from Java escapes before display, so a stored backslash-n pair
        // shows as a line break.
        etTitle.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getTitle()));

        etDescription = findViewById(R.id.etDescription);
        etDescription.setTypeface(appData.getFontGilorySemiBold());
        etDescription.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getDesc()));

        etPrice = findViewById(R.id.etPrice);
        etPrice.setTypeface(appData.getFontGilorySemiBold());

        // Stored coordinates that are empty or not numbers leave the code empty, as in
        // loadLocationData.
        try {
            countryCode = Common.getCompleteAddressString(ActivityUpdatePostItem.this,
                    true,
                    appData,
                    Double.parseDouble(selectedProduct.getData().getLatitude()),
                    Double.parseDouble(selectedProduct.getData().getLongitude()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        currencyParam = selectedProduct.getData().getCurrencySymbol();
        Log.e(TAG, "Initial currency symbol - " + currencyParam);
        ((TextInputLayout) findViewById(R.id.tlPrice)).setHint(String.format(getResources().getString(R.string.txt_price), currencyParam));
        // The stored price is shown as a whole positive number: "-12.6" parses to -12.6, abs gives
        // 12.6, and %.0f rounds it to "13". A price that is not a number throws
        // NumberFormatException here.
        String price = String.format("%.0f", Math.abs(Float.parseFloat(selectedProduct.getData().getPrice())));
        etPrice.setText(StringEscapeUtils.unescapeJava(price));

        etAddress = findViewById(R.id.etAddress);
        etAddress.setTypeface(appData.getFontGilorySemiBold());
        // etAddress is filled from the stored location and is only checked for content in
        // validated; updateProduct sends tvAddress as the address instead.
        etAddress.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getLocation()));

        tvCategory = findViewById(R.id.tvCategory);
        tvCategory.setTypeface(appData.getFontGilorySemiBold());
        // Both ids come from the listing's category and sub-category objects and are sent
        // unchanged unless a category result replaces them.
        categoryId = String.valueOf(selectedProduct.getData().getCategory().getId());
        subCategoryId = String.valueOf(selectedProduct.getData().getSubCategory().getId());
        // Matches the category slug free, ignoring case; the category result compares the category
        // name instead.
        if (selectedProduct.getData().getCategory().getCategorySlug().equalsIgnoreCase("free")) {
            isPriceCategorySelected = true;
            etPrice.setEnabled(false);
            etPrice.setText("");
        } else {
            isPriceCategorySelected = false;
            etPrice.setEnabled(true);
        }
        tvCategory.setText(Common.getCategoryAndSubCategoryName(libFile.getLanguage(), selectedProduct));
        // Opens the category screen in selection mode; its result comes back with request code
        // 1234.
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getApplicationContext(), ActivityCategories.class);
                intent.putExtra("IS_CATEGORY_SELECTION", true);
                startActivityForResult(intent, 1234);
                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
            }
        });

        tvCountry = findViewById(R.id.tvCountry);
        tvCountry.setTypeface(appData.getFontGilorySemiBold());
        // Country, city and state start with the listing's stored names. The country and city
        // labels are what updateProduct sends as country_id and city_id.
        tvCountry.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getCountry()));
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCountryScreen();
            }
        });

        tvCity = findViewById(R.id.tvCity);
        tvCity.setTypeface(appData.getFontGilorySemiBold());
        tvCity.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getCity()));
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The city list stays empty until a country has been picked, since only the 567
                // result fills alCities.
                goToCityScreen(getString(R.string.txt_city_select_header), alCities);
            }
        });

        tvState = findViewById(R.id.tvState);
        tvState.setTypeface(appData.getFontGilorySemiBold());
        // State is shown but can't be edited; only a location result changes it.
        tvState.setEnabled(false);
        tvState.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getState()));

        tvAddress = findViewById(R.id.tvAddress);
        tvAddress.setTypeface(appData.getFontGilorySemiBold());
        // The summary joins city, state and country with commas and no spaces, so A, B and C give
        // "A,B,C".
        tvAddress.setText(StringEscapeUtils.unescapeJava(selectedProduct.getData().getCity().concat(",").concat(selectedProduct.getData().getState()).concat(",").concat(selectedProduct.getData().getCountry())));
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The location screen opens at the current coordinates; its result uses request
                // code 12.
                goToSelectLocationScreen(true, mLatitude, mLongitude);
            }
        });

        btnPost = findViewById(R.id.btnPost);
        btnPost.setTypeface(appData.getFontGilorySemiBold());

        // Posting validates first. On failure a snackbar names the first missing field and nothing
        // is sent; otherwise the image upload runs, and its success starts the field update.
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideSoftKeyboard();
                if (!validated()) {
                    return;
                }

                Log.e(TAG, "Yeppiiee, form fill up is complete.....☺☻");
                updateImage(selectedProduct.getData().getId());
            }
        });
    }

    /**
     * Copies one remote image to the external cache dir as imageName + ".jpg" and adds it, with
     * its server id, to alImageFiles and image_uris on the UI thread, which also changes those
     * lists. It is called from AsyncDownloadImage.doInBackground; opening a network stream on the
     * main thread would throw NetworkOnMainThreadException.
     */
    private void download(String imageURL, String imageName, int imageId) {
        Log.e("Deals", "IMAGE DETAIL : " + imageURL + "::" + imageName);
        try {
            InputStream in = new URL(imageURL).openStream();
            File storageDir = getExternalCacheDir();
            File storing = new File(storageDir, imageName + ".jpg");
            OutputStream out = new FileOutputStream(storing);
            // Both streams are closed in finally even when a read or write fails, and any failure
            // is only logged by the outer catch.
            try {
                final byte[] buffer = new byte[1024];
                int bytesRead = 0;
                // read returns -1 only at end of stream, so the loop copies every chunk of up to
                // 1024 bytes, and a read of 0 bytes writes nothing.
                while ((bytesRead = in.read(buffer, 0, buffer.length)) >= 0) {
                    out.write(buffer, 0, bytesRead);
                }
            } finally {
                in.close();
                out.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This block runs whether or not the copy succeeded, since the first catch only logs; the
        // entry is added either way and points at the cache name.
        try {
            // This is set from a background thread on each download, so after several downloads it
            // holds the file of whichever call ran this line last.
            lastDownloadedFile = new File(getExternalCacheDir(), imageName + ".jpg");
            final ImageUpdateModel model = new ImageUpdateModel();
            model.setId(imageId);
            model.setFile(lastDownloadedFile);
            // isNewAdded false marks a server copy: updateImage won't upload it, deleting it
            // records its server id, and onBackPressed deletes its cache file.
            model.setNewAdded(false);

            // Posted before onPostExecute, which then shows the new entry.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    alImageFiles.add(model);
                    image_uris.add(Uri.parse(model.getFile().getAbsolutePath()));
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles sub-screen results only when the result code is RESULT_OK, and each request code
        // updates its own part of the form. Any exception, such as one from a missing extra, is
        // logged and skips the rest of that result.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            try {
                // Code 12 is the location result. It replaces street, state, city, country, zip
                // and the coordinates, along with the four labels and the currency in the price
                // hint; missing coordinate extras become 0.
                if (requestCode == 12) {

                    Log.e(TAG, "In Address selection onActivity case....");
                    street = data.getStringExtra("STREET");
                    state = data.getStringExtra("STATE");
                    city = data.getStringExtra("CITY");
                    country = data.getStringExtra("COUNTRY");
                    zip = data.getStringExtra("ZIP");

                    mLatitude = data.getDoubleExtra("LATITUDE", 0);
                    mLongitude = data.getDoubleExtra("LONGITUDE", 0);
                    Log.e(TAG, "Latitude onActivityresult --- " + mLatitude + " --- Longitude onActivityResult --- " + mLongitude);

                    // After a new location is picked, the summary is built as city,state,country, as
                    // initUi builds it.
                    tvAddress.setText(StringEscapeUtils.unescapeJava(city).concat(",").concat(state).concat(",").concat(country));
                    tvCity.setText(StringEscapeUtils.unescapeJava(city));
                    tvCountry.setText(StringEscapeUtils.unescapeJava(country));
                    tvState.setText(StringEscapeUtils.unescapeJava(state));

                    // The currency follows the picked country code through getCurrencySymbol and
                    // is sent as symbol.
                    currencyParam = getCurrencySymbol(data.getStringExtra("COUNTRY_CODE"));
                    Log.e(TAG, "Onactivity currency code -- " + currencyParam);
                    ((TextInputLayout) findViewById(R.id.tlPrice)).setHint(String.format(getResources().getString(R.string.txt_price), currencyParam));

                }

                // Code 1234 is the category result. A non-empty sub-category name shows as
                // "Category > Sub"; a missing SUB_CATEGORY_NAME extra throws on isEmpty, and the
                // rest of this result is skipped.
                if (requestCode == 1234) {
                    if (!data.getStringExtra("SUB_CATEGORY_NAME").isEmpty()) {
                        tvCategory.setText(data.getStringExtra("CATEGORY_NAME").concat(" > ").concat(data.getStringExtra("SUB_CATEGORY_NAME")));
                    } else {
                        tvCategory.setText(data.getStringExtra("CATEGORY_NAME"));
                    }
                    categoryId = getStringValue(data.getIntExtra("CATEGORY_ID", 1));
                    subCategoryId = data.getStringExtra("SUB_CATEGORY_ID");

                    // Here free is matched against the category name, ignoring case, and the price
                    // field is set the same way initUi sets it.
                    if (data.getStringExtra("CATEGORY_NAME").equalsIgnoreCase("free")) {
                        isPriceCategorySelected = true;
                        etPrice.setEnabled(false);
                        etPrice.setText("");
                    } else {
                        isPriceCategorySelected = false;
                        etPrice.setEnabled(true);
                    }
                    Log.e(TAG, "CATEGORY_NAME" + data.getStringExtra("CATEGORY_NAME"));
                    Log.e(TAG, "CATEGORY_ID" + categoryId);
                    Log.e(TAG, "SUB_CATEGORY_NAME" + data.getStringExtra("SUB_CATEGORY_NAME"));
                    Log.e(TAG, "SUB_CATEGORY_ID" + data.getIntExtra("SUB_CATEGORY_ID", 1));
                    Log.e(TAG, "IS_CATEGORY_SELECTION" + data.getBooleanExtra("IS_CATEGORY_SELECTION", false));

                }

                // Code 567 is the country result. It stores the country id, shows the name in the
                // app language, and replaces alCities with that country's cities for the city
                // screen.
                if (requestCode == 567) {
                    Log.e(TAG, "In Country selection onActivity case....");
                    tvCity.setEnabled(true);
                    Country selectedCountry = (Country) data.getSerializableExtra("COUNTRY_DATA");
                    countryId = selectedCountry.getId();
                    // Any language other than english, compared ignoring case, shows the Arabic
                    // name.
                    if (libFile.getLanguage().equalsIgnoreCase("english")) {
                        tvCountry.setText(StringEscapeUtils.unescapeJava(selectedCountry.getNameEnglish()));
                    } else {
                        tvCountry.setText(StringEscapeUtils.unescapeJava(selectedCountry.getNameArabic()));
                    }
                    alCities.clear();
                    alCities.addAll(selectedCountry.getAlCity());


                }

                // Code 789 is the city result; it stores the city id and shows the city name in
                // the app language.
                if (requestCode == 789) {
                    Log.e(TAG, "In City selection onActivity case....");
                    City selectedCity = (City) data.getSerializableExtra("CITY_DATA");
                    cityId = selectedCity.getId();
                    if (libFile.getLanguage().equalsIgnoreCase("english")) {
                        tvCity.setText(StringEscapeUtils.unescapeJava(selectedCity.getCityEnglish()));
                    } else {
                        tvCity.setText(StringEscapeUtils.unescapeJava(selectedCity.getCityArabic()));
                    }
                }

                // Code 13 is the picker result. image_uris is replaced by the picker's full list,
                // and each uri becomes a model with id -1. alImageFiles.contains, which uses
                // ImageUpdateModel's equals, decides whether it is already present, and only a
                // missing model is added and marked new.
                if (requestCode == INTENT_REQUEST_GET_IMAGES) {
                    Log.e(TAG, "In Image selection onActivity case....");
                    image_uris = data.getParcelableArrayListExtra("image_uris");

                    try {
                        if (image_uris != null) {
                            for (int i = 0; i < image_uris.size(); i++) {
                                Log.e(getClass().getSimpleName(), "Image url - " + image_uris.get(i).getPath());
                                mRcvImageBanner.setVisibility(View.VISIBLE);
                                file = new File(image_uris.get(i).getPath());

                                ImageUpdateModel m = new ImageUpdateModel();
                                m.setId(-1);
                                m.setFile(file);
                                if (!alImageFiles.contains(m)) {
                                    Log.e(TAG, "In path equation condition =============> ☺☻♥♦♣♠");
                                    m.setNewAdded(true);
                                    alImageFiles.add(m);
                                }

                                mBannerAdapter.notifyDataSetChanged();

                                // The add button hides only when exactly five images are listed.
                                imgAddPhotos.setVisibility(alImageFiles.size() == 5 ? View.GONE : View.VISIBLE);

                                if (image_uris.size() == 0) {
                                    Log.e(getClass().getSimpleName(), "Position is 0.........." + "");
                                    imgBannerPhoto.setImageResource(R.drawable.icon_no_image);
                                    mRcvImageBanner.setVisibility(View.GONE);
                                } else {
                                    Log.e(getClass().getSimpleName(), "Position is greater then 0.........." + "");
                                    // The preview always goes to the first entry of alImageFiles,
                                    // which can be a server copy rather than a picked image.
                                    String path = alImageFiles.get(0).getFile().getAbsolutePath();
                                    Glide.with(getApplicationContext()).load(path).into(imgBannerPhoto);
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks for read storage, write storage and camera together under RequestPermissionCode.
     */
    private void requestPermission() {
        String permissions[] = {Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ActivityCompat.requestPermissions(this, permissions, RequestPermissionCode);
    }

    /**
     * Returns true only when all three permissions the picker needs are granted; a single denial
     * returns false.
     */
    public boolean checkPermission() {
        int readImagePermissionResult =
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_EXTERNAL_STORAGE);

        int writeImagePermissionResult =
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int cameraPermissionResult =
                ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.CAMERA);

        return readImagePermissionResult == PackageManager.PERMISSION_GRANTED &&
                writeImagePermissionResult == PackageManager.PERMISSION_GRANTED &&
                cameraPermissionResult == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Configures the picker to need at least one image and at most five, with the flash off, then
     * starts it.
     */
    private void openImageIntent() {

        Config config = new Config();
        config.setCameraHeight(R.dimen.app_camera_height);
        config.setSelectionMin(1);
        config.setSelectionLimit(5);
        config.setSelectedBottomHeight(R.dimen.bottom_height);
        config.setFlashOn(false);

        getImages(config);

    }

    /**
     * ImagePickerActivity takes its config through a static setter, which is called here before
     * the activity starts. The current image_uris go with the intent under the same key that
     * onActivityResult reads back.
     */
    private void getImages(Config config) {
        ImagePickerActivity.setConfig(config);

        //Start Intent
        Intent intent = new Intent(this, ImagePickerActivity.class);

        if (image_uris != null) {
            intent.putParcelableArrayListExtra("image_uris", image_uris);
        }

        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    /**
     * Checks in this order and stops at the first failure, showing its message: at least one
     * image, a title, a description, a price unless the category is free, an address, then a
     * category id. Validator.validateNameNotNull decides what counts as filled.
     */
    private boolean validated() {
        if (alImageFiles.size() == 0) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_product_image));
            return false;
        } else if (!Validator.validateNameNotNull(etTitle.getText().toString())) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_title));
            return false;
        } else if (!Validator.validateNameNotNull(etDescription.getText().toString())) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_description));
            return false;
        } else if (!Validator.validateNameNotNull(etPrice.getText().toString()) && !isPriceCategorySelected) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_price));
            return false;
        } else if (!Validator.validateNameNotNull(etAddress.getText().toString())) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_address));
            return false;
        } else if (categoryId.equals("")) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_category));
            return false;
        }
        return true;
    }

    /**
     * Sends a multipart post to the image update URL ending in the post id, with the bearer token
     * from libFile and a 60-second timeout. It is the first of two requests: only a success status
     * here leads to updateProduct, so a failed upload leaves the text fields unsent.
     */
    private void updateImage(int postId) {
        Log.e(TAG,"Files array size == "+alImageFiles.size());

        String url = AppConstants.URL_UPDATE_POST_IMAGE.concat(getStringValue(postId));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());
        RequestParams params = new RequestParams();
        try {

            // Only new images are attached, each keyed by its index in alImageFiles: new images at
            // positions 1 and 3 go as files[1] and files[3]. Server copies are never re-uploaded.
            for (int i = 0; i < alImageFiles.size(); i++) {
                if (alImageFiles.get(i).isNewAdded())
                    params.put("files[".concat(getStringValue(i)).concat("]"), alImageFiles.get(i).getFile());
            }
            // Ids go as the list text without brackets, so a removed server image 12 and a removed
            // new image give "12, -1", and no removals give an empty string.
            params.put("delete_id", removedImageIds.toString().replace("[", "").replace("]", ""));

        } catch (Exception e) {
            // A file that can't be attached throws FileNotFoundException, which is only logged;
            // the post still goes out, but without the remaining files and without delete_id.
            e.printStackTrace();
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();

                try {
                    String successResponse = new String(responseBody, "UTF-8");
                    Log.e("Deals", "POST PRODUCT RESPONSE : " + successResponse);

                    JSONObject obj = new JSONObject(successResponse);

                    // Compares status_code in the JSON body with ParseJson.SUCCESS_CODE; a body
                    // without that key gives 0 from optInt.
                    if (obj.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        showMsgDialog("Image uploaded successfully.....");
                        updateProduct(selectedProduct.getData().getId());
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }

                } catch (Exception e) {
                    // A body that isn't JSON is only logged; the progress dialog is already closed
                    // and no message is shown.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                // The progress dialog closes before the body is read, so it closes even when
                // parsing fails.
                cancelProgressDialog();
                try {
                    // When there is no body, new String throws; the catch shows the generic
                    // failure.
                    String failedResponse = new String(responseBody, "UTF-8");
                    JSONObject jobj = new JSONObject(failedResponse);
                    // An authorisation failure code shows the server message and the login alert;
                    // any other failure shows the server message, or the generic text when the
                    // message is absent.
                    if (jobj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jobj.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), jobj.optString("message", getString(R.string.txt_something_wrong)), false);
                    }
                    Log.e("Deals", "POST PRODUCT RESPONSE : FAILED : " + failedResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }


    /**
     * Posts the edited fields to the update URL ending in the post id, with the same headers and
     * timeout as updateImage. A success status calls goToMainScreen, and failures are shown as in
     * updateImage.
     */
    private void updateProduct(int postId) {
        String url = AppConstants.URL_UPDATE_POST.concat(getStringValue(postId));
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os-type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

        Log.e(TAG, "Params -- " + etTitle.getText().toString() + "===" + tvAddress.getText().toString() + "===" + etDescription.getText().toString()
                + "===" + etPrice.getText().toString() + "===" + currencyParam + "===" + categoryId + "===" + subCategoryId +
                "===" + tvCountry.getText().toString() + "===" + tvCity.getText().toString()
                + "===" + tvState.getText().toString() + "===" + selectedProduct.getData().getId() + "===" + mLatitude + "===" + mLongitude);


        RequestParams params = new RequestParams();
        try {
            // Text fields are sent as typed; the address is the city,state,country summary from
            // tvAddress.
            params.put("title", etTitle.getText().toString());
            params.put("address", tvAddress.getText().toString());
            params.put("description", etDescription.getText().toString());
            params.put("price", etPrice.getText().toString());
            params.put("symbol", currencyParam);
            Log.e(TAG, "Param currency symbol - " + currencyParam);
            params.put("category_id", categoryId);
            params.put("sub_category_id", subCategoryId);
            // country_id and city_id carry the displayed names, not countryId or cityId.
            params.put("country_id", tvCountry.getText().toString());
            params.put("city_id", tvCity.getText().toString());
            params.put("state", tvState.getText().toString());
            params.put("post_id", selectedProduct.getData().getId());
            params.put("latitude", mLatitude);
            params.put("longitude", mLongitude);
            Log.e(TAG, "Latitude passed is ---- " + String.valueOf(mLatitude) + " ---Longitude passed is --- " + String.valueOf(mLongitude));
            // Every entry of alImageFiles is put here as the ImageUpdateModel object, server
            // copies included, keyed from files[0] onward. delete_id is then sent with its
            // brackets, for example "[12, -1]".
            for (int i = 0; i < alImageFiles.size(); i++) {
                params.put("files[".concat(getStringValue(i)).concat("]"), alImageFiles.get(i));
            }
            params.put("delete_id", removedImageIds.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showProgressDialog();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();

                try {
                    String successResponse = new String(responseBody, "UTF-8");
                    Log.e("Deals", "POST PRODUCT RESPONSE : " + successResponse);

                    JSONObject obj = new JSONObject(successResponse);

                    // The screen is left only on a success status.
                    if (obj.optInt("status_code") == ParseJson.SUCCESS_CODE) {
                        goToMainScreen();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    String failedResponse = new String(responseBody, "UTF-8");
                    JSONObject jobj = new JSONObject(failedResponse);
                    if (jobj.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(jobj.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), jobj.optString("message", getString(R.string.txt_something_wrong)), false);
                    }
                    Log.e("Deals", "POST PRODUCT RESPONSE : FAILED : " + failedResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }

    /**
     * Thumbnails for the strip, read straight from alImageFiles with no copy, so every change to
     * that list needs a notify or a new adapter before the strip shows it.
     */
    private class BannerImagesAdapter extends RecyclerView.Adapter<BannerImagesAdapter.MyViewHolder> {
        @NonNull
        @Override
        public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(ActivityUpdatePostItem.this).inflate(R.layout.item_image_post, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
            try {
                Log.e(TAG, "onBindViewHolder image path =============> " + alImageFiles.get(position).getFile().getAbsolutePath());
                // Loads by holder.getAdapterPosition() while the log line above uses position; an
                // exception here is only logged and the thumbnail keeps its placeholder.
                Glide.with(getApplicationContext()).load(alImageFiles.get(holder.getAdapterPosition()).getFile().getPath()).asBitmap().placeholder(R.drawable.icon_no_image).into(holder.ivImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public int getItemCount() {
            return alImageFiles.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            SelectableRoundedImageView ivImage;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.ivImage);
            }
        }
    }

    /**
     * Runs download for one image on a background thread, then refreshes the strip and the add
     * button on the UI thread.
     */
    @SuppressLint("StaticFieldLeak")
    private class AsyncDownloadImage extends AsyncTask<Void, Void, AsyncTaskResult<Object>> {

        private String imageUrl = "", imageName = "";
        private int imageId;

        AsyncDownloadImage(String imageUrl, String imageName, int imageId) {
            this.imageUrl = imageUrl;
            this.imageName = imageName;
            this.imageId = imageId;
        }

        @Override
        protected AsyncTaskResult<Object> doInBackground(Void... voids) {
            try {
                download(imageUrl, imageName, imageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return new AsyncTaskResult<Object>("OK");
        }

        @Override
        protected void onPostExecute(AsyncTaskResult<Object> result) {
            super.onPostExecute(result);
            // Refreshes only when the result carries no error; the add button hides at exactly
            // five images.
            if (result.getError() == null) {
                mRcvImageBanner.getAdapter().notifyDataSetChanged();
                imgAddPhotos.setVisibility(alImageFiles.size() == 5 ? View.GONE : View.VISIBLE);
                // onPostExecute already runs on the UI thread, so this second notify runs at once.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mBannerAdapter.notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
