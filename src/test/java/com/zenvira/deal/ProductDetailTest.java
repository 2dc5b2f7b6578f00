/*
 * Opens an item from the main list and checks the detail screen for a buyer and for the owner.
 * Each test clicks the second row, captures the intent the main screen started and launches the
 * detail screen from it. The main activity stays alive, so its list refreshes can be observed
 * after actions taken on the detail screen. Results are also confirmed through backend counts.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.zenvira.deal.model.UserData;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ProductDetailTest extends AppTest {

    @Test
    public void buyerSeesItemAndSellerAndFavouriteReachesFavouritesList() throws Exception {
        UserData ann = signIn("Ann", "ann@deal.test", "tokA");
        ActivityMain main = MainTest.launchMain();
        RecyclerView rv = view(main, R.id.rvPost);
        MainTest.awaitTitles(rv, "Wooden Bookshelf", "Mountain Bike");
        // Row 1 is the second listed item, the one named Mountain Bike.
        rv.getChildAt(1).findViewById(R.id.llMain).performClick();
        Intent next = awaitNextStarted(main);
        // The main screen moves to the favourites tab before the detail opens. That tab starts
        // empty, as awaitTitles with no titles checks.
        view(main, R.id.tvFavourites).performClick();
        MainTest.awaitTitles(rv);

        ActivityProductDetail detail = launch(next);
        assertTrue(texts(detail.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Mountain Bike", "AED120", "Demo Seller")));
        assertEquals(View.VISIBLE, view(detail, R.id.llBuyerActions).getVisibility());
        // The like is made on the detail screen, yet it shows up in the favourites list still open
        // on the main screen.
        view(detail, R.id.ivLike).performClick();
        MainTest.awaitTitles(rv, "Mountain Bike");
        assertEquals(1, call("GET", "post/save/list", ann.getUserToken()).getJSONObject("data").getInt("count"));
    }

    @Test
    public void ownerDeletesItemAndItLeavesTheList() throws Exception {
        UserData demo = MainTest.signInDemo();
        ActivityMain main = MainTest.launchMain();
        RecyclerView rv = view(main, R.id.rvPost);
        MainTest.awaitTitles(rv, "Wooden Bookshelf", "Mountain Bike");
        rv.getChildAt(1).findViewById(R.id.llMain).performClick();
        Intent next = awaitNextStarted(main);

        final ActivityProductDetail detail = launch(next);
        // The demo user owns this listing, so owner actions are shown instead of buyer actions.
        assertEquals(View.VISIBLE, view(detail, R.id.llOwnerActions).getVisibility());
        view(detail, R.id.btnDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        MainTest.awaitTitles(rv, "Wooden Bookshelf");
        assertEquals(1, call("GET", "post/list", demo.getUserToken()).getJSONObject("data").getInt("count"));
    }
}
