// Stand-in for the app's REST backend, which this machine does not have: a small HTTP server on 127.0.0.1 that honours notes/api.md (routes by path, any Host).
package stub.backend;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import stub.backend.Json.Resp;

public class BackendServer {

    private static BackendServer instance;

    private final HttpServer server;
    private final ExecutorService pool;
    private final Store store;
    private final String url;

    /** One parsed request: method, path under /api/v1/, query + form/multipart fields, file parts, base URL. */
    static final class Req {
        String method, path, base;
        Headers headers;
        final Map<String, String> params = new LinkedHashMap<String, String>();
        final Map<String, Multipart.Part> files = new LinkedHashMap<String, Multipart.Part>();

        String p(String k) {
            String v = params.get(k);
            return v == null ? "" : v;
        }

        boolean has(String k) {
            return params.containsKey(k);
        }

        String bearer() {
            String a = headers.getFirst("Authorization");
            if (a == null) {
                return "";
            }
            a = a.trim();
            return a.regionMatches(true, 0, "Bearer", 0, 6) ? a.substring(6).trim() : a;
        }
    }

    private BackendServer(int port) throws IOException {
        store = new Store();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        pool = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            }
        });
        server.setExecutor(pool);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Starts the server on port (0 = any free port), or returns the running one if it already listens there. */
    public static synchronized BackendServer start(int port) {
        if (instance != null && (port == 0 || port == instance.server.getAddress().getPort())) {
            return instance;
        }
        if (instance != null) {
            instance.stop();
        }
        try {
            instance = new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the backend stand-in on port " + port, e);
        }
        return instance;
    }

    /** The running server; starts one on a free port when none runs. */
    public static synchronized BackendServer get() {
        return instance != null ? instance : start(0);
    }

    /** While set, every request is answered 503 with no body, as a failing server or gateway does. */
    public volatile boolean unavailable;

    /** "http://127.0.0.1:PORT" (the value for the deal.server setting). */
    public String url() {
        return url;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        server.stop(0);
        pool.shutdownNow();
    }

    /** Clears all state back to the seed (seed categories, countries, demo seller and posts). */
    public void reset() {
        unavailable = false;
        store.reset();
    }

    /** Returns and clears the pushes queued for a device token: {"data": Map<String,String>, "notification": {"title","body"} or null}. */
    public synchronized List<Map<String, Object>> takePushes(String deviceToken) {
        return store.takePushes(deviceToken);
    }

    /** Forgets every issued bearer token: the next authenticated call answers HTTP 401 (session expired). */
    public void expireSessions() {
        store.expireSessions();
    }

    /**
     * Test convenience: one request to this server. path is under /api/v1/ (e.g. "login", "post/list?offset=0");
     * token may be null; form is key, value pairs sent urlencoded (POST) or as the query (GET). Returns the body text.
     */
    public String call(String method, String path, String token, String... form) {
        try {
            StringBuilder q = new StringBuilder();
            for (int i = 0; i + 1 < form.length; i += 2) {
                q.append(q.length() == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8")).append('=')
                        .append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            boolean get = "GET".equalsIgnoreCase(method);
            String u = url + "/api/v1/" + path + (get && q.length() > 0 ? (path.contains("?") ? "&" : "?") + q : "");
            HttpURLConnection c = (HttpURLConnection) new URL(u).openConnection();
            c.setRequestMethod(method.toUpperCase());
            c.setRequestProperty("Accept", "application/json");
            if (token != null) {
                c.setRequestProperty("Authorization", "Bearer " + token);
            }
            if (!get) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream o = c.getOutputStream();
                o.write(q.toString().getBytes(StandardCharsets.UTF_8));
                o.close();
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            return in == null ? "" : new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println(s.url());
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    private static void parseQuery(String raw, Map<String, String> into) throws UnsupportedEncodingException {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        if (unavailable) {
            ex.sendResponseHeaders(503, -1);
            ex.close();
            return;
        }
        Resp resp;
        try {
            byte[] body = readAll(ex.getRequestBody());
            String path = ex.getRequestURI().getPath();
            if (path.startsWith("/api/v1/")) {
                Req r = new Req();
                r.method = ex.getRequestMethod().toUpperCase();
                r.headers = ex.getRequestHeaders();
                String host = r.headers.getFirst("Host");
                r.base = host == null || host.isEmpty() ? url : "http://" + host;
                r.path = path.substring(8);
                while (r.path.endsWith("/")) {
                    r.path = r.path.substring(0, r.path.length() - 1);
                }
                parseQuery(ex.getRequestURI().getRawQuery(), r.params);
                String ct = r.headers.getFirst("Content-Type");
                ct = ct == null ? "" : ct;
                if (ct.toLowerCase().startsWith("multipart/form-data")) {
                    for (Multipart.Part part : Multipart.parse(body, ct)) {
                        if (part.filename != null) {
                            r.files.put(part.name, part);
                        } else {
                            r.params.put(part.name, part.text());
                        }
                    }
                } else if (body.length > 0 && !ct.toLowerCase().contains("json")) {
                    parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
                }
                resp = api(r);
            } else if (path.startsWith("/upload/")) {
                String[] seg = path.split("/");
                byte[] data = seg.length >= 4 ? store.file(seg[2], seg[seg.length - 1]) : null;
                resp = data == null ? Json.notFound() : new Resp(200, Multipart.mime(data), data);
            } else if (path.equals("/staticmap")) {
                resp = new Resp(200, "image/png", store.staticMap);
            } else {
                resp = Json.notFound();
            }
        } catch (Exception e) {
            e.printStackTrace();
            resp = Json.json(500, Json.obj("status_code", 500, "message", String.valueOf(e)));
        }
        ex.getResponseHeaders().set("Content-Type", resp.type);
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.sendResponseHeaders(resp.http, head ? -1 : resp.body.length);
        OutputStream o = ex.getResponseBody();
        if (!head) {
            o.write(resp.body);
        }
        o.close();
    }

    private static final String[] NO_AUTH = {"login", "register", "social-login", "forgot-password", "post/list/guest",
            "category", "get-county-detail", "user/roster/add"};

    /** The id at the end of prefix + id, or null when path does not start with prefix (-1 when not a number). */
    private static Integer tail(String path, String prefix) {
        if (!path.startsWith(prefix) || path.length() == prefix.length() || path.indexOf('/', prefix.length()) >= 0) {
            return null;
        }
        try {
            return Integer.valueOf(path.substring(prefix.length()));
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private Resp api(Req r) {
        String p = r.path;
        boolean post = "POST".equals(r.method);
        if (p.equals("chat/list") && post) {
            return store.chatListLegacy(r);
        }
        Store.User me = null;
        boolean open = false;
        for (String s : NO_AUTH) {
            open |= s.equals(p);
        }
        if (!open) {
            me = store.auth(r.bearer());
            if (me == null) {
                return Json.expired();
            }
        }
        switch (p) {
            case "login":
                return store.login(r);
            case "register":
                return store.register(r);
            case "social-login":
                return store.socialLogin(r);
            case "forgot-password":
                return store.forgotPassword(r);
            case "user/update":
                return store.updateProfile(r, me);
            case "user/update-profile-pic":
                return store.updateProfilePic(r, me);
            case "myProfile":
                return store.myProfile(r, me);
            case "user/change-password":
                return store.changePassword(r, me);
            case "post/search":
                return store.postSearch(r, me);
            case "user/search":
                return store.userSearch(r, me);
            case "post/list":
                return store.postList(r, me, false);
            case "post/list/guest":
                return store.postList(r, null, false);
            case "post/save/list":
                return store.postList(r, me, true);
            case "post/create":
                return store.postCreate(r, me);
            case "user/review":
                return store.userReview(r, me);
            case "user/notification":
                return store.notifications(r, me);
            case "chat/list":
                return store.chatList(r, me);
            case "chat/image_upload":
                return store.chatImageUpload(r, me);
            case "openfire/send-notification":
                return store.sendMessage(r, me);
            case "chat/message/history":
                return store.chatHistory(r, me);
            case "chat/message/count":
                return store.chatCount(r, me);
            case "block-user":
                return store.blockUser(r, me);
            case "category":
                return store.categoryList(r);
            case "get-county-detail":
                return store.countries(r);
            case "user/roster/add":
                return Json.ok("Roster added", null);
            default:
                break;
        }
        Integer id;
        if ((id = tail(p, "user/details/")) != null) {
            return store.userDetails(r, id);
        }
        if ((id = tail(p, "post/user/")) != null) {
            return store.postUser(r, me, id);
        }
        if ((id = tail(p, "post/details/")) != null) {
            return store.postDetails(r, me, id);
        }
        if ((id = tail(p, "post/update/image/")) != null) {
            return store.postUpdateImage(r, me, id);
        }
        if ((id = tail(p, "post/update/")) != null) {
            return store.postUpdate(r, me, id);
        }
        if ((id = tail(p, "post/save/")) != null) {
            return store.postSave(r, me, id);
        }
        if ((id = tail(p, "post/report/")) != null) {
            return store.postReport(r, me, id);
        }
        if ((id = tail(p, "post/sold/")) != null) {
            return store.postSold(r, me, id);
        }
        if ((id = tail(p, "post/chat/user/")) != null) {
            return store.chatUsers(r, me, id);
        }
        if ((id = tail(p, "post/delete/")) != null) {
            return store.postDelete(r, me, id);
        }
        if ((id = tail(p, "post/repost/")) != null) {
            return store.postRepost(r, me, id);
        }
        return Json.notFound();
    }
}
