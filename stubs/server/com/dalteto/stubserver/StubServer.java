/*
 * Stand-in for the app's backend: the server behind BaseApplication.getAddress() (login, tokens,
 * user info, menus, projects, notices, versions, offline packages, password change and reset,
 * chunked uploads, feedback), plus the hosts written into the app's code that runs point here:
 * the update server (".../compareAppVersion"), the test log server (".../app/log") and the map
 * geocoder (".../v3/geocode/regeo").
 *
 * A small JDK HttpServer on a free loopback port. Its data comes from the data folder given to
 * start() (users.json, enterprises.json, notices.json, system.json, offline-packages.json,
 * places.json, packages/<appId>/, icons/<appId>.png, app/<apk>); every answer is computed from
 * the request and the state kept here. Runtime state (tokens, reset codes, changed passwords,
 * the push id each login sent, reported events and logs) lives in memory; uploads and feedback go
 * to a temp folder that stop() removes. "{base}" in the data stands for this server's base URL.
 *
 * Passwords are kept as the upper-case SHA-256 hex of the text (what the reset flow sends); the
 * login password, AES/ECB encrypted by the app with its 16-byte key, is decrypted and hashed to
 * compare. The tab logo pair of a package follows HomeActivity's naming: AppLogo and
 * AppLogo.replace(".", "_click"), e.g. "tab.png" and "tab_clickpng".
 */
package com.dalteto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public final class StubServer {

    /** The key LoginModel.getSignPassword builds: the key text, zero-padded to 16 bytes. */
    private static final byte[] SIGN_KEY = Arrays.copyOf("<SIGN_KEY>".getBytes(StandardCharsets.UTF_8), 16);
    /** Upload block unit of UploadManager and Uploadloader. */
    private static final int BLOCK = 1024;
    private static final DateTimeFormatter EXPIRY = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm");
    private static final DateTimeFormatter NOTICE = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
    private static final String JSON = "application/json;charset=UTF-8";
    private static final String TEXT = "text/plain;charset=UTF-8";
    /** Calls that need a valid "Authorization: Bearer <token>". */
    private static final Set<String> WITH_TOKEN = Set.of("DELETE signout", "GET getuserinfo", "GET getmenulist",
            "GET getprojectlist", "GET getappnotice", "GET getversion", "GET checkapppackageupdate",
            "GET getusereventrule", "POST reportuserevent", "POST ssolink", "GET api/package/all",
            "POST api/auth/modifypassword", "POST uploadfiletask", "POST api/file/uploadfiletask",
            "POST api/file/feedback");

    private final File mData;
    private final File mWork;
    private final HttpServer mServer;
    private final ExecutorService mPool;
    private final SecureRandom mRandom = new SecureRandom();
    private final JsonArray mUsers;
    private final JsonArray mEnterprises;
    private final JsonArray mNotices;
    private final JsonObject mSystem;
    private final JsonObject mOffline;
    private final JsonArray mPlaces;

    private final Map<String, String> mPasswords = new ConcurrentHashMap<>();     // login -> hash
    private final Map<String, Session> mTokens = new ConcurrentHashMap<>();       // token -> session
    private final Map<String, String> mRefreshTokens = new ConcurrentHashMap<>(); // refresh token -> login
    private final Map<String, String> mCodes = new ConcurrentHashMap<>();         // id|mobile -> reset code
    private final Map<String, String> mPushIds = new ConcurrentHashMap<>();       // login -> MessagePushId
    private final Set<String> mCompleted = ConcurrentHashMap.newKeySet();         // finished uploads
    private final JsonArray mEvents = new JsonArray();
    private final JsonArray mLogs = new JsonArray();

    private record Session(String login, LocalDateTime expiry) { }

    private StubServer(File dataDir) throws IOException {
        mData = dataDir;
        mUsers = read("users.json").getAsJsonObject().getAsJsonArray("users");
        mEnterprises = read("enterprises.json").getAsJsonArray();
        mNotices = read("notices.json").getAsJsonArray();
        mSystem = read("system.json").getAsJsonObject();
        mOffline = read("offline-packages.json").getAsJsonObject();
        mPlaces = read("places.json").getAsJsonArray();
        for (JsonElement u : mUsers) {
            mPasswords.put(str(u, "LoginName"), sha256(str(u, "Password")));
        }
        mWork = Files.createTempDirectory("stubserver").toFile();
        mPool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.setExecutor(mPool);
        mServer.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port, serving the given data folder. */
    public static StubServer start(File dataDir) throws IOException {
        StubServer server = new StubServer(dataDir);
        server.mServer.start();
        return server;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
    }

    /** The push registration id (MessagePushId) the last successful login of this user sent, or null. */
    public String pushIdOf(String login) {
        return mPushIds.get(login);
    }

    /** The files received through Api/File/Feedback from the given login. */
    public File[] feedbackFiles(String login) {
        File[] files = new File(mWork, "feedback/" + login).listFiles();
        return files == null ? new File[0] : files;
    }

    public void stop() {
        mServer.stop(0);
        mPool.shutdownNow();
        try (Stream<Path> s = Files.walk(mWork.toPath())) {
            s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
            // already gone
        }
    }

    // ---------------------------------------------------------------- requests and answers

    private static final class Call {
        final HttpExchange ex;
        final String method;
        final String path;
        final Map<String, String> query = new HashMap<>();
        final byte[] body;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            path = ex.getRequestURI().getPath().replaceFirst("^/+", "");
            String q = ex.getRequestURI().getRawQuery();
            for (String pair : q == null ? new String[0] : q.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                        kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
            body = ex.getRequestBody().readAllBytes();
        }

        String q(String key) {
            return query.getOrDefault(key.toLowerCase(Locale.ROOT), "");
        }

        JsonElement json() {
            return JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
        }

        String bearer() {
            String header = ex.getRequestHeaders().getFirst("Authorization");
            return header != null && header.startsWith("Bearer ") ? header.substring(7).trim() : "";
        }
    }

    private void handle(HttpExchange ex) {
        try {
            route(new Call(ex));
        } catch (Exception e) {
            try {
                send(ex, 500, TEXT, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (IOException ignored) {
                // the answer was already under way
            }
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    private static void sendJson(Call c, int status, JsonElement json) throws IOException {
        send(c.ex, status, JSON, json.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void sendText(Call c, int status, String text) throws IOException {
        send(c.ex, status, TEXT, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The Retrofit calls' envelope: statusCode, statusDesc and data as JSON text. */
    private static JsonObject envelope(int statusCode, String desc, String data) {
        JsonObject o = new JsonObject();
        o.addProperty("statusCode", statusCode);
        o.addProperty("statusDesc", desc);
        o.addProperty("data", data);
        return o;
    }

    private static void answer(Call c, int statusCode, String desc, Object data) throws IOException {
        sendJson(c, 200, envelope(statusCode, desc, data == null ? null : data.toString()));
    }

    /** A JSON object of the given key/text pairs. */
    private static JsonObject obj(String... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            o.addProperty(pairs[i], pairs[i + 1]);
        }
        return o;
    }

    private void route(Call c) throws Exception {
        String p = c.path.toLowerCase(Locale.ROOT);
        String key = c.method + " " + p;
        String login = null;
        if (WITH_TOKEN.contains(key) && (login = auth(c)) == null) {
            return;
        }
        switch (key) {
            case "POST login": login(c); return;
            case "GET refreshtoken": refreshToken(c); return;
            case "DELETE signout": mTokens.remove(c.bearer()); answer(c, 200, "已退出", null); return;
            case "GET getuserinfo": answer(c, 200, "OK", userInfo(user(login))); return;
            case "GET getmenulist": menuList(c, login); return;
            case "GET getprojectlist": projectList(c, login); return;
            case "GET getappnotice": notice(c); return;
            case "GET getversion": version(c); return;
            case "GET getappurl": appUrl(c); return;
            case "GET checkapppackageupdate": packageVersion(c, login); return;
            case "GET getusereventrule": answer(c, 200, "OK", forSystem(mSystem.getAsJsonArray("eventRules"), c)); return;
            case "POST reportuserevent": report(c, login, mEvents); return;
            case "POST ssolink": ssoLink(c, login); return;
            case "GET downloadpackage":
            case "GET api/package/downloadpackage": packageZip(c); return;
            case "GET downloadimage": iconZip(c); return;
            case "GET api/package/all": packageList(c); return;
            case "POST api/auth/modifypassword": modifyPassword(c, login); return;
            case "POST api/account/passwordverificationcode": sendCode(c); return;
            case "POST api/account/verifycode": sendText(c, 200, String.valueOf(codeMatches(c.json()))); return;
            case "PUT api/account/password": resetPassword(c); return;
            case "POST uploadfiletask": upload(c, login, false); return;
            case "POST api/file/uploadfiletask": upload(c, login, true); return;
            case "POST api/file/feedback": feedback(c, login); return;
            default: break;
        }
        if (c.method.equals("GET") && p.endsWith("compareappversion")) {
            compareAppVersion(c);
        } else if (c.method.equals("POST") && p.endsWith("app/log")) {
            report(c, "", mLogs);
        } else if (c.method.equals("GET") && p.endsWith("geocode/regeo")) {
            geocode(c);
        } else if (c.method.equals("GET") && p.startsWith("apk/")) {
            serveFile(c, new File(mData, "app"), c.path.substring(4), "application/vnd.android.package-archive");
        } else if (c.method.equals("GET") && p.startsWith("web/")) {
            serveFile(c, new File(mData, "packages"), c.path.substring(4), null);
        } else {
            sendText(c, 404, "no such call: " + c.method + " /" + c.path);
        }
    }

    // ---------------------------------------------------------------- accounts and tokens

    /** The login of a valid bearer token, or null after answering 401 with the app's error 80001. */
    private String auth(Call c) throws IOException {
        Session s = mTokens.get(c.bearer());
        if (s != null && LocalDateTime.now().isBefore(s.expiry())) {
            return s.login();
        }
        JsonObject o = new JsonObject();
        o.add("error", obj("code", "80001", "message", s == null ? "登录信息无效，请重新登录" : "登录已过期，请重新登录"));
        sendJson(c, 401, o);
        return null;
    }

    private JsonObject user(String login) {
        return find(mUsers, "LoginName", login);
    }

    private JsonObject enterprise(String login) {
        JsonObject e = find(mEnterprises, "EnterpriseCode", str(user(login), "EnterpriseCode"));
        return e == null ? new JsonObject() : e;
    }

    private static JsonObject userInfo(JsonObject user) {
        return obj("id", str(user, "UserId"), "name", str(user, "DisplayName"), "loginName", str(user, "LoginName"),
                "mobile", str(user, "Mobile"), "enterpriseCode", str(user, "EnterpriseCode"));
    }

    private JsonObject newToken(String login) {
        String token = randomHex();
        LocalDateTime expiry = LocalDateTime.now().plusDays(7).withSecond(0).withNano(0);
        mTokens.put(token, new Session(login, expiry));
        return obj("Token", token, "TokenExpiryDate", EXPIRY.format(expiry));
    }

    private void login(Call c) throws IOException {
        JsonElement b = c.json();
        String login = str(b, "LoginName");
        JsonObject user = user(login);
        String plain = decryptPassword(str(b, "Password"));
        String enterprise = str(b, "EnterpriseCode");
        if (user == null || plain == null || !sha256(plain).equalsIgnoreCase(mPasswords.get(login))) {
            answer(c, 401, "用户名或密码错误", null);
        } else if (!enterprise.isEmpty() && !enterprise.equalsIgnoreCase(str(user, "EnterpriseCode"))) {
            answer(c, 403, "企业代码不正确", null);
        } else {
            JsonObject data = newToken(login);
            mPushIds.put(login, str(b, "MessagePushId"));
            String refresh = randomHex();
            mRefreshTokens.put(refresh, login);
            data.addProperty("UserDisplayName", str(user, "DisplayName"));
            data.addProperty("Base64Data", Base64.getEncoder().encodeToString(
                    userInfo(user).toString().getBytes(StandardCharsets.UTF_8)));
            data.addProperty("refreshToken", refresh);
            answer(c, 200, "登录成功", data);
        }
    }

    private void refreshToken(Call c) throws IOException {
        String login = mRefreshTokens.get(c.q("refreshToken"));
        if (login == null) {
            answer(c, 401, "刷新令牌无效，请重新登录", null);
        } else {
            mTokens.remove(c.bearer());
            answer(c, 200, "OK", newToken(login));
        }
    }

    /** Old and new password arrive Base64-encoded; the new one is the member named "...New..." and needs 6 or more characters. */
    private void modifyPassword(Call c, String login) throws IOException {
        String oldPw = "";
        String newPw = "";
        for (Map.Entry<String, JsonElement> e : c.json().getAsJsonObject().entrySet()) {
            String v = new String(Base64.getMimeDecoder().decode(e.getValue().getAsString()), StandardCharsets.UTF_8);
            if (e.getKey().toLowerCase(Locale.ROOT).contains("new")) {
                newPw = v;
            } else {
                oldPw = v;
            }
        }
        if (!sha256(oldPw).equals(mPasswords.get(login))) {
            sendJson(c, 400, obj("message", "原密码不正确"));
        } else if (newPw.isEmpty()) {
            sendJson(c, 400, obj("message", "新密码不能为空"));
        } else if (newPw.length() < 6) {
            sendJson(c, 400, obj("message", "新密码不能少于6位"));
        } else {
            mPasswords.put(login, sha256(newPw));
            sendJson(c, 200, obj("message", "密码修改成功"));
        }
    }

    private JsonObject userByIdentity(JsonElement b) {
        for (JsonElement u : mUsers) {
            if (str(u, "IdentityNo").equalsIgnoreCase(str(b, "IdentityNo")) && str(u, "Mobile").equals(str(b, "Mobile"))) {
                return u.getAsJsonObject();
            }
        }
        return null;
    }

    private static String codeKey(JsonElement b) {
        return str(b, "IdentityNo").toUpperCase(Locale.ROOT) + "|" + str(b, "Mobile");
    }

    private void sendCode(Call c) throws IOException {
        JsonElement b = c.json();
        if (userByIdentity(b) == null) {
            sendJson(c, 400, obj("Message", "身份证号与手机号不匹配"));
        } else {
            String code = String.format("%06d", mRandom.nextInt(1_000_000));
            mCodes.put(codeKey(b), code);
            sendText(c, 200, code);
        }
    }

    private boolean codeMatches(JsonElement b) {
        return str(b, "VerificationCode").equals(mCodes.get(codeKey(b)));
    }

    private void resetPassword(Call c) throws IOException {
        JsonElement b = c.json();
        JsonObject user = userByIdentity(b);
        if (user == null || !codeMatches(b)) {
            sendJson(c, 400, obj("Message", "验证码不正确"));
        } else if (str(b, "NewPassword").isEmpty()) {
            sendJson(c, 400, obj("Message", "新密码不能为空"));
        } else {
            mPasswords.put(str(user, "LoginName"), str(b, "NewPassword").toUpperCase(Locale.ROOT));
            mCodes.remove(codeKey(b));
            sendText(c, 200, "true");
        }
    }

    // ---------------------------------------------------------------- user data

    private void menuList(Call c, String login) throws IOException {
        JsonArray rows = new JsonArray();
        for (JsonElement m : list(enterprise(login), "menus")) {
            JsonObject row = m.getAsJsonObject().deepCopy();
            row.addProperty("onlineUrl", withBase(str(row, "onlineUrl")));
            File icon = new File(mData, "icons/" + str(row, "APPID") + ".png");
            row.addProperty("iconETag", icon.isFile() ? md5(Files.readAllBytes(icon.toPath())) : "");
            rows.add(row);
        }
        answer(c, 200, "OK", rows);
    }

    private void projectList(Call c, String login) throws IOException {
        JsonArray companies = list(enterprise(login), "companies");
        if (companies.size() == 0) {
            answer(c, 204, "没有项目", null);
        } else {
            answer(c, 200, "OK", companies);
        }
    }

    /** The latest-starting notice of the system whose time window holds now, else data null. */
    private void notice(Call c) throws IOException {
        String now = NOTICE.format(LocalDateTime.now());
        JsonElement current = null;
        for (JsonElement n : forSystem(mNotices, c)) {
            String start = str(n, "EffectiveStartDate");
            if (start.compareTo(now) <= 0 && now.compareTo(str(n, "EffectiveEndDate")) <= 0
                    && (current == null || start.compareTo(str(current, "EffectiveStartDate")) > 0)) {
                current = n;
            }
        }
        answer(c, 200, "OK", current);
    }

    /** The items whose SystemCode is the request's (or that name none). */
    private static JsonArray forSystem(JsonArray items, Call c) {
        JsonArray a = new JsonArray();
        for (JsonElement e : items) {
            if (str(e, "SystemCode").isEmpty() || str(e, "SystemCode").equalsIgnoreCase(c.q("SystemCode"))) {
                a.add(e);
            }
        }
        return a;
    }

    private void version(Call c) throws IOException {
        JsonObject s = find(mSystem.getAsJsonArray("systems"), "SystemCode", c.q("SystemCode"));
        if (s == null) {
            answer(c, 404, "未知系统：" + c.q("SystemCode"), null);
        } else {
            JsonArray a = new JsonArray();
            a.add(obj("SystemCode", str(s, "SystemCode"), "Version", str(s, "Version")));
            answer(c, 200, "OK", a);
        }
    }

    private void appUrl(Call c) throws IOException {
        JsonObject s = find(mSystem.getAsJsonArray("systems"), "SystemCode", c.q("SystemCode"));
        if (s == null) {
            answer(c, 404, "未知系统：" + c.q("SystemCode"), null);
        } else {
            answer(c, 200, "OK", obj("SystemCode", str(s, "SystemCode"), "AppUrl", withBase(str(s, "AppUrl"))));
        }
    }

    private void packageVersion(Call c, String login) throws IOException {
        JsonObject m = find(list(enterprise(login), "menus"), "APPID", c.q("AppId"));
        if (m == null) {
            answer(c, 404, "未知应用：" + c.q("AppId"), null);
        } else {
            answer(c, 200, "OK", str(m, "PackageVersion"));
        }
    }

    /** The app's link to one of its menu apps: that app's online address. */
    private void ssoLink(Call c, String login) throws IOException {
        String app = "";
        for (Map.Entry<String, JsonElement> e : c.json().getAsJsonObject().entrySet()) {
            if (e.getKey().toLowerCase(Locale.ROOT).contains("app") && e.getValue().isJsonPrimitive()) {
                app = e.getValue().getAsString();
            }
        }
        JsonObject m = find(list(enterprise(login), "menus"), "APPID", app);
        if (m == null) {
            answer(c, 404, "未知应用：" + app, null);
        } else {
            answer(c, 200, "OK", withBase(str(m, "onlineUrl")));
        }
    }

    /** Keeps reported user events or log entries (a JSON array), each marked with the login. */
    private static void report(Call c, String login, JsonArray store) throws IOException {
        JsonArray entries = c.json().getAsJsonArray();
        synchronized (store) {
            for (JsonElement e : entries) {
                JsonObject o = e.getAsJsonObject().deepCopy();
                o.addProperty("loginName", login);
                store.add(o);
            }
        }
        answer(c, 200, "OK", obj("Count", String.valueOf(entries.size())));
    }

    // ---------------------------------------------------------------- packages and files

    private File packageDir(String appId) {
        File dir = new File(mData, "packages/" + appId);
        return appId.matches("[A-Za-z0-9_-]+") && dir.isDirectory() ? dir : null;
    }

    private static List<Path> filesOf(File dir) throws IOException {
        try (Stream<Path> s = Files.walk(dir.toPath())) {
            return s.filter(Files::isRegularFile).sorted().collect(Collectors.toList());
        }
    }

    private static String relative(File dir, Path f) {
        return dir.toPath().relativize(f).toString().replace('\\', '/');
    }

    /** A zip of the folder's files, each under "<prefix>/<path in the folder>". */
    private static byte[] zipFolder(File dir, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(prefix + "/"));
            for (Path f : filesOf(dir)) {
                zip.putNextEntry(new ZipEntry(prefix + "/" + relative(dir, f)));
                zip.write(Files.readAllBytes(f));
            }
        }
        return bytes.toByteArray();
    }

    private void packageZip(Call c) throws IOException {
        File dir = packageDir(c.q("AppId"));
        if (c.path.toLowerCase(Locale.ROOT).startsWith("api/") && !signed(c)) {
            sendText(c, 401, "bad or missing IFCA signature");
        } else if (dir == null) {
            sendText(c, 404, "no package " + c.q("AppId"));
        } else {
            send(c.ex, 200, "application/zip", zipFolder(dir, c.q("AppId")));
        }
    }

    /**
     * The offline manager's "IFCA appId:signature:ts:nonce" header: the signature is the Base64
     * SHA-256 of appId, "GET", the URL asked for (URL-encoded, lower-cased), ts and nonce.
     */
    private static boolean signed(Call c) {
        String header = c.ex.getRequestHeaders().getFirst("Authorization");
        String[] parts = header == null || !header.startsWith("IFCA ") ? new String[0] : header.substring(5).split(":", -1);
        if (parts.length != 4) {
            return false;
        }
        String url = "http://" + c.ex.getRequestHeaders().getFirst("Host") + c.ex.getRequestURI();
        String text = parts[0] + "GET" + URLEncoder.encode(url, StandardCharsets.UTF_8).toLowerCase(Locale.ENGLISH) + parts[2] + parts[3];
        return Base64.getEncoder().encodeToString(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8))).equals(parts[1]);
    }

    /** The icons of the listed apps, as "<appId>.png" (the MenuIcon folder's names). */
    private void iconZip(Call c) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String id : c.q("AppId").split(",")) {
                File icon = new File(mData, "icons/" + id.trim() + ".png");
                if (!id.trim().matches("[A-Za-z0-9_-]+") || !icon.isFile()) {
                    sendText(c, 404, "no icon " + id);
                    return;
                }
                zip.putNextEntry(new ZipEntry(icon.getName()));
                zip.write(Files.readAllBytes(icon.toPath()));
            }
        }
        send(c.ex, 200, "application/zip", bytes.toByteArray());
    }

    /** Groups and packages; a package's ETag (and id) changes whenever a file of its folder does. */
    private void packageList(Call c) throws IOException {
        JsonArray packages = new JsonArray();
        for (JsonElement p : mOffline.getAsJsonArray("AppPackages")) {
            String appId = str(p, "AppID");
            File dir = packageDir(appId);
            if (dir == null) continue;
            ByteArrayOutputStream content = new ByteArrayOutputStream();
            for (Path f : filesOf(dir)) {
                content.write((relative(dir, f) + "\0").getBytes(StandardCharsets.UTF_8));
                content.write(Files.readAllBytes(f));
            }
            String tag = md5(content.toByteArray());
            JsonObject o = p.getAsJsonObject().deepCopy();
            o.addProperty("PackageId", appId + "-" + tag.substring(0, 8));
            o.addProperty("PackageETag", tag);
            o.addProperty("PackageSize", formatSize(zipFolder(dir, appId).length));
            packages.add(o);
        }
        JsonObject all = new JsonObject();
        all.add("Groups", mOffline.getAsJsonArray("Groups"));
        all.add("AppPackages", packages);
        byte[] body = all.toString().getBytes(StandardCharsets.UTF_8);
        c.ex.getResponseHeaders().set("ETag", "\"" + md5(body) + "\"");
        send(c.ex, 200, JSON, body);
    }

    private static String formatSize(long size) {
        if (size >= 1 << 20) return String.format(Locale.ROOT, "%.1fMB", size / 1048576.0);
        if (size >= 1 << 10) return String.format(Locale.ROOT, "%.1fKB", size / 1024.0);
        return size + "B";
    }

    private static void serveFile(Call c, File root, String relative, String type) throws IOException {
        File f = new File(root, relative).getCanonicalFile();
        if (!f.toPath().startsWith(root.getCanonicalFile().toPath()) || !f.isFile()) {
            sendText(c, 404, "no file " + relative);
            return;
        }
        String name = f.getName().toLowerCase(Locale.ROOT);
        if (type == null) {
            type = name.endsWith(".html") ? "text/html;charset=UTF-8" : name.endsWith(".js") ? "application/javascript"
                    : name.endsWith(".css") ? "text/css" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
        }
        send(c.ex, 200, type, Files.readAllBytes(f.toPath()));
    }

    // ---------------------------------------------------------------- uploads

    /**
     * One request of a chunked upload: the content goes at BlockIndex * 1024 of the file; a request
     * with an MD5 is the last one and completes the file when the MD5 of the whole file matches.
     * UploadManager reads "message" at the top level, Uploadloader inside the envelope's data.
     */
    private void upload(Call c, String login, boolean enveloped) throws IOException {
        JsonElement b = c.json();
        String name = new File(str(b, "Name")).getName();
        String appId = str(b, "APPID").replaceAll("[^A-Za-z0-9_-]", "");
        String key = login + "/" + appId + "/" + name;
        File file = new File(mWork, "uploads/" + login + "/" + (appId.isEmpty() ? "_" : appId) + "/" + name);
        String index = str(b, "BlockIndex");
        long offset = index.matches("\\d+") ? Long.parseLong(index) * BLOCK : -1;
        byte[] content = Base64.getMimeDecoder().decode(str(b, "ContentOfBase64"));
        String md5 = str(b, "MD5");
        int status = 200;
        String result;
        synchronized (mCompleted) {
            if (mCompleted.contains(key)) {
                status = 500;
                result = "SAMEFILE";
            } else if (name.isEmpty() || offset < 0 || content.length == 0 || offset > file.length()) {
                result = "BLOCKERROR";
            } else {
                file.getParentFile().mkdirs();
                try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
                    raf.seek(offset);
                    raf.write(content);
                    if (!md5.isEmpty()) {
                        raf.setLength(offset + content.length);
                    }
                }
                if (md5.isEmpty()) {
                    result = "OK";
                } else if (md5(Files.readAllBytes(file.toPath())).equalsIgnoreCase(md5)) {
                    mCompleted.add(key);
                    result = "SUCCEED";
                } else {
                    file.delete();
                    status = 500;
                    result = "MD5FAIL";
                }
            }
        }
        JsonObject message = obj("message", result);
        sendJson(c, status, enveloped ? envelope(status, result, message.toString()) : message);
    }

    /** The feedback zip, sent whole as one block; kept in the temp folder. */
    private void feedback(Call c, String login) throws IOException {
        JsonElement b = c.json();
        byte[] content = Base64.getMimeDecoder().decode(str(b, "ContentOfBase64"));
        String md5 = str(b, "MD5");
        String name = new File(str(b, "Name")).getName();
        if (name.isEmpty() || !md5.isEmpty() && !md5(content).equalsIgnoreCase(md5)) {
            sendJson(c, 500, envelope(500, "MD5FAIL", obj("message", "MD5FAIL").toString()));
            return;
        }
        File file = new File(mWork, "feedback/" + login + "/" + name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content);
        sendJson(c, 200, envelope(200, "SUCCEED", obj("message", "SUCCEED").toString()));
    }

    // ---------------------------------------------------------------- update server and geocoder

    /** True when the data folder's app version is newer than "v<x>" of the same bundle. */
    private void compareAppVersion(Call c) throws IOException {
        JsonObject app = mSystem.getAsJsonObject("app");
        String bundle = str(app, "BundleID");
        boolean newer = (bundle.isEmpty() || bundle.equals(c.q("BundleID")))
                && compareVersions(str(app, "Version"), c.q("AppVersion").replaceFirst("^[vV]", "")) > 0;
        JsonObject data = obj("Version", str(app, "Version"), "Url", baseUrl() + "apk/" + str(app, "Apk"));
        data.addProperty("result", newer);
        JsonObject o = envelope(200, "OK", null);
        o.add("data", data);
        sendJson(c, 200, o);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\.");
        String[] y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(leadingInt(x, i), leadingInt(y, i));
            if (d != 0) return d;
        }
        return 0;
    }

    private static int leadingInt(String[] parts, int i) {
        String digits = i < parts.length ? parts[i].replaceFirst("\\D.*$", "") : "";
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }

    /** Reverse geocoding: the nearest of the data folder's places to "lng,lat". */
    private void geocode(Call c) throws IOException {
        String[] loc = c.q("location").split(",");
        double lng;
        double lat;
        try {
            lng = Double.parseDouble(loc[0].trim());
            lat = Double.parseDouble(loc[1].trim());
        } catch (RuntimeException e) {
            sendJson(c, 200, obj("status", "0", "info", "INVALID_PARAMS"));
            return;
        }
        // Any non-empty key is accepted here, while the public geocoder checks the key and answers
        // INVALID_USER_KEY for one it has not issued.
        if (c.q("key").isEmpty()) {
            sendJson(c, 200, obj("status", "0", "info", "INVALID_USER_KEY"));
            return;
        }
        // The address is always one of the data folder's places, the nearest by a flat distance
        // with the longitude difference scaled by cos(lat). The public geocoder builds the address
        // from its own map data instead.
        String address = "";
        double best = Double.MAX_VALUE;
        for (JsonElement p : mPlaces) {
            double dx = (Double.parseDouble(str(p, "lng")) - lng) * Math.cos(Math.toRadians(lat));
            double dy = Double.parseDouble(str(p, "lat")) - lat;
            if (dx * dx + dy * dy < best) {
                best = dx * dx + dy * dy;
                address = str(p, "address");
            }
        }
        JsonObject o = obj("status", "1", "info", "OK");
        o.add("regeocode", obj("formatted_address", address));
        sendJson(c, 200, o);
    }

    // ---------------------------------------------------------------- helpers

    private JsonElement read(String name) throws IOException {
        return JsonParser.parseString(Files.readString(new File(mData, name).toPath(), StandardCharsets.UTF_8));
    }

    /** A member's text, its key matched without regard to case; "" when absent, null or not text. */
    private static String str(JsonElement o, String key) {
        if (o == null || !o.isJsonObject()) return "";
        for (Map.Entry<String, JsonElement> e : o.getAsJsonObject().entrySet()) {
            if (e.getKey().equalsIgnoreCase(key) && e.getValue().isJsonPrimitive()) {
                return e.getValue().getAsString();
            }
        }
        return "";
    }

    /** The first object of the array whose member key has the value (case aside), else null. */
    private static JsonObject find(JsonArray items, String key, String value) {
        for (JsonElement e : items) {
            if (!value.isEmpty() && str(e, key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonArray list(JsonObject o, String key) {
        return o.has(key) ? o.getAsJsonArray(key) : new JsonArray();
    }

    private String withBase(String url) {
        return url.replace("{base}", baseUrl());
    }

    private String randomHex() {
        byte[] b = new byte[16];
        mRandom.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** The app's login password: Base64 of AES/ECB/PKCS5Padding with the sign key; null if it fails. */
    private static String decryptPassword(String text) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(SIGN_KEY, "AES"));
            return new String(cipher.doFinal(Base64.getMimeDecoder().decode(text)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static String sha256(String text) {
        return HexFormat.of().withUpperCase().formatHex(digest("SHA-256", text.getBytes(StandardCharsets.UTF_8)));
    }

    private static String md5(byte[] bytes) {
        return HexFormat.of().formatHex(digest("MD5", bytes));
    }

    private static byte[] digest(String algorithm, byte[] bytes) {
        try {
            return MessageDigest.getInstance(algorithm).digest(bytes);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
