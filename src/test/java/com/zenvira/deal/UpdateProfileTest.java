/*
 * Walks the profile editor through three steps: a name change, a refused photo-permission request,
 * and a camera photo that is cropped and uploaded. Each success must finish the screen with
 * RESULT_OK. The results are compared in three places: the backend profile, the shared AppData
 * user and libFile's stored user, which must agree after the upload. A fresh screen is launched
 * for each step, since the earlier one has finished. The camera, chooser and cropper never run;
 * their answers are delivered to the screen through its shadow's receiveResult.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.EditText;

import com.yalantis.ucrop.UCrop;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class UpdateProfileTest extends AppTest {

    /** The name is saved, then a photo taken with the camera and cropped is uploaded; each returns RESULT_OK. */
    @Test
    public void nameAndPhotoAreUpdatedAndKept() throws Exception {
        final UserData ann = signIn("Ann", "ann@deal.test", "dev-ann");
        Application app = RuntimeEnvironment.getApplication();
        final AppData appData = AppData.getInstance(app);

        final ActivityUpdateProfile screen = launch(ActivityUpdateProfile.class);
        ((EditText) view(screen, R.id.etFullName)).setText("Ann Lee");
        view(screen, R.id.btnUpdate).performClick();
        // Finishing is the sign that the update call has returned.
        await(new Condition() {
            @Override
            public boolean met() {
                return screen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("Ann Lee", appData.getUserData().getFullName());
        assertEquals("Ann Lee", call("GET", "myProfile", ann.getUserToken()).getJSONObject("data").getString("name"));

        // refused camera and storage are told once, not asked again at once
        String[] photoPermissions = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};
        ActivityUpdateProfile refused = launch(ActivityUpdateProfile.class);
        view(refused, R.id.ivUpdateImage).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(refused).getLastRequestedPermission();
        assertArrayEquals(photoPermissions, asked.requestedPermissions);
        int denied = PackageManager.PERMISSION_DENIED;
        // All three permissions are denied with the request code the screen used.
        refused.onRequestPermissionsResult(ActivityUpdateProfile.RequestPermissionCode, photoPermissions, new int[]{denied, denied, denied});
        // The same request object means the denial led to no new request.
        assertSame(asked, shadowOf(refused).getLastRequestedPermission());
        assertEquals(refused.getString(R.string.txt_photo_permission_denied), ShadowToast.getTextOfLatestToast());

        // With the permissions granted, the click goes straight to taking a photo.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final ActivityUpdateProfile photoScreen = launch(ActivityUpdateProfile.class);
        // a camera may also answer with an intent of no action and no data
        view(photoScreen, R.id.ivUpdateImage).performClick();
        // A blank intent with RESULT_OK must still lead on to the cropper.
        shadowOf(photoScreen).receiveResult(shadowOf(photoScreen).getNextStartedActivity(), Activity.RESULT_OK, new Intent());
        assertEquals("com.yalantis.ucrop.UCropActivity", shadowOf(photoScreen).getNextStartedActivity().getComponent().getClassName());
        view(photoScreen, R.id.ivUpdateImage).performClick();
        Intent chooser = shadowOf(photoScreen).getNextStartedActivity();
        // The second click opens a chooser, which is answered below.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // the camera answers with no data, having written to the file the app named
        shadowOf(photoScreen).receiveResult(chooser, Activity.RESULT_OK, null);

        Intent crop = shadowOf(photoScreen).getNextStartedActivity();
        assertEquals("com.yalantis.ucrop.UCropActivity", crop.getComponent().getClassName());
        // The output address is chosen by the app; the test writes the cropped file there itself.
        Uri cropped = crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        // the cropper writes the square photo there
        Files.copy(new URL(backend.url() + "/staticmap").openStream(), new File(cropped.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(photoScreen).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, cropped));
        await(new Condition() {
            @Override
            public boolean met() {
                return photoScreen.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(photoScreen).getResultCode());
        JSONObject me = call("GET", "myProfile", ann.getUserToken()).getJSONObject("data");
        // The .png ending shows the uploaded image was stored as PNG.
        assertTrue(me.getString("profile_thumb").endsWith(".png"));
        assertEquals(me.getString("profile_thumb"), appData.getUserData().getProfilePicThumb());
        assertEquals("Ann Lee", appData.getUserData().getFullName());
        // The user id and email stay as they were while the name and photo change.
        assertEquals(ann.getUserId(), libFile().getUserId());
        assertEquals("ann@deal.test", libFile().getEmailId());
        assertEquals("Ann Lee", libFile().getUserData().getFullName());
        assertEquals(me.getString("profile_thumb"), libFile().getUserData().getProfilePicThumb());
    }
}
