/*
 * Lets the user choose a position by typing coordinates or an address, then sends back an address
 * built from it. The starting coordinates come from the caller, or from the stored position if the
 * caller sent none, and are written into the two fields. Searching an address forward-geocodes it
 * on a worker thread and only rewrites the fields. Using the location reads the fields,
 * reverse-geocodes them on a worker thread, and returns to the UI thread to build the result
 * intent. Both geocoder paths show a progress dialog and skip all UI work if the screen is already
 * finishing or destroyed.
 */
package com.zenvira.deal;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenvira.deal.util.Validator;

import java.util.List;
import java.util.Locale;

/**
 * Picks a location without a map: the coordinates are typed in or found from an address with
 * Geocoder. "Use this location" reverse-geocodes the coordinates and returns RESULT_OK with
 * STREET, CITY, STATE, COUNTRY, ZIP, ADDRESS, COUNTRY_CODE (all non-null Strings) and
 * LATITUDE/LONGITUDE (doubles). Started with request 12 by goToSelectLocationScreen.
 */
public class ActivitySelectLocation extends ActivityBase {
    private final String TAG = getClass().getSimpleName();
    private Toolbar toolbar;
    private EditText etLatitude, etLongitude, etSearchAddress;
    private Button btnSearchAddress, btnUseLocation;
    /**
     * The starting position, which useLocation overwrites with the coordinates it validated from
     * the fields.
     */
    private double latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_location);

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
        // A missing extra reads as 0; only when both values are exactly 0 does the stored position
        // replace them.
        latitude = getIntent().getDoubleExtra("LATITUDE", 0d);
        longitude = getIntent().getDoubleExtra("LONGITUDE", 0d);

        // Without a position from the caller the stored one is used.
        if (latitude == 0d && longitude == 0d) {
            try {
                // The stored values are strings. If the latitude parses and the longitude does
                // not, latitude takes the stored value while longitude stays 0.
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
        ((TextView) findViewById(R.id.tvTitle)).setText(getString(R.string.txt_location_header));

        etSearchAddress = findViewById(R.id.etSearchAddress);
        etSearchAddress.setTypeface(appData.getFontGilorySemiBold());

        etLatitude = findViewById(R.id.etLatitude);
        etLatitude.setTypeface(appData.getFontGilorySemiBold());
        // The fields hold the text form of the doubles, for example "0.0" when no position was
        // found anywhere.
        etLatitude.setText(String.valueOf(latitude));

        etLongitude = findViewById(R.id.etLongitude);
        etLongitude.setTypeface(appData.getFontGilorySemiBold());
        etLongitude.setText(String.valueOf(longitude));

        btnSearchAddress = findViewById(R.id.btnSearchAddress);
        btnSearchAddress.setTypeface(appData.getFontGilorySemiBold());
        btnSearchAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                searchAddress();
            }
        });

        btnUseLocation = findViewById(R.id.btnUseLocation);
        btnUseLocation.setTypeface(appData.getFontGilorySemiBold());
        btnUseLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSoftKeyboard();
                useLocation();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Looks the typed address up with Geocoder off the main thread and puts the first match's
     * coordinates into the latitude and longitude fields.
     */
    private void searchAddress() {
        // The query is read on the UI thread before the worker starts, because the views must not
        // be touched from the worker.
        final String query = etSearchAddress.getText().toString().trim();
        if (!Validator.validateNameNotNull(query)) {
            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_location_err_search));
            return;
        }

        showProgressDialog();
        // Geocoder lookups block while they wait on the geocoding service, so they run off the
        // main thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    // Asks for at most one match. An exception, such as the service being
                    // unavailable, leaves found null and leads to the not-found message.
                    List<Address> addresses = new Geocoder(getApplicationContext(), Locale.getDefault()).getFromLocationName(query, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        found = addresses.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Address result = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left while the geocoder was working.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        cancelProgressDialog();
                        // A match without both coordinates counts as not found.
                        if (result == null || !result.hasLatitude() || !result.hasLongitude()) {
                            showSnackBar(findViewById(R.id.rlMain), getString(R.string.txt_location_not_found));
                            return;
                        }
                        // Only the text fields change; latitude and longitude are updated later by
                        // useLocation from whatever the fields then hold.
                        etLatitude.setText(String.valueOf(result.getLatitude()));
                        etLongitude.setText(String.valueOf(result.getLongitude()));
                    }
                });
            }
        }).start();
    }

    /**
     * Reverse-geocodes the coordinates in the fields off the main thread, then returns the result.
     */
    private void useLocation() {
        // A null position ends here with no dialog and no result.
        double[] position = getTypedPosition(etLatitude, etLongitude);
        if (position == null) {
            return;
        }
        latitude = position[0];
        longitude = position[1];

        // Final copies are captured for the worker thread and the UI-thread callback.
        final double lat = latitude, lng = longitude;
        // Read on the UI thread and used later in returnLocation if the geocoder finds no address
        // line.
        final String typedAddress = etSearchAddress.getText().toString().trim();

        showProgressDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Address found = null;
                try {
                    // A geocoder exception or an empty list leaves found null, and the location is
                    // still returned, built from the typed text or the raw coordinates.
                    List<Address> addresses = new Geocoder(getApplicationContext(), Locale.getDefault()).getFromLocation(lat, lng, 1);
                    if (addresses != null && !addresses.isEmpty()) {
                        found = addresses.get(0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                final Address result = found;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The screen may have been left while the geocoder was working.
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        cancelProgressDialog();
                        returnLocation(lat, lng, result, typedAddress);
                    }
                });
            }
        }).start();
    }

    /**
     * Without a geocoder result, what the user typed becomes the street and the address (the
     * coordinates when nothing was typed), and the other parts stay "".
     */
    private void returnLocation(double lat, double lng, Address found, String typedAddress) {
        // Every part starts as "", so each extra is a non-null String even when the geocoder found
        // nothing.
        String street = "", city = "", state = "", country = "", zip = "", address = "", countryCode = "";

        if (found != null) {
            street = nonNull(found.getThoroughfare());
            if (!street.isEmpty() && !nonNull(found.getSubThoroughfare()).isEmpty()) {
                // The house number goes in front only when a street name exists: thoroughfare
                // "Main St" with sub-thoroughfare "12" gives "12 Main St".
                street = found.getSubThoroughfare() + " " + street;
            }
            city = nonNull(found.getLocality());
            if (city.isEmpty()) {
                // Where no locality is set, the sub-administrative area stands in as the city.
                city = nonNull(found.getSubAdminArea());
            }
            state = nonNull(found.getAdminArea());
            country = nonNull(found.getCountryName());
            zip = nonNull(found.getPostalCode());
            // Upper-cased under Locale.ENGLISH so that locale-specific case rules, such as the
            // Turkish dotted and dotless i, cannot change the letters.
            countryCode = nonNull(found.getCountryCode()).toUpperCase(Locale.ENGLISH);
            // getMaxAddressLineIndex is -1 when the Address has no lines, and then the first line
            // is not read.
            if (found.getMaxAddressLineIndex() >= 0) {
                address = nonNull(found.getAddressLine(0));
            }
            if (street.isEmpty()) {
                street = nonNull(found.getFeatureName());
            }
        }

        // After the address-line fallbacks, address is never empty: first the first address line,
        // then the typed text, then "lat,lng", for example "12.5,77.25".
        if (address.isEmpty()) {
            address = typedAddress;
        }
        if (address.isEmpty()) {
            address = String.valueOf(lat).concat(",").concat(String.valueOf(lng));
        }
        // The street therefore falls back in turn to the feature name and then to the full
        // address, so it is never empty either.
        if (street.isEmpty()) {
            street = address;
        }

        Log.e(TAG, "Selected location---- " + address + " (" + lat + "," + lng + ") " + countryCode);

        Intent intent = new Intent();
        intent.putExtra("STREET", street);
        intent.putExtra("CITY", city);
        intent.putExtra("STATE", state);
        intent.putExtra("COUNTRY", country);
        intent.putExtra("ZIP", zip);
        intent.putExtra("ADDRESS", address);
        intent.putExtra("LATITUDE", lat);
        intent.putExtra("LONGITUDE", lng);
        intent.putExtra("COUNTRY_CODE", countryCode);
        // The result must be set before onBackPressed finishes the activity, or the caller would
        // receive no data.
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Also trims, so a value made only of spaces counts as empty in the isEmpty checks above.
     */
    private String nonNull(String value) {
        return value == null ? "" : value.trim();
    }
}
