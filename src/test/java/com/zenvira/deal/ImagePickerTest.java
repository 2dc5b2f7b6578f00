/*
 * Checks the multi-image picker used when posting an item. Two PNG files fetched from the
 * backend's staticmap endpoint are put in the public pictures folder, the post screen opens the
 * picker, and the picker's buttons are ticked and confirmed. The picker's result must list both
 * files as file URIs under image_uris, and handing that result back to the post screen must show a
 * banner list of two images.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ImagePickerTest extends AppTest {

    /** Posting an item: the picker lists the two pictures on the device; both ticked come back to the post screen. */
    @Test
    public void pickerReturnsThePicturesTicked() throws Exception {
        signIn("Ann", "ann@deal.test", "dev-ann");
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        for (String name : new String[]{"bike.png", "shelf.png"}) {
            // The backend's staticmap response is copied so each file holds a real picture;
            // REPLACE_EXISTING lets files left from an earlier run be overwritten.
            Files.copy(new URL(backend.url() + "/staticmap").openStream(), new File(pictures, name).toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        final ActivityPostItem post = launch(ActivityPostItem.class);
        view(post, R.id.img_add_banner).performClick();
        // The started intent is read at once, without await, so the picker must be started during
        // the click itself.
        Intent pick = shadowOf(post).getNextStartedActivity();
        Activity picker = launch(pick);

        List<Button> buttons = buttons(picker.getWindow().getDecorView(), new ArrayList<Button>());
        // Three buttons: one check box per picture, then Done, in view-tree order.
        assertEquals(3, buttons.size());
        buttons.get(0).performClick();
        buttons.get(1).performClick();
        assertEquals("Done", buttons.get(2).getText().toString());
        buttons.get(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        ArrayList<Uri> uris = result.getParcelableArrayListExtra("image_uris");
        // The expected list puts bike before shelf, the same order the boxes were ticked.
        assertEquals(Arrays.asList(Uri.fromFile(new File(pictures, "bike.png")), Uri.fromFile(new File(pictures, "shelf.png"))), uris);

        // The result is returned to the post screen under the intent that started the picker.
        shadowOf(post).receiveResult(pick, Activity.RESULT_OK, result);
        final RecyclerView banner = view(post, R.id.rcvImgBanner);
        await(new Condition() {
            @Override
            public boolean met() {
                return banner.getVisibility() == View.VISIBLE && banner.getAdapter().getItemCount() == 2;
            }
        });
    }

    /** The check boxes, then "Done". */
    private static List<Button> buttons(View view, List<Button> out) {
        // CheckBox is a subclass of Button, so the check boxes are collected here too; a Button is
        // not searched further.
        if (view instanceof Button) {
            out.add((Button) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                buttons(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }
}
