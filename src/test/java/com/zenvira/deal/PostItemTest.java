/*
 * Drives the post-item screen end to end under Robolectric, then checks what the backend stored
 * through its REST calls. Photos are written to the public pictures folder and chosen through the
 * image picker. Category, location, country and city replies are fed back as activity results, and
 * Post is clicked. The static helpers build on each other and need a screen that is already
 * launched. Each helper that clicks a field waits for the activity it started with
 * awaitNextStarted, then answers that exact intent with receiveResult or PickersTest.reply. post
 * reads back the item it created by taking the first record of the user's post list.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.gun0912.tedpicker.ImagePickerActivity;
import com.zenvira.deal.model.Country;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

/** Runs under the start command's graphics mode, where the cover preview is decoded from the picked file. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostItemTest extends AppTest {

    /** A 1x1 PNG. */
    static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", Base64.DEFAULT);

    /** Puts the photos in the device's pictures folder, then picks them all with the add button and the picker. */
    static void pickPhotos(Activity screen, String... names) throws Exception {
        File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // A fresh Robolectric device may not have the folder yet. The boolean result is ignored
        // because mkdirs also returns false when the folder already exists.
        folder.mkdirs();
        for (String name : names) {
            // Every name gets the same PNG bytes, so each picked photo is PNG.length bytes long. A
            // repeated name overwrites the earlier file.
            FileOutputStream out = new FileOutputStream(new File(folder, name));
            out.write(PNG);
            out.close();
        }
        // Granting these first makes the add button open the picker straight away. Without the
        // grant the click asks for permissions instead, as the denial test shows.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // No names are passed, so every photo the picker lists is left checked.
        choosePhotos(screen);
    }

    /** Opens the picker from the add button and leaves checked only the named photos (every photo when none is named). */
    static void choosePhotos(Activity screen, String... keep) throws Exception {
        view(screen, R.id.img_add_banner).performClick();
        // The picker is launched from the very intent the screen started, so the reply below
        // answers that request.
        Intent request = awaitNextStarted(screen);
        ImagePickerActivity picker = launch(request);
        List<String> kept = Arrays.asList(keep);
        for (View v : PickersTest.all(picker.getWindow().getDecorView(), new java.util.ArrayList<View>())) {
            // A box is clicked only when its state differs from the wanted one. The wanted state
            // is true for every box when keep is empty, otherwise only for boxes labelled with a
            // kept name. With a, b and c all checked and keep = {"a.png"}, b and c are clicked off
            // and a stays.
            if (v instanceof CheckBox && ((CheckBox) v).isChecked() != (kept.isEmpty() || kept.contains(((CheckBox) v).getText().toString()))) {
                v.performClick();
            } else if (v instanceof TextView && "Done".equals(((TextView) v).getText().toString())) {
                v.performClick();
            }
        }
        PickersTest.reply(screen, request, picker);
    }

    /** The location screen's reply to a click on the address field. */
    static void pickLocation(Activity screen) throws Exception {
        view(screen, R.id.tvAddress).performClick();
        // The ADDRESS and LATITUDE extras come back later as the item's location and the string
        // latitude "40.42".
        shadowOf(screen).receiveResult(awaitNextStarted(screen), Activity.RESULT_OK, new Intent()
                .putExtra("STREET", "Gran Via 12").putExtra("CITY", "Madrid").putExtra("STATE", "Community of Madrid")
                .putExtra("COUNTRY", "Spain").putExtra("ZIP", "28013").putExtra("ADDRESS", "Gran Via 12, Madrid")
                .putExtra("LATITUDE", 40.42).putExtra("LONGITUDE", -3.7).putExtra("COUNTRY_CODE", "ES"));
    }

    /** The categories screen's reply to a click on the category field. */
    static void pickCategory(Activity screen, String name, int id, String subName, String subId) throws Exception {
        view(screen, R.id.tvCategory).performClick();
        // The category id is sent as an int and the sub-category id as a String. The stored item
        // reports both as ints, for example 3 and 301.
        shadowOf(screen).receiveResult(awaitNextStarted(screen), Activity.RESULT_OK, new Intent()
                .putExtra("CATEGORY_NAME", name).putExtra("CATEGORY_ID", id).putExtra("SUB_CATEGORY_NAME", subName)
                .putExtra("SUB_CATEGORY_ID", subId).putExtra("IS_CATEGORY_SELECTION", true));
    }

    /**
     * Replaces the field's whole text. It fails with ClassCastException if the id is not an
     * EditText.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) view(screen, id)).setText(text);
    }

    /** Clicks Post and waits for the screen to close; returns the details of the user's newest post. */
    static JSONObject post(final ActivityPostItem screen, UserData user) throws Exception {
        view(screen, R.id.btnPost).performClick();
        // Posting is asynchronous, so the helper polls isFinishing instead of checking right after
        // the click.
        await(new Condition() {
            @Override
            public boolean met() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Index 0 is taken as the item just posted. In these tests the user had no posts before,
        // so it is the only record.
        JSONArray mine = call("GET", "post/user/" + user.getUserId(), user.getUserToken()).getJSONObject("data").getJSONArray("records");
        // The list record is only used for its id; the details call returns the full item,
        // including its images.
        return call("GET", "post/details/" + mine.getJSONObject(0).getInt("id"), user.getUserToken()).getJSONObject("data");
    }

    @Test
    public void itemWithPhotosCategoryAndPlaceIsPosted() throws Exception {
        UserData user = signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem screen = launch(ActivityPostItem.class);
        pickPhotos(screen, "desk.png", "lamp.png");
        final RecyclerView thumbs = view(screen, R.id.rcvImgBanner);
        // Thumbnails are bound asynchronously, so the test waits until the list is visible with
        // both children.
        await(new Condition() {
            @Override
            public boolean met() {
                return thumbs.getVisibility() == View.VISIBLE && thumbs.getChildCount() == 2;
            }
        });
        pickCategory(screen, "Home and Garden", 3, "Furniture", "301");
        pickLocation(screen);
        // After the location reply the price hint carries the euro sign, which is later stored as
        // currency_symbol.
        assertEquals("Price €", ((TextInputLayout) view(screen, R.id.tlPrice)).getHint().toString());

        view(screen, R.id.tvCountry).performClick();
        // The country list is fetched straight from the backend and parsed with the app's own
        // parser. Entry 2 is replied as the country, and its first city is replied as the city.
        Country spain = ParseJson.parseCountryList(backend.call("GET", "get-county-detail", null)).get(2);
        shadowOf(screen).receiveResult(awaitNextStarted(screen), Activity.RESULT_OK, new Intent().putExtra("COUNTRY_DATA", spain));
        view(screen, R.id.tvCity).performClick();
        shadowOf(screen).receiveResult(awaitNextStarted(screen), Activity.RESULT_OK,
                new Intent().putExtra("CITY_DATA", spain.getAlCity().get(0)));
        assertEquals("Madrid", ((TextView) view(screen, R.id.tvCity)).getText().toString());

        type(screen, R.id.etDescription, "Oak desk with a brass lamp");
        type(screen, R.id.etPrice, "80");
        // A missing field is caught before anything is sent.
        view(screen, R.id.btnPost).performClick();
        // Only the looper is idled here, because the validation message appears without any
        // network round trip.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(texts(screen.getWindow().getDecorView()).contains("Please enter a title"));
        assertFalse(screen.isFinishing());
        // A count of 0 shows the incomplete form sent nothing to the backend.
        assertEquals(0, call("GET", "post/user/" + user.getUserId(), user.getUserToken()).getJSONObject("data").getInt("count"));

        type(screen, R.id.etTitle, "Desk and lamp");
        JSONObject item = post(screen, user);
        assertEquals("Desk and lamp", item.getString("title"));
        assertEquals("Oak desk with a brass lamp", item.getString("desc"));
        assertEquals("80", item.getString("price"));
        assertEquals(0, item.getInt("is_free"));
        assertEquals("€", item.getString("currency_symbol"));
        assertEquals(3, item.getInt("category_id"));
        assertEquals(301, item.getInt("sub_category_id"));
        assertEquals("Gran Via 12, Madrid", item.getString("location"));
        assertEquals("Spain", item.getString("country"));
        assertEquals("Madrid", item.getString("city"));
        assertEquals("40.42", item.getString("latitude"));
        JSONArray images = item.getJSONArray("images");
        assertEquals(2, images.length());
        // The second image's stored file is downloaded and its byte count compared with
        // PNG.length, so the upload kept the file's size.
        assertEquals(PNG.length, backendFileSize(images.getJSONObject(1).getString("image")));
    }

    @Test
    public void freeItemIsSentWithTheFreeWord() throws Exception {
        UserData user = signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem screen = launch(ActivityPostItem.class);
        pickPhotos(screen, "chair.png");
        // The price is typed before the free category is picked. That choice then disables the
        // field, shows "Free" and sends price "0" with is_free 1.
        type(screen, R.id.etPrice, "15");
        pickCategory(screen, "free", 5, "", "");
        EditText price = view(screen, R.id.etPrice);
        assertFalse(price.isEnabled());
        assertEquals("Free", price.getText().toString());
        pickLocation(screen);
        type(screen, R.id.etTitle, "Old chair");
        type(screen, R.id.etDescription, "Take it away");

        JSONObject item = post(screen, user);
        assertEquals(1, item.getInt("is_free"));
        assertEquals("0", item.getString("price"));
        assertEquals(5, item.getInt("category_id"));
    }

    /** A later thumbnail is chosen, then a smaller set is picked: remove takes the one image shown. */
    @Test
    public void removeAfterPickingFewerPhotosTakesTheShownOne() throws Exception {
        signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem screen = launch(ActivityPostItem.class);
        pickPhotos(screen, "a.png", "b.png", "c.png");
        final RecyclerView thumbs = view(screen, R.id.rcvImgBanner);
        await(new Condition() {
            @Override
            public boolean met() {
                return thumbs.getChildCount() == 3;
            }
        });
        // Tapping the third thumbnail makes it the one shown.
        PickersTest.tap(thumbs, thumbs.getChildAt(2));

        // Re-picking keeps only a.png, so the earlier selection points at an image that no longer
        // exists.
        choosePhotos(screen, "a.png");
        view(screen, R.id.imgRemoveBanner).performClick();
        // GONE means no image is left after the removal.
        assertEquals(View.GONE, thumbs.getVisibility());
    }

    /** A denial is not asked again at once; the next tap on the add button asks again. */
    @Test
    public void deniedPermissionsAreAskedAgainOnlyOnTheNextTap() throws Exception {
        signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem screen = launch(ActivityPostItem.class);
        // No permissions are granted here, so this click asks for them instead of opening the
        // picker.
        view(screen, R.id.img_add_banner).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The result is delivered directly, with one denial for each of the three requested
        // permissions.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{
                PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // The same request object means the denial did not trigger a new request.
        assertSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals(screen.getString(R.string.txt_photo_permission_denied), ShadowToast.getTextOfLatestToast());
        view(screen, R.id.img_add_banner).performClick();
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
    }

    /**
     * Counts the body's bytes by reading one at a time until read returns -1. An empty body gives
     * 0.
     */
    static int backendFileSize(String url) throws Exception {
        java.io.InputStream in = new java.net.URL(url).openStream();
        int n = 0;
        while (in.read() >= 0) {
            n++;
        }
        in.close();
        return n;
    }
}
