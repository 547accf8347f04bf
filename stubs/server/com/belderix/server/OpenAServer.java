// Stand-in for the app's own account server (the paths under Configuration._APIHOST and the
// provisioning config the device list fetches), which can't be had here: a small in-memory HTTP
// server on loopback that keeps what it is told and answers from it, in the shapes the app reads.
// Tests and the start use it; locks and operators reach it through the feed methods below.
package com.belderix.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers HTTP requests from in-memory maps, with no database behind them. Each request is routed
 * while holding this object's lock, the same lock the public feed methods take, so a test can seed
 * or inspect state between requests without a race. Paths under /api/user/ need the token that
 * get_token answered, sent in the Authorization header with or without a "Token " prefix; an
 * unknown token gets code 10004. A route that matches nothing, or a handler that throws a
 * RuntimeException, gets a plain-text 404. Other replies are JSON with "code" (0 on success) and
 * "message". One counter, nextId, numbers the accounts, uploads, lock users, records, messages,
 * banners and phones, so no two of these ever share an id.
 */
public class OpenAServer {

    // OpenACode values
    public static final int SUCCESS = 0;
    public static final int FAIL = 10000;
    public static final int FAIL_PHONE_NO_REG = 10002;
    public static final int FAIL_TOKEN_INVALID = 10004;
    public static final int FAIL_CODE_INVALID = 10005;
    public static final int FAIL_PWD_INVALID = 10006;
    public static final int FAIL_PHONE_INVALID = 10007;

    private static final int PAGE_SIZE = 20;
    /** The path of the provisioning config's fixed URL (reached through the JVM's http proxy). */
    private static final String CONFIG_PATH = "/tms/boneDemoConfig.json";
    private static final String[] PROFILE_KEYS = {
            "user_avatar", "user_sex", "user_age", "user_birthday", "user_city", "user_name"};

    private static class Account {
        int id;
        String phone;
        String password;
        String token;
        JsonObject profile = new JsonObject();
    }

    private static class Phone {
        int id;
        String device;
        int lockUser; // -1 for a device's alarm phone, else the lock user of a hijack phone
        String phone;
        long createdAt;
    }

    private final SecureRandom random = new SecureRandom();
    private HttpServer server;
    private String baseUrl;
    private int nextId = 1;
    private String deviceConfigUrl;
    private boolean deviceConfigSet;

    private final Map<String, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> clientOwner = new LinkedHashMap<>();
    private final Map<String, Boolean> clientAccept = new HashMap<>();
    private final List<JsonObject> feedback = new ArrayList<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final Map<String, String> uploadTypes = new HashMap<>();
    private final Map<String, Map<String, Integer>> bindings = new LinkedHashMap<>();
    private final List<JsonObject> lockUsers = new ArrayList<>();
    private final List<JsonObject> records = new ArrayList<>();
    private final Map<Integer, String> messageOwner = new HashMap<>();
    private final List<JsonObject> messages = new ArrayList<>();
    private final List<JsonObject> banners = new ArrayList<>();
    private final Map<String, long[]> openDoorStatus = new HashMap<>();
    private final List<Phone> phones = new ArrayList<>();

    /** Starts listening on 127.0.0.1 on a free port; returns the base url "http://127.0.0.1:port/". */
    public synchronized String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        if (!deviceConfigSet) deviceConfigUrl = baseUrl + "provision";
        System.out.println("[OpenAServer] listening on " + baseUrl);
        return baseUrl;
    }

    public synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
    }

    public synchronized String baseUrl() {
        return baseUrl;
    }

    public synchronized int port() {
        return server.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        new OpenAServer().start();
    }

    // ---------------------------------------------------------------- feed and looks for tests

    /** The last verification code made for the phone (the SMS the user would get), or null. */
    public synchronized String codeFor(String phone) {
        return codes.get(phone);
    }

    /** Registers an account with a password (null: code login only). */
    public synchronized void register(String phone, String password) {
        Account a = accounts.get(phone);
        if (a == null) a = newAccount(phone);
        a.password = password;
    }

    /** The account's token (made now if it has none), as a login would answer; null if unknown. */
    public synchronized String tokenFor(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : tokenOf(a);
    }

    /** The account's profile as GET user/message answers it; null if unknown. */
    public synchronized JsonObject account(String phone) {
        Account a = accounts.get(phone);
        return a == null ? null : profileOf(a);
    }

    /** Sets a profile field (user_name, user_avatar, ...) of a known account, as its owner would elsewhere. */
    public synchronized void setProfile(String phone, String key, String value) {
        accounts.get(phone).profile.addProperty(key, value);
    }

    /** Keeps a picture as an upload does; returns the url it is served at. */
    public synchronized String addUpload(byte[] data, String type) {
        String name = "avatar" + (nextId++);
        uploads.put(name, data);
        uploadTypes.put(name, type);
        return baseUrl + "uploads/" + name;
    }

    /** The push client ids bound to the account. */
    public synchronized List<String> clientIds(String phone) {
        List<String> ids = new ArrayList<>();
        for (Map.Entry<String, String> e : clientOwner.entrySet()) {
            if (e.getValue().equals(phone)) ids.add(e.getKey());
        }
        return ids;
    }

    /** The accept switch of a push client id (true until switched off). */
    public synchronized boolean pushAccept(String clientId) {
        Boolean accept = clientAccept.get(clientId);
        return accept == null || accept;
    }

    /** The feedback texts the account sent. */
    public synchronized List<String> feedback(String phone) {
        List<String> texts = new ArrayList<>();
        for (JsonObject f : feedback) {
            if (f.get("phone").getAsString().equals(phone)) texts.add(f.get("feedback_content").getAsString());
        }
        return texts;
    }

    /** Binds an account to a device (admin or shared), as user/device/bind POST does. */
    public synchronized void bind(String phone, String device, boolean admin) {
        bindingsOf(device).put(phone, admin ? 1 : 0);
    }

    /** The device's bound phones with their admin flag (1 admin, 0 shared). */
    public synchronized Map<String, Integer> bindings(String device) {
        return new LinkedHashMap<>(bindingsOf(device));
    }

    /** A lock user registered on the device (UserType 1 password, 2 fingerprint, 3 card, ...); returns its id. */
    public synchronized int addLockUser(String device, String userId, String userType, String userName,
                                        String adminFlag, long msgTime) {
        JsonObject u = new JsonObject();
        u.addProperty("id", nextId++);
        u.addProperty("device", device);
        u.addProperty("UserId", userId);
        u.addProperty("UserType", userType);
        u.addProperty("UserName", userName);
        u.addProperty("UserAvatar", "");
        u.addProperty("AdminFlag", adminFlag);
        u.addProperty("msg_time", msgTime);
        u.addProperty("msg_time_date", date(msgTime));
        lockUsers.add(u);
        return u.get("id").getAsInt();
    }

    /** The device's lock users as the server keeps them. */
    public synchronized JsonArray lockUsers(String device) {
        JsonArray list = new JsonArray();
        for (JsonObject u : lockUsers) {
            if (device.equals(str(u, "device"))) list.add(u.deepCopy());
        }
        return list;
    }

    /** The lock opened by its user (UserId, UserType) at msgTime (ms). */
    public synchronized void addRecord(String device, String userId, String userType, long msgTime) {
        JsonObject r = new JsonObject();
        r.addProperty("related_id", String.valueOf(nextId++));
        r.addProperty("device", device);
        r.addProperty("OpenDoor", "1");
        r.addProperty("UserId", userId);
        r.addProperty("UserType", userType);
        r.addProperty("msg_time", msgTime);
        records.add(r);
    }

    /** A message for the account (push_type 2 alarm, others as the app names them); returns its push_id. */
    public synchronized int addMessage(String phone, String device, int pushType, String title,
                                       String content, long timestamp) {
        Account a = accounts.get(phone);
        int id = nextId++;
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("push_id", id);
        m.addProperty("user_id", a == null ? 0 : a.id);
        m.addProperty("device_id", device);
        m.addProperty("push_type", pushType);
        m.addProperty("push_title", title);
        m.addProperty("push_content", content);
        m.addProperty("msg_status", 0);
        m.addProperty("timestamp", timestamp);
        m.addProperty("created_at", date(timestamp));
        m.addProperty("updated_at", date(timestamp));
        messages.add(m);
        messageOwner.put(id, phone);
        return id;
    }

    /** A message as the server keeps it (msg_status -1 once deleted), or null. */
    public synchronized JsonObject message(int pushId) {
        JsonObject m = findMessage(pushId);
        return m == null ? null : m.deepCopy();
    }

    /** A banner: its picture url and the page it opens (null: none); returns its scroll_id. */
    public synchronized int addBanner(String picture, String jump) {
        int id = nextId++;
        String now = date(System.currentTimeMillis());
        JsonObject b = new JsonObject();
        b.addProperty("scroll_id", id);
        b.addProperty("scroll_order", id);
        b.addProperty("scroll_picture", picture);
        if (jump != null) b.addProperty("scroll_jump", jump);
        b.addProperty("app_id", "");
        b.addProperty("created_at", now);
        b.addProperty("updated_at", now);
        banners.add(b);
        return id;
    }

    /** Takes every banner down. */
    public synchronized void clearBanners() {
        banners.clear();
    }

    /** What open_door_status answers for the device: status (1: a remote open is waiting) and timer (ms). */
    public synchronized void setOpenDoorStatus(String device, int status, long timer) {
        openDoorStatus.put(device, new long[]{status, timer});
    }

    /** The deviceConfigURL the provisioning config carries; null serves no config (404). */
    public synchronized void setDeviceConfigUrl(String url) {
        deviceConfigUrl = url;
        deviceConfigSet = true;
    }

    /** The device's alarm phones, in the order added. */
    public synchronized List<String> alarmPhones(String device) {
        return phoneNumbers(device, -1);
    }

    /** The hijack phones of the device's lock user (its id). */
    public synchronized List<String> hijackPhones(String device, int lockUserId) {
        return phoneNumbers(device, lockUserId);
    }

    // ---------------------------------------------------------------- HTTP

    private static class Reply {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] in = readAll(ex.getRequestBody());
            Reply reply;
            try {
                synchronized (this) {
                    reply = route(ex, in);
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                reply = null;
            }
            if (reply == null) {
                reply = new Reply();
                reply.status = 404;
                reply.type = "text/plain";
                reply.body = "not found".getBytes(StandardCharsets.UTF_8);
            }
            ex.getResponseHeaders().set("Content-Type", reply.type);
            ex.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
            OutputStream out = ex.getResponseBody();
            out.write(reply.body);
            out.close();
        } finally {
            ex.close();
        }
    }

    private Reply route(HttpExchange ex, byte[] in) {
        String method = ex.getRequestMethod();
        String path = ex.getRequestURI().getPath();
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        boolean get = method.equals("GET");

        if (path.equals(CONFIG_PATH) && get) return config();
        if (path.equals("/scroll") && get) return page(banners, 1, Math.max(1, banners.size()));
        if (path.startsWith("/uploads/") && get) return uploaded(path.substring("/uploads/".length()));
        if (!path.startsWith("/api/")) return null;
        String p = path.substring("/api/".length());

        if (p.equals("get_verify_code") && get) return verifyCode(q.get("account"));
        if (p.equals("get_token") && get) return login(q);
        if (!p.startsWith("user/")) return null;

        Account a = tokens.get(tokenOf(ex.getRequestHeaders().getFirst("Authorization")));
        if (a == null) return fail(FAIL_TOKEN_INVALID);
        p = p.substring("user/".length());
        String contentType = ex.getRequestHeaders().getFirst("Content-Type");
        JsonObject b = p.equals("img") ? new JsonObject() : json(in);

        switch (method + " " + p) {
            case "PUT reset_password": return resetPassword(a, b);
            case "GET message": return ok(profileOf(a));
            case "PUT message": return setProfile(a, b);
            case "POST img": return upload(in, contentType);
            case "POST feedback": return sendFeedback(a, b);
            case "POST push/bind": return pushBind(a, b);
            case "GET push/accept": return pushStatus(a, q.get("client_id"));
            case "PUT push/accept": return setPushStatus(a, b);
            case "POST device/bind": return bindDevice(b);
            case "DELETE device/bind": return unbindDevice(b);
            case "POST device/open_door_status": return openDoorStatus(str(b, "device"));
            case "GET device_days_record":
                return records(q.get("device"), intOf(q.get("days"), 7), null, intOf(q.get("page"), 1));
            case "GET device/message":
                return messages(a, q.get("device_id"), q.get("push_type"), intOf(q.get("page"), 1));
            case "PUT device/message": return setMessageStatus(a, b);
            case "POST device/alarm_phone": return addPhone(str(b, "device"), -1, str(b, "phone"));
            case "POST device/hijack_phone":
                return addPhone(str(b, "device"), intOf(str(b, "lock_user_id"), 0), str(b, "phone"));
        }
        String[] s = p.split("/");
        if (get && s.length == 3 && p.startsWith("device/record/")) {
            return records(s[2], intOf(q.get("days"), 7), q.get("type"), intOf(q.get("page"), 1));
        }
        if (s.length == 2 && s[0].equals("device_user")) {
            if (get) return lockUserList(s[1], q.get("type"));
            if (method.equals("PUT")) return setLockUser(s[1], b);
        }
        if (get && s.length == 3 && p.startsWith("device/alarm_phone/")) return phoneList(s[2], -1);
        if (get && s.length == 4 && p.startsWith("device/hijack_phone/")) {
            return phoneList(s[2], intOf(s[3], 0));
        }
        if (s.length == 2 && (s[0].equals("alarm_phone") || s[0].equals("hijack_phone"))) {
            Phone ph = findPhone(intOf(s[1], 0), s[0].equals("hijack_phone"));
            if (method.equals("PUT")) return updatePhone(ph, str(b, "phone"));
            if (method.equals("DELETE")) return deletePhone(ph);
        }
        return null;
    }

    // ---------------------------------------------------------------- accounts

    private Reply verifyCode(String phone) {
        if (phone == null || phone.isEmpty()) return fail(FAIL);
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(phone, code);
        System.out.println("[OpenAServer] verify code for " + phone + ": " + code);
        return ok("sent");
    }

    private Reply login(Map<String, String> q) {
        String phone = q.get("account");
        String code = q.get("verify_code");
        String password = q.get("password");
        if (phone == null || phone.isEmpty()) return fail(FAIL);
        Account a = accounts.get(phone);
        if (code != null) {
            // Code login; an unknown phone is registered by it.
            if (!code.equals(codes.get(phone))) return fail(FAIL_CODE_INVALID);
            codes.remove(phone);
            if (a == null) a = newAccount(phone);
        } else {
            if (a == null) return fail(FAIL_PHONE_NO_REG);
            if (a.password == null || !a.password.equals(password)) return fail(FAIL_PWD_INVALID);
        }
        JsonObject m = new JsonObject();
        m.addProperty("token", tokenOf(a));
        return ok(m);
    }

    private Reply resetPassword(Account a, JsonObject b) {
        String password = str(b, "user_password");
        if (password == null || password.isEmpty()) return fail(FAIL);
        a.password = password;
        return ok("password set");
    }

    private Reply setProfile(Account a, JsonObject b) {
        for (String key : PROFILE_KEYS) {
            if (b.has(key)) a.profile.add(key, b.get(key));
        }
        return ok(profileOf(a));
    }

    private Reply sendFeedback(Account a, JsonObject b) {
        String content = str(b, "feedback_content");
        if (content == null || content.isEmpty()) return fail(FAIL);
        JsonObject f = new JsonObject();
        f.addProperty("feedback_title", str(b, "feedback_title") == null ? "" : str(b, "feedback_title"));
        f.addProperty("feedback_content", content);
        JsonObject kept = f.deepCopy();
        kept.addProperty("phone", a.phone);
        feedback.add(kept);
        return ok(f);
    }

    private Reply pushBind(Account a, JsonObject b) {
        String cid = str(b, "client_id");
        if (cid == null || cid.isEmpty()) return fail(FAIL);
        clientOwner.remove(cid);
        clientOwner.put(cid, a.phone);
        return ok("bound");
    }

    private Reply pushStatus(Account a, String cid) {
        if (cid == null || cid.isEmpty()) {
            List<String> ids = clientIds(a.phone);
            if (ids.isEmpty()) return fail(FAIL);
            cid = ids.get(ids.size() - 1);
        }
        return ok(pushStatusOf(cid));
    }

    private Reply setPushStatus(Account a, JsonObject b) {
        String cid = str(b, "client_id");
        if (cid == null || cid.isEmpty()) return fail(FAIL);
        if (!clientOwner.containsKey(cid)) clientOwner.put(cid, a.phone);
        clientAccept.put(cid, intOf(str(b, "accept"), 0) == 1);
        return ok(pushStatusOf(cid));
    }

    private JsonObject pushStatusOf(String cid) {
        JsonObject m = new JsonObject();
        m.addProperty("client_id", cid);
        m.addProperty("accept", pushAccept(cid));
        return m;
    }

    private Reply upload(byte[] in, String contentType) {
        String boundary = null;
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.startsWith("boundary=")) boundary = part.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) return fail(FAIL);
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] end = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(in, delimiter, 0);
        while (at >= 0) {
            int headStart = at + delimiter.length + 2;
            int headEnd = indexOf(in, end, headStart);
            if (headEnd < 0) break;
            int next = indexOf(in, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), headEnd);
            if (next < 0) break;
            String head = new String(in, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            if (head.contains("name=\"file\"")) {
                String ext = "";
                int fn = head.indexOf("filename=\"");
                if (fn >= 0) {
                    String name = head.substring(fn + 10, head.indexOf('"', fn + 10));
                    if (name.lastIndexOf('.') >= 0) ext = name.substring(name.lastIndexOf('.'));
                }
                String type = "application/octet-stream";
                for (String line : head.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-type:")) type = line.substring(13).trim();
                }
                String name = "avatar" + (nextId++) + ext;
                byte[] data = new byte[next - headEnd - end.length];
                System.arraycopy(in, headEnd + end.length, data, 0, data.length);
                uploads.put(name, data);
                uploadTypes.put(name, type);
                return ok(baseUrl + "uploads/" + name);
            }
            at = next + 2;
        }
        return fail(FAIL);
    }

    private Reply uploaded(String name) {
        byte[] data = uploads.get(name);
        if (data == null) return null;
        Reply r = new Reply();
        r.type = uploadTypes.get(name);
        r.body = data;
        return r;
    }

    // ---------------------------------------------------------------- devices

    private Reply bindDevice(JsonObject b) {
        String phone = str(b, "phone");
        String device = str(b, "device_id");
        if (phone == null || device == null) return fail(FAIL);
        int admin = intOf(str(b, "admin"), 0);
        bindingsOf(device).put(phone, admin);
        JsonObject m = new JsonObject();
        m.addProperty("phone", phone);
        m.addProperty("device_id", device);
        m.addProperty("admin", admin);
        return ok(m);
    }

    private Reply unbindDevice(JsonObject b) {
        String phone = str(b, "phone");
        String device = str(b, "device_id");
        if (phone == null || device == null || bindingsOf(device).remove(phone) == null) return fail(FAIL);
        return ok("unbound");
    }

    private Reply openDoorStatus(String device) {
        long[] s = openDoorStatus.get(device);
        JsonObject m = new JsonObject();
        m.addProperty("status", s == null ? 0 : s[0]);
        m.addProperty("timer", s == null ? 0 : s[1]);
        return ok(m);
    }

    private Reply records(String device, int days, String type, int page) {
        if (device == null) return fail(FAIL);
        long since = days > 0 ? System.currentTimeMillis() - days * 86400000L : Long.MIN_VALUE;
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : records) {
            if (!device.equals(str(r, "device")) || r.get("msg_time").getAsLong() < since) continue;
            if (type != null && !type.equals(str(r, "UserType"))) continue;
            list.add(recordOf(r));
        }
        list.sort((x, y) -> Long.compare(y.get("msg_time").getAsLong(), x.get("msg_time").getAsLong()));
        return page(list, page, PAGE_SIZE);
    }

    /** The record with its lock user as the server knows it now. */
    private JsonObject recordOf(JsonObject r) {
        JsonObject o = r.deepCopy();
        o.addProperty("model", "");
        o.addProperty("msg_time_date", date(r.get("msg_time").getAsLong()));
        JsonObject user = findLockUser(str(r, "device"), str(r, "UserId"), str(r, "UserType"));
        if (user == null) {
            user = new JsonObject();
            user.addProperty("UserId", str(r, "UserId"));
            user.addProperty("UserType", str(r, "UserType"));
        } else {
            user = user.deepCopy();
        }
        o.addProperty("AdminFlag", str(user, "AdminFlag") == null ? "" : str(user, "AdminFlag"));
        o.add("user", user);
        return o;
    }

    private Reply messages(Account a, String device, String pushType, int page) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages) {
            if (!a.phone.equals(messageOwner.get(m.get("push_id").getAsInt()))) continue;
            if (m.get("msg_status").getAsInt() == -1) continue;
            if (device != null && !device.isEmpty() && !device.equals(str(m, "device_id"))) continue;
            if (pushType != null && !pushType.equals(str(m, "push_type"))) continue;
            list.add(m);
        }
        list.sort((x, y) -> Long.compare(y.get("timestamp").getAsLong(), x.get("timestamp").getAsLong()));
        return page(list, page, PAGE_SIZE);
    }

    private Reply setMessageStatus(Account a, JsonObject b) {
        int id = intOf(str(b, "push_id"), 0);
        JsonObject m = findMessage(id);
        if (m == null || !a.phone.equals(messageOwner.get(id)) || !b.has("msg_status")) return fail(FAIL);
        m.addProperty("msg_status", b.get("msg_status").getAsInt());
        m.addProperty("updated_at", date(System.currentTimeMillis()));
        return ok(m);
    }

    private Reply lockUserList(String device, String type) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject u : lockUsers) {
            if (!device.equals(str(u, "device"))) continue;
            if (type != null && !type.isEmpty() && !type.equals(str(u, "UserType"))) continue;
            list.add(u);
        }
        return page(list, 1, Math.max(1, list.size()));
    }

    private Reply setLockUser(String device, JsonObject b) {
        JsonObject u = findLockUser(device, str(b, "UserId"), str(b, "UserType"));
        if (u == null) return fail(FAIL);
        if (b.has("UserName")) u.add("UserName", b.get("UserName"));
        if (b.has("UserAvatar")) u.add("UserAvatar", b.get("UserAvatar"));
        return ok(u);
    }

    private Reply config() {
        if (deviceConfigUrl == null) return null;
        JsonObject c = new JsonObject();
        c.addProperty("deviceConfigURL", deviceConfigUrl);
        Reply r = new Reply();
        r.body = c.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    // ---------------------------------------------------------------- alarm and hijack phones

    private Reply phoneList(String device, int lockUser) {
        JsonArray list = new JsonArray();
        for (Phone p : phones) {
            if (p.device.equals(device) && p.lockUser == lockUser) list.add(phoneOf(p));
        }
        return ok(list);
    }

    private Reply addPhone(String device, int lockUser, String phone) {
        if (device == null) return phoneFail(FAIL);
        if (phone == null || !phone.matches("\\d{11}")) return phoneFail(FAIL_PHONE_INVALID);
        if (phoneNumbers(device, lockUser).contains(phone)) return phoneFail(FAIL);
        Phone p = new Phone();
        p.id = nextId++;
        p.device = device;
        p.lockUser = lockUser;
        p.phone = phone;
        p.createdAt = System.currentTimeMillis();
        phones.add(p);
        return ok(phoneOf(p));
    }

    private Reply updatePhone(Phone p, String phone) {
        if (p == null) return phoneFail(FAIL);
        if (phone == null || !phone.matches("\\d{11}")) return phoneFail(FAIL_PHONE_INVALID);
        if (!phone.equals(p.phone) && phoneNumbers(p.device, p.lockUser).contains(phone)) return phoneFail(FAIL);
        p.phone = phone;
        return ok(phoneOf(p));
    }

    /** A refused add or change: the code alone, as the app reads these replies as Result<AlarmPhone>. */
    private static Reply phoneFail(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        Reply r = new Reply();
        r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private Reply deletePhone(Phone p) {
        if (p == null) return fail(FAIL);
        phones.remove(p);
        return ok("deleted");
    }

    private Phone findPhone(int id, boolean hijack) {
        for (Phone p : phones) {
            if (p.id == id && (p.lockUser != -1) == hijack) return p;
        }
        return null;
    }

    private List<String> phoneNumbers(String device, int lockUser) {
        List<String> list = new ArrayList<>();
        for (Phone p : phones) {
            if (p.device.equals(device) && p.lockUser == lockUser) list.add(p.phone);
        }
        return list;
    }

    private static JsonObject phoneOf(Phone p) {
        JsonObject o = new JsonObject();
        o.addProperty("id", p.id);
        o.addProperty("phone", p.phone);
        o.addProperty("created_at", p.createdAt);
        return o;
    }

    // ---------------------------------------------------------------- helpers

    private Account newAccount(String phone) {
        Account a = new Account();
        a.id = nextId++;
        a.phone = phone;
        a.profile.addProperty("user_name", "");
        a.profile.addProperty("user_avatar", "");
        a.profile.addProperty("user_sex", 0);
        a.profile.addProperty("user_city", "");
        a.profile.addProperty("user_birthday", "");
        a.profile.addProperty("user_email", "");
        accounts.put(phone, a);
        return a;
    }

    private String tokenOf(Account a) {
        if (a.token == null) {
            byte[] b = new byte[16];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            a.token = sb.toString();
            tokens.put(a.token, a);
        }
        return a.token;
    }

    /** The Authorization header's token, with or without the "Token " prefix. */
    private static String tokenOf(String header) {
        if (header == null) return "";
        header = header.trim();
        return header.startsWith("Token ") ? header.substring(6).trim() : header;
    }

    private JsonObject profileOf(Account a) {
        JsonObject p = a.profile.deepCopy();
        p.addProperty("user_telephone", a.phone);
        return p;
    }

    private Map<String, Integer> bindingsOf(String device) {
        Map<String, Integer> m = bindings.get(device);
        if (m == null) {
            m = new LinkedHashMap<>();
            bindings.put(device, m);
        }
        return m;
    }

    private JsonObject findLockUser(String device, String userId, String userType) {
        for (JsonObject u : lockUsers) {
            if (device != null && device.equals(str(u, "device")) && userId != null && userId.equals(str(u, "UserId"))
                    && (userType == null || userType.equals(str(u, "UserType")))) {
                return u;
            }
        }
        return null;
    }

    private JsonObject findMessage(int pushId) {
        for (JsonObject m : messages) {
            if (m.get("push_id").getAsInt() == pushId) return m;
        }
        return null;
    }

    /** One page of the list in the shape the dao classes read. */
    private static Reply page(List<JsonObject> list, int page, int size) {
        if (page < 1) page = 1;
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(list.size(), page * size); i++) {
            data.add(list.get(i).deepCopy());
        }
        JsonObject m = new JsonObject();
        m.addProperty("current_page", page);
        m.add("data", data);
        m.addProperty("page_size", size);
        m.addProperty("pages", Math.max(1, (list.size() + size - 1) / size));
        m.addProperty("total", list.size());
        return ok(m);
    }

    private static Reply ok(Object message) {
        JsonObject o = new JsonObject();
        o.addProperty("code", SUCCESS);
        if (message instanceof JsonElement) {
            o.add("message", (JsonElement) message);
        } else {
            o.addProperty("message", String.valueOf(message));
        }
        Reply r = new Reply();
        r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static Reply fail(int code) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", "fail " + code);
        Reply r = new Reply();
        r.body = o.toString().getBytes(StandardCharsets.UTF_8);
        return r;
    }

    private static JsonObject json(byte[] in) {
        if (in.length == 0) return new JsonObject();
        try {
            JsonElement e = JsonParser.parseString(new String(in, StandardCharsets.UTF_8));
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static int intOf(String s, int def) {
        if (s == null) return def;
        try {
            return (int) Double.parseDouble(s);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    private static String date(long ms) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq < 0) continue;
            try {
                q.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return q;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) {
                if (data[i + j] != pat[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
