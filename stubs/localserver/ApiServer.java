// Local replacement of the app's API server (the real one can't be had): the endpoints the app
// calls, with their state in memory, seeded from seed.json beside this file, and the images it
// lists. http on port 80 and https on port 443 of 127.0.0.1; the hosts file beside this file
// points the app's host names here. Start it alone with: mvn -q compile exec:java (see README).
package localserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ApiServer {
    static final String BASE = "http://api.service.example";
    static final int PAGE_SIZE = 10;
    private static ApiServer running;

    public final Map<String, JsonObject> users = new LinkedHashMap<>();
    public final Set<String> follows = new LinkedHashSet<>();          // "follower>followed"
    public final JsonArray circles = new JsonArray();
    public final Map<String, JsonObject> items = new LinkedHashMap<>(); // newest first
    public final List<JsonObject> notices = new ArrayList<>();
    public final JsonArray sliders = new JsonArray();
    public final JsonObject cover = new JsonObject();
    public final Map<String, byte[]> files = new HashMap<>();
    public final Map<String, String> verifyCodes = new HashMap<>();
    public final List<Map<String, String>> suggestions = new ArrayList<>();
    public final List<Map<String, String>> reports = new ArrayList<>();
    private final Random random = new Random();
    private int nextId = 1;
    private final File dir;
    private HttpServer http;
    private HttpsServer https;

    public ApiServer(File dir) throws IOException {
        this.dir = dir;
        load();
    }

    /** Drops every change and takes the state of seed.json again. */
    public synchronized void reset() throws IOException {
        users.clear();
        follows.clear();
        while (circles.size() > 0) {
            circles.remove(0);
        }
        items.clear();
        notices.clear();
        while (sliders.size() > 0) {
            sliders.remove(0);
        }
        files.clear();
        verifyCodes.clear();
        suggestions.clear();
        reports.clear();
        load();
    }

    private void load() throws IOException {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(new File(dir, "seed.json").toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        absolutize(seed);
        long now = System.currentTimeMillis() / 1000;
        for (JsonElement e : seed.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            users.put(str(user, "userid"), user);
        }
        for (JsonElement e : seed.getAsJsonArray("follows")) {
            follows.add(e.getAsJsonArray().get(0).getAsString() + ">" + e.getAsJsonArray().get(1).getAsString());
        }
        for (JsonElement e : seed.getAsJsonArray("circles")) {
            JsonObject circle = e.getAsJsonObject();
            fillCircle(circle, "0", now);
            for (JsonElement t : circle.getAsJsonArray("topics")) {
                fillCircle(t.getAsJsonObject(), str(circle, "id"), now);
            }
            circles.add(circle);
        }
        int age = 0;
        for (JsonElement e : seed.getAsJsonArray("items")) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("created", now - 3600L * ++age);
            JsonArray comments = new JsonArray();
            for (JsonElement c : item.getAsJsonArray("comments")) {
                JsonObject comment = c.getAsJsonObject();
                comment.addProperty("id", "m" + nextId++);
                comment.addProperty("itemid", str(item, "unionid"));
                comment.addProperty("created", now - 60);
                comment.addProperty("ups", 0);
                comments.add(comment);
            }
            item.add("comments", comments);
            items.put(str(item, "unionid"), item);
        }
        for (JsonElement e : seed.getAsJsonArray("system_notices")) {
            JsonObject n = e.getAsJsonObject();
            JsonObject item = items.get(str(n, "itemid"));
            notify("System", str(n, "to"), "0", item, str(n, "content"), str(n, "to"));
        }
        sliders.addAll(seed.getAsJsonArray("sliders"));
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("cover").entrySet()) {
            cover.add(e.getKey(), e.getValue());
        }
        File[] images = new File(dir, "images").listFiles();
        for (int i = 0; images != null && i < images.length; i++) {
            files.put(images[i].getName(), Files.readAllBytes(images[i].toPath()));
        }
    }

    private static void fillCircle(JsonObject circle, String parentId, long now) {
        circle.addProperty("parentid", parentId);
        circle.addProperty("items_count", 0);
        circle.addProperty("joins_count", 0);
        circle.addProperty("status", 1);
        circle.addProperty("created", now);
    }

    /** Seed URLs that start with "/" are this server's own. */
    private static void absolutize(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : element.getAsJsonObject().entrySet()) {
                JsonElement v = e.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                    e.setValue(new com.google.gson.JsonPrimitive(BASE + v.getAsString()));
                } else {
                    absolutize(v);
                }
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                JsonElement v = array.get(i);
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString() && v.getAsString().startsWith("/")) {
                    array.set(i, new com.google.gson.JsonPrimitive(BASE + v.getAsString()));
                } else {
                    absolutize(v);
                }
            }
        }
    }

    /** Starts the server once for this JVM, from the project's stubs/localserver. */
    public static synchronized ApiServer ensureStarted() throws Exception {
        if (running == null) {
            ApiServer server = new ApiServer(new File("stubs/localserver"));
            server.start(80, 443, new File("target/server.p12"));
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws Exception {
        ensureStarted();
        System.out.println("API server listening on 127.0.0.1:80 and :443");
    }

    public void start(int httpPort, int httpsPort, File keystore) throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 50);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(keys.getKeyManagers(), null, null);
        https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
    }

    // ---------------------------------------------------------------- dispatch

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body;
        String type = "application/json; charset=utf-8";
        try {
            if (path.startsWith("/files/")) {
                body = files.get(path.substring("/files/".length()));
                type = path.endsWith(".png") ? "image/png" : "image/jpeg";
                if (body == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
            } else if (path.matches("/(pages|singlePage|item)/.+|/userShop\\.html")) {
                // A placeholder page stands in for the page content; its heading is only the last
                // path segment, so "/item/abc" shows "abc".
                type = "text/html; charset=utf-8";
                body = ("<html><body><h1>" + path.substring(path.lastIndexOf('/') + 1) + "</h1></body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                Map<String, String> form = new HashMap<>();
                Map<String, byte[]> parts = new HashMap<>();
                readBody(exchange, form, parts);
                JsonObject answer;
                synchronized (this) {
                    answer = route(path, form, parts);
                }
                if (answer == null) {
                    send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                body = new Gson().toJson(answer).getBytes(StandardCharsets.UTF_8);
            }
            send(exchange, 200, type, body);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    JsonObject route(String path, Map<String, String> f, Map<String, byte[]> parts) {
        Matcher m;
        if ((m = match("/(Dynamics|Reports|TopLists)/(\\d+)\\.html", path)) != null) {
            String kind = m.group(1);
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : sortedItems()) {
                String t = str(item, "item_type");
                if (kind.equals("Dynamics") || kind.equals(t + "s")) {
                    list.add(item);
                }
            }
            return ok(itemPage(list, m.group(2)));
        }
        if ((m = match("/UserItems/([^/]+)/(\\d+)\\.html", path)) != null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : sortedItems()) {
                if (str(item, "userid").equals(m.group(1))) {
                    list.add(item);
                }
            }
            return ok(itemPage(list, m.group(2)));
        }
        if ((m = match("/FollowDynamics/([^/]+)/(\\d+)\\.html", path)) != null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : sortedItems()) {
                if (follows.contains(m.group(1) + ">" + str(item, "userid"))) {
                    list.add(item);
                }
            }
            return ok(itemPage(list, m.group(2)));
        }
        if ((m = match("/(CircleTopic|CircleItems)/([^/]+)/(\\d+)\\.html", path)) != null) {
            List<JsonObject> list = new ArrayList<>();
            for (JsonObject item : sortedItems()) {
                JsonObject topic = topicOf(item);
                if (topic != null && m.group(2).equals(str(topic, m.group(1).equals("CircleTopic") ? "id" : "parentid"))) {
                    list.add(item);
                }
            }
            return ok(itemPage(list, m.group(3)));
        }
        if ((m = match("/Item/([^/]+)\\.html", path)) != null) {
            JsonObject item = items.get(m.group(1));
            if (item == null) {
                return fail(-2, "这条信息已经被删除了");
            }
            JsonObject data = new JsonObject();
            data.add("item", itemJson(item));
            return ok(data);
        }
        if ((m = match("/Comments/([^/]+)/(\\d+)\\.html", path)) != null) {
            JsonObject item = items.get(m.group(1));
            JsonArray list = new JsonArray();
            if (item != null) {
                List<JsonObject> comments = objects(item.getAsJsonArray("comments"));
                Collections.reverse(comments);
                for (JsonObject c : page(comments, m.group(2))) {
                    list.add(commentJson(c));
                }
            }
            JsonObject data = new JsonObject();
            data.add("comments_list", list);
            return ok(data);
        }
        if ((m = match("/Ups/([^/]+)/(\\d+)\\.html", path)) != null) {
            JsonObject item = items.get(m.group(1));
            JsonArray list = new JsonArray();
            if (item != null) {
                List<JsonObject> ups = objects(item.getAsJsonArray("up_times"));
                Collections.reverse(ups);
                for (JsonObject up : page(ups, m.group(2))) {
                    JsonObject u = new JsonObject();
                    u.addProperty("created", up.get("created").getAsLong());
                    u.add("user", userJson(str(up, "userid")));
                    list.add(u);
                }
            }
            return ok(list);
        }
        if ((m = match("/UserNotice/(\\d+)\\.html", path)) != null) {
            return userNotices(f.get("UserID"), f.get("type"), m.group(1));
        }
        switch (path) {
            case "/getAppCover.html":
                return ok(cover);
            case "/Sliders.html": {
                JsonArray list = new JsonArray();
                for (JsonObject slider : objects(sliders)) {
                    JsonObject s = slider.deepCopy();
                    JsonObject item = items.get(str(slider, "itemid"));
                    if (item != null) {
                        s.add("item", itemJson(item));
                    }
                    list.add(s);
                }
                return ok(list);
            }
            case "/CircleTopic.html":
                return ok(circlesJson());
            case "/submitComment.html":
                return submitComment(f);
            case "/RemoveComment.html":
                return removeComment(f);
            case "/UpComment.html": {
                JsonObject comment = findComment(f.get("itemid"), f.get("id"));
                if (comment == null) {
                    return fail(-1, "评论不存在");
                }
                comment.addProperty("ups", comment.get("ups").getAsInt() + 1);
                return ok("");
            }
            case "/SubmitUp.html":
                return submitUp(f);
            case "/RemoveItem.html": {
                JsonObject item = items.get(f.get("UnionID"));
                if (item == null || !str(item, "userid").equals(f.get("UserID"))) {
                    return fail(-1, "无权删除");
                }
                items.remove(f.get("UnionID"));
                return ok("");
            }
            case "/ReportingItem.html":
                reports.add(f);
                return ok("");
            case "/publishingDynamic.html":
                return publish(f);
            case "/publishingDynamicPhoto.html":
                return uploadPhoto(f, parts);
            case "/UsersByUserIDs.html": {
                JsonArray list = new JsonArray();
                for (String id : String.valueOf(f.get("UserIDs")).split(",")) {
                    if (users.containsKey(id.trim())) {
                        list.add(userJson(id.trim()));
                    }
                }
                return ok(list);
            }
            case "/UploadAvatar.html":
            case "/UploadCover.html": {
                JsonObject user = users.get(f.get("UserID"));
                if (user == null || !parts.containsKey("photoImage")) {
                    return fail(-1, "上传失败");
                }
                String url = store(parts.get("photoImage"));
                user.addProperty(path.equals("/UploadAvatar.html") ? "avatar" : "cover", url);
                return ok(url);
            }
            case "/UpdateUser.html":
                return updateUser(f);
            case "/UppedItems.html": {
                JsonArray list = new JsonArray();
                for (JsonObject item : items.values()) {
                    if (upUsers(item).contains(f.get("UserID"))) {
                        list.add(str(item, "unionid"));
                    }
                }
                return ok(list);
            }
            case "/Following.html": {
                if (!users.containsKey(f.get("UserID")) || !users.containsKey(f.get("TargetID"))) {
                    return fail(-1, "用户不存在");
                }
                String pair = f.get("UserID") + ">" + f.get("TargetID");
                if ("add".equals(f.get("type"))) {
                    follows.add(pair);
                } else {
                    follows.remove(pair);
                }
                return ok("");
            }
            case "/Followers.html":
            case "/Fans.html": {
                JsonArray list = new JsonArray();
                boolean fans = path.equals("/Fans.html");
                for (String pair : follows) {
                    String[] ids = pair.split(">");
                    if (ids[fans ? 1 : 0].equals(f.get("UserID"))) {
                        list.add(userJson(ids[fans ? 0 : 1]));
                    }
                }
                return ok(list);
            }
            case "/UserUnreadNotice.html": {
                JsonObject counts = new JsonObject();
                for (String kind : new String[]{"Up", "Comment", "System"}) {
                    int n = 0;
                    for (JsonObject notice : notices) {
                        if (str(notice, "to").equals(f.get("UserID")) && str(notice, "type").equals(kind) && !notice.get("read").getAsBoolean()) {
                            n++;
                        }
                    }
                    counts.addProperty(kind, n);
                }
                return ok(counts);
            }
            case "/CleanUserNotice.html":
                for (JsonObject notice : notices) {
                    if (str(notice, "to").equals(f.get("UserID")) && str(notice, "type").equals(f.get("noticeType"))) {
                        notice.addProperty("read", true);
                    }
                }
                return ok("");
            case "/openSearch.html":
                return search(String.valueOf(f.get("default")).trim());
            case "/SendSuggest.html":
                suggestions.add(f);
                return ok("");
            case "/SendMobileVerifyCode.html": {
                if (!String.valueOf(f.get("mobile")).matches("1\\d{10}")) {
                    return fail(-3, "手机号码格式错误");
                }
                String code = String.format("%06d", random.nextInt(1000000));
                verifyCodes.put(f.get("UserID") + ":" + f.get("mobile"), code);
                // The code is printed to this console instead of being sent as an SMS to the
                // number.
                System.out.println("[SMS] to " + f.get("mobile") + ": verify code " + code);
                return ok("");
            }
            case "/BindMobile.html": {
                String key = f.get("UserID") + ":" + f.get("mobile");
                if (!verifyCodes.containsKey(key) || !verifyCodes.get(key).equals(f.get("verifyCode"))) {
                    return fail(-4, "验证码错误");
                }
                verifyCodes.remove(key);
                users.get(f.get("UserID")).addProperty("mobile", f.get("mobile"));
                return ok("");
            }
            case "/qqLogin.html":
                return login("qq_openid", f.get("openid"), f.get("token"));
            case "/weiboLogin.html":
                return login("weibo_uid", f.get("uid"), f.get("token"));
            case "/wechatLogin.html":
                // The WeChat auth code is used as the user's id as it stands, with no exchange at
                // WeChat for an openid.
                return login("wechat_openid", f.get("code"), null);
            default:
                return null;
        }
    }

    // ---------------------------------------------------------------- jobs

    private JsonObject submitComment(Map<String, String> f) {
        JsonObject item = items.get(f.get("itemid"));
        if (item == null) {
            return fail(-2, "这条信息已经被删除了");
        }
        if (!users.containsKey(f.get("userid")) || isBlank(f.get("content"))) {
            return fail(-1, "评论失败");
        }
        JsonObject comment = new JsonObject();
        comment.addProperty("id", "m" + nextId++);
        comment.addProperty("itemid", f.get("itemid"));
        comment.addProperty("userid", f.get("userid"));
        comment.addProperty("target_id", String.valueOf(f.get("target_id")));
        comment.addProperty("content", f.get("content"));
        comment.addProperty("created", System.currentTimeMillis() / 1000);
        comment.addProperty("ups", 0);
        item.getAsJsonArray("comments").add(comment);
        notify("Comment", str(item, "userid"), f.get("userid"), item, f.get("content"), str(comment, "target_id"));
        JsonObject data = new JsonObject();
        data.addProperty("id", str(comment, "id"));
        return ok(data);
    }

    private JsonObject removeComment(Map<String, String> f) {
        JsonObject item = items.get(f.get("itemid"));
        JsonObject comment = findComment(f.get("itemid"), f.get("id"));
        if (comment == null || !str(comment, "userid").equals(f.get("userid"))) {
            return fail(-1, "删除失败");
        }
        JsonArray comments = item.getAsJsonArray("comments");
        comments.remove(comment);
        return ok("");
    }

    private JsonObject submitUp(Map<String, String> f) {
        JsonObject item = items.get(f.get("Unionid"));
        String userId = f.get("UserID");
        if (item == null || !users.containsKey(userId)) {
            return fail(-2, "这条信息已经被删除了");
        }
        JsonArray ups = item.getAsJsonArray("ups");
        boolean has = upUsers(item).contains(userId);
        JsonArray upTimes = item.getAsJsonArray("up_times");
        if ("add".equals(f.get("type")) && !has) {
            ups.add(userId);
            JsonObject up = new JsonObject();
            up.addProperty("userid", userId);
            up.addProperty("created", System.currentTimeMillis() / 1000);
            upTimes.add(up);
            notify("Up", str(item, "userid"), userId, item, "喜欢了你的动态", str(item, "userid"));
        } else if ("remove".equals(f.get("type")) && has) {
            for (int i = ups.size() - 1; i >= 0; i--) {
                if (ups.get(i).getAsString().equals(userId)) {
                    ups.remove(i);
                }
            }
            for (JsonObject up : objects(upTimes)) {
                if (str(up, "userid").equals(userId)) {
                    upTimes.remove(up);
                }
            }
        }
        return ok("");
    }

    private JsonObject publish(Map<String, String> f) {
        if (!users.containsKey(f.get("userid"))) {
            return fail(-1, "请先登录");
        }
        JsonObject item = new JsonObject();
        String unionid = "n" + nextId++;
        item.addProperty("unionid", unionid);
        item.addProperty("userid", f.get("userid"));
        item.addProperty("item_type", "Dynamic");
        item.addProperty("title", String.valueOf(f.get("title")));
        item.add("photos", new JsonArray());
        if (!isBlank(f.get("location_id")) && !"NoLocation".equals(f.get("location_id")) && !"null".equals(f.get("location_id"))) {
            JsonObject location = new JsonObject();
            location.addProperty("id", f.get("location_id"));
            location.addProperty("name", f.get("location_name"));
            location.addProperty("address", f.get("location_address"));
            location.addProperty("coordinate", f.get("location_coordinate"));
            item.add("location", location);
        }
        if (!isBlank(f.get("topic"))) {
            item.addProperty("topic", f.get("topic"));
        }
        item.addProperty("created", System.currentTimeMillis() / 1000);
        item.add("ups", new JsonArray());
        item.add("comments", new JsonArray());
        Map<String, JsonObject> newest = new LinkedHashMap<>();
        newest.put(unionid, item);
        newest.putAll(items);
        items.clear();
        items.putAll(newest);
        JsonObject data = new JsonObject();
        data.addProperty("unionid", unionid);
        data.addProperty("local_uniqid", String.valueOf(f.get("local_unionid")));
        return ok(data);
    }

    private JsonObject uploadPhoto(Map<String, String> f, Map<String, byte[]> parts) {
        JsonObject item = items.get(f.get("unionid"));
        if (item == null || !parts.containsKey("photoImage") || parts.get("photoImage").length == 0) {
            return fail(-1, "上传失败");
        }
        String url = store(parts.get("photoImage"));
        JsonArray slots = item.has("photo_slots") ? item.getAsJsonArray("photo_slots") : new JsonArray();
        JsonObject slot = new JsonObject();
        slot.addProperty("order", parseInt(f.get("order")));
        slot.addProperty("url", url);
        slots.add(slot);
        item.add("photo_slots", slots);
        List<JsonObject> sorted = objects(slots);
        sorted.sort((x, y) -> x.get("order").getAsInt() - y.get("order").getAsInt());
        JsonArray photos = new JsonArray();
        for (JsonObject s : sorted) {
            photos.add(str(s, "url"));
        }
        item.add("photos", photos);
        return ok(url);
    }

    private JsonObject updateUser(Map<String, String> f) {
        JsonObject user = users.get(f.get("UserID"));
        if (user == null) {
            return fail(-1, "用户不存在");
        }
        if (f.containsKey("nickname")) {
            for (JsonObject other : users.values()) {
                if (other != user && str(other, "nickname").equals(f.get("nickname"))) {
                    return fail(-24, "昵称已被使用");
                }
            }
            user.addProperty("nickname", f.get("nickname"));
        } else if (f.containsKey("signature")) {
            user.addProperty("signature", f.get("signature"));
        } else if (f.containsKey("sex")) {
            user.addProperty("sex", parseInt(f.get("sex")));
        } else {
            return fail(-1, "参数错误");
        }
        return ok("ok");
    }

    private JsonObject login(String key, String thirdPartyId, String token) {
        if (isBlank(thirdPartyId)) {
            return fail(-2, "登录失败");
        }
        JsonObject user = null;
        for (JsonObject u : users.values()) {
            if (thirdPartyId.equals(str(u, key))) {
                user = u;
            }
        }
        if (user == null) {
            String userid = "u" + (users.size() + 1) + "_" + nextId++;
            user = new JsonObject();
            user.addProperty("userid", userid);
            user.addProperty("nickname", "用户" + userid);
            user.addProperty("avatar", BASE + "/files/avatar.png");
            user.addProperty("signature", "");
            user.addProperty("sex", 0);
            user.addProperty("cover", BASE + "/files/cover.png");
            user.addProperty("user_type", 0);
            user.addProperty("is_auth", 0);
            user.addProperty("vip_type", 0);
            user.add("auth", new JsonArray());
            user.addProperty("mobile", "");
            user.addProperty(key, thirdPartyId);
            users.put(userid, user);
        }
        if (key.equals("weibo_uid")) {
            user.addProperty("weibo_token", token);
        }
        JsonObject data = userJson(str(user, "userid"));
        data.addProperty("status", 0);
        for (String k : new String[]{"qq_openid", "wechat_openid", "wechat_unionid", "weibo_token", "weibo_uid", "mobile"}) {
            data.addProperty(k, str(user, k));
        }
        return ok(data);
    }

    private JsonObject search(String keyword) {
        JsonArray list = new JsonArray();
        if (keyword.isEmpty()) {
            return ok(list);
        }
        for (JsonObject item : sortedItems()) {
            if (str(item, "title").contains(keyword)) {
                JsonObject r = new JsonObject();
                r.addProperty("type", "item");
                r.addProperty("unionid", str(item, "unionid"));
                r.addProperty("item_type", str(item, "item_type"));
                JsonArray photos = item.getAsJsonArray("photos");
                r.addProperty("photo", photos.size() > 0 ? photos.get(0).getAsString() : "");
                r.addProperty("simple_content", str(item, "title"));
                r.addProperty("created", String.valueOf(item.get("created").getAsLong()));
                list.add(r);
            }
        }
        for (JsonObject user : users.values()) {
            if (str(user, "nickname").contains(keyword)) {
                JsonObject u = userJson(str(user, "userid"));
                JsonObject r = new JsonObject();
                r.addProperty("type", "user");
                r.addProperty("unionid", str(user, "userid"));
                r.addProperty("avatar", str(u, "avatar"));
                r.addProperty("nickname", str(u, "nickname"));
                r.addProperty("fans_count", u.get("fans_count").getAsInt());
                r.addProperty("follow_count", u.get("follow_count").getAsInt());
                list.add(r);
            }
        }
        return ok(list);
    }

    private JsonObject userNotices(String userId, String type, String page) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject notice : notices) {
            if (str(notice, "to").equals(userId) && str(notice, "type").equals(type)) {
                mine.add(0, notice);
            }
        }
        JsonArray list = new JsonArray();
        for (JsonObject notice : page(mine, page)) {
            JsonObject n = new JsonObject();
            n.addProperty("id", str(notice, "id"));
            n.addProperty("content", str(notice, "content"));
            n.addProperty("userid", str(notice, "from"));
            n.addProperty("created", notice.get("created").getAsLong());
            JsonObject item = items.get(str(notice, "itemid"));
            if (type.equals("System")) {
                n.addProperty("unionid", str(notice, "itemid"));
                n.addProperty("item_type", str(notice, "item_type"));
            } else {
                if (item == null) {
                    continue;
                }
                n.addProperty("itemid", str(notice, "itemid"));
                n.addProperty("targetid", str(notice, "target"));
                n.addProperty("item_owner", str(notice, "to"));
                // ups and status are fixed values in every Up or Comment notice.
                n.addProperty("ups", 0);
                n.addProperty("status", 1);
                n.add("itemOwner", userJson(str(notice, "to")));
                n.add("fromUser", userJson(str(notice, "from")));
                n.add("item", itemJson(item));
            }
            list.add(n);
        }
        return ok(list);
    }

    private void notify(String type, String to, String from, JsonObject item, String content, String target) {
        if (to.equals(from)) {
            return;
        }
        JsonObject notice = new JsonObject();
        notice.addProperty("id", "n" + nextId++);
        notice.addProperty("type", type);
        notice.addProperty("to", to);
        notice.addProperty("from", from);
        notice.addProperty("itemid", str(item, "unionid"));
        notice.addProperty("item_type", str(item, "item_type"));
        notice.addProperty("content", content);
        notice.addProperty("target", target);
        notice.addProperty("created", System.currentTimeMillis() / 1000);
        notice.addProperty("read", false);
        notices.add(notice);
    }

    // ---------------------------------------------------------------- JSON shapes

    private List<JsonObject> sortedItems() {
        List<JsonObject> list = new ArrayList<>(items.values());
        list.sort((a, b) -> Long.compare(b.get("created").getAsLong(), a.get("created").getAsLong()));
        return list;
    }

    private JsonArray itemPage(List<JsonObject> list, String page) {
        JsonArray array = new JsonArray();
        for (JsonObject item : page(list, page)) {
            array.add(itemJson(item));
        }
        return array;
    }

    /** Pages count from 1; a page outside the list is empty. */
    private static <T> List<T> page(List<T> list, String page) {
        int from = (parseInt(page) - 1) * PAGE_SIZE;
        return from < 0 || from >= list.size() ? Collections.<T>emptyList() : list.subList(from, Math.min(from + PAGE_SIZE, list.size()));
    }

    JsonObject itemJson(JsonObject item) {
        JsonObject json = new JsonObject();
        for (String key : new String[]{"unionid", "userid", "item_type", "title", "content"}) {
            if (item.has(key)) {
                json.addProperty(key, str(item, key));
            }
        }
        JsonArray photos = item.getAsJsonArray("photos");
        JsonArray sent = photos.deepCopy();
        if (sent.size() == 0) {
            sent.add("");
        }
        json.add("photos", sent);
        json.addProperty("photos_count", photos.size());
        json.add("location", item.has("location") ? item.get("location") : new com.google.gson.JsonPrimitive("NoLocation"));
        JsonArray comments = new JsonArray();
        List<JsonObject> all = objects(item.getAsJsonArray("comments"));
        for (int i = Math.max(0, all.size() - 3); i < all.size(); i++) {
            comments.add(commentJson(all.get(i)));
        }
        json.add("comments_list", comments);
        JsonArray ups = new JsonArray();
        List<String> upUsers = upUsers(item);
        for (int i = upUsers.size() - 1; i >= 0 && ups.size() < 10; i--) {
            ups.add(userJson(upUsers.get(i)));
        }
        json.add("ups_list", ups);
        JsonObject shop = firstShop(item);
        json.addProperty("shopid", shop == null ? "" : str(item, "unionid") + "_shop");
        json.addProperty("ups_count", upUsers.size());
        json.addProperty("comments_count", all.size());
        // Share, favourite and reading counts are always 0 here.
        json.addProperty("shares_count", 0);
        json.addProperty("favorites_count", 0);
        json.addProperty("readings_count", 0);
        json.addProperty("is_top", item.has("is_top") && item.get("is_top").getAsBoolean());
        json.addProperty("created", item.get("created").getAsLong());
        json.add("user", userJson(str(item, "userid")));
        if (item.has("content_images")) {
            json.add("content_images", item.get("content_images"));
        }
        if (item.has("toplists")) {
            json.add("toplists", item.get("toplists"));
        }
        JsonObject topic = topicOf(item);
        if (topic != null) {
            JsonObject t = topic.deepCopy();
            t.remove("topics");
            json.add("topic", t);
            json.addProperty("redirect_url", item.has("redirect_url") ? str(item, "redirect_url") : "");
        }
        return json;
    }

    private JsonObject firstShop(JsonObject item) {
        if (item.has("toplists")) {
            for (JsonObject entry : objects(item.getAsJsonArray("toplists"))) {
                if (entry.has("shop")) {
                    return entry.getAsJsonObject("shop");
                }
            }
        }
        return null;
    }

    private JsonObject topicOf(JsonObject item) {
        if (!item.has("topic")) {
            return null;
        }
        for (JsonObject circle : objects(circles)) {
            for (JsonObject topic : objects(circle.getAsJsonArray("topics"))) {
                if (str(topic, "id").equals(str(item, "topic"))) {
                    return topic;
                }
            }
        }
        return null;
    }

    private JsonArray circlesJson() {
        JsonArray list = new JsonArray();
        for (JsonObject circle : objects(circles)) {
            JsonObject c = circle.deepCopy();
            JsonArray topics = new JsonArray();
            int circleItems = 0;
            for (JsonObject topic : objects(circle.getAsJsonArray("topics"))) {
                JsonObject t = topic.deepCopy();
                int n = 0;
                for (JsonObject item : items.values()) {
                    if (str(topic, "id").equals(item.has("topic") ? str(item, "topic") : "")) {
                        n++;
                    }
                }
                t.addProperty("items_count", n);
                circleItems += n;
                topics.add(t);
            }
            c.add("topics", topics);
            c.addProperty("items_count", circleItems);
            list.add(c);
        }
        return list;
    }

    private JsonObject commentJson(JsonObject comment) {
        JsonObject json = comment.deepCopy();
        json.add("user", userJson(str(comment, "userid")));
        return json;
    }

    JsonObject userJson(String userId) {
        JsonObject user = users.get(userId);
        JsonObject json = new JsonObject();
        if (user == null) {
            return json;
        }
        for (String key : new String[]{"userid", "nickname", "avatar", "signature", "cover", "mobile"}) {
            json.addProperty(key, str(user, key));
        }
        for (String key : new String[]{"sex", "user_type", "is_auth", "vip_type"}) {
            json.addProperty(key, user.get(key).getAsInt());
        }
        json.add("auth", user.get("auth"));
        int fans = 0;
        int following = 0;
        for (String pair : follows) {
            fans += pair.endsWith(">" + userId) ? 1 : 0;
            following += pair.startsWith(userId + ">") ? 1 : 0;
        }
        json.addProperty("fans_count", fans);
        json.addProperty("follow_count", following);
        return json;
    }

    private List<String> upUsers(JsonObject item) {
        if (!item.has("up_times")) {
            JsonArray upTimes = new JsonArray();
            for (JsonElement id : item.getAsJsonArray("ups")) {
                JsonObject up = new JsonObject();
                up.addProperty("userid", id.getAsString());
                up.addProperty("created", item.get("created").getAsLong());
                upTimes.add(up);
            }
            item.add("up_times", upTimes);
        }
        List<String> ids = new ArrayList<>();
        for (JsonElement id : item.getAsJsonArray("ups")) {
            ids.add(id.getAsString());
        }
        return ids;
    }

    private JsonObject findComment(String itemId, String commentId) {
        JsonObject item = items.get(itemId);
        if (item == null) {
            return null;
        }
        for (JsonObject comment : objects(item.getAsJsonArray("comments"))) {
            if (str(comment, "id").equals(commentId)) {
                return comment;
            }
        }
        return null;
    }

    private String store(byte[] image) {
        String name = "upload_" + nextId++ + ".jpg";
        files.put(name, image);
        return BASE + "/files/" + name;
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject ok(Object data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", 0);
        answer.addProperty("error", "");
        answer.add("data", data instanceof JsonElement ? (JsonElement) data : new com.google.gson.JsonPrimitive(String.valueOf(data)));
        return answer;
    }

    private static JsonObject fail(int status, String error) {
        JsonObject answer = new JsonObject();
        answer.addProperty("status", status);
        answer.addProperty("error", error);
        answer.add("data", com.google.gson.JsonNull.INSTANCE);
        return answer;
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static int parseInt(String s) {
        try {
            return Integer.parseInt(String.valueOf(s).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static List<JsonObject> objects(JsonArray array) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array) {
            list.add(e.getAsJsonObject());
        }
        return list;
    }

    /** Reads a urlencoded form, or a multipart form with its file parts. */
    private static void readBody(HttpExchange exchange, Map<String, String> form, Map<String, byte[]> parts) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] chunk = new byte[8192];
            for (int n; (n = in.read(chunk)) > 0; ) {
                buffer.write(chunk, 0, n);
            }
        }
        byte[] body = buffer.toByteArray();
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (contentType.startsWith("multipart/")) {
            String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split(Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) {
                    continue;
                }
                String headers = part.substring(0, split);
                String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                if (!name.find()) {
                    continue;
                }
                if (headers.contains("filename=")) {
                    parts.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    form.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
                }
            }
        } else {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
    }
}
