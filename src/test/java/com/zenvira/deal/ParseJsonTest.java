/*
 * Runs real backend replies, plus a few hand-written JSON strings, through ParseJson's parsers and
 * the Gson-mapped models, and compares chosen fields. Each check joins several values with "|", so
 * one assertEquals covers them all and a mismatch prints every value. The main test builds its
 * data in order: a search by Ann, fresh logins for both users, a chat message from Ann to the
 * seller, then the sale of post 1 to Ann. Each later check reads pushes and records left by
 * earlier steps.
 */
package com.zenvira.deal;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenvira.deal.model.ChatList;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.Country;
import com.zenvira.deal.model.NewCategories;
import com.zenvira.deal.model.NewChatThreadModel;
import com.zenvira.deal.model.NewNotificationModel;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.NotificationList;
import com.zenvira.deal.model.ProductDetailsModel;
import com.zenvira.deal.model.Products;
import com.zenvira.deal.model.ProfileModel;
import com.zenvira.deal.model.UserData;
import com.zenvira.deal.util.ParseJson;

import org.json.JSONObject;
import org.junit.Test;

import java.util.List;
import java.util.Map;

public class ParseJsonTest extends AppTest {

    /** The fields of a model (most hand-parsed models have no getters for them). */
    private static JsonObject f(Object model) {
        // Gson serialises by Java field name, so keys read from this tree, such as "postId" or
        // "productData", are field names, not keys of the reply.
        return new Gson().toJsonTree(model).getAsJsonObject();
    }

    private static String join(Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object p : parts) {
            // JsonElement parts are unwrapped with getAsString so strings and numbers print bare;
            // join(1, "Bob") gives "1|Bob".
            sb.append(sb.length() == 0 ? "" : "|").append(p instanceof JsonElement ? ((JsonElement) p).getAsString() : p);
        }
        return sb.toString();
    }

    /**
     * A null token is passed for endpoints that need no user, such as category and the country
     * list.
     */
    private static String get(String path, String token) {
        return backend.call("GET", path, token);
    }

    @SuppressWarnings("unchecked")
    private static JSONObject push(String deviceToken) {
        return new JSONObject((Map<String, String>) backend.takePushes(deviceToken).get(0).get("data"));
    }

    @Test
    public void parsersAndModelsReadTheBackendsReplies() throws Exception {
        // Ann searches before logging in again, so the login reply carries her history as [bike].
        backend.call("POST", "post/search", signIn("Ann", "ann@deal.test", "tokA").getUserToken(), "search", "bike");
        UserData ann = ParseJson.newUserSignIn(backend.call("POST", "login", null, "email", "ann@deal.test", "password", "secret1", "device_token", "tokA"));
        UserData demo = ParseJson.newUserSignIn(backend.call("POST", "login", null, "email", "demo@deal.test", "password", "demo1234", "device_token", "tokD"));
        assertEquals("1|Demo Seller|demo@deal.test", join(demo.getUserId(), demo.getFullName(), demo.getEmail()));
        assertEquals("[bike]", ann.getSearchHistory().toString());

        // a message from the buyer: the send reply, the push, the unread count and both chat lists
        String conv = "1_1_" + ann.getUserId();
        // The chat id is post, seller and buyer ids joined by underscores; with post 1 and seller
        // 1 it starts "1_1_" and ends in Ann's id.
        ChatMessage sent = ParseJson.parseSendMessage(backend.call("POST", "openfire/send-notification", ann.getUserToken(),
                "fromValue", ann.getUserId() + "@x", "toValue", "1@x", "post_id", "1", "chatType", "chat", "message", "Hi"));
        assertEquals("1|1|" + conv, join(sent.getPostId(), sent.getToUserId(), sent.getChatRandomId()));
        // The message was pushed to the seller's device tokD; an isImage of 0 marks plain text.
        ChatMessage pushed = ParseJson.parseChatNotification(push("tokD"));
        assertEquals(conv + "|Hi|0", join(pushed.getChatRandomId(), pushed.getMessage(), pushed.getIsImage()));
        assertEquals(1, ParseJson.parseCountModel(new JSONObject(get("chat/message/count", demo.getUserToken()))).getCount());
        // The POST form of chat/list takes the token in the body and filters by post_id; the GET
        // form below feeds the Gson model and counts one unread message.
        ChatList row = ParseJson.parseChatList(backend.call("POST", "chat/list", null, "token", demo.getUserToken(), "post_id", "1")).get(0);
        assertEquals(conv + "|Hi|Mountain Bike", join(row.getChatRandomId(), row.getMessage(), f(row).getAsJsonObject("productData").get("title")));
        NewChatThreadModel.Datum t = new Gson().fromJson(get("chat/list", demo.getUserToken()), NewChatThreadModel.class).getData().get(0);
        assertEquals(conv + "|1|Ann|Mountain Bike", join(t.getRandomUniquId(), t.getUnreadCount(), t.getUser().getName(), t.getPost().getTitle()));

        // sold to the buyer: the rating push, the notification list and the buyer's profile
        backend.call("POST", "post/sold/1", demo.getUserToken(), "user_id", ann.getUserId(), "ratting", "4.0");
        // parseNotificationObject fills the NotificationList it is given from the push sent to
        // Ann's device when the item was sold.
        JsonObject note = f(ParseJson.parseNotificationObject(new NotificationList(), push("tokA")));
        assertEquals("1|Mountain Bike", join(note.get("postId"), note.get("title")));
        // is_review is still 0 because nobody has rated yet.
        NewNotificationModel.Datum n = new Gson().fromJson(get("user/notification", ann.getUserToken()), NewNotificationModel.class).getData().get(0);
        assertEquals("Demo Seller|Mountain Bike|0", join(n.getFromUser().getName(), n.getPost().getTitle(), n.getIsReview()));
        // Ann's profile, fetched with the seller's token, carries the 4.0 sent with the sale.
        ProfileModel.Data p = new Gson().fromJson(get("user/details/" + ann.getUserId(), demo.getUserToken()), ProfileModel.class).getData();
        assertEquals("Ann|4.0", join(p.getName(), p.getRatting()));

        // the seller's items and an item's details
        String posts = get("post/user/1?offset=0", demo.getUserToken());
        // Both reads use the same reply: count 2, then records with post 2 first (free flag 1) and
        // post 1 second, priced 120 and sold by the step above.
        List<NewProducts.Record> r = ParseJson.parseUserSalePost(posts);
        assertEquals("2|1|1|Mountain Bike|120|1", join(ParseJson.parsePostCount(posts), r.get(0).getIsFree(), r.get(1).getId(), r.get(1).getTitle(),
                r.get(1).getPrice(), r.get(1).getIsSold()));
        ProductDetailsModel.Data d = new Gson().fromJson(get("post/details/1", ann.getUserToken()), ProductDetailsModel.class).getData();
        assertEquals("Mountain Bike|vehicles|Bikes|Demo Seller|2", join(d.getTitle(), d.getCategory().getCategorySlug(),
                d.getSubCategory().getSubCategorySlug(), d.getUser().getName(), d.getImages().size()));

        // categories (both readers) and countries
        String categories = get("category", null);
        // Index 1 is the second category; the Gson model reads its slug and Spanish name, while
        // the hand parser reads the same entry as id 2 named Vehicles.
        NewCategories.Datum c = new Gson().fromJson(categories, NewCategories.class).getData().get(1);
        assertEquals("vehicles|Vehículos|Bikes", join(c.getCategorySlug(), c.getCategorySpanish(), c.getSubCategory().get(1).getSubCategorySlug()));
        JsonObject legacy = f(ParseJson.parseCategoriesList(categories).get(1));
        assertEquals("2|Vehicles|المركبات", join(legacy.get("id"), legacy.get("name"), legacy.get("categoryArabic")));
        // The first country carries three cities, Dubai first.
        Country uae = ParseJson.parseCountryList(get("get-county-detail", null)).get(0);
        assertEquals("United Arab Emirates|3|Dubai", join(uae.getNameEnglish(), uae.getAlCity().size(), uae.getAlCity().get(0).getCityEnglish()));
    }

    /** Shapes no endpoint serves. */
    @Test
    public void legacyShapes() throws Exception {
        // These strings use single quotes; the rating of null is only required not to break
        // parsing.
        UserData u = ParseJson.parseUserSignUp("{'status':'success','data':{'user_id':'7','full_name':'Bob','token':'t7','rating':null}}");
        assertEquals("7|Bob|t7", join(u.getUserId(), u.getFullName(), u.getUserToken()));
        // The comma-separated images string becomes a list: "a.jpg,b.jpg" gives [a.jpg, b.jpg],
        // and the poster's name goes into a nested userDetail.
        Products product = ParseJson.parseProductList("{'data':[{'full_name':'Bob','post_id':'55','post_title':'Sofa','images':'a.jpg,b.jpg'}]}").get(0);
        assertEquals("55|Sofa|[a.jpg, b.jpg]|Bob", join(product.getPostId(), product.getTitle(), product.getAlImages(),
                f(product).getAsJsonObject("userDetail").get("fullName")));
        ChatMessage m = ParseJson.parseChatMessage("{'data':[{'post_id':'55','from_user_id':'7','message':'Hi','random_uniqu_id':'55_7_8'}]}").get(0);
        assertEquals("55|7|Hi|55_7_8", join(m.getPostId(), m.getFromUserId(), m.getMessage(), m.getChatRandomId()));
        // The nested notification_object is flattened onto the NotificationList's own fields:
        // title, rating and images.
        NotificationList list = ParseJson.parseNotificationList("{'data':[{'notification_id':'3','notification_type':'ratting',"
                + "'notification_object':{'post_title':'Sofa','images':'a.jpg','rating':4}}]}").get(0);
        JsonObject nf = f(list);
        assertEquals("3|ratting|Sofa|4|[a.jpg]", join(nf.get("id"), nf.get("notificationType"), nf.get("title"), nf.get("rating"), list.getAlImages()));
    }
}
