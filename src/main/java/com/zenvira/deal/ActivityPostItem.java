/*
 * Runs the screen where a user builds a listing from up to five images, a category, a country and
 * city, and a map location, then uploads it as one multipart request. Taps start child screens for
 * a result, and onActivityResult copies what comes back into the form fields and the views.
 * alImageFiles is the single image list: the thumbnail strip, the large banner preview, the remove
 * button, the five-image limit and the upload all read it, while pos marks which entry the banner
 * shows. initData must run before initUi, because the adapter created there reads alImageFiles,
 * and posting runs only after validated() passes.
 */
package com.zenvira.deal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.zenvira.deal.model.City;
import com.zenvira.deal.model.Country;
import com.zenvira.deal.util.MyTransformation;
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
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.ListIterator;

import org.apache.commons.text.StringEscapeUtils;
import org.json.JSONObject;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

/**
 * Builds on ActivityBase, which supplies appData, libFile, the dialog and snackbar helpers and the
 * navigation helpers used below.
 */
public class ActivityPostItem extends ActivityBase {

    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private EditText etTitle,etDescription,etPrice,etAddress;
    private TextView tvCategory,tvCountry,tvCity,tvState,tvAddress;
    private Button btnPost;
    private RecyclerView mRcvImageBanner;
    /**
     * Request code whose result goes to the camera-or-gallery branch of onActivityResult, which
     * then starts a crop into the file field.
     */
    private int YOUR_SELECT_PICTURE_REQUEST_CODE = 2;
    /**
     * Each starts empty, and validated() treats an empty categoryId as no category chosen; the
     * country, city and sub-category values come back from the child screens.
     */
    private String categoryId = "", cityId = "", countryId = "",currencySymbol="",subCategoryId="";
    /**
     * Cities of the last chosen country, refilled from each country result and handed to the city
     * picker.
     */
    private ArrayList<City> alCities;
    private AdapterImages adpImages;
    private BannerImagesAdapter mBannerAdapter;
    private File file,fileSource;
    private Uri outputFileUri;
    /**
     * Ordered selected images; index i is uploaded as files[i], and the picker, the add button and
     * the remove button all keep it at five entries or fewer.
     */
    private ArrayList<File> alImageFiles;

    private static final int INTENT_REQUEST_GET_IMAGES = 13;
    /**
     * Last selection returned by the image picker, passed back to it on the next open; the remove
     * button deletes the same index here as in alImageFiles so the two stay aligned.
     */
    private ArrayList<Uri> image_uris = new ArrayList<>( );
    public static final int RequestPermissionCode = 1;

    /**
     * Index into alImageFiles of the image in the large banner; a thumbnail tap sets it, a new
     * picker result resets it to 0, and removal recomputes it.
     */
    private int pos=0;
    private ImageView imgBannerPhoto, imgRemoveBanner, imgAddPhotos;
    /**
     * Scratch bitmap shared by every decode on this screen; each banner or thumbnail load
     * overwrites it.
     */
    private Bitmap imageCover;

    /**
     * latitude and longitude come from the location screen and are posted; mLatitude and
     * mLongitude are the stored device position, used only to seed that screen.
     */
    private double latitude, longitude;
    private String street = "", state = "", city = "", country = "", zip = "", address = "";
    private double mLatitude, mLongitude;

    /**
     * True while the chosen category is named "free", which lets validation pass with an empty
     * price.
     */
    private boolean isPriceCategorySelected = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initData runs before initUi because the banner adapter created there counts
        // alImageFiles, and loadLocationData runs last so the address tap has coordinates to pass
        // on.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_item);
        initData();
        initUi();
        loadLocationData();
    }

    /**
     * Parses the stored coordinate strings; a missing or empty value makes Double.parseDouble
     * throw, which is caught, so both stay 0.0, or latitude alone is set if only longitude fails.
     */
    private void loadLocationData(){
        try {
             mLatitude = Double.parseDouble(appData.getString(getString(R.string.txt_my_latitude), ""));
             mLongitude = Double.parseDouble(appData.getString(getString(R.string.txt_my_longitude), ""));
            Log.e(getClass().getSimpleName(), "latitude is--- " + mLatitude + "--- longitude is ---- " + mLongitude);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case RequestPermissionCode:
                if (grantResults.length > 0) {
                    // Indices follow the order of requestPermission's array: read storage, write
                    // storage, then camera.
                    boolean ReadStoragePermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
                    boolean WriteStoragePermission = grantResults[1] == PackageManager.PERMISSION_GRANTED;
                    boolean CameraPermission = grantResults[2] == PackageManager.PERMISSION_GRANTED;

                    // After a denial the user is told and nothing is asked again here; the add button
                    // asks on its next tap.
                    if (ReadStoragePermission && WriteStoragePermission && CameraPermission) {
                        openImageIntent();
                    } else {
                        showMsgDialog(getString(R.string.txt_photo_permission_denied));
                    }
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every branch needs RESULT_OK, so a cancelled child screen leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {

            // Location result: each string overwrites its field only when the extra is present, so
            // a key left out keeps the earlier value, while the coordinates fall back to 0.0 when
            // absent.
            if (requestCode == 12) {

                if (data.getStringExtra("STREET") != null)
                    street = data.getStringExtra("STREET");
                if (data.getStringExtra("STATE") != null)
                    state = data.getStringExtra("STATE");

                if (data.getStringExtra("CITY") != null)
                    city = data.getStringExtra("CITY");

                if (data.getStringExtra("COUNTRY") != null)
                    country = data.getStringExtra("COUNTRY");

                if (data.getStringExtra("ZIP") != null)
                    zip = data.getStringExtra("ZIP");

                latitude = data.getDoubleExtra("LATITUDE", 0d);

                longitude = data.getDoubleExtra("LONGITUDE", 0d);

                Log.v("Deals", "PRODUCT : " + (data.getStringArrayExtra("ADDRESS") != null));

                if (data.getStringExtra("ADDRESS") != null)
                    address = data.getStringExtra("ADDRESS");

                // The address text is shown as is; city, state and country have Java escapes
                // undone first, so a backslash-u sequence shows as its character.
                tvAddress.setText(address);

                tvCity.setText(StringEscapeUtils.unescapeJava(city));

                tvState.setText(StringEscapeUtils.unescapeJava(state));

                tvCountry.setText(StringEscapeUtils.unescapeJava(country));


                // The currency symbol goes into the price hint. Before any location result, initUi
                // formats the same hint with "".
                currencySymbol = getCurrencySymbol(data.getStringExtra("COUNTRY_CODE"));

                ((TextInputLayout)findViewById(R.id.tlPrice)).setHint(String.format(getResources().getString(R.string.txt_price), currencySymbol));
            }

            // Category result: the label becomes "Category > Sub" when the sub-category name is
            // non-empty, otherwise just the category name.
            if (requestCode == 1234) {
                if (!data.getStringExtra("SUB_CATEGORY_NAME").isEmpty()) {
                    tvCategory.setText(data.getStringExtra("CATEGORY_NAME").concat(" > ").concat(data.getStringExtra("SUB_CATEGORY_NAME")));
                } else {
                    tvCategory.setText(data.getStringExtra("CATEGORY_NAME"));
                }

                // The int id becomes the string posted as category_id; if the extra is absent the
                // default 1 is used.
                categoryId = getStringValue(data.getIntExtra("CATEGORY_ID",1));
                subCategoryId = data.getStringExtra("SUB_CATEGORY_ID");


                // A category named "free" in any letter case locks the price field and fills it
                // with the free label, and that text is what gets posted as price. Choosing
                // another category unlocks the field but keeps its text.
                if(data.getStringExtra("CATEGORY_NAME").equalsIgnoreCase("free"))
                {
                    isPriceCategorySelected = true;
                    etPrice.setEnabled(false);
                    etPrice.setText(getString(R.string.txt_free));
                }
                else
                {
                    isPriceCategorySelected = false;
                    etPrice.setEnabled(true);
                }


                Log.e(TAG,"CATEGORY_NAME" + data.getStringExtra("CATEGORY_NAME"));
                Log.e(TAG,"CATEGORY_ID" + categoryId);
                Log.e(TAG,"SUB_CATEGORY_NAME" + data.getStringExtra("SUB_CATEGORY_NAME"));
                Log.e(TAG,"SUB_CATEGORY_ID" + data.getStringExtra("SUB_CATEGORY_ID"));
                Log.e(TAG,"IS_CATEGORY_SELECTION" + data.getBooleanExtra("IS_CATEGORY_SELECTION",false));
            }

            // Country result: it enables the city picker, keeps the id, shows the name in the
            // current language and replaces alCities, so the city picker lists only this country's
            // cities.
            if (requestCode == 567) {
                tvCity.setEnabled(true);
                Country country = (Country) data.getSerializableExtra("COUNTRY_DATA");
                countryId = country.getId();

                if (libFile.getLanguage().equalsIgnoreCase("english"))
                    tvCountry.setText(StringEscapeUtils.unescapeJava(country.getNameEnglish()));
                else
                    tvCountry.setText(StringEscapeUtils.unescapeJava(country.getNameArabic()));

                alCities.clear();
                alCities.addAll(country.getAlCity());
            }

            // City result: it keeps the id and shows the name in the current language, unescaped
            // the same way as the country name.
            if (requestCode == 789) {
                City city = (City) data.getSerializableExtra("CITY_DATA");
                cityId = city.getId();

                if (libFile.getLanguage().equalsIgnoreCase("english"))
                    tvCity.setText(StringEscapeUtils.unescapeJava(city.getCityEnglish()));
                else
                    tvCity.setText(StringEscapeUtils.unescapeJava(city.getCityArabic()));

            }

            if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
                // A null Intent counts as a camera capture, an Intent without an action counts as
                // a gallery pick, and otherwise the action must equal ACTION_IMAGE_CAPTURE.
                boolean isCamera;

                if (data == null) {
                    Log.e("Deals", "IMAGE 1");
                    isCamera = true;
                } else {
                    String action = data.getAction();
                    if (action == null) {
                        Log.e("Deals", "IMAGE 2");
                        isCamera = false;
                    } else {
                        Log.e("Deals", "IMAGE 3");
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }

                // Camera path: crops from outputFileUri into the file field as a full-quality PNG
                // with free aspect. getDimension returns pixels and the cast truncates, so for
                // example 812.5 becomes 812.
                if (isCamera) {
                    Log.e("Deals", "IMAGE 4");
                    Uri selectedImageUri = outputFileUri;
                    UCrop.Options options = new UCrop.Options();
                    options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                    options.setCompressionQuality(100);
                    options.setFreeStyleCropEnabled(true);
                    options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                    options.setToolbarColor(getResources().getColor(R.color.colorPrimary));

                    int width = (int) getResources().getDimension(R.dimen.product_post_max_width);
                    int height = (int) getResources().getDimension(R.dimen.product_post_max_height);

                    UCrop.of(outputFileUri, Uri.fromFile(file))
                            .withOptions(options)
                            .withMaxResultSize(width, height)
                            .start(this);
                } else {
                    Log.e("Deals", "IMAGE 5");
                    // Gallery path: it reads the MediaStore DATA column to get the picked image's
                    // file name, then builds the crop destination in the external cache directory
                    // under that name while cropping from the content Uri itself.
                    Uri selectedImageUri = data == null ? null : data.getData();

                    Log.e("Deals", "IMAGE 5 1: " + selectedImageUri.toString());

                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Log.e("Deals", "IMAGE 5 2: " + filePathColumn.length);
                    Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);

                    if (cursor != null)
                        cursor.moveToFirst();

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    Log.e("Deals", "IMAGE 5 3: " + columnIndex);

                    String picturePath = cursor.getString(columnIndex);
                    Log.e("Deals", "IMAGE 5 4: " + picturePath);

                    fileSource = new File(picturePath);

                    Log.e("Deals", "fileSource" + fileSource);

                    try {
                        file = new File(getExternalCacheDir(), fileSource.getName());

                        UCrop.Options options = new UCrop.Options();
                        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
                        options.setCompressionQuality(100);
                        options.setFreeStyleCropEnabled(true);
                        options.setStatusBarColor(getResources().getColor(R.color.colorPrimary));
                        options.setToolbarColor(getResources().getColor(R.color.colorPrimary));

                        int width = (int) getResources().getDimension(R.dimen.product_post_max_width);
                        int height = (int) getResources().getDimension(R.dimen.product_post_max_height);

                        UCrop.of(selectedImageUri, Uri.fromFile(file))
                                .withOptions(options)
                                .withMaxResultSize(width, height)
                                .start(this);
                    } catch (Exception e) {
                        Toast.makeText(getApplicationContext(), "Cannot upload Image", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                    }

                    // The cursor is closed after the crop has been started, including when
                    // starting it threw.
                    cursor.close();
                }
            } else if (requestCode == UCrop.REQUEST_CROP) {
                try {
                    Uri resultUri = UCrop.getOutput(data);

                    alImageFiles.add(file);
                    adpImages.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == 3) {
                adpImages.notifyDataSetChanged();
            }

            // Picker result: the picker returns the whole selection, so the list is rebuilt from
            // scratch rather than appended to, and each Uri's path becomes a File.
            if (requestCode == INTENT_REQUEST_GET_IMAGES) {
                image_uris = data.getParcelableArrayListExtra("image_uris");
                try {
                    alImageFiles.clear();
                    // The banner shows the first image again, so the remove button acts on it.
                    pos = 0;
                    if (image_uris != null) {
                        for (int i = 0; i < image_uris.size(); i++) {
                            Log.e(getClass().getSimpleName(), "Image url - " + image_uris.get(i).getPath());
                            mRcvImageBanner.setVisibility(View.VISIBLE);

                            file = new File(image_uris.get(i).getPath());

                            alImageFiles.add(file);
                            mBannerAdapter.notifyDataSetChanged();
                            // The add button hides once exactly five images are held, the same
                            // limit the picker config enforces.
                            imgAddPhotos.setVisibility(alImageFiles.size() == 5 ? View.GONE : View.VISIBLE);
                            // onActivityResult already runs on the main thread, so runOnUiThread
                            // runs this block at once, and each pass redraws the banner from the
                            // first image, re-encoded as JPEG at quality 70.
                            runOnUiThread(new Runnable() {
                                public void run() {

                                    if (alImageFiles.size() == 0) {
                                        Log.e(getClass().getSimpleName(), "Position is 0..........");
                                        imgBannerPhoto.setImageResource(R.drawable.icon_no_image);
                                        mRcvImageBanner.setVisibility(View.GONE);
                                    } else {
                                        Log.e(getClass().getSimpleName(), "Position is greater then 0..........");
                                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                        imageCover = BitmapFactory.decodeFile(alImageFiles.get(0).getAbsolutePath());
                                        imageCover.compress(Bitmap.CompressFormat.JPEG, 70, bytes);

                                        Glide.with(getApplicationContext()).load(bytes.toByteArray()).asBitmap()
                                                .transform(new MyTransformation(ActivityPostItem.this, alImageFiles.get(0).getAbsolutePath()))
                                                .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgBannerPhoto);
                                    }
                                }
                            });

                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        alCities = new ArrayList<>();
        alImageFiles = new ArrayList<>();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        //title
        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontGilorySemiBold());

        // Horizontal thumbnail strip below the banner; it is hidden again when the last image is
        // removed and shown when the picker returns images.
        mRcvImageBanner = findViewById(R.id.rcvImgBanner);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRcvImageBanner.setLayoutManager(layoutManager);
        mRcvImageBanner.addItemDecoration(new SpacesItemDecoration(15, 1));
        mRcvImageBanner.setHasFixedSize(false);
        mBannerAdapter = new BannerImagesAdapter();
        mRcvImageBanner.setAdapter(mBannerAdapter);

        // A thumbnail tap moves pos there and shows that image large. When decoding returns null,
        // the compress step is skipped and Glide gets an empty byte array.
        mRcvImageBanner.addOnItemTouchListener(new RecyclerItemClickListener(this, mRcvImageBanner, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                pos=position;
                imageCover = BitmapFactory.decodeFile(alImageFiles.get(position).getAbsolutePath());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                if(imageCover!=null)
                {
                    imageCover.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                }
                Glide.with(getApplicationContext()).load(bytes.toByteArray()).asBitmap()
                        .transform(new MyTransformation(ActivityPostItem.this, alImageFiles.get(position).getAbsolutePath()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgBannerPhoto);
            }
            @Override
            public void onLongItemClick(View view, int position) {

            }
        }));


        imgBannerPhoto = findViewById(R.id. imgBannerPreview);
        imgRemoveBanner = findViewById(R.id. imgRemoveBanner);
        imgRemoveBanner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e(TAG, "Remove image clicked....");
                // It removes the banner's image from both lists. A fresh iterator stands at index
                // 0, so pos becomes 0 for any remaining list and 0 for an empty one. For example,
                // removing image 2 of 3 leaves two and shows image 0.
                if(alImageFiles.size() > 0) {
                    alImageFiles.remove(pos);
                    image_uris.remove(pos);
                    Log.e(getClass().getSimpleName(), "Removed position---- " + pos);
                    ListIterator<File> listIterator = alImageFiles.listIterator();
                    if (listIterator.hasNext()) {
                        pos = listIterator.nextIndex();
                        Log.e(getClass().getSimpleName(), "Next position----- " + pos);
                    } else if (listIterator.hasPrevious()) {
                        pos = listIterator.previousIndex();
                        Log.e(getClass().getSimpleName(), "Previous position---- " + pos);
                    } else {
                        pos = 0;
                    }


                    runOnUiThread(new Runnable() {
                        public void run() {


                            // An empty list shows the no-image drawable and hides the strip;
                            // otherwise the image at the new pos is decoded and shown.
                            if (alImageFiles.size() == 0) {
                                Log.e(getClass().getSimpleName(), "Position is 0..........");
                                imgBannerPhoto.setImageResource(R.drawable.icon_no_image);
                                mRcvImageBanner.setVisibility(View.GONE);
                            } else {
                                Log.e(getClass().getSimpleName(), "Position is greater then 0..........");
                                imageCover = BitmapFactory.decodeFile(alImageFiles.get(pos).getAbsolutePath());
                                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                                imageCover.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                                Glide.with(getApplicationContext()).load(bytes.toByteArray()).asBitmap()
                                        .transform(new MyTransformation(ActivityPostItem.this, alImageFiles.get(pos).getAbsolutePath()))
                                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgBannerPhoto);
                            }
                        }
                    });

                    // A new adapter rebinds every thumbnail from the current list instead of
                    // notifying a single removal.
                    mBannerAdapter = new BannerImagesAdapter();
                    mRcvImageBanner.setAdapter(mBannerAdapter);
                    // The add button reappears as soon as fewer than five images remain.
                    imgAddPhotos.setVisibility(alImageFiles.size() >= 5 ? View.GONE : View.VISIBLE);
                }
            }
        });

        imgAddPhotos = findViewById(R. id.img_add_banner);

        imgAddPhotos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With all three permissions granted, the picker opens below five images and a
                // limit message shows at five. Otherwise permissions are requested, and
                // onRequestPermissionsResult opens the picker if all are granted.
                if(checkPermission()) {
                    if(alImageFiles.size() < 5)
                        openImageIntent();
                    else
                    {
                        showMsgDialog(getString(R.string.txt_max_image_selection));
                    }
                }
                else
                {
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

        etDescription = findViewById(R.id.etDescription);
        etDescription.setTypeface(appData.getFontGilorySemiBold());

        etPrice = findViewById(R.id.etPrice);
        etPrice.setTypeface(appData.getFontGilorySemiBold());
        ((TextInputLayout)findViewById(R.id.tlPrice)).setHint(String.format(getResources().getString(R.string.txt_price), ""));

        etAddress = findViewById(R.id.etAddress);
        etAddress.setTypeface(appData.getFontGilorySemiBold());

        tvCategory = findViewById(R.id.tvCategory);
        tvCategory.setTypeface(appData.getFontGilorySemiBold());
        // Opens category selection in selection mode; its answer comes back under request code
        // 1234.
        tvCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getApplicationContext(), ActivityCategories.class);
                intent.putExtra("IS_CATEGORY_SELECTION", true);
                startActivityForResult(intent, 1234);
                overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.slide_out_right_to_left);
            }
        });

        tvCountry = findViewById(R.id.tvCountry);
        tvCountry.setTypeface(appData.getFontGilorySemiBold());
        tvCountry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCountryScreen();
            }
        });

        tvCity = findViewById(R.id.tvCity);
        tvCity.setTypeface(appData.getFontGilorySemiBold());
        // City stays disabled (layout) until a country result enables it. The state field is display-only.
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToCityScreen(getString(R.string.txt_city_select_header), alCities);
            }
        });

        // The state field is filled only from the location result and never opened for editing.
        tvState = findViewById(R.id.tvState);
        tvState.setTypeface(appData.getFontGilorySemiBold());
        tvState.setEnabled(false);

        tvAddress= findViewById(R.id.tvAddress);
        tvAddress.setTypeface(appData.getFontGilorySemiBold());
        // Opens the location screen seeded with the stored device coordinates from
        // loadLocationData.
        tvAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToSelectLocationScreen(true, mLatitude, mLongitude);
            }
        });

        btnPost = findViewById(R.id.btnPost);
        btnPost.setTypeface(appData.getFontGilorySemiBold());
        btnPost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Posting stops at the first failed check, and validated() has already shown its
                // message.
                if (!validated())
                    return;
                postProduct();
            }
        });
    }

    /**
     * Checks run in a fixed order: images, title, description, price, street, category. The first
     * failure shows its snackbar and returns false. The price check is skipped for the free
     * category, and the address check tests street from the location result rather than any
     * field's text. Country and city are not checked.
     */
    private boolean validated() {
        if (alImageFiles.size() == 0) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_product_image));
            return false;
        }

        if (!Validator.validateNameNotNull(etTitle.getText().toString())) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_title));
            return false;
        }

        if (!Validator.validateNameNotNull(etDescription.getText().toString())) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_description));
            return false;
        }

        if (!Validator.validateNameNotNull(etPrice.getText().toString()) && !isPriceCategorySelected) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_price));
            return false;
        }

        if (!Validator.validateNameNotNull(street)) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_address));
            return false;
        }

        if (categoryId.equals("")) {
            showSnackBar(findViewById(R.id.coordinatorLayout), getString(R.string.txt_err_category));
            return false;
        }

        return true;
    }
    private void requestPermission() {
        // Array order matters: onRequestPermissionsResult reads results at indices 0, 1 and 2 in
        // this order.
        ActivityCompat.requestPermissions(ActivityPostItem.this, new String[]
                {READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE, CAMERA}, RequestPermissionCode);
    }

    public boolean checkPermission() {
        int FirstPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                READ_EXTERNAL_STORAGE);
        int SecondPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                WRITE_EXTERNAL_STORAGE);
        int ThirdPermissionResult = ContextCompat.checkSelfPermission(getApplicationContext(),
                CAMERA);
        return FirstPermissionResult == PackageManager.PERMISSION_GRANTED &&
                SecondPermissionResult == PackageManager.PERMISSION_GRANTED &&
                ThirdPermissionResult == PackageManager.PERMISSION_GRANTED;
    }
    private void openImageIntent() {
        // Asks for between one and five images; the camera and bottom heights are passed as dimen
        // resource ids.
        Config config = new Config();
        config.setCameraHeight( R.dimen.app_camera_height);
        config.setSelectionMin(1);
        config.setSelectionLimit(5);
        config.setSelectedBottomHeight(R.dimen.bottom_height);
        config.setFlashOn(false);
        getImages(config);
    }

    private void getImages(Config config) {
        // The config is set statically on the picker class before the Intent starts it.
        ImagePickerActivity.setConfig(config);
        Intent intent = new Intent(this, ImagePickerActivity.class);
        // Passing the previous selection lets the picker start with those images chosen; its
        // result then replaces the list.
        if (image_uris != null) {
            intent.putParcelableArrayListExtra("image_uris", image_uris);
        }
        startActivityForResult(intent, INTENT_REQUEST_GET_IMAGES);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow takes the same path as the back key, including the slide
        // animation.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Sends the post as a multipart request, with one part per image keyed by its index inside
     * files[...]. An exception while building params (an image file that cannot be attached)
     * shows the failure alert, and nothing is sent.
     */
    private void postProduct() {
        // Create Http Connection....
        AsyncHttpClient client = new AsyncHttpClient();
        // 60 seconds, which leaves time for uploading up to five image files.
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        // The bearer token comes from libFile, and a server authorisation failure is handled in
        // onFailure.
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

        RequestParams params = new RequestParams();
        try {

            params.put("title", etTitle.getText().toString());
            // The address posted is the text the location result put in tvAddress; etAddress is
            // not sent.
            params.put("address", tvAddress.getText().toString());
            params.put("description", etDescription.getText().toString());
            params.put("price", etPrice.getText().toString());
            params.put("symbol", currencySymbol);
            params.put("category_id", categoryId);
            // These post the COUNTRY and CITY strings from the location result, not the countryId
            // and cityId from the pickers.
            params.put("country_id", country);
            params.put("city_id", city);
            params.put("state", state);
            params.put("sub_category_id", subCategoryId);
            params.put("latitude", latitude);
            params.put("longitude", longitude);

            //Image upload here...
            for (int i = 0; i < alImageFiles.size(); i++) {
                // Part names carry the list index, so three images go as files[0], files[1] and
                // files[2].
                params.put("files[".concat(getStringValue(i)).concat("]"), alImageFiles.get(i));
            }

        } catch (Exception e) {
            e.printStackTrace();
            showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
            return;
        }

        client.post(AppConstants.URL_ADD_POST, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();

                // The progress dialog opens when the request starts, and both callbacks below
                // close it first.
                showProgressDialog();

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                cancelProgressDialog();

                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.e("Deals", "POST PRODUCT RESPONSE : " + response);
                    JSONObject object = new JSONObject(response);
                    int status_code = object.optInt("status_code");
                    if (status_code == ParseJson.SUCCESS_CODE) {
                        setResult(Activity.RESULT_OK);
                        finish();
                    }else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();

                try {
                    String response = new String(responseBody, "UTF-8");
                    Log.e(TAG, "POST PRODUCT RESPONSE FAILED : " + response);
                    JSONObject object = new JSONObject(response);

                    int status_code = object.optInt("status_code");
                    if (status_code == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(object.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), object.optString("message", getString(R.string.txt_something_wrong)), false);
                    }

                    Log.e("Deals", "POST PRODUCT RESPONSE : FAILED : " + response);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showOKAlertMsg( getString(R.string.txt_failed),getString(R.string.txt_something_wrong), false );
                }
            }
        });
    }

    // Images adapter
    private class BannerImagesAdapter extends RecyclerView.Adapter<BannerImagesAdapter.MyViewHolder> {

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Inflates with the activity as context, so the item layout picks up the activity's
            // theme.
            View view = LayoutInflater.from(ActivityPostItem.this).inflate(R.layout.item_image_post, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            try{

                // It decodes the full file, re-encodes it as a JPEG at quality 100 and hands the
                // bytes to Glide. A null bitmap throws here, the catch logs it, and that thumbnail
                // stays empty.
                imageCover = BitmapFactory.decodeFile(alImageFiles.get(position).getAbsolutePath());
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                imageCover.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                Glide.with(getApplicationContext()).load(bytes.toByteArray()).asBitmap()
                        .transform(new MyTransformation(ActivityPostItem.this, alImageFiles.get(position).getAbsolutePath()))
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(holder.ivImage);

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }

        @Override
        public int getItemCount() {
            // The count follows the shared list, so it matches the banner and the upload.
            return alImageFiles.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {

            /**
             * Rounded image view from item_image_post that receives each thumbnail.
             */
            SelectableRoundedImageView ivImage;

            public MyViewHolder(View itemView) {
                super(itemView);
                ivImage = itemView.findViewById(R.id.ivImage);
            }
        }
    }
    /**
     * Pager adapter over the same shared list, where each page has its own remove icon.
     * isViewFromObject and destroyItem cast to RelativeLayout, so item_image's root must be a
     * RelativeLayout.
     */
    private class AdapterImages extends PagerAdapter {

        Context context;
        LayoutInflater inflater;

        public AdapterImages(Context context) {
            this.context = context;
        }

        @Override
        public int getCount() {
            return alImageFiles.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == ((RelativeLayout) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {

            // Gets the inflater from the Context passed to the constructor, not from the activity
            // directly.
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View itemView = inflater.inflate(R.layout.item_image, container, false);

            ImageView imageView = itemView.findViewById(R.id.ivImage);

            Log.e("Deals", "PROPERTY IMAGE SIZE : PATH : " + alImageFiles.get(position).getAbsolutePath());

            imageCover = BitmapFactory.decodeFile(alImageFiles.get(position).getAbsolutePath());
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            imageCover.compress(Bitmap.CompressFormat.JPEG, 100, bytes);


            ImageView ivRemove = itemView.findViewById(R.id.ivRemove);
            ivRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removes the position captured when this page was built, then asks the pager
                    // to refresh from the shared list.
                    alImageFiles.remove(position);
                    adpImages.notifyDataSetChanged();
                }
            });
            // Unlike the thumbnails and banner, pages load the bytes without MyTransformation.
            Glide.with(getApplicationContext()).load(bytes.toByteArray()).asBitmap().into(imageView);

            container.addView(itemView);

            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page view built in instantiateItem, which returned that same view as the
            // page's key object.
            container.removeView((RelativeLayout) object);
        }
    }

}
