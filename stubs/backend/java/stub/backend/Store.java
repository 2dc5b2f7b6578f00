// Stand-in for the app's REST backend, which this machine does not have: the in-memory state and the endpoint logic of notes/api.md.
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import stub.backend.BackendServer.Req;
import stub.backend.Json.Resp;

import static stub.backend.Json.fail;
import static stub.backend.Json.obj;
import static stub.backend.Json.ok;

final class Store {

    static final class User {
        int id;
        String name = "", email = "", password, fbId = "", deviceToken = "", mobile = "0", address = "";
        String latitude = "0", longitude = "0", pic = "";
        long joined;
        final List<String> search = new ArrayList<String>();
    }

    static final class Img {
        int id;
        String file;
    }

    static final class Post {
        int id, userId, categoryId, subCategoryId, isSold, isFree;
        String title = "", desc = "", price = "0", symbol = "", location = "", country = "", city = "", state = "";
        String latitude = "0", longitude = "0";
        long createdAt;
        boolean deleted;
        final List<Img> images = new ArrayList<Img>();
    }

    static final class Category {
        int id;
        String name, slug, arabic, spanish, image;
        final List<Sub> subs = new ArrayList<Sub>();
    }

    static final class Sub {
        int id, categoryId;
        String slug, arabic, spanish;
    }

    static final class Conv {
        String id;
        int postId, ownerId, buyerId, isBlock, blockedBy;
        long lastAt;
        final Map<Integer, Integer> unread = new HashMap<Integer, Integer>();

        int other(int me) {
            return me == ownerId ? buyerId : ownerId;
        }
    }

    static final class Msg {
        int id, postId, from, to;
        String convId, type, message;
        long sent;
    }

    static final class Note {
        int id, userId, fromUserId, postId, isReview;
        String message;
        long createdAt;
    }

    static final class Rating {
        int from, to, postId;
        double value;
    }

    private JsonObject seed;
    private int staticMapRgb = 0x8BC34A;
    byte[] staticMap;

    final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
    final Map<String, Integer> tokens = new HashMap<String, Integer>();
    final Map<Integer, Post> posts = new LinkedHashMap<Integer, Post>();
    final Map<Integer, Category> categories = new LinkedHashMap<Integer, Category>();
    final Map<Integer, Set<Integer>> favourites = new HashMap<Integer, Set<Integer>>();
    final Map<String, Conv> convs = new LinkedHashMap<String, Conv>();
    final List<Msg> messages = new ArrayList<Msg>();
    final List<Note> notes = new ArrayList<Note>();
    final List<Rating> ratings = new ArrayList<Rating>();
    final List<Map<String, Object>> reports = new ArrayList<Map<String, Object>>();
    final List<Map<String, Object>> blocks = new ArrayList<Map<String, Object>>();
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Map<String, List<Map<String, Object>>> outbox = new HashMap<String, List<Map<String, Object>>>();
    private int nextUser, nextPost, nextImg, nextMsg, nextNote, nextFile;

    Store() {
        InputStream in = Store.class.getResourceAsStream("/backend/seed.json");
        if (in == null) {
            throw new IllegalStateException("/backend/seed.json is not on the class path");
        }
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        if (seed.has("staticmap_color")) {
            staticMapRgb = rgb(seed.get("staticmap_color").getAsString());
        }
        staticMap = Multipart.png(staticMapRgb, 64, 64);
        reset();
    }

    private static int rgb(String hex) {
        return Integer.parseInt(hex.replace("#", ""), 16);
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    // ---------------------------------------------------------------- state

    synchronized void reset() {
        users.clear();
        tokens.clear();
        posts.clear();
        categories.clear();
        favourites.clear();
        convs.clear();
        messages.clear();
        notes.clear();
        ratings.clear();
        reports.clear();
        blocks.clear();
        files.clear();
        outbox.clear();
        nextUser = nextPost = nextImg = nextMsg = nextNote = nextFile = 0;
        for (JsonElement ce : seed.getAsJsonArray("categories")) {
            JsonObject c = ce.getAsJsonObject();
            Category cat = new Category();
            cat.id = c.get("id").getAsInt();
            cat.name = s(c, "name");
            cat.slug = s(c, "slug");
            cat.arabic = s(c, "arabic");
            cat.spanish = s(c, "spanish");
            cat.image = s(c, "image");
            if (!cat.image.isEmpty()) {
                files.put("category/" + cat.image, Multipart.png(c.has("color") ? rgb(s(c, "color")) : 0x999999, 96, 96));
            }
            for (JsonElement se : c.getAsJsonArray("sub")) {
                JsonObject so = se.getAsJsonObject();
                Sub sub = new Sub();
                sub.id = so.get("id").getAsInt();
                sub.categoryId = cat.id;
                sub.slug = s(so, "slug");
                sub.arabic = s(so, "arabic");
                sub.spanish = s(so, "spanish");
                cat.subs.add(sub);
            }
            categories.put(cat.id, cat);
        }
        if (seed.has("users")) {
            for (JsonElement ue : seed.getAsJsonArray("users")) {
                JsonObject uo = ue.getAsJsonObject();
                newUser(s(uo, "name"), s(uo, "email"), s(uo, "password"));
            }
        }
        if (seed.has("posts")) {
            for (JsonElement pe : seed.getAsJsonArray("posts")) {
                JsonObject po = pe.getAsJsonObject();
                Post p = new Post();
                p.id = ++nextPost;
                p.userId = byEmail(s(po, "user")).id;
                p.title = s(po, "title");
                p.desc = s(po, "desc");
                p.symbol = s(po, "currency_symbol");
                p.categoryId = po.get("category_id").getAsInt();
                p.subCategoryId = po.has("sub_category_id") ? po.get("sub_category_id").getAsInt() : 0;
                p.location = s(po, "location");
                p.country = s(po, "country");
                p.city = s(po, "city");
                p.state = s(po, "state");
                p.latitude = s(po, "latitude");
                p.longitude = s(po, "longitude");
                p.createdAt = System.currentTimeMillis() - (1000L * 60 * 60 * (10 - p.id));
                applyPrice(p, s(po, "price"));
                for (JsonElement col : po.getAsJsonArray("colors")) {
                    addImage(p, Multipart.png(rgb(col.getAsString()), 120, 90));
                }
                posts.put(p.id, p);
            }
        }
    }

    private User newUser(String name, String email, String password) {
        User u = new User();
        u.id = ++nextUser;
        u.name = name;
        u.email = email;
        u.password = password;
        u.joined = System.currentTimeMillis();
        users.put(u.id, u);
        return u;
    }

    private User byEmail(String email) {
        for (User u : users.values()) {
            if (u.email.equalsIgnoreCase(email.trim())) {
                return u;
            }
        }
        return null;
    }

    synchronized User auth(String bearer) {
        Integer id = bearer == null || bearer.isEmpty() ? null : tokens.get(bearer);
        return id == null ? null : users.get(id);
    }

    private String issue(User u) {
        String t = UUID.randomUUID().toString();
        tokens.put(t, u.id);
        return t;
    }

    /** One device token belongs to the last user who signed in with it. */
    private void setDevice(User u, String deviceToken) {
        if (deviceToken == null || deviceToken.isEmpty()) {
            return;
        }
        for (User o : users.values()) {
            if (deviceToken.equals(o.deviceToken)) {
                o.deviceToken = "";
            }
        }
        u.deviceToken = deviceToken;
    }

    synchronized void expireSessions() {
        tokens.clear();
    }

    synchronized List<Map<String, Object>> takePushes(String deviceToken) {
        List<Map<String, Object>> l = outbox.remove(deviceToken);
        return l == null ? new ArrayList<Map<String, Object>>() : l;
    }

    private void push(User to, Map<String, String> data, String title, String body) {
        if (to == null || to.deviceToken.isEmpty()) {
            return;
        }
        Map<String, Object> p = new LinkedHashMap<String, Object>();
        p.put("data", data);
        p.put("notification", body == null ? null : obj("title", title, "body", body));
        List<Map<String, Object>> l = outbox.get(to.deviceToken);
        if (l == null) {
            l = new ArrayList<Map<String, Object>>();
            outbox.put(to.deviceToken, l);
        }
        l.add(p);
    }

    synchronized byte[] file(String kind, String name) {
        return files.get(kind + "/" + name);
    }

    private String saveFile(String kind, String prefix, byte[] data) {
        String name = prefix + "_" + (++nextFile) + "." + Multipart.ext(data);
        files.put(kind + "/" + name, data);
        return name;
    }

    private void addImage(Post p, byte[] data) {
        Img i = new Img();
        i.id = ++nextImg;
        i.file = saveFile("post", "post" + p.id, data);
        p.images.add(i);
    }

    // ---------------------------------------------------------------- formats

    private static String local(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(ms));
    }

    private static String utc(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    private static int toInt(String v, int def) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double toDouble(String v, double def) {
        try {
            return Double.parseDouble(v.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private double rating(int userId) {
        double sum = 0;
        int n = 0;
        for (Rating r : ratings) {
            if (r.to == userId) {
                sum += r.value;
                n++;
            }
        }
        return n == 0 ? 0.0 : Math.round(sum / n * 10) / 10.0;
    }

    private int soldItems(int userId) {
        int n = 0;
        for (Post p : posts.values()) {
            if (p.userId == userId && !p.deleted && p.isSold == 1) {
                n++;
            }
        }
        return n;
    }

    private static String picUrl(Req r, User u) {
        return u.pic.isEmpty() ? "" : r.base + "/upload/user/" + u.pic;
    }

    private static String imgUrl(Req r, Img i) {
        return r.base + "/upload/post/" + i.file;
    }

    private static String firstImg(Req r, Post p) {
        return p.images.isEmpty() ? "" : imgUrl(r, p.images.get(0));
    }

    /** The login/register/profile user object (api.md §3.1). */
    private Map<String, Object> userJson(Req r, User u, String token) {
        String url = picUrl(r, u);
        double rate = rating(u.id);
        return obj("id", u.id, "user_id", u.id, "name", u.name, "full_name", u.name, "email", u.email,
                "mobile_no", u.mobile, "fb_id", u.fbId, "address", u.address, "latitude", u.latitude, "longitude", u.longitude,
                "profile_thumb", url, "profile", url, "profile_pic", u.pic, "joining_date", local(u.joined),
                "created_at", local(u.joined), "token", token, "ratting", rate, "rating", (int) Math.round(rate),
                "sold_items", soldItems(u.id), "is_verified", "1", "search_history", new ArrayList<String>(u.search));
    }

    private Map<String, Object> userBrief(Req r, User u) {
        return obj("id", u.id, "name", u.name, "email", u.email, "profile_thumb", picUrl(r, u), "ratting", rating(u.id),
                "joining_date", local(u.joined));
    }

    private boolean isFavourite(User me, Post p) {
        Set<Integer> f = me == null ? null : favourites.get(me.id);
        return f != null && f.contains(p.id);
    }

    private static String distance(Req r, Post p) {
        double lat = toDouble(r.p("latitude"), Double.NaN), lng = toDouble(r.p("longitude"), Double.NaN);
        double plat = toDouble(p.latitude, Double.NaN), plng = toDouble(p.longitude, Double.NaN);
        if (Double.isNaN(lat) || Double.isNaN(lng) || Double.isNaN(plat) || Double.isNaN(plng)) {
            return "0";
        }
        double dLat = Math.toRadians(plat - lat), dLng = Math.toRadians(plng - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(plat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return String.format(Locale.US, "%.1f", 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** A list record (api.md §3.8). */
    private Map<String, Object> record(Req r, User me, Post p) {
        String img = firstImg(r, p);
        return obj("id", p.id, "title", p.title, "price", p.price, "currency_symbol", p.symbol, "user_id", p.userId,
                "thumb", img, "image", img, "is_sold", p.isSold, "is_free", p.isFree, "desc", p.desc,
                "distance", distance(r, p), "is_favourite", isFavourite(me, p) ? 1 : 0, "category_id", p.categoryId,
                "sub_category_id", p.subCategoryId, "created_at", local(p.createdAt));
    }

    private Map<String, Object> categoryJson(Req r, Category c) {
        return obj("id", c.id, "category_id", c.id, "category_name", c.name, "category_slug", c.slug,
                "category_arabic", c.arabic, "category_spenish", c.spanish, "category_image", c.image);
    }

    private Map<String, Object> subJson(Sub s) {
        return obj("id", s.id, "sub_category_id", s.id, "category_id", s.categoryId, "sub_category_name", s.slug,
                "sub_category_slug", s.slug, "sub_category_arabic", s.arabic, "sub_category_spenish", s.spanish);
    }

    private Sub sub(int id) {
        for (Category c : categories.values()) {
            for (Sub s : c.subs) {
                if (s.id == id) {
                    return s;
                }
            }
        }
        return null;
    }

    /** The post/details data object (ProductDetailsModel.Data). */
    private Map<String, Object> details(Req r, User me, Post p) {
        Map<String, Object> m = record(r, me, p);
        m.put("description", p.desc);
        m.put("location", p.location);
        m.put("address", p.location);
        m.put("latitude", p.latitude);
        m.put("longitude", p.longitude);
        m.put("country", p.country);
        m.put("city", p.city);
        m.put("state", p.state);
        m.put("country_id", p.country);
        m.put("city_id", p.city);
        Category c = categories.get(p.categoryId);
        m.put("category", c == null ? obj("id", p.categoryId, "category_name", "", "category_slug", "",
                "category_arabic", "", "category_spenish", "", "category_image", "") : categoryJson(r, c));
        Sub s = sub(p.subCategoryId);
        m.put("sub_category", s == null ? obj("id", 0, "sub_category_id", 0, "category_id", p.categoryId, "sub_category_name", "",
                "sub_category_slug", "", "sub_category_arabic", "", "sub_category_spenish", "") : subJson(s));
        List<Object> imgs = new ArrayList<Object>();
        for (Img i : p.images) {
            imgs.add(obj("id", i.id, "image", imgUrl(r, i), "thumb", imgUrl(r, i)));
        }
        m.put("images", imgs);
        User owner = users.get(p.userId);
        m.put("user", owner == null ? obj("id", p.userId, "name", "", "profile_thumb", "", "ratting", 0.0, "joining_date", "")
                : userBrief(r, owner));
        return m;
    }

    private static Map<String, Object> page(List<Object> all, int offset) {
        int from = Math.min(Math.max(offset, 0), all.size());
        return obj("count", all.size(), "records", new ArrayList<Object>(all.subList(from, all.size())));
    }

    private List<Post> newestFirst(Iterable<Post> in) {
        List<Post> l = new ArrayList<Post>();
        for (Post p : in) {
            if (!p.deleted) {
                l.add(p);
            }
        }
        Collections.sort(l, new Comparator<Post>() {
            @Override
            public int compare(Post a, Post b) {
                return a.createdAt != b.createdAt ? Long.compare(b.createdAt, a.createdAt) : b.id - a.id;
            }
        });
        return l;
    }

    /** api.md §3.10: a word or "" as price means free; so does the "free" category. */
    private void applyPrice(Post p, String price) {
        String pr = price == null ? "" : price.trim();
        boolean numeric = pr.matches("\\d+(\\.\\d+)?");
        Category c = categories.get(p.categoryId);
        boolean freeCat = c != null && "free".equalsIgnoreCase(c.slug);
        p.price = numeric && !freeCat ? pr : "0";
        p.isFree = !numeric || freeCat ? 1 : 0;
    }

    private Post livePost(int id) {
        Post p = posts.get(id);
        return p == null || p.deleted ? null : p;
    }

    // ---------------------------------------------------------------- account

    synchronized Resp login(Req r) {
        User u = byEmail(r.p("email"));
        if (u == null || u.password == null || !u.password.equals(r.p("password"))) {
            return Json.json(401, obj("status_code", 401, "message", "Invalid email or password"));
        }
        setDevice(u, r.p("device_token"));
        return ok("Login successful", userJson(r, u, issue(u)));
    }

    synchronized Resp register(Req r) {
        String email = r.p("email").trim();
        if (email.isEmpty() || byEmail(email) != null) {
            return fail(400, "User already exists");
        }
        String name = r.p("full_name").isEmpty() ? r.p("username") : r.p("full_name");
        User u = newUser(name, email, r.p("password"));
        if (r.has("mobile_no")) {
            u.mobile = r.p("mobile_no");
        }
        u.address = r.p("address");
        if (r.has("latitude")) {
            u.latitude = r.p("latitude");
        }
        if (r.has("longitude")) {
            u.longitude = r.p("longitude");
        }
        setDevice(u, r.p("device_token"));
        return ok("Registration successful", userJson(r, u, issue(u)));
    }

    synchronized Resp socialLogin(Req r) {
        String fbId = r.p("fb_id").trim(), email = r.p("email").trim();
        if (fbId.isEmpty() && email.isEmpty()) {
            return Json.json(200, obj("status_code", 400, "message", "Email is required", "msg", "Email is required"));
        }
        User u = null;
        if (!fbId.isEmpty()) {
            for (User o : users.values()) {
                if (fbId.equals(o.fbId)) {
                    u = o;
                }
            }
        }
        if (u == null && !email.isEmpty()) {
            u = byEmail(email);
        }
        if (u == null) {
            u = newUser(r.p("full_name"), email, null);
        }
        if (u.fbId.isEmpty()) {
            u.fbId = fbId;
        }
        setDevice(u, r.p("device_token"));
        return ok("Login successful", userJson(r, u, issue(u)));
    }

    synchronized Resp forgotPassword(Req r) {
        if (r.p("email").trim().isEmpty() || byEmail(r.p("email")) == null) {
            return fail(404, "Email not found");
        }
        return ok("A password reset link has been sent to your e-mail", null);
    }

    synchronized Resp updateProfile(Req r, User me) {
        if (!r.p("full_name").trim().isEmpty()) {
            me.name = r.p("full_name").trim();
        }
        if (r.has("mobile_no")) {
            me.mobile = r.p("mobile_no");
        }
        return ok("Profile updated", userJson(r, me, r.bearer()));
    }

    synchronized Resp updateProfilePic(Req r, User me) {
        Multipart.Part f = r.files.get("profile_pic");
        if (f == null && !r.files.isEmpty()) {
            f = r.files.values().iterator().next();
        }
        if (f == null || f.data.length == 0) {
            return fail(400, "No image");
        }
        me.pic = saveFile("user", "user" + me.id, f.data);
        return ok("Profile picture updated", userJson(r, me, r.bearer()));
    }

    synchronized Resp myProfile(Req r, User me) {
        return ok("Profile", userJson(r, me, r.bearer()));
    }

    synchronized Resp userDetails(Req r, int id) {
        User u = users.get(id);
        if (u == null) {
            return fail(404, "User not found");
        }
        Map<String, Object> m = userBrief(r, u);
        m.put("profile", picUrl(r, u));
        m.put("sold_items", soldItems(u.id));
        return ok("User details", m);
    }

    synchronized Resp changePassword(Req r, User me) {
        if (me.password == null || !me.password.equals(r.p("old_password"))) {
            return fail(400, "Old password is incorrect");
        }
        if (r.p("new_password").isEmpty()) {
            return fail(400, "New password is required");
        }
        me.password = r.p("new_password");
        return ok("Password changed successfully", null);
    }

    synchronized Resp postSearch(Req r, User me) {
        String term = r.has("search") ? r.p("search").trim() : r.p("keyword").trim();
        if (!term.isEmpty()) {
            me.search.remove(term);
            me.search.add(0, term);
        }
        return ok("Search saved", new ArrayList<String>(me.search));
    }

    synchronized Resp userSearch(Req r, User me) {
        return ok("Search history", new ArrayList<String>(me.search));
    }

    // ---------------------------------------------------------------- posts

    synchronized Resp postList(Req r, User me, boolean onlyFavourites) {
        String search = r.p("search").trim().toLowerCase(Locale.ROOT);
        int cat = toInt(r.p("category_id"), 0), sub = toInt(r.p("sub_category_id"), 0);
        Set<Integer> fav = me == null ? null : favourites.get(me.id);
        List<Object> all = new ArrayList<Object>();
        for (Post p : newestFirst(posts.values())) {
            if (onlyFavourites) {
                if (fav == null || !fav.contains(p.id)) {
                    continue;
                }
            } else if (p.isSold == 1) {
                continue;
            }
            if (!search.isEmpty() && !p.title.toLowerCase(Locale.ROOT).contains(search)
                    && !p.desc.toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            if ((cat != 0 && p.categoryId != cat) || (sub != 0 && p.subCategoryId != sub)) {
                continue;
            }
            all.add(record(r, me, p));
        }
        return ok("Post list", page(all, toInt(r.p("offset"), 0)));
    }

    synchronized Resp postUser(Req r, User me, int userId) {
        List<Post> mine = new ArrayList<Post>();
        for (Post p : posts.values()) {
            if (p.userId == userId) {
                mine.add(p);
            }
        }
        List<Object> all = new ArrayList<Object>();
        for (Post p : newestFirst(mine)) {
            all.add(record(r, me, p));
        }
        return ok("User posts", page(all, toInt(r.p("offset"), 0)));
    }

    synchronized Resp postDetails(Req r, User me, int id) {
        Post p = livePost(id);
        return p == null ? fail(404, "Post not found") : ok("Post details", details(r, me, p));
    }

    private void fillPost(Req r, Post p) {
        if (r.has("title")) {
            p.title = r.p("title");
        }
        if (r.has("description")) {
            p.desc = r.p("description");
        }
        if (r.has("address")) {
            p.location = r.p("address");
        }
        if (r.has("symbol")) {
            p.symbol = r.p("symbol");
        }
        if (r.has("category_id")) {
            p.categoryId = toInt(r.p("category_id"), 0);
        }
        if (r.has("sub_category_id")) {
            p.subCategoryId = toInt(r.p("sub_category_id"), 0);
        }
        if (r.has("country_id")) {
            p.country = r.p("country_id");
        }
        if (r.has("city_id")) {
            p.city = r.p("city_id");
        }
        if (r.has("state")) {
            p.state = r.p("state");
        }
        if (r.has("latitude")) {
            p.latitude = r.p("latitude");
        }
        if (r.has("longitude")) {
            p.longitude = r.p("longitude");
        }
        applyPrice(p, r.has("price") ? r.p("price") : p.price);
    }

    /** The file parts named files[i], in index order (other file parts after them). */
    private static List<Multipart.Part> postFiles(Req r) {
        TreeMap<Integer, Multipart.Part> indexed = new TreeMap<Integer, Multipart.Part>();
        List<Multipart.Part> rest = new ArrayList<Multipart.Part>();
        for (Multipart.Part f : r.files.values()) {
            if (f.data.length == 0) {
                continue;
            }
            if (f.name.startsWith("files[") && f.name.endsWith("]")) {
                indexed.put(toInt(f.name.substring(6, f.name.length() - 1), 1000 + indexed.size()), f);
            } else {
                rest.add(f);
            }
        }
        List<Multipart.Part> l = new ArrayList<Multipart.Part>(indexed.values());
        l.addAll(rest);
        return l;
    }

    synchronized Resp postCreate(Req r, User me) {
        Post p = new Post();
        p.id = ++nextPost;
        p.userId = me.id;
        p.createdAt = System.currentTimeMillis();
        fillPost(r, p);
        for (Multipart.Part f : postFiles(r)) {
            addImage(p, f.data);
        }
        posts.put(p.id, p);
        return ok("Post created", details(r, me, p));
    }

    private Post ownPost(User me, int id) {
        Post p = livePost(id);
        return p == null || p.userId != me.id ? null : p;
    }

    synchronized Resp postUpdateImage(Req r, User me, int id) {
        Post p = ownPost(me, id);
        if (p == null) {
            return fail(404, "Post not found");
        }
        Set<Integer> del = new HashSet<Integer>();
        for (String piece : r.p("delete_id").split("[^0-9-]+")) {
            if (!piece.isEmpty()) {
                del.add(toInt(piece, -1));
            }
        }
        for (Iterator<Img> it = p.images.iterator(); it.hasNext(); ) {
            if (del.contains(it.next().id)) {
                it.remove();
            }
        }
        for (Multipart.Part f : postFiles(r)) {
            addImage(p, f.data);
        }
        return ok("Images updated", details(r, me, p));
    }

    synchronized Resp postUpdate(Req r, User me, int id) {
        Post p = ownPost(me, id);
        if (p == null) {
            return fail(404, "Post not found");
        }
        fillPost(r, p);
        return ok("Post updated", details(r, me, p));
    }

    synchronized Resp postDelete(Req r, User me, int id) {
        Post p = ownPost(me, id);
        if (p == null) {
            return fail(404, "Post not found");
        }
        p.deleted = true;
        return ok("Post deleted", null);
    }

    synchronized Resp postRepost(Req r, User me, int id) {
        Post p = ownPost(me, id);
        if (p == null) {
            return fail(404, "Post not found");
        }
        p.createdAt = System.currentTimeMillis();
        p.isSold = 0;
        return ok("Post reposted", null);
    }

    synchronized Resp postSave(Req r, User me, int id) {
        if (livePost(id) == null) {
            return fail(404, "Post not found");
        }
        Set<Integer> f = favourites.get(me.id);
        if (f == null) {
            f = new HashSet<Integer>();
            favourites.put(me.id, f);
        }
        if (f.remove(id)) {
            return ok("Post unfavourite", null);
        }
        f.add(id);
        return ok("Post favourite", null);
    }

    synchronized Resp postReport(Req r, User me, int id) {
        if (livePost(id) == null) {
            return fail(404, "Post not found");
        }
        reports.add(obj("user_id", me.id, "post_id", id, "reason", r.p("reason"), "additional_reason", r.p("additional_reason")));
        return ok("Post reported", null);
    }

    synchronized Resp postSold(Req r, User me, int id) {
        Post p = ownPost(me, id);
        if (p == null) {
            return fail(404, "Post not found");
        }
        User buyer = users.get(toInt(r.p("user_id"), -1));
        if (buyer == null || buyer.id == me.id) {
            return fail(404, "User not found");
        }
        p.isSold = 1;
        addRating(me.id, buyer.id, p.id, toDouble(r.p("ratting"), 0));
        Note n = new Note();
        n.id = ++nextNote;
        n.userId = buyer.id;
        n.fromUserId = me.id;
        n.postId = p.id;
        n.message = me.name + " marked " + p.title + " as sold. Rate the seller";
        n.createdAt = System.currentTimeMillis();
        notes.add(n);
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("type", "ratting");
        data.put("notification_id", String.valueOf(n.id));
        data.put("post_id", String.valueOf(p.id));
        data.put("owner_user_id", String.valueOf(p.userId));
        data.put("post_title", p.title);
        data.put("post_desc", p.desc);
        data.put("price", p.price);
        data.put("is_sold", "1");
        data.put("user_id", String.valueOf(buyer.id));
        data.put("from_user_id", String.valueOf(me.id));
        data.put("full_name", me.name);
        data.put("message", n.message);
        push(buyer, data, "Deal", n.message);
        return ok("Post marked as sold", null);
    }

    private void addRating(int from, int to, int postId, double value) {
        if (value <= 0) {
            return;
        }
        Rating rt = new Rating();
        rt.from = from;
        rt.to = to;
        rt.postId = postId;
        rt.value = value;
        ratings.add(rt);
    }

    synchronized Resp userReview(Req r, User me) {
        User rated = users.get(toInt(r.p("user_id"), -1));
        if (rated == null) {
            return fail(404, "User not found");
        }
        int postId = 0;
        int noteId = toInt(r.p("notification_id"), -1);
        for (Note n : notes) {
            if (n.id == noteId && n.userId == me.id) {
                n.isReview = 1;
                postId = n.postId;
            }
        }
        addRating(me.id, rated.id, postId, toDouble(r.p("rate"), 0));
        return ok("Review added", null);
    }

    synchronized Resp notifications(Req r, User me) {
        List<Object> l = new ArrayList<Object>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.userId != me.id) {
                continue;
            }
            User from = users.get(n.fromUserId);
            Post p = posts.get(n.postId);
            String img = p == null ? "" : firstImg(r, p);
            int fav = p != null && isFavourite(me, p) ? 1 : 0;
            Map<String, Object> post = p == null ? obj() : obj("id", p.id, "title", p.title, "desc", p.desc, "price", p.price,
                    "currency_symbol", p.symbol, "currencySymbol", p.symbol, "image", img, "thumb", img,
                    "is_sold", p.isSold, "isSold", p.isSold, "is_free", p.isFree, "isFree", p.isFree,
                    "is_favourite", fav, "isFavourite", fav);
            l.add(obj("id", n.id, "notification_id", n.id, "user_id", n.userId, "userId", n.userId,
                    "from_user_id", n.fromUserId, "fromUserId", n.fromUserId, "post_id", n.postId,
                    "notification_type", "ratting", "message", n.message, "created_at", utc(n.createdAt),
                    "createdAt", utc(n.createdAt), "is_review", n.isReview, "isReview", n.isReview,
                    "from_user", from == null ? obj("name", "", "email", "", "profile_thumb", "")
                            : obj("id", from.id, "name", from.name, "email", from.email, "profile_thumb", picUrl(r, from)),
                    "post", post));
        }
        return ok("Notifications", l);
    }

    // ---------------------------------------------------------------- chat

    private static String convId(int postId, int ownerId, int buyerId) {
        return postId + "_" + ownerId + "_" + buyerId;
    }

    private List<Conv> convsOf(User me) {
        List<Conv> l = new ArrayList<Conv>();
        for (Conv c : convs.values()) {
            if (c.ownerId == me.id || c.buyerId == me.id) {
                l.add(c);
            }
        }
        Collections.sort(l, new Comparator<Conv>() {
            @Override
            public int compare(Conv a, Conv b) {
                return Long.compare(b.lastAt, a.lastAt);
            }
        });
        return l;
    }

    private Msg lastMsg(Conv c) {
        for (int i = messages.size() - 1; i >= 0; i--) {
            if (messages.get(i).convId.equals(c.id)) {
                return messages.get(i);
            }
        }
        return null;
    }

    private static int unread(Conv c, int userId) {
        Integer n = c.unread.get(userId);
        return n == null ? 0 : n;
    }

    /** GET chat/list (NewChatThreadModel). */
    synchronized Resp chatList(Req r, User me) {
        List<Object> l = new ArrayList<Object>();
        for (Conv c : convsOf(me)) {
            User other = users.get(c.other(me.id));
            Post p = posts.get(c.postId);
            Msg last = lastMsg(c);
            l.add(obj("random_uniqu_id", c.id, "chat_random_id", c.id, "unread_count", unread(c, me.id),
                    "created_at", local(c.lastAt), "is_block", c.isBlock, "post_id", c.postId,
                    "message", last == null ? "" : last.message, "type", last == null ? "chat" : last.type,
                    "user", obj("id", other.id, "name", other.name, "profile_thumb", picUrl(r, other), "ratting", rating(other.id)),
                    "post", obj("id", p.id, "user_id", p.userId, "is_sold", p.isSold, "thumb", firstImg(r, p),
                            "image", firstImg(r, p), "title", p.title, "price", p.price, "is_free", p.isFree,
                            "currency_symbol", p.symbol)));
        }
        return ok("Chat list", l);
    }

    /** POST chat/list, the legacy flat rows of ParseJson.parseChatList (token in the form). */
    synchronized Resp chatListLegacy(Req r) {
        User me = auth(r.p("token"));
        if (me == null) {
            me = auth(r.bearer());
        }
        if (me == null) {
            return Json.expired();
        }
        int postId = toInt(r.p("post_id"), 0);
        List<Object> l = new ArrayList<Object>();
        for (Conv c : convsOf(me)) {
            if (postId != 0 && c.postId != postId) {
                continue;
            }
            User other = users.get(c.other(me.id));
            User owner = users.get(c.ownerId);
            Post p = posts.get(c.postId);
            Msg last = lastMsg(c);
            Category cat = categories.get(p.categoryId);
            StringBuilder imgs = new StringBuilder();
            for (Img i : p.images) {
                imgs.append(imgs.length() == 0 ? "" : ",").append(i.file);
            }
            l.add(obj("message_id", last == null ? "" : String.valueOf(last.id), "post_id", String.valueOf(p.id),
                    "from_user_id", last == null ? "" : String.valueOf(last.from),
                    "to_user_id", last == null ? "" : String.valueOf(last.to),
                    "messsage", last == null ? "" : last.message, "message", last == null ? "" : last.message,
                    "is_image", last != null && "image".equals(last.type) ? "1" : "0", "is_block", String.valueOf(c.isBlock),
                    "chat_random_id", c.id, "random_uniqu_id", c.id, "sent", last == null ? "0" : String.valueOf(last.sent),
                    "created_at", local(c.lastAt), "full_name", other.name, "user_id", String.valueOf(other.id),
                    "profile_pic", other.pic, "is_login", "1", "unread_count", unread(c, me.id),
                    "rating", String.valueOf((int) Math.round(rating(other.id))), "owner_name", owner.name,
                    "is_favourite", isFavourite(me, p) ? "1" : "0", "owner_user_id", String.valueOf(p.userId),
                    "owner_profile_pic", owner.pic, "post_title", p.title, "post_desc", p.desc, "price", p.price,
                    "category_id", String.valueOf(p.categoryId), "location", p.location, "country_id", p.country,
                    "city_id", p.city, "country", p.country, "city", p.city, "state", p.state,
                    "latitude", p.latitude, "longitude", p.longitude, "currency_symbol", p.symbol,
                    "images", imgs.toString(), "is_sold", String.valueOf(p.isSold),
                    "category_name", cat == null ? "" : cat.name, "category_slug", cat == null ? "" : cat.slug,
                    "category_arabic", cat == null ? "" : cat.arabic, "category_spenish", cat == null ? "" : cat.spanish,
                    "category_image", cat == null ? "" : cat.image, "favorite_id", isFavourite(me, p) ? String.valueOf(p.id) : null));
        }
        return ok("Chat list", l);
    }

    synchronized Resp chatUsers(Req r, User me, int postId) {
        List<Object> l = new ArrayList<Object>();
        for (Conv c : convsOf(me)) {
            if (c.postId == postId) {
                User u = users.get(c.other(me.id));
                l.add(obj("id", u.id, "name", u.name, "profile_thumb", picUrl(r, u), "email", u.email));
            }
        }
        return ok("Chat users", l);
    }

    synchronized Resp chatImageUpload(Req r, User me) {
        Multipart.Part f = r.files.get("file");
        if (f == null && !r.files.isEmpty()) {
            f = r.files.values().iterator().next();
        }
        if (f == null || f.data.length == 0) {
            return fail(400, "No image");
        }
        String name = saveFile("message", "msg" + me.id, f.data);
        String url = r.base + "/upload/message/" + name;
        return ok("Image uploaded", obj("preview_thumb", url, "image", url, "file_name", name));
    }

    private static int jidUser(String jid) {
        int at = jid.indexOf('@');
        return toInt(at < 0 ? jid : jid.substring(0, at), -1);
    }

    /** POST openfire/send-notification: store, count unread, push to the other party (api.md §3.20, §5.3). */
    synchronized Resp sendMessage(Req r, User me) {
        User to = users.get(jidUser(r.p("toValue")));
        Post p = posts.get(toInt(r.p("post_id"), -1));
        if (to == null || p == null || to.id == me.id) {
            return Json.json(200, obj("status_code", 404, "message", "User or post not found", "data", obj()));
        }
        int buyer = me.id == p.userId ? to.id : me.id;
        if (to.id != p.userId && me.id != p.userId) {
            return Json.json(200, obj("status_code", 400, "message", "Not a party of this post", "data", obj()));
        }
        String id = convId(p.id, p.userId, buyer);
        Conv c = convs.get(id);
        if (c == null) {
            c = new Conv();
            c.id = id;
            c.postId = p.id;
            c.ownerId = p.userId;
            c.buyerId = buyer;
            convs.put(id, c);
        }
        if (c.isBlock == 1) {
            return Json.json(200, obj("status_code", 403, "message", "This conversation is blocked", "data", obj()));
        }
        String type = r.p("chatType").isEmpty() ? "chat" : r.p("chatType");
        Msg m = new Msg();
        m.id = ++nextMsg;
        m.convId = id;
        m.postId = p.id;
        m.from = me.id;
        m.to = to.id;
        m.type = type;
        m.message = r.p("message");
        m.sent = System.currentTimeMillis();
        messages.add(m);
        c.lastAt = m.sent;
        c.unread.put(to.id, unread(c, to.id) + 1);
        Map<String, String> data = new LinkedHashMap<String, String>();
        data.put("chat_type", type);
        data.put("from_name", me.name);
        data.put("post_id", String.valueOf(p.id));
        data.put("from_user_id", String.valueOf(me.id));
        data.put("to_user_id", String.valueOf(to.id));
        data.put("message", m.message);
        data.put("random_uniqu_id", id);
        String body = "image".equals(type) ? "Photo" : "location".equals(type) ? "Location" : m.message;
        push(to, data, me.name, body);
        Map<String, Object> d = messageJson(m);
        d.put("post_id", String.valueOf(p.id));
        return ok("Message sent", d);
    }

    private static Map<String, Object> messageJson(Msg m) {
        return obj("id", m.id, "post_id", m.postId, "from_id", String.valueOf(m.from), "to_id", String.valueOf(m.to),
                "from_user_id", String.valueOf(m.from), "to_user_id", String.valueOf(m.to), "type", m.type,
                "chat_type", m.type, "message", m.message, "sent", m.sent, "created_at", local(m.sent),
                "random_uniqu_id", m.convId);
    }

    /** GET chat/message/history: the whole thread, oldest first; marks it read for the caller. */
    synchronized Resp chatHistory(Req r, User me) {
        int other = toInt(r.p("user_id"), -1);
        Post p = posts.get(toInt(r.p("post_id"), -1));
        List<Object> all = new ArrayList<Object>();
        if (p != null) {
            Conv c = convs.get(convId(p.id, p.userId, me.id == p.userId ? other : me.id));
            if (c != null) {
                c.unread.put(me.id, 0);
                for (Msg m : messages) {
                    if (m.convId.equals(c.id)) {
                        all.add(messageJson(m));
                    }
                }
            }
        }
        return ok("Chat history", page(all, toInt(r.p("offset"), 0)));
    }

    synchronized Resp chatCount(Req r, User me) {
        int n = 0;
        for (Conv c : convsOf(me)) {
            n += unread(c, me.id);
        }
        return ok("Unread count", obj("count", n));
    }

    synchronized Resp blockUser(Req r, User me) {
        Conv c = convs.get(r.p("chat_random_id"));
        if (c == null || (c.ownerId != me.id && c.buyerId != me.id)) {
            return fail(404, "Conversation not found");
        }
        c.isBlock = 1;
        c.blockedBy = me.id;
        blocks.add(obj("user_id", me.id, "blocked_user_id", c.other(me.id), "chat_random_id", c.id,
                "reason", r.p("reason"), "additional_reason", r.p("additional_reason")));
        return ok("User blocked", null);
    }

    // ---------------------------------------------------------------- reference data

    synchronized Resp categoryList(Req r) {
        List<Object> l = new ArrayList<Object>();
        for (Category c : categories.values()) {
            Map<String, Object> m = categoryJson(r, c);
            List<Object> subs = new ArrayList<Object>();
            for (Sub s : c.subs) {
                subs.add(subJson(s));
            }
            m.put("sub_category", subs);
            l.add(m);
        }
        return ok("Categories", l);
    }

    synchronized Resp countries(Req r) {
        List<Object> l = new ArrayList<Object>();
        for (JsonElement ce : seed.getAsJsonArray("countries")) {
            JsonObject c = ce.getAsJsonObject();
            int id = c.get("id").getAsInt();
            List<Object> cities = new ArrayList<Object>();
            JsonArray ca = c.getAsJsonArray("cities");
            for (JsonElement ye : ca) {
                JsonObject y = ye.getAsJsonObject();
                cities.add(obj("id", y.get("id").getAsInt(), "country_id", id, "city_english", s(y, "english"),
                        "city_arabic", s(y, "arabic")));
            }
            l.add(obj("id", id, "name_english", s(c, "english"), "name_arabic", s(c, "arabic"), "city", cities));
        }
        return ok("Countries", obj("country", l));
    }
}
