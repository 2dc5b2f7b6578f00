package com.zenvira.deal;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.Test;

public class SplashTest extends AppTest {

    @Test
    public void firstStartGoesToLanguageSelect() throws Exception {
        ActivitySplash splash = launch(ActivitySplash.class);
        Intent next = awaitNextStarted(splash);
        assertEquals(ActivityLanguageSelect.class.getName(), next.getComponent().getClassName());
        launch(next);
    }
}
