/*
 * Displays a fixed about page: onCreate sets the layout, then initUi installs the toolbar as the
 * action bar with an up arrow and fills the header and body text views from string resources in
 * the app's medium and regular fonts. The up arrow and the back key both end in onBackPressed,
 * which finishes the screen with a left-to-right slide.
 */
package com.zenvira.deal;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

/**
 * Shows the text about the app from the string resources.
 */
public class ActivityAbout extends ActivityBase {
    private Toolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initData();
        initUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar title is blanked because the header text is shown by the layout's own
        // tvTitle view.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontMedium());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.txt_about_header));

        ((TextView) findViewById(R.id.tvAbout)).setTypeface(appData.getFontRegular());
        ((TextView) findViewById(R.id.tvAbout)).setText(getString(R.string.txt_about_body));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
