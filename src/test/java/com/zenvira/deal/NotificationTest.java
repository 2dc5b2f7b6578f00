/*
 * Drives the sold-item notification from end to end against the test backend. The demo seller
 * marks post 1 sold to a newly signed-in buyer, and the notification screen lists it. Tapping the
 * row leads to the rating screen, and a five-star rating returns to the main screen. The backend's
 * replies then confirm the notification is reviewed and the seller's rating has changed.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.RatingBar;

import com.zenvira.deal.model.UserData;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class NotificationTest extends AppTest {

    /** The seller marks the item sold to Ann; Ann opens the notification, rates the seller, and it is reviewed. */
    @Test
    public void soldNotificationIsListedAndRatingTheSellerReviewsIt() throws Exception {
        final UserData ann = signIn("Ann", "ann@deal.test", "dev-ann");
        // A second session, as the demo seller who owns post 1, so that the sale is made by the
        // owner and not by Ann.
        String seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234")
                .getJSONObject("data").getString("token");
        // The sale names Ann's id as buyer with a rating of 4.0; status 200 shows the backend took
        // it before any screen opens.
        assertEquals(200, call("POST", "post/sold/1", seller, "user_id", ann.getUserId(), "ratting", "4.0").getInt("status_code"));

        final ActivityNotification screen = launch(ActivityNotification.class);
        final RecyclerView rvNotification = view(screen, R.id.rvNotification);
        // The list fills after launch, so wait until it holds exactly the one notification this
        // sale created.
        await(new Condition() {
            @Override
            public boolean met() {
                return rvNotification.getChildCount() == 1;
            }
        });
        assertTrue(texts(rvNotification).contains("Demo Seller marked Mountain Bike as sold. Rate the seller"));

        rvNotification.getChildAt(0).findViewById(R.id.rlMain).performClick();
        Intent next = awaitNextStarted(screen);
        assertEquals(ActivityAddRating.class.getName(), next.getComponent().getClassName());
        // The test starts the rating screen itself from the captured intent.
        final ActivityAddRating rating = launch(next);
        assertTrue(texts(rating.getWindow().getDecorView()).contains("Demo Seller"));
        ((RatingBar) view(rating, R.id.ratBar)).setRating(5);
        view(rating, R.id.btnDone).performClick();
        Intent main = awaitNextStarted(rating);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertEquals(rating.getString(R.string.txt_add_rate_success), ShadowToast.getTextOfLatestToast());

        // Index 0 is Ann's only notification; rating turns is_review to 1, and user 1 now reports
        // the 5.0 just given rather than the 4.0 sent with the sale.
        JSONObject note = call("GET", "user/notification", ann.getUserToken()).getJSONArray("data").getJSONObject(0);
        assertEquals(1, note.getInt("is_review"));
        assertEquals(5.0, call("GET", "user/details/1", ann.getUserToken()).getJSONObject("data").getDouble("ratting"), 0.001);
    }
}
