/*
 * Stands in for the game's platform server (the SDK's network/GamotaApiService and
 * network/AppotaLoginService endpoints): a small HTTP server on 127.0.0.1 that answers from its
 * own state (accounts, sessions, roles, inbox, receipts) and the plain data file
 * platform-data.json beside this class (support info, payment packages, popups, inbox messages,
 * tracking levels, update notice). The images the data names (http://127.0.0.1/NAME.png) point at
 * this server once it has started, and any GET of a .png answers placeholder.png beside this class.
 *
 * Protocol, as the SDK's NetworkOperator speaks it:
 * - sdk/* and write/* calls send one "token": Base64 of a JSON object whose "sign" is the
 *   HMAC-SHA256 (hex) of its other keys sorted A-Z as k=v joined by "&", keyed with the
 *   Base64-decoded SIGN_KEY. Replies are {errorCode, message, data}, data being Base64 of a
 *   16-byte IV followed by AES/CBC/PKCS5Padding ciphertext under the Base64-decoded DATA_KEY.
 * - game/* calls and /checkin.php reply {status, error_code, message, data} in plain JSON.
 * - An unknown access token answers errorCode 401 (error_code 401 on game/* and read/getphone),
 *   in a readable reply (HTTP 200).
 */
package com.selrifen.v5.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class PlatformServer {

    /** Key of the replies' encrypted "data" (what the SDK passes to Util.getDecryptData). */
    static final String DATA_KEY = "OGZlZjM1MDU5MzI3NjkwNGIyM2U0ODU0ZTgwZWYyMDM=";
    /** Key of the requests' "sign". */
    static final String SIGN_KEY = "N2U3MDkwZWFmNTI3NjQxMDA2NDc=";
    /** Secret of read/getphone's signature = md5(access token + PHONE_SECRET). */
    static final String PHONE_SECRET = "cc5f3d8590b562b2bc098ec1a640bf33";
    static final int INBOX_PAGE_SIZE = 10;

    /** One request as the server read it: token calls show the token's decoded fields. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = Collections.unmodifiableMap(params);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    static final class Account {
        String userId;
        String username;
        String password;
        String email = "";
        String phone = "";
        boolean guest;
        boolean requireUpdatePassword;
        boolean loggedInBefore;
        JsonObject role;
        final List<JsonObject> inbox = new ArrayList<>();
    }

    private static final class Reply {
        final int status;
        final JsonObject body;

        Reply(int status, JsonObject body) {
            this.status = status;
            this.body = body;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final JsonObject data;
    private final byte[] placeholderImage;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Account> accounts = new HashMap<>();      // by username
    private final Map<String, Account> sessions = new HashMap<>();      // by access token
    private final Map<String, Account> linked = new HashMap<>();        // "fb:"/"gg:"/"device:" + id
    private final Map<String, String> pirateIds = new HashMap<>();      // by device id
    private final Map<String, String> pushTokens = new HashMap<>();     // by device id
    private final Map<String, JsonObject> receipts = new LinkedHashMap<>(); // by order id
    private final List<JsonObject> events = new ArrayList<>();
    private int nextUserId = 1000;
    private int nextMessageId = 1;
    private String keySign;
    private HttpServer http;
    private ExecutorService executor;

    public PlatformServer() {
        InputStream in = PlatformServer.class.getResourceAsStream("platform-data.json");
        if (in == null) {
            throw new IllegalStateException("platform-data.json is not on the class path");
        }
        try {
            data = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            in.close();
            placeholderImage = readAll(PlatformServer.class.getResourceAsStream("placeholder.png"));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts on 127.0.0.1 at a free port; returns the base URL ("http://127.0.0.1:port/"). */
    public synchronized String start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newFixedThreadPool(4, new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "platform-server");
                t.setDaemon(true);
                return t;
            }
        });
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                serve(exchange);
            }
        });
        http.start();
        imagesHere(data);
        return getBaseUrl();
    }

    /** Points the data's image addresses, http://127.0.0.1/NAME.png, at this server's port. */
    private JsonElement imagesHere(JsonElement element) {
        if (element.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                entry.setValue(imagesHere(entry.getValue()));
            }
        } else if (element.isJsonArray()) {
            JsonArray array = element.getAsJsonArray();
            for (int i = 0; i < array.size(); i++) {
                array.set(i, imagesHere(array.get(i)));
            }
        } else if (element.isJsonPrimitive() && element.getAsString().matches("http://127\\.0\\.0\\.1/[^/]+\\.png")) {
            return new JsonPrimitive(getBaseUrl() + element.getAsString().substring("http://127.0.0.1/".length()));
        }
        return element;
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    // ---- test hooks

    /** The keySign that sdk/open sends (none while null, the default). */
    public synchronized void setKeySign(String keySign) {
        this.keySign = keySign;
    }

    /** The live platform data (support, packages, popups, inbox, tracking_level, update...). */
    public JsonObject data() {
        return data;
    }

    /** Every request so far, oldest first. */
    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** The requests made to one path, e.g. "game/login" or "checkin.php". */
    public List<Request> requests(String path) {
        List<Request> result = new ArrayList<>();
        for (Request request : requests()) {
            if (request.path.equals(path)) {
                result.add(request);
            }
        }
        return result;
    }

    public void clearRequests() {
        requests.clear();
    }

    /** An account that already exists on the server, as a returning player's would. */
    public synchronized void addAccount(String username, String password, String email) {
        newAccount(username, password, email);
    }

    /** Ends every session, so the next call with an access token gets errorCode 401. */
    public synchronized void forgetSessions() {
        sessions.clear();
    }

    /** The confirmed receipts (the purchase JSON plus user, role and server), by order id. */
    public synchronized Map<String, JsonObject> receipts() {
        return new LinkedHashMap<>(receipts);
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        if (exchange.getRequestURI().getPath().endsWith(".png")) {
            send(exchange, 200, "image/png", placeholderImage);
            return;
        }
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            while (path.startsWith("/")) {
                path = path.substring(1);
            }
            Map<String, String> params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            if ("POST".equals(exchange.getRequestMethod())) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            boolean signOk = true;
            if (params.containsKey("token") && !path.equals("checkin.php")) {
                JsonObject token = JsonParser.parseString(
                        new String(Base64.getDecoder().decode(params.remove("token")), StandardCharsets.UTF_8)).getAsJsonObject();
                String sign = token.has("sign") ? token.remove("sign").getAsString() : "";
                for (Map.Entry<String, JsonElement> entry : token.entrySet()) {
                    params.put(entry.getKey(), entry.getValue().getAsString());
                }
                signOk = sign.equals(sign(params));
            }
            requests.add(new Request(exchange.getRequestMethod(), path, new LinkedHashMap<>(params)));
            synchronized (this) {
                reply = answer(path, params, signOk);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = new Reply(400, sdkReply(400, "Bad request", null));
        }
        send(exchange, reply.status, "application/json; charset=utf-8", reply.body.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private Reply answer(String path, Map<String, String> p, boolean signOk) {
        if (path.startsWith("game/")) {
            return game(path.substring(5), p);
        }
        if (path.equals("checkin.php")) {
            return checkin(p);
        }
        if (path.equals("chatbot/telegram")) {
            events.add(object("source", p.get("source"), "message", p.get("message")));
            return ok(sdkReply(0, "Received", null));
        }
        if (path.equals("read/getphone")) {
            Account account = sessions.get(p.get("apikey"));
            if (account == null) {
                return unauthorized(true);
            }
            if (!md5(p.get("apikey") + PHONE_SECRET).equals(p.get("signature"))) {
                return ok(gameReply(false, 2, "Invalid signature"));
            }
            if (account.phone.isEmpty()) {
                return ok(gameReply(false, 1, "No phone number is bound to this account"));
            }
            JsonObject body = gameReply(true, 0, "Success");
            body.addProperty("phonestr", account.phone);
            return ok(body);
        }
        if (path.startsWith("read/inbox/")) {
            return inbox(path.substring(11), p);
        }
        if (path.equals("sdk/google-receipt-confirm")) {
            return confirmReceipt(p);
        }
        if (path.equals("sdk/log-receipt-confirm")) {
            Map<String, String> signed = new LinkedHashMap<>(p);
            String sign = signed.remove("sign");
            if (!sign(signed).equals(sign)) {
                return ok(sdkReply(2, "Invalid sign", null));
            }
            events.add(object("log_receipt", p.get("receipt"), "sdkUserID", p.get("sdkUserID")));
            return ok(sdkReply(0, "Logged", null));
        }
        return sdk(path, p, signOk);
    }

    // ---- sdk/* and write/* (one token each)

    private Reply sdk(String path, Map<String, String> p, boolean signOk) {
        if (path.equals("sdk/check-me")) {
            return ok(sdkReply(signOk ? 0 : 4, signOk ? "OK" : "Invalid app signature", null));
        }
        if (!signOk) {
            return ok(sdkReply(2, "Invalid sign", null));
        }
        Account account = null;
        if (p.containsKey("access_token")) {
            account = sessions.get(p.get("access_token"));
            if (account == null) {
                return unauthorized(false);
            }
        }
        boolean needsLogin = path.equals("sdk/login") || path.equals("sdk/ccu") || path.equals("sdk/set-role")
                || path.equals("sdk/get-payment-config");
        if (needsLogin && account == null) {
            return unauthorized(false);
        }
        if (path.equals("sdk/open")) {
            JsonObject open = new JsonObject();
            open.addProperty("gameID", data.get("game_id").getAsString());
            if (keySign != null) {
                open.addProperty("keySign", keySign);
            }
            open.add("option", data.get("option"));
            open.addProperty("afAppid", data.get("af_app_id").getAsString());
            open.addProperty("afKey", data.get("af_key").getAsString());
            open.add("support", data.get("support"));
            open.add("tracking_level", data.get("tracking_level"));
            return ok(sdkReply(0, "OK", open.toString()));
        }
        if (path.equals("sdk/login")) {
            account.loggedInBefore = true;
            return ok(sdkReply(0, "OK", object("user_id", account.userId, "username", account.username).toString()));
        }
        if (path.equals("sdk/news")) {
            return ok(sdkReply(0, "OK", data.get("float_menu").toString()));
        }
        if (path.equals("sdk/check-version")) {
            return ok(sdkReply(0, "OK", data.get("update").toString()));
        }
        if (path.equals("sdk/ccu")) {
            events.add(object("ccu", p.get("online_time"), "user_id", account.userId));
            return ok(sdkReply(0, "OK", null));
        }
        if (path.equals("sdk/register-push")) {
            pushTokens.put(p.get("device_id"), p.get("push_token"));
            return ok(sdkReply(0, "OK", null));
        }
        if (path.equals("sdk/set-role")) {
            if (!p.containsKey("role_id")) {
                return ok(sdkReply(3, "No role", null));
            }
            account.role = object("role_id", p.get("role_id"), "role_name", p.get("role_name"),
                    "server_id", p.get("server_id"), "server_name", p.get("server_name"));
            JsonObject body = sdkReply(0, "OK", null);
            body.addProperty("qr_id", account.userId + "-" + p.get("server_id") + "-" + p.get("role_id"));
            return ok(body);
        }
        if (path.equals("sdk/popup")) {
            JsonObject popups = data.getAsJsonObject("popups");
            String type = p.get("type");
            if (type == null || !popups.has(type) || popups.get(type).isJsonNull()) {
                return ok(sdkReply(0, "OK", "[]"));
            }
            JsonObject popup = new JsonObject();
            popup.add("alert", popups.get(type));
            return ok(sdkReply(0, "OK", popup.toString()));
        }
        if (path.equals("sdk/float-button/config")) {
            JsonObject body = sdkReply(0, "OK", null);
            if (data.has("float_button_message") && !data.get("float_button_message").isJsonNull()) {
                body.addProperty("config", data.get("float_button_message").toString());
            }
            return ok(body);
        }
        if (path.equals("sdk/game-event-tracking")) {
            events.add(object("event", p.get("event"), "params", p.get("params")));
            return ok(sdkReply(0, "OK", null));
        }
        if (path.equals("write/save-event-tracking")) {
            events.add(object("event", p.get("event_key"), "params", p.get("event_params")));
            return ok(sdkReply(0, "OK", null));
        }
        if (path.equals("sdk/get-payment-config")) {
            JsonObject config = new JsonObject();
            config.add("packages", data.get("packages"));
            return ok(sdkReply(0, "OK", config.toString()));
        }
        return new Reply(404, sdkReply(404, "Not found", null));
    }

    private Reply confirmReceipt(Map<String, String> p) {
        Account account = accounts.get(p.get("sdk_username"));
        if (account == null || !account.userId.equals(p.get("sdk_userid"))) {
            return ok(sdkReply(5, "Unknown user", null));
        }
        if ("00000".equals(p.get("role_id")) || "00000".equals(p.get("server_id"))) {
            return ok(sdkReply(6, "No role set", null));
        }
        JsonObject receipt;
        try {
            receipt = JsonParser.parseString(p.get("receipt")).getAsJsonObject();
        } catch (RuntimeException e) {
            return ok(sdkReply(7, "Invalid receipt", null));
        }
        String orderId = receipt.has("orderId") ? receipt.get("orderId").getAsString() : "";
        String productId = receipt.has("productId") ? receipt.get("productId").getAsString() : "";
        boolean known = false;
        for (JsonElement pack : data.getAsJsonArray("packages")) {
            known |= pack.getAsJsonObject().get("packageId").getAsString().equals(productId);
        }
        if (orderId.isEmpty() || !known) {
            return ok(sdkReply(7, "Invalid receipt", null));
        }
        if (receipts.containsKey(orderId)) {
            return ok(sdkReply(8, "This receipt has already been used", null));
        }
        receipt.addProperty("sdk_userid", account.userId);
        receipt.addProperty("role_id", p.get("role_id"));
        receipt.addProperty("server_id", p.get("server_id"));
        receipt.addProperty("state", p.get("state"));
        receipts.put(orderId, receipt);
        return ok(sdkReply(0, "Payment successful", null));
    }

    // ---- inbox (apiKey = the account's access token)

    private Reply inbox(String action, Map<String, String> p) {
        Account account = sessions.get(p.get("apiKey"));
        if (account == null) {
            return unauthorized(false);
        }
        Map<String, String> signed = new LinkedHashMap<>(p);
        String sign = signed.remove("sign");
        if (!sign(signed).equals(sign)) {
            return ok(sdkReply(2, "Invalid sign", null));
        }
        if (action.equals("list")) {
            int page = Math.max(1, Integer.parseInt(p.get("page")));
            JsonArray items = new JsonArray();
            int unread = 0;
            for (int i = 0; i < account.inbox.size(); i++) {
                if (!account.inbox.get(i).get("is_read").getAsBoolean()) {
                    unread++;
                }
                if (i >= (page - 1) * INBOX_PAGE_SIZE && i < page * INBOX_PAGE_SIZE) {
                    items.add(account.inbox.get(i));
                }
            }
            JsonObject list = new JsonObject();
            list.addProperty("total_unread", unread);
            list.add("total_inbox", items);
            JsonObject body = sdkReply(0, "OK", null);
            body.addProperty("data", list.toString());
            return ok(body);
        }
        if (action.equals("read")) {
            for (JsonObject message : account.inbox) {
                if (message.get("id").getAsString().equals(p.get("id"))) {
                    message.addProperty("is_read", true);
                    return ok(sdkReply(0, "OK", null));
                }
            }
            return ok(sdkReply(3, "No such message", null));
        }
        if (action.equals("delete")) {
            Set<String> ids = new HashSet<>();
            for (String id : p.get("ids").split(",")) {
                ids.add(id.trim());
            }
            Iterator<JsonObject> it = account.inbox.iterator();
            while (it.hasNext()) {
                if (ids.contains(it.next().get("id").getAsString())) {
                    it.remove();
                }
            }
            return ok(sdkReply(0, "Deleted", null));
        }
        return new Reply(404, sdkReply(404, "Not found", null));
    }

    // ---- game/* accounts

    private Reply game(String action, Map<String, String> p) {
        if (action.equals("register")) {
            String username = p.get("username") == null ? "" : p.get("username").trim();
            String password = p.get("password") == null ? "" : p.get("password");
            if (username.length() < 4 || password.length() < 6) {
                return ok(gameReply(false, 2, "Username needs 4 or more characters and password 6 or more"));
            }
            if (accounts.containsKey(username)) {
                return ok(gameReply(false, 3, "This username is already taken"));
            }
            Account account = newAccount(username, password, p.get("email"));
            JsonObject body = gameReply(true, 0, "Registered");
            body.addProperty("username", account.username);
            body.add("data", object("user_id", account.userId, "username", account.username, "email", account.email));
            return ok(body);
        }
        if (action.equals("login")) {
            Account account = accounts.get(p.get("username"));
            if (account == null || !account.password.equals(p.get("password"))) {
                return ok(gameReply(false, 1, "Wrong username or password"));
            }
            return ok(loggedIn(account, false));
        }
        if (action.equals("quickLogin")) {
            String deviceId = p.get("device_id");
            if (deviceId == null || deviceId.isEmpty()) {
                return ok(gameReply(false, 2, "No device id"));
            }
            Account account = linked.get("device:" + deviceId);
            boolean first = account == null;
            if (first) {
                account = newAccount("guest" + (nextUserId + 1), randomHex(8), "");
                account.guest = true;
                account.requireUpdatePassword = true;
                linked.put("device:" + deviceId, account);
            }
            JsonObject session = loggedIn(account, first);
            JsonObject body = gameReply(true, 0, "Logged in");
            body.addProperty("first_login", first ? 1 : 0);
            JsonArray list = new JsonArray();
            list.add(session.get("data"));
            body.add("data", list);
            return ok(body);
        }
        if (action.equals("login_facebook") || action.equals("login_google")) {
            boolean facebook = action.equals("login_facebook");
            String token = p.get(facebook ? "facebook_access_token" : "google_access_token");
            if (token == null || token.isEmpty()) {
                return ok(gameReply(false, 2, "No access token"));
            }
            String key = (facebook ? "fb:" : "gg:") + token;
            Account account = linked.get(key);
            boolean first = account == null;
            if (first) {
                account = newAccount((facebook ? "fb" : "gg") + (nextUserId + 1), randomHex(8), "");
                linked.put(key, account);
            }
            return ok(loggedIn(account, first));
        }
        if (action.equals("logout")) {
            sessions.remove(p.get("access_token"));
            return ok(gameReply(true, 0, "Logged out"));
        }
        Account account = sessions.get(p.get("access_token"));
        if (action.equals("get_user_info")) {
            if (account == null) {
                return unauthorized(true);
            }
            JsonObject body = gameReply(true, 0, "OK");
            body.add("data", object("user_id", account.userId, "username", account.username,
                    "email", account.email, "phone", account.phone));
            return ok(body);
        }
        if (action.equals("update_profile")) {
            if (account == null) {
                return unauthorized(true);
            }
            JsonObject change = JsonParser.parseString(p.get("data")).getAsJsonObject();
            String current = p.get("current_password");
            if (current != null && !current.equals(account.password)) {
                return ok(gameReply(false, 4, "The current password is wrong"));
            }
            if (change.has("password") && current == null && !account.requireUpdatePassword) {
                return ok(gameReply(false, 4, "The current password is required"));
            }
            if (change.has("password") && change.get("password").getAsString().length() < 6) {
                return ok(gameReply(false, 2, "Password needs 6 or more characters"));
            }
            if (change.has("username")) {
                String username = change.get("username").getAsString().trim();
                if (!username.equals(account.username)) {
                    if (!account.guest) {
                        return ok(gameReply(false, 5, "The username cannot be changed"));
                    }
                    if (username.length() < 4 || accounts.containsKey(username)) {
                        return ok(gameReply(false, 3, "This username is already taken"));
                    }
                    accounts.remove(account.username);
                    account.username = username;
                    accounts.put(username, account);
                }
            }
            if (change.has("password")) {
                account.password = change.get("password").getAsString();
                account.requireUpdatePassword = false;
            }
            if (change.has("email")) {
                account.email = change.get("email").getAsString();
            }
            if (change.has("phone")) {
                account.phone = change.get("phone").getAsString();
            }
            if (account.guest && !account.requireUpdatePassword) {
                account.guest = false;
            }
            return ok(gameReply(true, 0, "Your information has been updated"));
        }
        return new Reply(404, gameReply(false, 404, "Not found"));
    }

    private Account newAccount(String username, String password, String email) {
        Account account = new Account();
        account.userId = String.valueOf(++nextUserId);
        account.username = username;
        account.password = password;
        account.email = email == null ? "" : email;
        for (JsonElement message : data.getAsJsonArray("inbox")) {
            JsonObject copy = message.getAsJsonObject().deepCopy();
            copy.addProperty("id", String.valueOf(nextMessageId++));
            copy.addProperty("is_read", false);
            account.inbox.add(copy);
        }
        accounts.put(username, account);
        return account;
    }

    /** A new session for the account: {status, error_code, message, data{token{...}, user...}}. */
    private JsonObject loggedIn(Account account, boolean first) {
        String accessToken = randomHex(16);
        sessions.put(accessToken, account);
        JsonObject user = object("user_id", account.userId, "username", account.username, "email", account.email);
        user.add("token", object("access_token", accessToken, "verify_token", randomHex(8)));
        user.addProperty("require_update_password", account.requireUpdatePassword);
        user.addProperty("first_login", first ? 1 : 0);
        JsonObject body = gameReply(true, 0, "Logged in");
        body.add("data", user);
        return body;
    }

    private Reply checkin(Map<String, String> p) {
        String deviceId = p.get("id");
        if (deviceId == null || deviceId.isEmpty()) {
            return ok(gameReply(false, 2, "No device id"));
        }
        String pirateId = pirateIds.get(deviceId);
        if (pirateId == null) {
            pirateId = "P" + (pirateIds.size() + 1);
            pirateIds.put(deviceId, pirateId);
        }
        JsonObject body = gameReply(true, 0, "OK");
        body.addProperty("data", object("pirate_id", pirateId).toString());
        return ok(body);
    }

    // ---- replies

    private static Reply ok(JsonObject body) {
        return new Reply(200, body);
    }

    private Reply unauthorized(boolean gameShape) {
        String message = "The session has expired, please log in again";
        return ok(gameShape ? gameReply(false, 401, message) : sdkReply(401, message, null));
    }

    /** {errorCode, message, data}; data (when given) is encrypted. */
    private JsonObject sdkReply(int errorCode, String message, String plainData) {
        JsonObject body = new JsonObject();
        body.addProperty("errorCode", errorCode);
        body.addProperty("message", message);
        body.addProperty("data", plainData == null ? "" : encrypt(plainData));
        return body;
    }

    private static JsonObject gameReply(boolean status, int errorCode, String message) {
        JsonObject body = new JsonObject();
        body.addProperty("status", status);
        body.addProperty("error_code", errorCode);
        body.addProperty("message", message);
        return body;
    }

    private static JsonObject object(String... pairs) {
        JsonObject object = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            object.addProperty(pairs[i], pairs[i + 1]);
        }
        return object;
    }

    // ---- crypto

    private String encrypt(String plain) {
        try {
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(DATA_KEY), "AES"),
                    new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            return Base64.getEncoder().encodeToString(out);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** HMAC-SHA256 (hex) of the values sorted A-Z by key as k=v joined by "&". */
    static String sign(Map<String, String> values) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : new TreeMap<>(values).entrySet()) {
            if (text.length() > 0) {
                text.append('&');
            }
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(Base64.getDecoder().decode(SIGN_KEY), "HmacSHA256"));
            return hex(mac.doFinal(text.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String md5(String text) {
        try {
            return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return hex(b);
    }

    private static void parseForm(String text, Map<String, String> into) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(key, value);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
