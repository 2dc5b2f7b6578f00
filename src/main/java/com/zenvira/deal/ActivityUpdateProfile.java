/*
 * Lets a signed-in user edit their display name and replace their profile picture. The form is
 * filled from appData's user record, and the update button validates it and then posts the name.
 * The picture path runs from the image button through a storage-and-camera permission check, a
 * chooser of camera and gallery apps, and a square UCrop crop into the cache file held in the file
 * field, then a multipart upload. Both server calls parse the reply into a UserData, copy it into
 * appData and libFile, set RESULT_OK and close the screen. Failures show alerts, and an
 * authorisation failure code also raises the login alert.
 */
package com.zenvira.deal;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;
import com.zenvira.deal.util.Validator;
import com.github.siyamed.shapeimageview.RoundedImageView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yalantis.ucrop.UCrop;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ActivityUpdateProfile extends ActivityBase {

    /**
     * Request code for the permission dialog. It shares the value 1 with the picker request code,
     * but they do not clash because permission results and activity results arrive through
     * separate callbacks.
     */
    public static final int RequestPermissionCode = 1;
    private final String TAG = this.getClass().getSimpleName();
    /**
     * Bitmap decoded from the cropped cache file and shown in ivImage.
     */
    private Bitmap imageCover;
    private Toolbar toolbar;
    private TextView tvName, tvUserRating;
    private EditText etFullName, etEmail;
    private Button btnUpdate;
    private TextView tvChangePwd;
    private RoundedImageView ivImage;
    private ImageView ivUpdateImage;
    /**
     * Request code passed with the image chooser, matched in onActivityResult to tell chooser
     * results apart from crop results.
     */
    private int YOUR_SELECT_PICTURE_REQUEST_CODE = 1;
    /**
     * Camera output location, a Uri of the file field as it stood when openImageIntent ran. Camera
     * apps write the photo there, and the camera branch crops from it.
     */
    private Uri outputFileUri;
    /**
     * file is the working image in the external cache. It is named in initData, replaced by a
     * same-named copy for gallery picks, and used as the crop destination and the upload payload.
     * fileSource is the gallery image path read from MediaStore.
     */
    private File file, fileSource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_profile);

        // initData runs before initUi, so file already holds a path before any click handler can
        // use it.
        initData();
        initUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The transition is set after super.onBackPressed so the slide animation applies to this
        // activity's exit. Both upload callbacks also leave through here after a successful save.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permission, int[] grantedResult) {
        super.onRequestPermissionsResult(requestCode, permission, grantedResult);
        // Only the request from requestPermission is handled. An empty result array, which Android
        // delivers when the request is interrupted, is skipped.
        if (requestCode == RequestPermissionCode && grantedResult.length > 0) {
            // Indexes follow the order READ, WRITE, CAMERA in which requestPermission asks. All
            // three must be granted before the chooser opens.
            boolean permissionReadStorage = grantedResult[0] == PackageManager.PERMISSION_GRANTED;
            boolean permissionWriteStorage = grantedResult[1] == PackageManager.PERMISSION_GRANTED;
            boolean permissionCamera = grantedResult[2] == PackageManager.PERMISSION_GRANTED;

            if (permissionReadStorage && permissionWriteStorage && permissionCamera) {
                openImageIntent();
            } else {
                showMsgDialog(getString(R.string.txt_photo_permission_denied));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers or crops return another result code and are ignored, leaving file and
        // the profile untouched.
        if (resultCode == RESULT_OK) {
            try {
                if (requestCode == YOUR_SELECT_PICTURE_REQUEST_CODE) {
                    boolean isCamera;
                    // A camera app that wrote to EXTRA_OUTPUT returns no data Uri, so a missing
                    // Intent or Uri counts as a camera capture. A returned Uri with no action
                    // counts as a gallery pick. A returned action decides by matching
                    // ACTION_IMAGE_CAPTURE.
                    if (data == null || data.getData() == null) {
                        Log.v("Deals", "IMAGE 1");
                        isCamera = true;
                    } else {
                        final String action = data.getAction();
                        if (action == null) {
                            Log.v("Deals", "IMAGE 2");
                            isCamera = false;
                        } else {
                            Log.v("Deals", "IMAGE 3");
                            isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                        }
                    }

                    Uri selectedImage;
                    if (isCamera) {
                        Log.v("Deals", "IMAGE 4");
                        selectedImage = outputFileUri;
                        // Crop source and destination are the same cache file, because
                        // outputFileUri was built from file. UCrop overwrites it with a 1:1 crop
                        // of at most 500 by 500 pixels, then returns with UCrop.REQUEST_CROP.
                        UCrop.of(outputFileUri, Uri.fromFile(file))
                                .withAspectRatio(12, 12)
                                .withMaxResultSize(500, 500)
                                .start(this);
                    } else {
                        Log.v("Deals", "IMAGE 5");
                        selectedImage = data == null ? null : data.getData();

                        Log.v("Deals", "IMAGE 5 1: " + selectedImage.toString());

                        // The DATA column of MediaStore gives the filesystem path of the picked
                        // image, which is needed to open it as a File for copying.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        Log.v("Deals", "IMAGE 5 2: " + filePathColumn.length);

                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        if (cursor != null) {
                            cursor.moveToFirst();
                        }

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        Log.v("Deals", "IMAGE 5 3: " + columnIndex);

                        String picturePath = cursor.getString(columnIndex);
                        Log.v("Deals", "IMAGE 5 4: " + picturePath);

                        fileSource = new File(picturePath);
                        Log.v("Deals", "fileSource" + fileSource);

                        try {
                            // The picked image is copied into the external cache under its own
                            // name. file is repointed to that copy, so the crop writes there and
                            // the later upload sends it rather than the original.
                            file = new File(getExternalCacheDir(), fileSource.getName());
                            copyImage(fileSource, file);

                            // Crops from the content Uri, not from the copied file, and writes the
                            // result over the copy.
                            UCrop.of(selectedImage, Uri.fromFile(file))
                                    .withAspectRatio(12, 12)
                                    .withMaxResultSize(500, 500)
                                    .start(this);
                        } catch (Exception e) {
                            // A failed copy or crop start leaves the profile unchanged and only
                            // shows this toast.
                            Toast.makeText(getApplicationContext(), "Cannot upload Image", Toast.LENGTH_SHORT).show();
                            e.printStackTrace();
                        }

                        cursor.close();
                    }
                } else if (requestCode == UCrop.REQUEST_CROP) {
                    try {
                        // The cropped image is already in file because file was the crop
                        // destination, so updateProfileImage uploads file directly.
                        final Uri resultUri = UCrop.getOutput(data);
                        Log.e(getClass().getSimpleName(), "In UCrop.REQUEST_CROP result");
                        updateProfileImage();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (requestCode == 3) {
                    // For results with request code 3, the image stored in file is decoded and
                    // shown in the avatar view.
                    imageCover = BitmapFactory.decodeFile(file.getAbsolutePath());
                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    imageCover.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                    ivImage.setImageBitmap(imageCover);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    protected void initData() {
        super.initData();
        // The name includes the current time in milliseconds, so each launch gets a new cache
        // path. The file itself only appears once the camera, copy or crop writes to it.
        file = new File(getExternalCacheDir(), "IMG-" + System.currentTimeMillis() + ".jpg");
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The built-in title is cleared in favour of the custom tvTitle view. The home button
        // shows as an up arrow, which onOptionsItemSelected routes to onBackPressed.
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_HOME);
        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontGilorySemiBold());

        ((TextInputLayout) findViewById(R.id.tlFullName)).setTypeface(appData.getFontGiloryMedium());
        ((TextInputLayout) findViewById(R.id.tlEmail)).setTypeface(appData.getFontGiloryMedium());
        ((TextInputLayout) findViewById(R.id.tlMobile)).setTypeface(appData.getFontGiloryMedium());

        ivImage = findViewById(R.id.ivImage);

        ivUpdateImage = findViewById(R.id.ivUpdateImage);

        // An empty thumbnail URL keeps the layout's default image. Otherwise Glide loads the URL
        // as a bitmap, with the default profile icon as placeholder.
        if (!appData.getUserData().getProfilePicThumb().equals("")) {
            String profileImageUrl = appData.getUserData().getProfilePicThumb();
            Glide.with(getApplicationContext()).load(profileImageUrl).asBitmap().placeholder(R.drawable.icon_profile_default).into(ivImage);
        }

        ivUpdateImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Permissions are checked on every click. When any is missing, the chooser opens
                // later from onRequestPermissionsResult instead of here.
                if (checkPermission()) {
                    openImageIntent();
                } else {
                    requestPermission();
                }
            }
        });

        tvName = findViewById(R.id.tvName);
        tvName.setTypeface(appData.getFontGilorySemiBold());
        // Stored text is URL-decoded before display, so %20 and + both become spaces. The same
        // decoding fills the edit fields below.
        tvName.setText(URLDecoder.decode(appData.getUserData().getFullName()));

        tvUserRating = findViewById(R.id.tvUserRating);
        tvUserRating.setTypeface(appData.getFontGilorySemiBold());
        DecimalFormat df = new DecimalFormat("0.0");
        // Shows one decimal place: a rating of 4 shows as 4.0, and 3.47 as 3.5.
        tvUserRating.setText(df.format(appData.getUserData().getRating()));

        etFullName = findViewById(R.id.etFullName);
        etFullName.setTypeface(appData.getFontGilorySemiBold());
        etFullName.setText(URLDecoder.decode(appData.getUserData().getFullName()));

        etEmail = findViewById(R.id.etEmail);
        etEmail.setTypeface(appData.getFontGilorySemiBold());
        // The email field is checked by validated, while updateProfile posts only the name and a
        // fixed mobile number.
        etEmail.setText(URLDecoder.decode(appData.getUserData().getEmail()));

        btnUpdate = findViewById(R.id.btnUpdate);
        btnUpdate.setTypeface(appData.getFontGilorySemiBold());
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideSoftKeyboard();
                // Validation stops at the first failing field and shows that field's snackbar, so
                // no request is sent.
                if (!validated()) {
                    return;
                }
                updateProfile();
            }
        });

        tvChangePwd = findViewById(R.id.tv_change_pwd);
        tvChangePwd.setTypeface(appData.getFontGilorySemiBold());
        tvChangePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToChangePwdScreen();
            }
        });
    }

    private void requestPermission() {
        // The order of this array fixes the indexes read in onRequestPermissionsResult.
        ActivityCompat.requestPermissions(ActivityUpdateProfile.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        }, RequestPermissionCode);
    }

    /**
     * True only when all three permissions are already granted. Any missing one makes the click
     * handler ask for all three again.
     */
    public boolean checkPermission() {
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.READ_EXTERNAL_STORAGE);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.CAMERA);
        return result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED;
    }

    private void openImageIntent() {
        // Fixes the camera output to the current file. Every camera intent below carries this same
        // Uri.
        outputFileUri = Uri.fromFile(file);

        // Camera.
        final List<Intent> cameraIntents = new ArrayList<>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getPackageManager();
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // Builds one explicit intent per installed camera activity, each aimed at its component
        // and told to write to outputFileUri, so the chooser lists them beside the gallery apps.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }

        // Filesystem.
        final Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        galleryIntent.setType("image/*");

        // Chooser of filesystem options.
        final Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.txt_select_image));

        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[]{}));

        startActivityForResult(chooserIntent, YOUR_SELECT_PICTURE_REQUEST_CODE);
    }

    /**
     * Streams source into target in 1024-byte chunks until read returns -1 at end of file,
     * overwriting any existing target. try-with-resources closes both streams even when a read or
     * write throws, and that exception then reaches the caller.
     */
    protected void copyImage(File source, File target) throws IOException {
        try (InputStream in = new FileInputStream(source);
             OutputStream out = new FileOutputStream(target)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            Log.d("Deals", "File Copied !!! ");
        }
    }

    private boolean validated() {
        // The email text passes the same check as the name, then validateEmail. Each failure shows
        // its own message, so the user sees which rule failed.
        if (!Validator.validateNameNotNull(etFullName.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_fullname));
            return false;
        }

        if (!Validator.validateNameNotNull(etEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_email));
            return false;
        }

        if (!Validator.validateEmail(etEmail.getText().toString())) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_err_valid_email));
            return false;
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar up arrow leaves the same way as the back key, with the same slide
            // animation.
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void updateProfile() {
        // Creates a fresh client per request, with a 60 second timeout and the bearer token from
        // libFile. updateProfileImage repeats the same header set.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

        RequestParams params = new RequestParams();
        try {
            params.put("full_name", etFullName.getText().toString());
            // mobile_no is always sent as the fixed string 0 alongside the edited name.
            params.put("mobile_no", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Callbacks arrive after the request runs. onStart shows the progress dialog, and both
        // outcomes cancel it first.
        client.post(AppConstants.URL_UPDATE_PROFILE, params, new AsyncHttpResponseHandler() {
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
                    Log.e(TAG, "UPDATE PROFILE RESPONSE : " + strResponse);
                    UserData userData = ParseJson.newUserSignIn(strResponse);
                    // An empty user id from ParseJson marks an unsuccessful reply. Otherwise the
                    // server's name, thumbnail and email replace the cached values and are saved
                    // through libFile before the screen closes with RESULT_OK.
                    if (!userData.getUserId().equals("")) {
                        appData.getUserData().setFullName(userData.getFullName());
                        appData.getUserData().setProfilePicThumb(userData.getProfilePicThumb());
                        appData.getUserData().setEmail(userData.getEmail());
                        libFile.setUserId(userData.getUserId());
                        libFile.setEmailId(userData.getEmail());
                        libFile.setUserData(appData.getUserData());

                        setResult(RESULT_OK);

                        onBackPressed();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // A null or non-JSON error body throws here and lands in the catch, which
                    // shows the generic failure alert.
                    String strResponse = new String(responseBody, "UTF-8");
                    JSONObject objJson = new JSONObject(strResponse);
                    // optInt returns 0 when status_code is absent, so only an explicit
                    // authorisation failure code leads to the message dialog and the login alert.
                    if (objJson.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(objJson.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                    Log.e(AppConstants.DEBUG_TAG, "UPDATE PROFILE RESPONSE : FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }

    private void updateProfileImage() {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setTimeout(60000);
        client.addHeader("Accept", "application/json");
        client.addHeader("os_type", "ANDROID");
        client.addHeader("Authorization", "Bearer " + libFile.getUserToken());

        RequestParams params = new RequestParams();
        try {
            // Sends the cropped cache file as the multipart field profile_pic. If the file is
            // missing, put throws FileNotFoundException, which is caught here, and the post goes
            // out without that field.
            params.put("profile_pic", file);
        } catch (Exception e) {
            e.printStackTrace();
        }

        client.post(AppConstants.URL_UPDATE_PROFILE_IMAGE, params, new AsyncHttpResponseHandler() {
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
                    Log.e(AppConstants.DEBUG_TAG, "UPDATE PROFILE IMAGE RESPONSE : " + strResponse);
                    UserData userData = ParseJson.newUserSignIn(strResponse);
                    // Follows the same success rule as updateProfile, but also stores the
                    // original-size picture URL.
                    if (!userData.getUserId().equals("")) {
                        appData.getUserData().setFullName(userData.getFullName());
                        appData.getUserData().setProfilePicThumb(userData.getProfilePicThumb());
                        appData.getUserData().setProfilePicOriginal(userData.getProfilePicOriginal());
                        appData.getUserData().setEmail(userData.getEmail());
                        libFile.setUserId(userData.getUserId());
                        libFile.setEmailId(userData.getEmail());
                        libFile.setUserData(appData.getUserData());

                        // Refreshes the avatar from the local cropped file, not from the new
                        // thumbnail URL, just before the screen closes.
                        imageCover = BitmapFactory.decodeFile(file.getAbsolutePath());
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        imageCover.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
                        ivImage.setImageBitmap(imageCover);

                        setResult(RESULT_OK);

                        onBackPressed();
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                cancelProgressDialog();
                try {
                    // Handles errors the same way as updateProfile: an unreadable body falls
                    // through to the generic alert.
                    String strResponse = new String(responseBody, "UTF-8");
                    JSONObject objJson = new JSONObject(strResponse);
                    if (objJson.optInt("status_code") == ParseJson.AUTHORISATION_FAILURE_CODE) {
                        showMsgDialog(objJson.optString("message"));
                        showLoginAlert(true);
                    } else {
                        showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                    }
                    Log.e(AppConstants.DEBUG_TAG, "UPDATE PROFILE IMAGE RESPONSE : FAILED : " + strResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                    showOKAlertMsg(getString(R.string.txt_failed), getString(R.string.txt_something_wrong), false);
                }
            }
        });
    }
}
