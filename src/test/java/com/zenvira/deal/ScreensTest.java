/*
 * Launches every activity declared in the app's own package under each of three stored languages
 * and checks that each comes up in the matching locale with exactly one root view in its content
 * frame. extrasFromBackend seeds the test backend first (a sign-in and a chat message about post
 * 1), then fetches real models, so each screen that reads intent extras gets the least it needs.
 * Screens not in that map get empty extras. Failures are collected rather than thrown, so a single
 * assertion reports every broken screen/language pair. The language is stored before each pass, so
 * every launch in that pass reads it when it is created.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.google.gson.Gson;
import com.zenvira.deal.model.AppData;
import com.zenvira.deal.model.Country;
import com.zenvira.deal.model.NewBuyerListModel;
import com.zenvira.deal.model.NewCategories;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScreensTest extends AppTest {

    @Test
    public void everyScreenInflatesInEachLanguage() throws Exception {
        // Built once, before the loops, because the backend data does not depend on the language;
        // the same map serves all three passes.
        Map<String, Intent> extras = extrasFromBackend();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        List<String> failures = new ArrayList<String>();
        // Each pair is the name given to setLanguage and the two-letter code the resulting locale
        // must report; for example {"arabic", "ar"} passes only if getLanguage() returns "ar".
        for (String[] language : new String[][]{{"english", "en"}, {"arabic", "ar"}, {"spanish", "es"}}) {
            libFile().setLanguage(language[0]);
            for (ActivityInfo screen : RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(pkg, PackageManager.GET_ACTIVITIES).activities) {
                if (!screen.name.startsWith(pkg + ".")) {
                    continue; // the picker and the cropper are outside code
                }
                // Drops the package and its dot, so pkg + ".ActivityCity" becomes "ActivityCity",
                // the key form used in the extras map.
                String name = screen.name.substring(pkg.length() + 1);
                Intent intent = new Intent().setClassName(pkg, screen.name).putExtras(extras.containsKey(name) ? extras.get(name) : new Intent());
                try {
                    // setup() drives the activity through create, start and resume. asSubclass
                    // throws for a class that is not an Activity, and the catch below records that
                    // as a failure.
                    Activity a = Robolectric.buildActivity(Class.forName(screen.name).asSubclass(Activity.class), intent).setup().get();
                    await(() -> true);
                    String shown = a.getResources().getConfiguration().getLocales().get(0).getLanguage();
                    // A content frame with no child means no layout was set; more than one is also
                    // reported.
                    if (!language[1].equals(shown) || ((ViewGroup) a.findViewById(android.R.id.content)).getChildCount() != 1) {
                        failures.add(name + "/" + language[0] + ": shown in " + shown + " or empty");
                    }
                } catch (Throwable e) {
                    failures.add(name + "/" + language[0] + ": " + e);
                }
            }
        }
        // Comparing against an empty list puts every collected failure into the assertion message,
        // not just a count.
        assertEquals(new ArrayList<String>(), failures);
    }

    /** The least each screen needs from its caller, from the backend's data. */
    private static Map<String, Intent> extrasFromBackend() throws Exception {
        UserData ann = signIn("Ann", "ann@deal.test", "tokA");
        String token = ann.getUserToken();
        // This message about post 1 creates the chat thread, so both chat lists fetched below have
        // a first entry for get(0).
        backend.call("POST", "openfire/send-notification", token, "fromValue", ann.getUserId() + "@x", "toValue", "1@x",
                "post_id", "1", "chatType", "chat", "message", "Is it new?");
        ProductDetailsModel bike = new Gson().fromJson(backend.call("GET", "post/details/1", token), ProductDetailsModel.class);
        NewChatThreadModel threads = new Gson().fromJson(backend.call("GET", "chat/list", token), NewChatThreadModel.class);
        // The older chat list endpoint takes user id and token as form fields. Its reply is parsed
        // below both as chat users and as products.
        String legacyChats = backend.call("POST", "chat/list", null, "user_id", ann.getUserId(), "token", token, "post_id", "1");
        NewCategories categories = new Gson().fromJson(backend.call("GET", "category", null), NewCategories.class);
        ArrayList<Country> countries = ParseJson.parseCountryList(backend.call("GET", "get-county-detail", null));
        // The countries are also stored in the shared AppData instance, not only passed as the
        // city screen's extra.
        AppData.getInstance(RuntimeEnvironment.getApplication()).setAlCountry(countries);
        // Datum is an inner class, so it needs an enclosing NewBuyerListModel instance.
        NewBuyerListModel.Datum buyer = new NewBuyerListModel().new Datum();
        buyer.setId(Integer.valueOf(ann.getUserId()));
        buyer.setName("Ann");
        // get(1) takes the second of user 1's sale posts, so that reply must hold at least two.
        NewProducts.Record item = ParseJson.parseUserSalePost(backend.call("GET", "post/user/1", token)).get(1);

        Map<String, Intent> m = new HashMap<String, Intent>();
        m.put("ActivityProductDetail", new Intent().putExtra("SELECTED_PRODUCT", bike));
        m.put("ActivityUpdatePostItem", new Intent().putExtra("SELECTED_PRODUCT", bike));
        // The report screens get the inner data object of the details under the same key, not the
        // whole model.
        m.put("ActivityReportItem", new Intent().putExtra("SELECTED_PRODUCT", bike.getData()));
        m.put("ActivityReportReason", new Intent().putExtra("SELECTED_PRODUCT", bike.getData()));
        m.put("ActivityFullImage", new Intent().putExtra("SELECTED_IMAGE", bike.getData().getImages()).putExtra("POSITION", 0));
        m.put("ActivityChatThread", new Intent().putExtra("SELECTED_CHAT", threads.getData().get(0)));
        m.put("ActivityBlockUser", new Intent().putExtra("CHAT_USER", ParseJson.parseChatList(legacyChats).get(0)));
        m.put("ActivityBlockReason", new Intent().putExtra("CHAT_USER", ParseJson.parseChatList(legacyChats).get(0)));
        m.put("ActivityRateBuyer", new Intent().putExtra("SELECTED_PRODUCT", ParseJson.parseProductList(legacyChats).get(0)));
        m.put("ActivityChooseBuyer", new Intent().putExtra("SELECTED_PRODUCT", item));
        m.put("ActivityAddRating", new Intent().putExtra("SELECTED_PRODUCT", item).putExtra("SELECTED_RATE_USER", buyer)
                .putExtra("NOTIFICATION_ID", "").putExtra("FROM_CHOOSE_BUYER", true));
        // The cast picks the Serializable putExtra overload. Index 1 is the second category,
        // matched here by the parent name "Vehicles" and id 2.
        m.put("ActivitySubCategory", new Intent().putExtra("sub_category_data", (Serializable) categories.getData().get(1).getSubCategory())
                .putExtra("parent_category_name", "Vehicles").putExtra("parent_category_id", 2));
        m.put("ActivityCity", new Intent().putExtra("CITY_DATA", countries.get(0).getAlCity()));
        m.put("ActivityOtherUserProfile", new Intent().putExtra("SELECTED_USER", "1").putExtra("SELECTED_USER_RATING", 0.0));
        return m;
    }
}
