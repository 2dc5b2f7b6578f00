/*
 * Drives the seller's side of closing a sale against the test backend. sellerWithABuyer signs the
 * app in as the seeded seller and has a newly registered buyer send a chat message about post 1,
 * which makes that buyer the one row each list shows. The first test goes from choosing the buyer
 * to rating them, then checks on the server that the post is sold and the rating is stored. The
 * second checks how the rate-buyer list binds a row and which extras it hands to the rating
 * screen. The ann field is set by sellerWithABuyer and must be set before any assertion reads it.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.RatingBar;

import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.Products;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SellingTest extends AppTest {

    /**
     * The data object of the buyer's register reply; its id and token are used in the server
     * checks.
     */
    private JSONObject ann;

    @Test
    public void chooseTheBuyerRateThemAndTheItemIsSold() throws Exception {
        sellerWithABuyer();
        // Record is an inner class of NewProducts, hence the qualified new. Id 1 matches the post
        // the buyer asked about.
        NewProducts.Record bike = new NewProducts().new Record();
        bike.setId(1);
        bike.setTitle("Mountain Bike");
        bike.setPrice("120");
        bike.setCurrencySymbol("AED");
        bike.setIsFree(0);
        ActivityChooseBuyer choose = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityChooseBuyer.class)
                .putExtra("SELECTED_PRODUCT", bike));
        RecyclerView users = view(choose, R.id.rvUserList);
        // Exactly one row, because the buyer is the only user who sent a message about post 1.
        await(() -> users.getChildCount() == 1);
        assertTrue(texts(users.getChildAt(0)).contains("Ann Buyer"));
        // The row must be selected first, because the rate button acts on the selected buyer.
        users.getChildAt(0).findViewById(R.id.rlMain).performClick();
        view(choose, R.id.btnRateBuyer).performClick();

        // The intent the chooser started is launched here as a real rating screen, so the rest of
        // the flow runs on it.
        ActivityAddRating rating = launch(awaitNextStarted(choose));
        ((RatingBar) view(rating, R.id.ratBar)).setRating(4);
        view(rating, R.id.btnDone).performClick();
        Intent main = awaitNextStarted(rating);
        assertEquals(ActivityMain.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("isShowAds", false));
        // is_sold 1 shows that Done marked the post sold. The stored rating is read from the
        // "ratting" field and compared within 0.01.
        assertEquals(1, call("GET", "post/details/1", ann.getString("token")).getJSONObject("data").getInt("is_sold"));
        assertEquals(4.0, call("GET", "user/details/" + ann.getInt("id"), ann.getString("token")).getJSONObject("data").getDouble("ratting"), 0.01);
    }

    @Test
    public void rateBuyerRowPicksTheBuyerAndTheButtonOpensTheirRating() throws Exception {
        sellerWithABuyer();
        // This screen takes the older Products model with a string post id, while the chooser
        // above takes a Record.
        Products bike = new Products();
        bike.setPostId("1");
        bike.setTitle("Mountain Bike");
        bike.setPrice("120");
        ActivityRateBuyer rateBuyer = launch(new Intent(RuntimeEnvironment.getApplication(), ActivityRateBuyer.class)
                .putExtra("SELECTED_PRODUCT", bike));
        RecyclerView users = view(rateBuyer, R.id.rvUserList);
        await(() -> users.getChildCount() == 1);
        // Ann has no picture: a row that showed another user's picture is bound to her with the default one
        ImageView photo = users.getChildAt(0).findViewById(R.id.ivImage);
        // Any bitmap placed in the view before rebinding row 0 shows whether binding resets the
        // image for a user without a picture.
        photo.setImageBitmap(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        users.getAdapter().bindViewHolder(users.getChildViewHolder(users.getChildAt(0)), 0);
        assertEquals(R.drawable.icon_profile_default, shadowOf(photo.getDrawable()).getCreatedFromResId());
        users.getChildAt(0).findViewById(R.id.rlMain).performClick();
        view(rateBuyer, R.id.btnRateBuyer).performClick();

        Intent next = awaitNextStarted(rateBuyer);
        NewBuyerListModel.Datum buyer = (NewBuyerListModel.Datum) next.getSerializableExtra("SELECTED_RATE_USER");
        assertEquals(ann.getInt("id"), (int) buyer.getId());
        // Although the screen received a Products object, it passes a NewProducts.Record whose id
        // comes from post id "1".
        assertEquals(1, (int) ((NewProducts.Record) next.getSerializableExtra("SELECTED_PRODUCT")).getId());
        ActivityAddRating rating = launch(next);
        assertTrue(texts(rating.getWindow().getDecorView()).containsAll(java.util.Arrays.asList("Ann Buyer", "Mountain Bike")));
    }

    /** The app signed in as the demo seller; Ann has asked about the seller's post 1. */
    private void sellerWithABuyer() throws Exception {
        // The seller is stored both in libFile and in AppData, and English is set so the row texts
        // asserted later match.
        UserData seller = ParseJson.newUserSignIn(backend.call("POST", "login", null, "email", "demo@deal.test",
                "password", "demo1234", "device_token", "device-demo"));
        libFile().setUserData(seller);
        libFile().setLanguage("english");
        AppData.getInstance(RuntimeEnvironment.getApplication()).setUserData(seller);
        ann = call("POST", "register", null, "full_name", "Ann Buyer", "email", "ann@deal.test", "password", "secret1",
                "device_token", "device-ann").getJSONObject("data");
        // In fromValue and toValue, the part before the @ is the user id; post_id 1 ties the
        // message to the seller's post.
        call("POST", "openfire/send-notification", ann.getString("token"), "fromValue", ann.getInt("id") + "@203.0.113.10",
                "toValue", "1@203.0.113.10", "post_id", "1", "chatType", "chat", "message", "Is the bike still there?");
    }
}
