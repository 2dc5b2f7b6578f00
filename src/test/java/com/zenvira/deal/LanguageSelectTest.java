/*
 * Checks that choosing a language on the selection screen stores it in LibFile and that the login
 * screen opened next shows its text in that language, first Arabic and then Spanish on a second
 * launch.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;

public class LanguageSelectTest extends AppTest {

    @Test
    public void chosenLanguageIsStoredAndApplied() throws Exception {
        ActivityLanguageSelect select = launch(ActivityLanguageSelect.class);
        view(select, R.id.btnArabic).performClick();
        // The choice is stored during the click, before the next screen starts.
        assertEquals("arabic", libFile().getLanguage());
        Intent next = awaitNextStarted(select);
        assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
        ActivityLogin login = launch(next);
        assertTrue(texts(login.getWindow().getDecorView()).contains("مرحبًا بعودتك"));

        select = launch(ActivityLanguageSelect.class);
        view(select, R.id.btnSpanish).performClick();
        assertEquals("spanish", libFile().getLanguage());
        login = launch(awaitNextStarted(select));
        assertTrue(texts(login.getWindow().getDecorView()).contains("Bienvenido de nuevo"));
    }
}
