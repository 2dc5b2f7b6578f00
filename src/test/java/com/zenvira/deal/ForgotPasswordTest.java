/*
 * Checks the forgot-password screen reached from login: an address without a full domain is
 * refused on the screen with the validation error, no toast and the screen still open, while a
 * known address gets the server's message as a toast and closes the screen.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ForgotPasswordTest extends AppTest {

    @Test
    public void knownEmailGetsServerMessageAndMalformedOneIsRefused() throws Exception {
        final ActivityLogin login = launch(ActivityLogin.class);
        view(login, R.id.tvForgotPass).performClick();
        final ActivityForgotPassword forgot = launch(awaitNextStarted(login));

        EditText email = view(forgot, R.id.etEmail);
        email.setText("demo@deal");
        view(forgot, R.id.btnSend).performClick();
        await(() -> texts(forgot.getWindow().getDecorView()).contains(forgot.getString(R.string.txt_err_valid_email)));
        assertNull(ShadowToast.getTextOfLatestToast());
        assertFalse(forgot.isFinishing());

        email.setText("demo@deal.test");
        view(forgot, R.id.btnSend).performClick();
        // Finishing is the sign that the server answered; the toast then holds its message.
        await(forgot::isFinishing);
        assertEquals("A password reset link has been sent to your e-mail", ShadowToast.getTextOfLatestToast());
        assertTrue(forgot.isFinishing());
    }
}
