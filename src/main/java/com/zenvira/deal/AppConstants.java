/*
 * Holds the app-wide constants: server endpoint URLs, file URLs for uploaded images, broadcast
 * action names, the preferences file name, chat connection settings and flags. Every URL is built
 * once, when the class is first loaded, from an optional server override read from a system
 * property. As a result, the choice of server cannot change while the process runs.
 */
package com.zenvira.deal;

public class AppConstants {

    public static final String FACEBOOK_PLACEMENT_ID = "YOUR_PLACEMENT_ID";
    public static final String FACEBOOK_PLACEMENT_ID_NATIVE = "YOUR_PLACEMENT_ID_NATIVE";
    public static final String FACEBOOK_PLACEMENT_ID_INTERSTITIAL = "YOUR_PLACEMENT_ID_INTERSTITIAL";

    public static final String DEBUG_TAG = "Deals";
    public static final int DEVICE_TYPE = 1;

    // the setting "deal.server" (e.g. http://127.0.0.1:8080) points the app at another server
    public static final String SERVER = System.getProperty("deal.server");
    /**
     * With no override, both bases use the built-in hosts. With one, the value is joined to
     * /api/v1/ with a leading slash, so it is given without a trailing one. A host and port value
     * then yields URL_LOGIN as that value plus /api/v1/login.
     */
    public static final String URL_BASE = SERVER == null ? "http://api.marketplace.example/api/v1/" : SERVER + "/api/v1/";
    public static final String URL_FILES = SERVER == null ? "http://marketplace.example/" : SERVER + "/";
    public static final String URL_LOGIN = URL_BASE + "login";
    public static final String URL_SIGNUP = URL_BASE + "register";
    public static final String URL_FB_LOGIN = URL_BASE + "social-login";
    public static final String URL_CATEGORY_LIST = URL_BASE + "category";
    public static final String URL_GET_PROFILE_INFO = URL_BASE + "myProfile";
    /**
     * Endpoints ending in a slash are built to have an id path segment appended, such as a user or
     * post id.
     */
    public static final String URL_GET_PROFILE_DATA = URL_BASE + "user/details/";
    public static final String URL_UPDATE_PROFILE = URL_BASE + "user/update";
    public static final String URL_UPDATE_PROFILE_IMAGE = URL_BASE + "user/update-profile-pic";
    public static final String URL_GET_POST = URL_BASE + "post/user/";
    public static final String URL_UPDATE_POST = URL_BASE + "post/update/";
    public static final String URL_UPDATE_POST_IMAGE = URL_BASE + "post/update/image/";
    public static final String URL_ADD_POST = URL_BASE + "post/create";
    public static final String URL_GET_PRODUCT_DETAIL = URL_BASE + "post/details/";
    public static final String URL_LIST_PRODUCT = URL_BASE + "post/list";
    public static final String URL_GUEST_LIST_PRODUCT = URL_BASE + "post/list/guest";
    public static final String URL_DELETE_POST = URL_BASE + "post/delete/";
    public static final String URL_REVIEW_RATE = URL_BASE + "user/review";
    public static final String URL_ADD_RATE = URL_BASE + "post/sold/";
    public static final String URL_REPORT_ITEM = URL_BASE + "post/report/";
    public static final String URL_UPLOAD_IMAGE = URL_BASE + "chat/image_upload";
    public static final String URL_ADD_MESSAGE = URL_BASE + "openfire/send-notification";
    public static final String URL_MESSAGE_LIST = URL_BASE + "chat/list";
    public static final String URL_GET_MESSAGE = URL_BASE + "chat/message/history";
    public static final String URL_ADD_ROSTER = URL_BASE + "user/roster/add";
    public static final String URL_FAVORITE_ITEM = URL_BASE + "post/save/";
    public static final String URL_GET_FAVORITE_LIST = URL_BASE + "post/save/list";
    public static final String URL_GET_BUYER_LIST = URL_BASE + "post/chat/user/";
    public static final String URL_GET_UPDATE_COUNT = URL_BASE + "chat/message/count";
    public static final String URL_ADD_SEARCH_HISTORY = URL_BASE + "post/search";
    public static final String URL_GET_SEARCH_HISTORY = URL_BASE + "user/search";
    public static final String URL_REPOST = URL_BASE + "post/repost/";
    public static final String URL_GET_NOTIFICATION = URL_BASE + "user/notification";
    public static final String URL_CHANGE_PASSWORD = URL_BASE + "user/change-password";
    public static final String URL_FORGOT_PASSWORD = URL_BASE + "forgot-password";
    public static final String URL_COUNTRY_LIST = URL_BASE + "get-county-detail";
    public static final String URL_BLOCK_USER = URL_BASE + "block-user";
    /**
     * File URLs hang off URL_FILES instead of URL_BASE, so they sit outside the /api/v1/ path.
     */
    public static final String URL_CATEGORY_IMAGE = URL_FILES + "upload/category/";
    public static final String URL_PROFILE_IMAGE = URL_FILES + "upload/user/";
    public static final String URL_POST_IMAGE = URL_FILES + "upload/post/";
    public static final String URL_MESSAGE_IMAGE = URL_FILES + "upload/message/";

    /**
     * Action strings used to tag message and notification broadcasts.
     */
    public static final String BROAD_CAST_MESSAGE = "MESSAGE_BROADCAST";
    public static final String BROAD_CAST_NOTIFICATION = "NOTIFICATION_BROADCAST";

    public static final String PREFS_FILE_NAME_PARAM = "DEALS.PREF";

    public static final String XMPP_DOMAIN_ID = "203.0.113.10";
    public static final String XMPP_DOMAIN_PASSWORD = "YOUR_XMPP_PASSWORD";
    /**
     * The suffix is an @ sign plus the domain id, appended to a user name to form a full XMPP
     * address on this domain.
     */
    public static final String XMPP_DOMAIN_ID_APPEND = "@" + XMPP_DOMAIN_ID;

    public static final String NOTIFICATION_GCM_TOKEN_FETCHED = "NOTIFICATION_GCM_TOKEN_FETCHED";

    /**
     * This is the only non-final field, so it is shared mutable state for the whole process. It
     * starts false until some code sets it.
     */
    public static boolean IS_INTERNET_AVAILABLE = false;

    /**
     * A compile-time constant, so checks against it are fixed when the code is built.
     */
    public static final boolean DEBUG = true;

    public static final String FEEDBACK_EMAIL = "feedback@marketplace.example";
}
