/*
 * Tests editing an existing post as its owner. signInDemo stores the seeded seller as login does,
 * openItem fetches the post's details and opens the details screen with them, and its edit button
 * starts the update screen, whose intent is then launched. Each test changes fields or photos,
 * saves, and reads post 1 back from the backend, checking title and price, which images survived
 * by id, and the uploaded file by its size. editWithPickedPhoto is the shared setup: it waits for
 * the two existing thumbnails, then adds a third picked photo.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

public class UpdatePostItemTest extends AppTest {

    /** Signs the app in as the seeded seller, as the login screen does. */
    static UserData signInDemo() throws Exception {
        UserData user = ParseJson.newUserSignIn(backend.call("POST", "login", null, "email", "demo@deal.test",
                "password", "demo1234", "device_token", "tok-demo"));
        // The user, the language and the same device token sent at login are stored, and the user
        // is also set on AppData.
        libFile().setUserData(user);
        libFile().setLanguage("english");
        libFile().setDeviceToken("tok-demo");
        AppData.getInstance(RuntimeEnvironment.getApplication()).setUserData(user);
        return user;
    }

    /** The item's details screen, opened with the details the main screen fetches. */
    static ActivityProductDetail openItem(UserData user, int id) throws Exception {
        ProductDetailsModel item = new Gson().fromJson(backend.call("GET", "post/details/" + id, user.getUserToken()),
                ProductDetailsModel.class);
        return launch(new Intent(RuntimeEnvironment.getApplication(), ActivityProductDetail.class).putExtra("SELECTED_PRODUCT", item));
    }

    @Test
    public void ownerChangesFieldsAddsAndRemovesPhotos() throws Exception {
        UserData user = signInDemo();
        JSONArray before = call("GET", "post/details/1", user.getUserToken()).getJSONObject("data").getJSONArray("images");
        ActivityProductDetail detail = openItem(user, 1);
        view(detail, R.id.btnEdit).performClick();
        ActivityUpdatePostItem screen = launch(awaitNextStarted(detail));
        final RecyclerView thumbs = view(screen, R.id.rcvImgBanner);
        // Waits until the item's two existing photos are shown, so the later count of three
        // includes the picked one.
        await(new Condition() {
            @Override
            public boolean met() {
                return thumbs.getChildCount() == 2;
            }
        });

        // City waits for a country: there are no cities to list before one is picked.
        assertFalse(view(screen, R.id.tvCity).isEnabled());
        PostItemTest.type(screen, R.id.etTitle, "Mountain Bike, new tyres");
        PostItemTest.type(screen, R.id.etPrice, "150");
        PostItemTest.pickPhotos(screen, "helmet.png");
        await(new Condition() {
            @Override
            public boolean met() {
                return thumbs.getChildCount() == 3;
            }
        });
        // the second of the item's own photos is chosen, then removed
        PickersTest.tap(thumbs, thumbs.getChildAt(1));
        // Removes the thumbnail selected by the tap above, the item's second photo.
        view(screen, R.id.imgRemoveBanner).performClick();
        view(screen, R.id.btnPost).performClick();

        Intent next = awaitNextStarted(screen);
        assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
        JSONObject item = call("GET", "post/details/1", user.getUserToken()).getJSONObject("data");
        assertEquals("Mountain Bike, new tyres", item.getString("title"));
        assertEquals("150", item.getString("price"));
        JSONArray images = item.getJSONArray("images");
        // Two images remain: the first own photo, kept with the same id, and the uploaded pick;
        // the second own photo is gone.
        assertEquals(2, images.length());
        assertEquals(before.getJSONObject(0).getInt("id"), images.getJSONObject(0).getInt("id"));
        // A matching byte count shows the picked PNG reached the server whole.
        assertEquals(PostItemTest.PNG.length, PostItemTest.backendFileSize(images.getJSONObject(1).getString("image")));
    }

    /** The edit screen of the demo seller's item 1, once its photos are in; picks one more photo. */
    static ActivityUpdatePostItem editWithPickedPhoto(UserData user) throws Exception {
        ActivityProductDetail detail = openItem(user, 1);
        view(detail, R.id.btnEdit).performClick();
        ActivityUpdatePostItem screen = launch(awaitNextStarted(detail));
        final RecyclerView thumbs = view(screen, R.id.rcvImgBanner);
        await(() -> thumbs.getChildCount() == 2);
        PostItemTest.pickPhotos(screen, "helmet.png");
        await(() -> thumbs.getChildCount() == 3);
        return screen;
    }

    /** Removing both own photos, one after the other, deletes both on the server. */
    @Test
    public void bothOwnPhotosRemovedInTurnAreDeleted() throws Exception {
        UserData user = signInDemo();
        ActivityUpdatePostItem screen = editWithPickedPhoto(user);
        // No thumbnail is tapped first. The single image left, with the PNG's size, shows that
        // both removes dropped the own photos and kept the pick.
        view(screen, R.id.imgRemoveBanner).performClick();
        view(screen, R.id.imgRemoveBanner).performClick();
        view(screen, R.id.btnPost).performClick();

        awaitNextStarted(screen);
        JSONArray images = call("GET", "post/details/1", user.getUserToken()).getJSONObject("data").getJSONArray("images");
        assertEquals(1, images.length());
        assertEquals(PostItemTest.PNG.length, PostItemTest.backendFileSize(images.getJSONObject(0).getString("image")));
    }

    /** Leaving with back keeps the photo picked from the gallery on the device. */
    @Test
    public void backKeepsThePickedGalleryPhoto() throws Exception {
        ActivityUpdatePostItem screen = editWithPickedPhoto(signInDemo());
        screen.onBackPressed();
        // The picked file in the public Pictures directory still exists after leaving with back.
        assertTrue(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "helmet.png").exists());
    }

    /** An item stored with no coordinates opens for editing. */
    @Test
    public void itemWithoutCoordinatesOpens() throws Exception {
        UserData user = signInDemo();
        // Blank latitude and longitude are saved on the server before the item is opened.
        backend.call("POST", "post/update/1", user.getUserToken(), "latitude", "", "longitude", "");
        ActivityProductDetail detail = openItem(user, 1);
        view(detail, R.id.btnEdit).performClick();
        ActivityUpdatePostItem screen = launch(awaitNextStarted(detail));
        // The loaded title shows that the edit screen opened and filled its fields.
        assertEquals("Mountain Bike", ((EditText) view(screen, R.id.etTitle)).getText().toString());
    }
}
