/*
 * Covers the login screen's flows against the backend: sign-up with missing-name,
 * duplicate-address and success cases, sign-out from the profile, sign-in with an unreachable
 * server, a wrong password and the right one, guest skip, the dialog-based Facebook sign-in, the
 * terms link and an expired session. State carries through LibFile, which AppTest resets before
 * each test, so checks on the stored user id and password read what the screens saved. Server
 * refusals appear as dialog messages, which awaitDialogMessage reads and dismisses so the next
 * wait needs a new dialog.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

public class LoginTest extends AppTest {

    /** Backend issue: a new user signs up, signs out and signs in again; refusals come before or from the server. */
    @Test
    public void signUpSignOutAndSignInAgain() throws Exception {
        final ActivityLogin signUp = launch(ActivityLogin.class);
        ActivityLogin login = signUp;
        view(login, R.id.tvSignup).performClick();
        fill(login, R.id.etSignupEmail, "neo@deal.test", R.id.etSignupPassword, "pass123", R.id.etConfirmPassword, "pass123");
        view(login, R.id.btnSignup).performClick();
        // With no full name the sign-up is refused on the screen; forgot-password then answers 404
        // for the address, showing no account was created.
        await(() -> texts(signUp.getWindow().getDecorView()).contains(signUp.getString(R.string.txt_err_fullname)));
        assertEquals(404, call("POST", "forgot-password", null, "email", "neo@deal.test").getInt("status_code"));

        // Only the name and email change; the passwords filled earlier stay in place.
        fill(login, R.id.etUsername, "Neo", R.id.etSignupEmail, "demo@deal.test");
        view(login, R.id.btnSignup).performClick();
        // The existing demo address is refused with the localized already-exists message.
        assertEquals(login.getString(R.string.txt_user_already_exist), awaitDialogMessage());

        fill(login, R.id.etSignupEmail, "neo@deal.test");
        view(login, R.id.btnSignup).performClick();
        assertEquals(ActivityMain.class.getName(), awaitNextStarted(login).getComponent().getClassName());
        // A successful sign-up leaves a user id and the entered password in LibFile.
        assertFalse(libFile().getUserId().isEmpty());
        assertEquals("pass123", libFile().getPassword());

        ActivityProfile profile = launch(ActivityProfile.class);
        view(profile, R.id.btnSignOut).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent next = awaitNextStarted(profile);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        // Signing out empties the stored user id.
        assertEquals("", libFile().getUserId());

        login = launch(next);
        fill(login, R.id.etEmail, "neo@deal.test", R.id.etPassword, "pass123");
        // With the backend unavailable the login shows the generic something-wrong message rather
        // than a server text.
        backend.unavailable = true;
        view(login, R.id.btnLogin).performClick();
        assertEquals(login.getString(R.string.txt_something_wrong), awaitDialogMessage());
        backend.unavailable = false;
        fill(login, R.id.etPassword, "wrong");
        view(login, R.id.btnLogin).performClick();
        // A wrong password shows the server's own message text.
        assertEquals("Invalid email or password", awaitDialogMessage());
        fill(login, R.id.etPassword, "pass123");
        view(login, R.id.btnLogin).performClick();
        assertEquals(ActivityMain.class.getName(), awaitNextStarted(login).getComponent().getClassName());
        // The final sign-in stores a token the backend accepts for the profile created at sign-up,
        // whose name is still the one entered then.
        assertEquals("Neo", call("GET", "myProfile", libFile().getUserToken()).getJSONObject("data").getString("name"));
        assertEquals("pass123", libFile().getPassword());
    }

    @Test
    public void skipOpensGuestMain() throws Exception {
        ActivityLogin login = launch(ActivityLogin.class);
        view(login, R.id.tvSkip).performClick();
        ActivityMain main = launch(awaitNextStarted(login));
        // Skipping marks LibFile as login-skipped, and the guest main screen still loads listings
        // from the backend.
        assertTrue(libFile().isLoginSkipped());
        await(() -> texts(main.getWindow().getDecorView()).contains("Mountain Bike"));
    }

    @Test
    public void facebookSignInThroughDialog() throws Exception {
        ActivityLogin login = launch(ActivityLogin.class);
        view(login, R.id.llFbLogin).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's view holds the name field first and the email field second; the test relies
        // on that order.
        ViewGroup form = (ViewGroup) shadowOf(dialog).getView();
        ((EditText) form.getChildAt(0)).setText("Fay Book");
        ((EditText) form.getChildAt(1)).setText("fay@deal.test");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(ActivityMain.class.getName(), awaitNextStarted(login).getComponent().getClassName());
        // A dialog sign-in is flagged as a Facebook login and registers the entered address on the
        // backend.
        assertTrue(libFile().isFbLogin());
        assertEquals("fay@deal.test", call("GET", "myProfile", libFile().getUserToken()).getJSONObject("data").getString("email"));
    }

    @Test
    public void termsLinkOpensTermsOfService() throws Exception {
        ActivityLogin login = launch(ActivityLogin.class);
        TextView terms = view(login, R.id.tv_login_terms);
        // The terms text carries clickable spans; the first is invoked directly, as a tap on it
        // would.
        ClickableSpan[] links = ((Spanned) terms.getText()).getSpans(0, terms.getText().length(), ClickableSpan.class);
        links[0].onClick(terms);
        Intent next = awaitNextStarted(login);
        assertEquals(ActivityTermsOfService.class.getName(), next.getComponent().getClassName());
        launch(next);
    }

    /** Backend issue: a call with an expired token shows the login dialog and forgets the user id. */
    @Test
    public void expiredSessionShowsLoginDialog() throws Exception {
        signIn("Ann", "ann@deal.test", "tok-ann");
        // Sessions are made invalid on the backend, so the notification screen's first call meets
        // an expired token.
        backend.expireSessions();
        ActivityNotification notification = launch(ActivityNotification.class);
        // The session dialog is recognized by its login button, since another dialog could also be
        // the latest.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_login_dialog) != null);
        assertEquals("", libFile().getUserId());
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_login_dialog).performClick();
        assertEquals(ActivityLogin.class.getName(), awaitNextStarted(notification).getComponent().getClassName());

        // the dialog's sign-up button opens the login screen on its sign-up part
        ActivityAbout about = launch(ActivityAbout.class);
        // The dialog is opened directly on another screen; its sign-up button must open login with
        // the sign-up tab selected and its form shown.
        about.showLoginAlert(false);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_signup_dialog).performClick();
        ActivityLogin signUp = launch(awaitNextStarted(about));
        assertTrue(view(signUp, R.id.tvSignup).isSelected());
        assertEquals(View.VISIBLE, view(signUp, R.id.ll_sign_up).getVisibility());
    }

    /**
     * Takes view ids and texts in pairs, for example (etEmail, text, etPassword, text), and sets
     * each field in turn.
     */
    private static void fill(ActivityLogin login, Object... idsAndTexts) {
        for (int i = 0; i < idsAndTexts.length; i += 2) {
            ((EditText) view(login, (Integer) idsAndTexts[i])).setText((String) idsAndTexts[i + 1]);
        }
    }

    private static String awaitDialogMessage() throws Exception {
        // Waits for a showing dialog with a standard message view, reads its text and dismisses
        // it, so a later call cannot pick up the same dialog.
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(android.R.id.message) != null);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertNotNull(message);
        String text = message.getText().toString();
        ShadowDialog.getLatestDialog().dismiss();
        return text;
    }
}
