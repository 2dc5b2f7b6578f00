package com.zenvira.deal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.service.DealFirebaseMessagingService;
import com.zenvira.deal.util.ParseJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class MainTest extends AppTest {

    @Test
    public void listSearchFavouriteDetailLocationAndChatPush() throws Exception {
        final UserData ann = signIn("Ann", "ann@deal.test", "tokA");
        Context app = RuntimeEnvironment.getApplication();
        grantLocation();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.25);
        here.setLongitude(55.3);
        // the screen reads the location manager of its own (language) context
        ActivityController<ActivityMain> controller = Robolectric.buildActivity(ActivityMain.class, new Intent(app, ActivityMain.class));
        shadowOf((LocationManager) controller.get().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        final ActivityMain main = controller.setup().get();
        assertEquals("25.25", libFile().getLatitude());
        assertEquals("25.25", AppData.getInstance(app).getString(app.getString(R.string.txt_my_latitude), ""));

        final RecyclerView rv = view(main, R.id.rvPost);
        awaitTitles(rv, "Wooden Bookshelf", "Mountain Bike");

        // search: the term is stored on the backend and in LibFile, and the list narrows
        assertTrue(libFile().getSearchHistory().isEmpty());
        ((EditText) view(main, R.id.etSearch)).setText("bike");
        view(main, R.id.btnSearch).performClick();
        awaitTitles(rv, "Mountain Bike");
        assertTrue(libFile().getSearchHistory().contains("bike"));
        assertEquals("bike", call("GET", "user/search", ann.getUserToken()).getJSONArray("data").getString(0));
        assertTrue(texts(view(main, R.id.llSearchHistory)).contains("bike"));
        List<String> terms = Arrays.asList("desk, oak", "bike");
        libFile().setSearchHistory(terms);
        assertEquals(terms, libFile().getSearchHistory());

        // favourite: the heart, then the favourites tab lists it
        rv.getChildAt(0).findViewById(R.id.ivLike).performClick();
        await(() -> call("GET", "post/save/list", ann.getUserToken()).getJSONObject("data").getInt("count") == 1);
        view(main, R.id.tvFavourites).performClick();
        awaitTitles(rv, "Mountain Bike");

        // tapping the item opens its details
        rv.getChildAt(0).findViewById(R.id.llMain).performClick();
        Intent detail = awaitNextStarted(main);
        assertEquals(ActivityProductDetail.class.getName(), detail.getComponent().getClassName());
        assertEquals(1, ((ProductDetailsModel) detail.getSerializableExtra("SELECTED_PRODUCT")).getData().getId().intValue());

        // a chat push while the screen is open: the unread count is reloaded
        String seller = call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234")
                .getJSONObject("data").getString("token");
        call("POST", "openfire/send-notification", seller, "fromValue", "1@x", "toValue", ann.getUserId() + "@x",
                "post_id", "1", "chatType", "chat", "message", "Still for sale");
        @SuppressWarnings("unchecked")
        Map<String, String> data = (Map<String, String>) backend.takePushes("tokA").get(0).get("data");
        // the host's part: a device has a home launcher, which the push service looks up
        ResolveInfo home = new ResolveInfo();
        home.activityInfo = new ActivityInfo();
        home.activityInfo.packageName = "com.android.launcher";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), home);
        Robolectric.setupService(DealFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data, "Still for sale"));
        final TextView tvChatCount = view(main, R.id.tvChatCount);
        await(() -> tvChatCount.getVisibility() == View.VISIBLE && tvChatCount.getText().toString().equals("1"));

        // a refused location permission is told to the user
        main.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(main.getString(R.string.txt_main_location_never_ask), ShadowToast.getTextOfLatestToast());
    }

    /** Signs the app in as the backend's demo seller (user 1, owner of posts 1 and 2), as the login screen does. */
    static UserData signInDemo() throws Exception {
        UserData user = ParseJson.newUserSignIn(backend.call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234",
                "device_token", "tokD"));
        libFile().setUserData(user);
        libFile().setLanguage("english");
        AppData.getInstance(RuntimeEnvironment.getApplication()).setUserData(user);
        return user;
    }

    /** The main screen as the sign-in starts it, with the location permission already granted. */
    static ActivityMain launchMain() throws Exception {
        grantLocation();
        return launch(ActivityMain.class);
    }

    private static void grantLocation() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Lays the view out as a frame of a phone screen would. */
    static void layOut(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }

    /** Waits until the item list shows exactly these titles. */
    static void awaitTitles(final RecyclerView rv, final String... titles) throws Exception {
        await(() -> {
            layOut(rv);
            List<String> shown = new ArrayList<String>();
            for (int i = 0; i < rv.getChildCount(); i++) {
                shown.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvProductName)).getText().toString());
            }
            return shown.equals(Arrays.asList(titles));
        });
    }
}
