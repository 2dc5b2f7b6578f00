/*
 * Opens user 1's profile the way a chat does, with the user id and rating passed as extras, and
 * checks the header, the counts and both items for sale. The heart on the first row is then
 * clicked twice. The first click saves that item to Ann's favourites and turns the icon into the
 * filled heart; the second click removes it again. saved reads Ann's favourites from the backend,
 * so each step is checked against stored data and not just the view.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvira.deal.model.UserData;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class OtherUserProfileTest extends AppTest {

    /** The seller's profile opened from a chat: data, rating, items; the heart saves and unsaves an item. */
    @Test
    public void sellerProfileShowsItemsAndHeartTogglesFavourite() throws Exception {
        final UserData ann = signIn("Ann", "ann@deal.test", "dev-ann");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityOtherUserProfile.class);
        // The id goes in as the String "1" and the rating as a Double; the 4.5 asserted below is
        // this extra, shown as passed.
        intent.putExtra("SELECTED_USER", "1");
        intent.putExtra("SELECTED_USER_RATING", Double.valueOf(4.5));
        final ActivityOtherUserProfile screen = launch(intent);
        final RecyclerView rvSale = view(screen, R.id.rvSale);
        // Waiting on both the two rows and the seller's name covers the list and the header before
        // the text checks run.
        await(new Condition() {
            @Override
            public boolean met() {
                return rvSale.getChildCount() == 2 && texts(screen.getWindow().getDecorView()).contains("Demo Seller");
            }
        });
        List<String> shown = texts(screen.getWindow().getDecorView());
        // Using the full list of texts as the failure message shows everything on screen when a
        // check fails.
        assertTrue(shown.toString(), shown.contains("4.5"));
        assertTrue(shown.toString(), shown.contains("For sale (2)"));
        assertTrue(shown.toString(), shown.contains("0 items sold"));
        assertTrue(shown.toString(), shown.contains("Mountain Bike"));
        assertTrue(shown.toString(), shown.contains("Wooden Bookshelf"));
        // The joined line must be a three-letter word, a two-digit day, a comma and a four-digit
        // year.
        assertTrue(shown.toString(), ((TextView) view(screen, R.id.tvJoindedDate)).getText().toString()
                .matches("Joined \\w{3} \\d{2}, \\d{4}"));

        // The first row is post 2, as the saved id checked below confirms.
        View heart = rvSale.getChildAt(0).findViewById(R.id.ivLike);
        assertEquals(View.VISIBLE, heart.getVisibility());
        heart.performClick();
        await(new Condition() {
            @Override
            public boolean met() throws Exception {
                return saved(ann).length() == 1;
            }
        });
        assertEquals(2, saved(ann).getJSONObject(0).getInt("id"));
        // The icon is identified by the resource its drawable was created from; it updates only
        // after the save reply arrives, hence the wait.
        await(new Condition() {
            @Override
            public boolean met() {
                ImageView heart = rvSale.getChildAt(0).findViewById(R.id.ivLike);
                return shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.icon_heart_filled;
            }
        });
        // The row's heart is looked up again, and a second click unsaves the item until Ann's list
        // is empty.
        rvSale.getChildAt(0).findViewById(R.id.ivLike).performClick();
        await(new Condition() {
            @Override
            public boolean met() throws Exception {
                return saved(ann).length() == 0;
            }
        });
    }

    /**
     * Reads data.records of post/save/list with the given user's token.
     */
    private static JSONArray saved(UserData user) throws Exception {
        return call("GET", "post/save/list", user.getUserToken()).getJSONObject("data").getJSONArray("records");
    }
}
