/*
 * Opens the profile from the main screen and checks the user's own items and name. It then changes
 * the password in two attempts: first with a wrong old password, which must show an error and keep
 * the screen open, then with the right one. The outcome is confirmed in the locally stored
 * credentials and by logging in against the backend with the old and the new password.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ProfileTest extends AppTest {

    @Test
    public void profileListsOwnItemsAndPasswordChanges() throws Exception {
        MainTest.signInDemo();
        ActivityMain main = MainTest.launchMain();
        view(main, R.id.tvProfile).performClick();
        final ActivityProfile profile = launch(awaitNextStarted(main));
        RecyclerView rv = view(profile, R.id.rvMyPost);
        MainTest.awaitTitles(rv, "Wooden Bookshelf", "Mountain Bike");
        assertEquals("Demo Seller", ((TextView) view(profile, R.id.tvName)).getText().toString());

        view(profile, R.id.btnChangePassword).performClick();
        final ActivityChangePassword change = launch(awaitNextStarted(profile));
        ((EditText) view(change, R.id.etOldPassword)).setText("wrong");
        ((EditText) view(change, R.id.etNewPassword)).setText("newpass1");
        ((EditText) view(change, R.id.etConfirmPassword)).setText("newpass1");
        view(change, R.id.btnChangePassword).performClick();
        // The error arrives asynchronously as an AlertDialog, so the test waits until one is
        // showing.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("Old password is incorrect", message.getText().toString());
        // The screen stays open after the error, so only the old-password field is corrected
        // before the retry.
        assertFalse(change.isFinishing());

        ((EditText) view(change, R.id.etOldPassword)).setText("demo1234");
        view(change, R.id.btnChangePassword).performClick();
        await(change::isFinishing);
        assertEquals("Password changed successfully", ShadowToast.getTextOfLatestToast());
        // The locally stored password is updated to the new one.
        assertEquals("newpass1", libFile().getPassword());
        // The old password now gets a 401 and the new one a 200.
        assertEquals(401, call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234").getInt("status_code"));
        assertEquals(200, call("POST", "login", null, "email", "demo@deal.test", "password", "newpass1").getInt("status_code"));
    }
}
