/*
 * Turns JSON reply bodies into the app's model objects: users, categories, products, countries
 * with their cities, chat threads and messages, notifications, sale posts and counts. Public
 * methods take a raw string (or an already parsed JSONObject), walk its "data" member and copy
 * fields one by one into fresh models. A field is copied only when its key is present, so absent
 * keys leave the model's defaults. Shared private helpers read nested parts, so one flat JSON
 * object can feed several models: a product entry fills both a Products and its UserData, and a
 * chat entry fills a ChatList and a Products. Every method is static with no shared state, so
 * calls need no order; all but newUserSignIn pass JSONException to the caller.
 */
package com.zenvira.deal.util;

import android.util.Log;

import com.zenvira.deal.model.Categories;
import com.zenvira.deal.model.ChatList;
import com.zenvira.deal.model.ChatMessage;
import com.zenvira.deal.model.City;
import com.zenvira.deal.model.Country;
import com.zenvira.deal.model.NewProducts;
import com.zenvira.deal.model.NotificationList;
import com.zenvira.deal.model.Products;
import com.zenvira.deal.model.UpdateChatCountModel;
import com.zenvira.deal.model.UserData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only the status constants and static parsers; nothing here needs an instance.
 */
public class ParseJson {

    /**
     * Compared against the integer "status_code" field by newUserSignIn, parseUserSalePost and
     * parsePostCount; the value matches the HTTP success code.
     */
    public static final int SUCCESS_CODE = 200;
    /**
     * These two follow the HTTP client error codes for a bad request and an unauthorised request.
     */
    public static final int FAILURE_CODE = 400;
    public static final int AUTHORISATION_FAILURE_CODE = 401;

    /**
     * Success means the "status" value, taken through toString, equals the string "success", so a
     * status of true or 1 takes the failure branch. On success the user comes from "data"; if
     * "data" is missing, a blank UserData with no status set is returned. On any other status the
     * result carries only the server's status and message, so callers tell the cases apart by
     * checking those fields. A body that is not a JSON object throws JSONException.
     */
    public static UserData parseUserSignUp(String serverResponse) throws JSONException

    {
        UserData userData = new UserData();

        JSONObject jsonObject = new JSONObject(serverResponse);
        if (jsonObject.has("status") && jsonObject.get("status").toString()
                .equals("success")) {
            if (jsonObject.has("data")) {
                userData = parseUserDetail(jsonObject.getJSONObject("data"));
            }
        } else {
            if (jsonObject.has("status")) {
                // Both failure fields are copied raw: {"status":"error","msg":"Email taken"} gives
                // status "error" and that message, with every user field left at its default.
                userData.setStatus(jsonObject.getString("status"));
            }
            if (jsonObject.has("msg")) {
                userData.setMessage(jsonObject.getString("msg"));
            }
        }

        return userData;
    }

    /**
     * Copies the account fields of one flat object into a new UserData. It is shared by sign-up
     * and by parseProductList, where the object is a product entry, so keys such as created_at,
     * latitude and longitude fill the owner's data as well as the product. "profile_pic" goes into
     * the thumbnail slot, and "created_at" goes into setCreated_id.
     */
    private static UserData parseUserDetail(JSONObject jsonObject) throws JSONException {

        UserData userData = new UserData();
        if (jsonObject.has("user_id")) {
            userData.setUserId(jsonObject.getString("user_id"));
        }
        if (jsonObject.has("fb_id")) {
            userData.setFbId(jsonObject.getString("fb_id"));
        }
        if (jsonObject.has("full_name")) {
            userData.setFullName(jsonObject.getString("full_name"));
        }
        if (jsonObject.has("email")) {
            userData.setEmail(jsonObject.getString("email"));
        }
        if (jsonObject.has("profile_pic")) {
            userData.setProfilePicThumb(jsonObject.getString("profile_pic"));
        }
        if (jsonObject.has("latitude")) {
            userData.setLatitude(jsonObject.getString("latitude"));
        }
        if (jsonObject.has("longitude")) {
            userData.setLongitude(jsonObject.getString("longitude"));
        }
        if (jsonObject.has("token")) {
            userData.setUserToken(jsonObject.getString("token"));
        }
        // A JSON null rating is skipped because getInt would throw on it; a numeric value, or a
        // numeric string, is converted to int.
        if (jsonObject.has("rating") && !jsonObject.isNull("rating")) {
            userData.setRating(jsonObject.getInt("rating"));
        }

        if (jsonObject.has("created_at")) {
            userData.setCreated_id(jsonObject.getString("created_at"));
        }

        if (jsonObject.has("sold_items")) {
            userData.setSoldItems(jsonObject.getString("sold_items"));
        }
        if (jsonObject.has("is_verified")) {
            userData.setIsUserVerified(jsonObject.getString("is_verified"));
        }

        return userData;
    }

    /**
     * Update count modal.
     */
    public static UpdateChatCountModel parseCountModel(JSONObject jsonObject) throws JSONException {
        // With no "data" key the count keeps the model's default; with {"data":{}} optInt yields 0
        // rather than throwing.
        UpdateChatCountModel updateChatCountModel = new UpdateChatCountModel();
        if (jsonObject.has("data")) {
            JSONObject dataObject = jsonObject.optJSONObject("data");
            updateChatCountModel.setCount(dataObject.optInt("count"));
        }
        return updateChatCountModel;
    }

    /**
     * Each element of the "data" array becomes one Categories, in array order. A missing "data"
     * gives an empty list, while a non-array "data" or a non-object element throws JSONException
     * and no partial list is returned.
     */
    public static ArrayList<Categories> parseCategoriesList(String jsonString)
            throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);
        ArrayList<Categories> categoryLists = new ArrayList<Categories>();
        if (jsonObject.has("data")) {
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {

                JSONObject categoryObject = dataJsonArray.getJSONObject(i);
                Categories category = new Categories();

                if (categoryObject.has("category_id")) {
                    category.setId(categoryObject.getString("category_id"));
                }
                if (categoryObject.has("category_name")) {
                    category.setName(categoryObject.getString("category_name"));
                }
                if (categoryObject.has("category_slug")) {
                    category.setSlug(categoryObject.getString("category_slug"));
                }
                if (categoryObject.has("category_image")) {
                    category.setImage(categoryObject.getString("category_image"));
                }
                if (categoryObject.has("category_arabic")) {
                    category.setCategoryArabic(categoryObject.getString("category_arabic"));
                }
                // The key is matched exactly as "category_spenish" and its value feeds
                // setCategorySpanish.
                if (categoryObject.has("category_spenish")) {
                    category.setCategorySpanish(categoryObject.getString("category_spenish"));
                }


                categoryLists.add(category);
            }
        }
        return categoryLists;
    }


    /**
     * Every element of "data" is read twice: first by parseUserDetail for the poster's account
     * fields, then by parseProductObject for the listing fields. parseProductObject returns the
     * same instance it was given, so reassigning product keeps the user detail set just before. A
     * missing "data" gives an empty list.
     */
    public static ArrayList<Products> parseProductList(String jsonString) throws JSONException {

        JSONObject jsonObject = new JSONObject(jsonString);
        ArrayList<Products> productList = new ArrayList<Products>();
        if (jsonObject.has("data")) {
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject productObject = dataJsonArray.getJSONObject(i);
                Products product = new Products();


                product.setUserDetail(parseUserDetail(productObject));
                product = parseProductObject(product, productObject);

                productList.add(product);
            }
        }
        return productList;
    }

    /**
     * Fills the given product in place and returns that same instance. Keys absent from the object
     * leave earlier values untouched, so calling it on an already filled product merges into it
     * rather than resetting it.
     */
    private static Products parseProductObject(Products product, JSONObject jsonObj) throws JSONException {

        if (jsonObj.has("post_id"))
            product.setPostId(jsonObj.getString("post_id"));

        if (jsonObj.has("owner_user_id"))
            product.setOwnerUserId(jsonObj.getString("owner_user_id"));

        if (jsonObj.has("owner_profile_pic"))
            product.setOwnerUserProfilePic(jsonObj.optString("owner_profile_pic"));

        if (jsonObj.has("post_title"))
            product.setTitle(jsonObj.getString("post_title"));

        if (jsonObj.has("post_desc"))
            product.setDescription(jsonObj.getString("post_desc"));

        if (jsonObj.has("price"))
            product.setPrice(jsonObj.getString("price"));

        if (jsonObj.has("category_id"))
            product.setCategoryId(jsonObj.getString("category_id"));

        if (jsonObj.has("location"))
            product.setLocation(jsonObj.getString("location"));

        if (jsonObj.has("country_id"))
            product.setCountryId(jsonObj.getString("country_id"));

        if (jsonObj.has("city_id"))
            product.setCityId(jsonObj.getString("city_id"));

        if (jsonObj.has("country"))
            product.setCountry(jsonObj.getString("country"));

        if (jsonObj.has("city"))
            product.setCity(jsonObj.getString("city"));

        if (jsonObj.has("state"))
            product.setState(jsonObj.getString("state"));

        if (jsonObj.has("created_at"))
            product.setCreated_at(jsonObj.getString("created_at"));

        if (jsonObj.has("latitude"))
            product.setLatitude(jsonObj.getString("latitude"));

        if (jsonObj.has("longitude"))
            product.setLongitude(jsonObj.getString("longitude"));

        if (jsonObj.has("currency_symbol"))
            product.setCurrency_symbol(jsonObj.getString("currency_symbol"));

        // "images" is one comma-separated string, not a JSON array: "a.jpg,b.jpg" splits into two
        // entries, appended in order to the list from getAlImages, so repeated calls on the same
        // product add to that list rather than replace it. No trimming is done, so "a.jpg, b.jpg"
        // keeps the leading space on the second entry.
        if (jsonObj.has("images")) {
            String[] imagesArray = jsonObj.getString("images").split(",");
            if (imagesArray.length > 0) {
                for (int ct = 0; ct < imagesArray.length; ++ct) {
                    product.getAlImages().add(imagesArray[ct]);
                }
            }
        }

        if (jsonObj.has("is_sold"))
            product.setIsSold(jsonObj.getString("is_sold"));

        if (jsonObj.has("category_name"))
            product.setCategoryName(jsonObj.getString("category_name"));

        if (jsonObj.has("category_slug"))
            product.setCategorySlug(jsonObj.getString("category_slug"));

        if (jsonObj.has("category_arabic"))
            product.setCategoryArabic(jsonObj.getString("category_arabic"));

        if (jsonObj.has("category_spenish"))
            product.setCategorySpanish(jsonObj.getString("category_spenish"));

        if (jsonObj.has("category_image"))
            product.setCategoryImage(jsonObj.getString("category_image"));

        // A JSON null favorite_id is skipped, so the product keeps its previous value instead of
        // taking the null.
        if (jsonObj.has("favorite_id") && !jsonObj.isNull("favorite_id")) {
            product.setFavoriteId(jsonObj.getString("favorite_id"));
        }

        return product;
    }


    /**
     * Reads data.country, a nested shape unlike the other lists: each country object carries its
     * own "city" array, and each city is appended to that country's getAlCity list before the
     * country is added. Example: {"data":{"country":[{"id":"1","city":[{"id":"7"},{"id":"8"}]}]}}
     * yields one Country holding two City entries in that order. Missing "data" or "country" gives
     * an empty list, and a country without "city" keeps its city list as created.
     */
    public static ArrayList<Country> parseCountryList(String jsonString) throws JSONException {

        ArrayList<Country> arrCountry = new ArrayList<Country>();
        JSONObject jsonObject = new JSONObject(jsonString);

        if (jsonObject.has("data")) {
            JSONObject jsonDataObj = jsonObject.getJSONObject("data");
            if (jsonDataObj.has("country")) {
                JSONArray countryArray = jsonDataObj.getJSONArray("country");
                for (int i = 0; i < countryArray.length(); i++) {
                    Country objCountry = new Country();
                    JSONObject jsonObjectCountry = countryArray.getJSONObject(i);

                    if (jsonObjectCountry.has("id"))
                        objCountry.setId(jsonObjectCountry.getString("id"));

                    if (jsonObjectCountry.has("name_english"))
                        objCountry.setNameEnglish(jsonObjectCountry.getString("name_english"));

                    if (jsonObjectCountry.has("name_arabic"))
                        objCountry.setNameArabic(jsonObjectCountry.getString("name_arabic"));

                    if (jsonObjectCountry.has("city")) {
                        JSONArray cityArray = jsonObjectCountry.getJSONArray("city");
                        for (int j = 0; j < cityArray.length(); j++) {
                            City objCity = new City();
                            JSONObject cityObj = cityArray.getJSONObject(j);

                            if (cityObj.has("id"))
                                objCity.setId(cityObj.getString("id"));

                            if (cityObj.has("country_id"))
                                objCity.setCountryId(cityObj.getString("country_id"));

                            if (cityObj.has("city_english"))
                                objCity.setCityEnglish(cityObj.getString("city_english"));

                            if (cityObj.has("city_arabic"))
                                objCity.setCityArabic(cityObj.getString("city_arabic"));

                            objCountry.getAlCity().add(objCity);
                        }
                    }
                    arrCountry.add(objCountry);
                }
            }
        }
        return arrCountry;
    }

    /**
     * Each element of "data" becomes one ChatList holding the thread's last-message and
     * counterpart-user fields. A Products built from the same JSON object is attached, so post_id,
     * created_at and similar keys land in both the ChatList and its product. A missing "data"
     * gives an empty list.
     */
    public static ArrayList<ChatList> parseChatList(String jsonString) throws JSONException {

        ArrayList<ChatList> chatLists = new ArrayList<ChatList>();
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("data")) {

            JSONArray dataJsonArray = jsonObject.getJSONArray("data");

            for (int i = 0; i < dataJsonArray.length(); i++) {
                JSONObject jsonObj = dataJsonArray.getJSONObject(i);

                ChatList chatList = new ChatList();

                if (jsonObj.has("message_id"))
                    chatList.setMessageId(jsonObj.getString("message_id"));

                if (jsonObj.has("post_id"))
                    chatList.setPostId(jsonObj.getString("post_id"));

                if (jsonObj.has("from_user_id"))
                    chatList.setFromUserId(jsonObj.getString("from_user_id"));

                if (jsonObj.has("to_user_id"))
                    chatList.setToUserId(jsonObj.getString("to_user_id"));

                // The message text is read from the key "messsage" exactly; the message parsers
                // below read "message" instead.
                if (jsonObj.has("messsage"))
                    chatList.setMessage(jsonObj.getString("messsage"));

                if (jsonObj.has("is_image"))
                    chatList.setIsImage(jsonObj.getString("is_image"));

                if (jsonObj.has("is_block"))
                    chatList.setIsBlock(jsonObj.getString("is_block"));

                if (jsonObj.has("chat_random_id"))
                    chatList.setChatRandomId(jsonObj.getString("chat_random_id"));

                if (jsonObj.has("sent"))
                    chatList.setSent(jsonObj.getString("sent"));

                if (jsonObj.has("created_at"))
                    chatList.setCreatedAt(jsonObj.getString("created_at"));

                if (jsonObj.has("full_name"))
                    chatList.setFullName(jsonObj.getString("full_name"));

                if (jsonObj.has("user_id"))
                    chatList.setUserId(jsonObj.getString("user_id"));

                if (jsonObj.has("profile_pic"))
                    chatList.setProfilePic(jsonObj.getString("profile_pic"));

                if (jsonObj.has("is_login"))
                    chatList.setIsLogin(jsonObj.getString("is_login"));

                // unread_count goes through getInt, so a JSON null or non-numeric value throws
                // JSONException and the whole list is lost.
                if (jsonObj.has("unread_count"))
                    chatList.setUnread_count(jsonObj.getInt("unread_count"));

                if (jsonObj.has("rating"))
                    chatList.setRating(jsonObj.getString("rating"));

                if (jsonObj.has("owner_name"))
                    chatList.setOwner_name(jsonObj.getString("owner_name"));

                if (jsonObj.has("is_favourite"))
                    chatList.setIs_favourite(jsonObj.getString("is_favourite"));

                // A fresh Products per entry keeps each thread's image list separate, since
                // parseProductObject appends to the list it finds.
                chatList.setProductData(parseProductObject(new Products(), jsonObj));
                chatLists.add(chatList);
            }

        }
        return chatLists;
    }

    /**
     * Parses "data" as an array of messages through parseChatMessageObject, keeping array order; a
     * missing "data" gives an empty list.
     */
    public static ArrayList<ChatMessage> parseChatMessage(String jsonString) throws JSONException {

        ArrayList<ChatMessage> chatMessageList = new ArrayList<ChatMessage>();

        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("data")) {

            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {

                JSONObject chatMessageObj = dataJsonArray.getJSONObject(i);
                ChatMessage chatMessage = parseChatMessageObject(chatMessageObj);
                chatMessageList.add(chatMessage);
            }
        }
        return chatMessageList;
    }


    /**
     * Only the presence of "status_code" is checked, not its value, so a reply with a status_code
     * but no "data" object throws JSONException. Without status_code an empty ChatMessage is
     * returned.
     */
    public static ChatMessage parseSendMessage(String jsonString) throws JSONException {

        ChatMessage chatMessage = new ChatMessage();

        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("status_code")) {
            chatMessage = parseChatMessageObject(jsonObject.getJSONObject("data"));
        }
        return chatMessage;
    }


    /**
     * Reads the message fields from the top level of the given object rather than from a "data"
     * member.
     */
    public static ChatMessage parseChatNotification(JSONObject jsonObject) throws JSONException {
        return parseChatMessageObject(jsonObject);
    }


    /**
     * Reads the five message keys shared by the list, send and notification paths. The chat id
     * comes from "random_uniqu_id" here, whereas parseChatList reads "chat_random_id".
     */
    private static ChatMessage parseChatMessageObject(JSONObject cmsgObj) throws JSONException {

        ChatMessage chatMessage = new ChatMessage();

        if (cmsgObj.has("post_id"))
            chatMessage.setPostId(cmsgObj.getString("post_id"));

        if (cmsgObj.has("from_user_id"))
            chatMessage.setFromUserId(cmsgObj.getString("from_user_id"));

        if (cmsgObj.has("to_user_id"))
            chatMessage.setToUserId(cmsgObj.getString("to_user_id"));

        if (cmsgObj.has("message"))
            chatMessage.setMessage(cmsgObj.getString("message"));

        if (cmsgObj.has("random_uniqu_id"))
            chatMessage.setChatRandomId(cmsgObj.getString("random_uniqu_id"));

        return chatMessage;
    }

    /**
     * For each element of "data", top-level keys give the notification id, user and type, then
     * "notification_object" is merged in by parseNotificationObject, and created_at is read last.
     * Because the nested object may also carry a user_id, its value overwrites the top-level one
     * when both are present.
     */
    public static ArrayList<NotificationList> parseNotificationList(String jsonString) throws JSONException {

        ArrayList<NotificationList> notificationLists = new ArrayList<NotificationList>();
        JSONObject jsonObject = new JSONObject(jsonString);
        if (jsonObject.has("data")) {
            JSONArray dataJsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < dataJsonArray.length(); i++) {

                JSONObject notificationObj = dataJsonArray.getJSONObject(i);
                NotificationList notificationList = new NotificationList();

                if (notificationObj.has("notification_id"))
                    notificationList.setId(notificationObj.getString("notification_id"));

                if (notificationObj.has("user_id"))
                    notificationList.setUserId(notificationObj.getString("user_id"));

                if (notificationObj.has("notification_type"))
                    notificationList.setNotificationType(notificationObj.getString("notification_type"));

                if (notificationObj.has("notification_object")) {
                    JSONObject objNotification = notificationObj.getJSONObject("notification_object");
                    // The helper returns the instance it was given, so this reassignment keeps the
                    // id and type set above.
                    notificationList = parseNotificationObject(notificationList, objNotification);
                }
                if (notificationObj.has("created_at"))
                    notificationList.setCreatedAt(notificationObj.getString("created_at"));
                notificationLists.add(notificationList);

            }

        }
        return notificationLists;
    }

    /**
     * Merges post, category and account fields from the nested object into the given
     * NotificationList and returns that same instance; absent keys leave earlier values. It reads
     * much of what parseProductObject and parseUserDetail read, but not country, city, state,
     * coordinates, currency_symbol or the Arabic and "spenish" category names.
     */
    public static NotificationList parseNotificationObject(NotificationList notificationList, JSONObject objNotification) throws JSONException {

        if (objNotification.has("admin_message"))
            notificationList.setAdminMessage(objNotification.getString("admin_message"));

        if (objNotification.has("post_id"))
            notificationList.setPostId(objNotification.getString("post_id"));

        if (objNotification.has("owner_user_id"))
            notificationList.setOwnerUserId(objNotification.getString("owner_user_id"));

        if (objNotification.has("post_title"))
            notificationList.setTitle(objNotification.getString("post_title"));

        if (objNotification.has("post_desc"))
            notificationList.setDescription(objNotification.getString("post_desc"));

        if (objNotification.has("price"))
            notificationList.setPrice(objNotification.getString("price"));

        if (objNotification.has("category_id"))
            notificationList.setCategoryId(objNotification.getString("category_id"));

        if (objNotification.has("location"))
            notificationList.setLocation(objNotification.getString("location"));

        if (objNotification.has("country_id"))
            notificationList.setCountryId(objNotification.getString("country_id"));

        if (objNotification.has("city_id"))
            notificationList.setCityId(objNotification.getString("city_id"));

        // Same comma split as in parseProductObject: "x.png,y.png" appends two entries to
        // getAlImages.
        if (objNotification.has("images")) {
            String[] imagesArray = objNotification.getString("images").split(",");
            if (imagesArray.length > 0) {
                for (int ct = 0; ct < imagesArray.length; ++ct) {
                    notificationList.getAlImages().add(imagesArray[ct]);
                }
            }
        }

        if (objNotification.has("is_sold"))
            notificationList.setIsSold(objNotification.getString("is_sold"));

        if (objNotification.has("category_name"))
            notificationList.setCategoryName(objNotification.getString("category_name"));

        if (objNotification.has("category_slug"))
            notificationList.setCategorySlug(objNotification.getString("category_slug"));

        if (objNotification.has("category_image"))
            notificationList.setCategoryImage(objNotification.getString("category_image"));

        if (objNotification.has("favorite_id") && !objNotification.isNull("favorite_id")) {
            notificationList.setFavoriteId(objNotification.getString("favorite_id"));
        }

        if (objNotification.has("user_id"))
            notificationList.setUserId(objNotification.getString("user_id"));

        if (objNotification.has("fb_id"))
            notificationList.setFbId(objNotification.getString("fb_id"));

        if (objNotification.has("full_name"))
            notificationList.setFullName(objNotification.getString("full_name"));

        if (objNotification.has("email"))
            notificationList.setEmail(objNotification.getString("email"));

        if (objNotification.has("profile_pic"))
            notificationList.setProfilePic(objNotification.getString("profile_pic"));

        if (objNotification.has("token"))
            notificationList.setUserToken(objNotification.getString("token"));

        // A JSON null rating is skipped because getInt would throw; rating_star is kept as a
        // string.
        if (objNotification.has("rating") && !objNotification.isNull("rating"))
            notificationList.setRating(objNotification.getInt("rating"));

        if (objNotification.has("rating_star"))
            notificationList.setRatingStar(objNotification.getString("rating_star"));

        return notificationList;
    }

    /**
     * Parse new user data
     */
    public static UserData newUserSignIn(String jsonString) {
        // Reads a different sign-in reply shape from parseUserSignUp: success is status_code 200
        // rather than status "success", and the keys are "id", "name", "mobile_no",
        // "profile_thumb", "profile", "joining_date" and "ratting". A missing status_code reads as
        // 0 through optInt, so any other status leaves the returned UserData blank.
        UserData userData = new UserData();
        // A JSONException is caught and printed, and the partly filled UserData is returned.
        // Callers can only tell malformed input from a failed status by checking fields such as
        // the user id.
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("status_code") == SUCCESS_CODE) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                if (dataObject.has("id")) {
                    userData.setUserId(dataObject.optString("id"));
                }
                if (dataObject.has("name")) {
                    userData.setFullName(dataObject.optString("name"));
                }
                if (dataObject.has("email")) {
                    userData.setEmail(dataObject.optString("email"));
                }
                if (dataObject.has("mobile_no")) {
                    userData.setMobile(dataObject.optString("mobile_no"));
                }

                if (dataObject.has("profile_thumb")) {
                    userData.setProfilePicThumb(dataObject.optString("profile_thumb"));
                }

                if (dataObject.has("profile")) {
                    userData.setProfilePicOriginal(dataObject.optString("profile"));
                }

                if (dataObject.has("joining_date")) {
                    userData.setCreated_id(dataObject.optString("joining_date"));
                }
                if (dataObject.has("token")) {
                    userData.setUserToken(dataObject.optString("token"));
                }

                if (dataObject.has("ratting")) {
                    // optInt turns a non-numeric "ratting" into 0 instead of throwing.
                    userData.setRating(dataObject.optInt("ratting"));
                }

                // Each history entry is stored through toString, so numbers become their text
                // form: ["shoes", 12] becomes "shoes" and "12".
                if (dataObject.has("search_history")) {
                    JSONArray searchArray = dataObject.optJSONArray("search_history");
                    ArrayList<String> searchHistoryList = new ArrayList<String>();
                    for (int i = 0; i < searchArray.length(); i++) {
                        searchHistoryList.add(searchArray.opt(i).toString());
                    }
                    userData.setSearchHistory(searchHistoryList);
                    // Logged at error level as a size trace only; the return value does not depend
                    // on it.
                    Log.e(ParseJson.class.getSimpleName(), "Session history list size == " + userData.getSearchHistory().size());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return userData;
    }

    /**
     * Parsing the user multiple sale post details
     */
    public static List<NewProducts.Record> parseUserSalePost(String jsonString) throws Exception {
        // Returns records from data.records when status_code is 200, otherwise an empty list.
        // Record is an inner class, so each one is created from its own NewProducts instance
        // through newProducts.new Record(). Numeric fields such as id, user_id, is_sold, is_free
        // and is_favourite go through optInt, so a present but non-numeric value becomes 0 instead
        // of throwing.
        List<NewProducts.Record> newProductsList = new ArrayList<NewProducts.Record>();

        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("status_code") == SUCCESS_CODE) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                JSONArray recordArray = dataObject.optJSONArray("records");
                for (int i = 0; i < recordArray.length(); i++) {
                    NewProducts newProducts = new NewProducts();
                    NewProducts.Record record = newProducts.new Record();
                    JSONObject recordObject = recordArray.optJSONObject(i);

                    if (recordObject.has("id")) {
                        record.setId(recordObject.optInt("id"));
                    }
                    if (recordObject.has("title")) {
                        record.setTitle(recordObject.optString("title"));
                    }
                    if (recordObject.has("price")) {
                        record.setPrice(recordObject.optString("price"));
                    }
                    if (recordObject.has("currency_symbol")) {
                        record.setCurrencySymbol(recordObject.optString("currency_symbol"));
                    }
                    if (recordObject.has("user_id")) {
                        record.setUserId(recordObject.optInt("user_id"));
                    }
                    if (recordObject.has("thumb")) {
                        record.setThumb(recordObject.optString("thumb"));
                    }
                    if (recordObject.has("image")) {
                        record.setImage(recordObject.optString("image"));
                    }
                    if (recordObject.has("is_sold")) {
                        record.setIsSold(recordObject.optInt("is_sold"));
                    }
                    if (recordObject.has("is_free")) {
                        record.setIsFree(recordObject.optInt("is_free"));
                    }

                    if (recordObject.has("desc")) {
                        record.setDesc(recordObject.optString("desc"));
                    }
                    if (recordObject.has("distance")) {
                        record.setDistance(recordObject.optString("distance"));
                    }
                    if (recordObject.has("is_favourite")) {
                        record.setIsFavourite(recordObject.optInt("is_favourite"));
                    }

                    // contains compares through Record's equals, so that method decides what
                    // counts as a duplicate; the first copy is kept in its position and later ones
                    // are dropped.
                    if (!newProductsList.contains(record)) {
                        newProductsList.add(record);
                    }
                }
            }
        } catch (JSONException e) {
            // A malformed reply is the caller's failure, not an empty list.
            throw e;
        }
        return newProductsList;
    }

    /**
     * Parsing the user sale post count
     */
    public static int parsePostCount(String jsonString) throws Exception {
        // Returns data.count when status_code is 200 and 0 otherwise, so a failed status and a
        // real count of zero both yield 0. Malformed JSON is rethrown rather than mapped to 0.
        int count = 0;
        try {
            JSONObject jsonObject = new JSONObject(jsonString);
            if (jsonObject.optInt("status_code") == SUCCESS_CODE) {
                JSONObject dataObject = jsonObject.optJSONObject("data");
                count = dataObject.optInt("count");
            }
        } catch (JSONException e) {
            // A malformed reply is the caller's failure, not a count of 0.
            throw e;
        }
        return count;
    }
}
