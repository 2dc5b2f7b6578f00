/*
 * Works out a starting position from the stored current location, or else the stored search
 * location, and puts it into two editable fields. The share button reads the typed values back and
 * returns them to the caller as the activity result. onCreate runs initData before initUi because
 * the fields are filled from the latitude and longitude that initData sets. shareLocation
 * overwrites both fields with the typed values before it builds the reply intent.
 */
package com.zenvira.deal;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Offers the user's current position (editable) to share in a chat. Started with request 1001 by
 * goToShareLocationScreen; returns RESULT_OK with LATITUDE and LONGITUDE as doubles, which
 * ActivityChatThread reads through data.getExtras().getDouble.
 */
public class ActivityShareLocation extends ActivityBase {
    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private EditText etLatitude, etLongitude;
    private Button btnShareLocation;
    /**
     * Both stay 0.0 when nothing parses, so the edit fields then show "0.0".
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_location);

        // Must run before initUi, which writes these coordinates into the edit fields.
        initData();
        initUi();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The left-to-right slide plays on every exit, including the one after a successful share.
        overridePendingTransition(R.anim.slide_in_from_left_to_right, R.anim.slide_out_from_left_to_right);
        finish();
    }

    @Override
    protected void initData() {
        super.initData();
        // The current position is preferred; the stored search position is the fallback.
        try {
            latitude = Double.parseDouble(libFile.getCurrentLatitude());
            longitude = Double.parseDouble(libFile.getCurrentLongitude());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The fallback runs only when both values are still exactly zero. If the latitude parses
        // and the longitude throws, that latitude is kept and the longitude stays 0.
        if (latitude == 0d && longitude == 0d) {
            try {
                latitude = Double.parseDouble(libFile.getLatitude());
                longitude = Double.parseDouble(libFile.getLongitude());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        Log.e(TAG, "Latitude--- " + latitude + " --- Longitude--- " + longitude);
    }

    private void initUi() {
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP);

        ((TextView) findViewById(R.id.tvTitle)).setTypeface(appData.getFontMedium());
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.txt_share_location_header));

        ((TextView) findViewById(R.id.tvShareLocationMsg)).setTypeface(appData.getFontRegular());

        etLatitude = findViewById(R.id.etLatitude);
        etLatitude.setTypeface(appData.getFontGilorySemiBold());
        etLatitude.setText(String.valueOf(latitude));

        etLongitude = findViewById(R.id.etLongitude);
        etLongitude.setTypeface(appData.getFontGilorySemiBold());
        etLongitude.setText(String.valueOf(longitude));

        btnShareLocation = findViewById(R.id.btnShareLocation);
        btnShareLocation.setTypeface(appData.getFontGilorySemiBold());
        btnShareLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                shareLocation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow leaves the same way as the back key, with the same animation.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void shareLocation() {
        double[] position = getTypedPosition(etLatitude, etLongitude);
        // When the typed position is refused, nothing is returned and the screen stays open.
        if (position == null) {
            return;
        }
        latitude = position[0];
        longitude = position[1];

        Intent intent = new Intent();
        intent.putExtra("LATITUDE", latitude);
        intent.putExtra("LONGITUDE", longitude);
        // The result must be set before onBackPressed finishes the activity; otherwise the caller
        // would receive RESULT_CANCELED with no data.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }
}
