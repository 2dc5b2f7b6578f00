/*
 * Drives the post-item screen's pickers: category then sub-category, country then city, and a
 * location that is turned into an address. Each picker is launched from the intent its caller
 * started and then used. reply then hands the picker's result back to the caller, as Android would
 * deliver it. row, tap and all find and touch list rows. A Robolectric shadow of Geocoder lets the
 * location test choose the address that comes back.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.SystemClock;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class PickersTest extends AppTest {

    /** The device's reverse geocoder, answering with the address the test sets. */
    @Implements(Geocoder.class)
    public static class ShadowPlaceGeocoder {
        /**
         * Set by the test before the picker asks; static so the shadow instance sees it, and it
         * stays set until replaced.
         */
        static List<Address> fromLocation;

        /**
         * Ignores the coordinates and maxResults and returns whatever list was set, or null if
         * none was.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return fromLocation;
        }
    }

    /** Replies to the caller's request as Android would once the picker has finished. */
    static void reply(Activity caller, Intent request, Activity picker) {
        // The result is read only once the picker has finished, because that is when Android would
        // hand it over.
        assertTrue(picker.isFinishing());
        // The caller's result handler gets the original request together with the picker's code
        // and data intent.
        shadowOf(caller).receiveResult(request, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** The row of a loaded list whose text is the given one. */
    static View row(final RecyclerView list, final String text) throws Exception {
        // A one-element array lets the anonymous Condition store the match; if several rows carry
        // the text, the last one wins.
        final View[] found = new View[1];
        await(new Condition() {
            @Override
            public boolean met() {
                // Only direct children that are themselves TextViews match, so a row whose root is
                // a layout is never found here.
                for (int i = 0; i < list.getChildCount(); i++) {
                    View v = list.getChildAt(i);
                    if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
                        found[0] = v;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** Every view under the root, the root first. */
    static List<View> all(View root, List<View> into) {
        into.add(root);
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                all(((ViewGroup) root).getChildAt(i), into);
            }
        }
        return into;
    }

    /** A finger tap on a row, for lists that listen to touches rather than clicks. */
    static void tap(RecyclerView list, View row) {
        // The centre of the row in the list's coordinates, since getLeft and getTop are relative
        // to the parent list.
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // A DOWN and an UP at the same point 50 ms apart form a tap, which touch listeners see and
        // performClick would skip.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void categoryAndSubCategoryFillThePostScreen() throws Exception {
        signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem post = launch(ActivityPostItem.class);
        view(post, R.id.tvCategory).performClick();
        Intent request = awaitNextStarted(post);
        // The flag marks a pick for the post screen, which expects a sub-category to follow.
        assertTrue(request.getBooleanExtra("IS_CATEGORY_SELECTION", false));
        ActivityCategories categories = launch(request);
        row((RecyclerView) view(categories, R.id.rvCategory), "Electronics").performClick();

        Intent subRequest = awaitNextStarted(categories);
        ActivitySubCategory sub = launch(subRequest);
        RecyclerView subList = view(sub, R.id.rvCategory);
        // Sub-category rows react to touch, not clicks, so they are tapped.
        tap(subList, row(subList, "Computers"));
        // Results flow back inward first: the sub-category to the category list, then the category
        // list to the post screen.
        reply(categories, subRequest, sub);
        reply(post, request, categories);
        assertEquals("Electronics > Computers", ((TextView) view(post, R.id.tvCategory)).getText().toString());

        // Browsing (as the main screen opens it): "All" of a category answers with no sub-category.
        categories = launch(new Intent(post, ActivityCategories.class));
        row((RecyclerView) view(categories, R.id.rvCategory), "Vehicles").performClick();
        subRequest = awaitNextStarted(categories);
        sub = launch(subRequest);
        // Choosing "All" makes the category list answer without a sub-category.
        view(sub, R.id.tvSubCategoryAll).performClick();
        reply(categories, subRequest, sub);
        // The sub-category extras are empty strings, not missing, and CATEGORY_ID is an int, 2 for
        // Vehicles.
        Intent all = shadowOf(categories).getResultIntent();
        assertEquals("Vehicles", all.getStringExtra("CATEGORY_NAME"));
        assertEquals(2, all.getIntExtra("CATEGORY_ID", 0));
        assertEquals("", all.getStringExtra("SUB_CATEGORY_NAME"));
        assertEquals("", all.getStringExtra("SUB_CATEGORY_ID"));
    }

    @Test
    public void countryThenCityFillThePostScreen() throws Exception {
        signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem post = launch(ActivityPostItem.class);
        TextView tvCity = view(post, R.id.tvCity);
        // City stays disabled until a country has been picked.
        assertFalse(tvCity.isEnabled());
        view(post, R.id.tvCountry).performClick();
        Intent request = awaitNextStarted(post);
        ActivityCountry countries = launch(request);
        row((RecyclerView) view(countries, R.id.rvList), "Spain").performClick();
        reply(post, request, countries);
        assertEquals("Spain", ((TextView) view(post, R.id.tvCountry)).getText().toString());

        assertTrue(tvCity.isEnabled());
        tvCity.performClick();
        request = awaitNextStarted(post);
        ActivityCity cities = launch(request);
        row((RecyclerView) view(cities, R.id.rvList), "Barcelona").performClick();
        reply(post, request, cities);
        assertEquals("Barcelona", tvCity.getText().toString());
    }

    /**
     * The geocoder shadow is active for this test only.
     */
    @Test
    @Config(shadows = ShadowPlaceGeocoder.class)
    public void pickedLocationFillsAddressAndCurrency() throws Exception {
        signIn("Pat", "pat@deal.test", "tok-pat");
        ActivityPostItem post = launch(ActivityPostItem.class);
        view(post, R.id.tvAddress).performClick();
        Intent request = awaitNextStarted(post);

        Address found = new Address(Locale.US);
        found.setThoroughfare("Gran Via");
        found.setSubThoroughfare("12");
        found.setLocality("Madrid");
        found.setAdminArea("Community of Madrid");
        found.setCountryName("Spain");
        found.setCountryCode("es");
        found.setPostalCode("28013");
        found.setAddressLine(0, "Gran Via 12, 28013 Madrid, Spain");
        found.setLatitude(40.42);
        found.setLongitude(-3.70);
        // A single address is returned for any coordinates, so the typed values only need to be
        // valid numbers.
        ShadowPlaceGeocoder.fromLocation = Collections.singletonList(found);

        final ActivitySelectLocation location = launch(request);
        ((EditText) view(location, R.id.etLatitude)).setText("40.42");
        ((EditText) view(location, R.id.etLongitude)).setText("-3.70");
        view(location, R.id.btnUseLocation).performClick();
        // The picker may finish after an asynchronous lookup, so the test waits for it before
        // replying.
        await(new Condition() {
            @Override
            public boolean met() {
                return location.isFinishing();
            }
        });
        reply(post, request, location);

        assertEquals("Gran Via 12, 28013 Madrid, Spain", ((TextView) view(post, R.id.tvAddress)).getText().toString());
        assertEquals("Madrid", ((TextView) view(post, R.id.tvCity)).getText().toString());
        assertEquals("Community of Madrid", ((TextView) view(post, R.id.tvState)).getText().toString());
        assertEquals("Spain", ((TextView) view(post, R.id.tvCountry)).getText().toString());
        // The price hint's currency follows the picked address, giving € for Spain here.
        assertEquals("Price €", ((TextInputLayout) view(post, R.id.tlPrice)).getHint().toString());
    }
}
