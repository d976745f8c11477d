package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's backend, which can't be had here: the API under /api/, the OSS bucket
 * (PUT of an object) and its CDN (/cdn/), the update server (/v1/fs/appVersion/...) and the
 * files the app downloads (/files/), the caller's address as an address-echo service gives it
 * (/ip, for the network check), plus a plain page for each web address. It listens on
 * loopback only and keeps its state (users, tokens, SMS codes, progress, feedback, uploads)
 * in memory while it runs; courses, lessons and exercises come from courses.json beside it.
 * No SMS gateway exists here, so login codes are printed.
 *
 * Run: see README.md. Tests: BackendStandIn.start().
 */
public class BackendServer {
    public static final String DATA_FILE = "stubs/server/courses.json";
    private static final long SMS_TTL = 5 * 60 * 1000L;
    private static final long TOKEN_TTL = 7 * 24 * 3600 * 1000L;
    private static final long OSS_TTL = 3600 * 1000L;
    private static final String[] SCORES = {"score", "fluency", "integrity", "standard", "accuracy"};

    private final HttpServer http;
    private final String origin;
    private final JsonObject data;
    private final SecureRandom random = new SecureRandom();
    private final Gson gson = new Gson();

    private final Map<String, JsonObject> usersByPhone = new HashMap<>();
    private final Map<String, Long[]> smsCodes = new HashMap<>();       // phone -> {code, expiry}
    private final Map<String, Session> sessions = new HashMap<>();      // token -> session
    private final Map<String, OssCredential> ossCredentials = new HashMap<>(); // accessKeyId
    private final Map<String, byte[]> objects = new HashMap<>();        // object key -> bytes
    private final Map<String, Map<String, JsonObject>> progress = new HashMap<>(); // user -> detailId
    private final Map<String, Map<String, JsonObject>> exerciseLogs = new HashMap<>(); // user -> followsId
    private final List<JsonObject> feedback = new ArrayList<>();

    private static class Session {
        String userId;
        String phone;
        long expiry;
    }

    private static class OssCredential {
        String secret;
        String securityToken;
        long expiry;
    }

    private BackendServer(int port, File dataFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        origin = "http://127.0.0.1:" + http.getAddress().getPort();
        String text = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
        data = JsonParser.parseString(text.replace("${origin}", origin)).getAsJsonObject();
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        http.start();
    }

    /** Starts on the given port (0 = any free port) with the given course data. */
    public static BackendServer start(int port, File dataFile) throws IOException {
        return new BackendServer(port, dataFile);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        BackendServer server = start(port, new File(args.length > 1 ? args[1] : DATA_FILE));
        System.out.println("Backend stand-in at " + server.origin());
    }

    /** scheme://host:port of this server. */
    public String origin() {
        return origin;
    }

    public void stop() {
        http.stop(0);
    }

    /** The code last sent to a phone, as the SMS would show it. */
    public synchronized String lastSmsCode(String phone) {
        Long[] code = smsCodes.get(phone);
        return code == null ? null : String.format("%06d", code[0]);
    }

    /** Lets every issued token run out, as if their time had passed. */
    public synchronized void expireSessions() {
        for (Session session : sessions.values()) {
            session.expiry = 0;
        }
    }

    /** What the update server answers from now on: min_ver, max_ver, update_des, path. */
    public synchronized void setUpdateVersion(JsonObject version) {
        data.getAsJsonObject("update").add("version", version);
    }

    /** The last progress any user sent for a section or question id, or null. */
    public synchronized JsonObject progressLog(String id) {
        for (Map<String, JsonObject> logs : progress.values()) {
            if (logs.containsKey(id)) {
                return logs.get(id).deepCopy();
            }
        }
        return null;
    }

    public synchronized List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    // ---- dispatch ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            String method = exchange.getRequestMethod();
            byte[] body = readAll(exchange.getRequestBody());
            synchronized (this) {
                if (path.startsWith("/api/")) {
                    api(exchange, path.substring(5), body);
                } else if ("PUT".equals(method)) {
                    ossPut(exchange, path, body);
                } else if (path.startsWith("/cdn/")) {
                    sendBytes(exchange, objects.get(path.substring(5)), "application/octet-stream");
                } else if (path.startsWith("/v1/fs/appVersion/")) {
                    sendJson(exchange, data.getAsJsonObject("update").getAsJsonObject("version"));
                } else if (path.startsWith("/apk/")) {
                    sendBytes(exchange, fileBytes(path.substring(5)), "application/vnd.android.package-archive");
                } else if (path.equals("/ip")) {
                    send(exchange, 200, "text/plain", exchange.getRemoteAddress().getAddress().getHostAddress()
                            .getBytes(StandardCharsets.UTF_8));
                } else if (path.startsWith("/files/")) {
                    sendBytes(exchange, fileBytes(path.substring(7)), "application/octet-stream");
                } else {
                    String page = "<html><head><title>" + path + "</title></head><body><h1>" + path
                            + "</h1></body></html>";
                    send(exchange, 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void api(HttpExchange exchange, String call, byte[] body) throws IOException {
        JsonObject in = body.length == 0 ? new JsonObject()
                : JsonParser.parseString(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        if ("user/sendLoginSms".equals(call)) {
            sendLoginSms(exchange, str(in, "phone"));
            return;
        }
        if ("user/login".equals(call)) {
            login(exchange, str(in, "phone"), str(in, "code"));
            return;
        }
        if ("config".equals(call)) {
            ok(exchange, data.get("config"));
            return;
        }
        if ("course/detail".equals(call)) {
            JsonObject course = course(query.get("id"));
            if (course == null) fail(exchange, "2001", "课程不存在"); else ok(exchange, courseItem(course, null));
            return;
        }
        if ("feedback/submit".equals(call)) {
            Session session = session(exchange);
            in.addProperty("submitter", session != null ? session.userId : null);
            feedback.add(in);
            ok(exchange, null);
            return;
        }
        Session session = session(exchange);
        if (session == null) {
            fail(exchange, "-1", "登录已过期，请重新登录");
            return;
        }
        JsonObject user = usersByPhone.get(session.phone);
        switch (call) {
            case "user/info":
                ok(exchange, userWithToken(user, exchange));
                return;
            case "user/appInfo":
                appInfo(exchange, user);
                return;
            case "user/setHeadImg":
                setHeadImg(exchange, user, in);
                return;
            case "user/agreementCount":
                ok(exchange, gson.toJsonTree(data.getAsJsonArray("agreements").size()));
                return;
            case "oss/token":
                ossToken(exchange);
                return;
            case "lesson/detail":
            case "lesson/quizDetail":
                lessonDetail(exchange, session.userId, in);
                return;
            case "course/lessons":
                courseLessons(exchange, query.get("courseId"), query.get("chapterId"));
                return;
            case "lesson/exercise":
                exercise(exchange, session.userId, in);
                return;
            case "progress/publish":
                publish(exchange, progress, session.userId, in, "detailId");
                return;
            case "progress/publishExercise":
                publish(exchange, exerciseLogs, session.userId, in, "followsId");
                return;
            default:
                send(exchange, 404, "text/plain", ("no such call: " + call).getBytes(StandardCharsets.UTF_8));
        }
    }

    // ---- login and user ----

    private void sendLoginSms(HttpExchange exchange, String phone) throws IOException {
        if (phone == null || !phone.matches("1\\d{10}")) {
            fail(exchange, "1001", "请输入正确的手机号");
            return;
        }
        long code = random.nextInt(1000000);
        smsCodes.put(phone, new Long[]{code, System.currentTimeMillis() + SMS_TTL});
        System.out.println("SMS to " + phone + ": login code " + String.format("%06d", code));
        ok(exchange, null);
    }

    private void login(HttpExchange exchange, String phone, String code) throws IOException {
        Long[] sent = phone == null ? null : smsCodes.get(phone);
        if (sent == null || sent[1] < System.currentTimeMillis() || !String.format("%06d", sent[0]).equals(code)) {
            fail(exchange, "1002", "验证码错误或已过期");
            return;
        }
        smsCodes.remove(phone);
        JsonObject user = usersByPhone.get(phone);
        if (user == null) {
            user = new JsonObject();
            user.addProperty("id", String.valueOf(usersByPhone.size() + 1));
            user.addProperty("phone", phone);
            user.addProperty("areaCode", "86");
            user.addProperty("name", "用户" + phone.substring(7));
            user.addProperty("identity", "");
            usersByPhone.put(phone, user);
        }
        Session session = new Session();
        session.userId = user.get("id").getAsString();
        session.phone = phone;
        session.expiry = System.currentTimeMillis() + TOKEN_TTL;
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, session);
        JsonObject answer = user.deepCopy();
        answer.addProperty("token", token);
        ok(exchange, answer);
    }

    private Session session(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("token");
        Session session = token == null ? null : sessions.get(token);
        if (session == null || session.expiry < System.currentTimeMillis()) {
            return null;
        }
        return session;
    }

    private JsonObject userWithToken(JsonObject user, HttpExchange exchange) {
        JsonObject answer = user.deepCopy();
        answer.addProperty("token", exchange.getRequestHeaders().getFirst("token"));
        return answer;
    }

    private void appInfo(HttpExchange exchange, JsonObject user) throws IOException {
        String userId = user.get("id").getAsString();
        JsonArray courses = new JsonArray();
        for (JsonElement course : data.getAsJsonArray("courses")) {
            courses.add(courseItem(course.getAsJsonObject(), userId));
        }
        JsonObject page = new JsonObject();
        page.add("user", userWithToken(user, exchange));
        page.add("courseList", courses);
        page.add("config", data.get("config"));
        ok(exchange, page);
    }

    private void setHeadImg(HttpExchange exchange, JsonObject user, JsonObject in) throws IOException {
        String image = str(in, "imgBase64");
        String name = str(in, "fileName");
        if (image == null || name == null) {
            fail(exchange, "1003", "图片不能为空");
            return;
        }
        byte[] bytes = Base64.getDecoder().decode(image.substring(image.indexOf(',') + 1));
        String key = "head/" + user.get("id").getAsString() + "/" + name;
        objects.put(key, bytes);
        user.addProperty("headImg", origin + "/cdn/" + key);
        ok(exchange, null);
    }

    // ---- OSS ----

    private void ossToken(HttpExchange exchange) throws IOException {
        OssCredential credential = new OssCredential();
        String keyId = "STS." + hex(8);
        credential.secret = hex(16);
        credential.securityToken = hex(32);
        credential.expiry = System.currentTimeMillis() + OSS_TTL;
        ossCredentials.put(keyId, credential);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        JsonObject token = new JsonObject();
        token.addProperty("accessKeyId", keyId);
        token.addProperty("accessKeySecret", credential.secret);
        token.addProperty("securityToken", credential.securityToken);
        token.addProperty("expiration", format.format(new Date(credential.expiry)));
        ok(exchange, token);
    }

    /** An object PUT as OSS takes it: path /[bucket/]key, STS key id and security token. */
    private void ossPut(HttpExchange exchange, String path, byte[] body) throws IOException {
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        String securityToken = exchange.getRequestHeaders().getFirst("x-oss-security-token");
        OssCredential credential = null;
        for (Map.Entry<String, OssCredential> entry : ossCredentials.entrySet()) {
            if (authorization.contains(entry.getKey())) credential = entry.getValue();
        }
        if (credential == null || credential.expiry < System.currentTimeMillis()
                || !credential.securityToken.equals(securityToken)) {
            send(exchange, 403, "application/xml", ("<Error><Code>AccessDenied</Code>"
                    + "<Message>invalid STS credentials</Message></Error>").getBytes(StandardCharsets.UTF_8));
            return;
        }
        String key = path.substring(1);
        String bucket = data.getAsJsonObject("oss").get("bucket").getAsString();
        if (key.startsWith(bucket + "/")) {
            key = key.substring(bucket.length() + 1);
        }
        objects.put(key, body);
        exchange.getResponseHeaders().add("ETag", "\"" + UUID.nameUUIDFromBytes(body) + "\"");
        exchange.getResponseHeaders().add("x-oss-request-id", hex(12));
        send(exchange, 200, "application/xml", new byte[0]);
    }

    // ---- courses, lessons, progress ----

    private JsonObject course(String id) {
        for (JsonElement course : data.getAsJsonArray("courses")) {
            if (course.getAsJsonObject().get("id").getAsString().equals(id)) return course.getAsJsonObject();
        }
        return null;
    }

    private JsonObject lesson(String courseId, String chapterId, String lessonId) {
        JsonObject course = course(courseId);
        if (course == null) return null;
        for (JsonElement chapter : course.getAsJsonArray("chapters")) {
            if (!chapter.getAsJsonObject().get("id").getAsString().equals(chapterId)) continue;
            for (JsonElement lesson : chapter.getAsJsonObject().getAsJsonArray("lessons")) {
                if (lesson.getAsJsonObject().get("id").getAsString().equals(lessonId)) return lesson.getAsJsonObject();
            }
        }
        return null;
    }

    /** A course as the list shows it, with the user's share of finished sections. */
    private JsonObject courseItem(JsonObject course, String userId) {
        JsonObject item = course.deepCopy();
        item.remove("chapters");
        int sections = 0, done = 0;
        int lessons = 0;
        for (JsonElement chapter : course.getAsJsonArray("chapters")) {
            for (JsonElement lesson : chapter.getAsJsonObject().getAsJsonArray("lessons")) {
                lessons++;
                for (JsonElement section : lesson.getAsJsonObject().getAsJsonArray("sections")) {
                    sections++;
                    JsonObject log = userId == null ? null
                            : progressOf(progress, userId).get(section.getAsJsonObject().get("id").getAsString());
                    if (log != null && "1".equals(str(log, "status"))) done++;
                }
            }
        }
        item.addProperty("chapterNum", course.getAsJsonArray("chapters").size());
        item.addProperty("lessonNum", lessons);
        item.addProperty("progress", sections == 0 ? "0" : String.valueOf(done * 100 / sections));
        return item;
    }

    private void lessonDetail(HttpExchange exchange, String userId, JsonObject in) throws IOException {
        JsonObject lesson = lesson(str(in, "courseId"), str(in, "chapterId"), str(in, "lessonId"));
        if (lesson == null) {
            fail(exchange, "2002", "课节不存在");
            return;
        }
        Map<String, JsonObject> logs = progressOf(progress, userId);
        JsonArray sections = new JsonArray();
        for (JsonElement element : lesson.getAsJsonArray("sections")) {
            JsonObject section = element.getAsJsonObject().deepCopy();
            JsonObject log = logs.get(section.get("id").getAsString());
            section.addProperty("lessonId", lesson.get("id").getAsInt());
            section.addProperty("active", log != null && "1".equals(str(log, "status")));
            if (log != null && str(log, "stopTime") != null) {
                section.addProperty("stopTime", str(log, "stopTime"));
            }
            JsonObject media = section.getAsJsonObject("media");
            if (media != null && media.has("interacts")) {
                for (JsonElement interact : media.getAsJsonArray("interacts")) {
                    JsonObject item = interact.getAsJsonObject();
                    item.addProperty("active", logs.containsKey(item.get("id").getAsString()));
                }
            }
            sections.add(section);
        }
        JsonObject extData = new JsonObject();
        extData.addProperty("lessonName", lesson.get("name").getAsString());
        extData.addProperty("hasExercise", lesson.has("exercises") && lesson.getAsJsonArray("exercises").size() > 0);
        extData.addProperty("hasQuiz", lesson.has("hasQuiz") && lesson.get("hasQuiz").getAsBoolean());
        JsonObject answer = envelope("0", "");
        answer.add("data", sections);
        answer.add("extData", extData);
        sendJson(exchange, answer);
    }

    private void courseLessons(HttpExchange exchange, String courseId, String chapterId) throws IOException {
        JsonObject course = course(courseId);
        JsonArray lessons = new JsonArray();
        if (course != null) {
            for (JsonElement chapter : course.getAsJsonArray("chapters")) {
                if (!chapter.getAsJsonObject().get("id").getAsString().equals(chapterId)) continue;
                for (JsonElement element : chapter.getAsJsonObject().getAsJsonArray("lessons")) {
                    JsonObject lesson = element.getAsJsonObject().deepCopy();
                    lesson.addProperty("hasExercise", lesson.has("exercises") && lesson.getAsJsonArray("exercises").size() > 0);
                    lesson.remove("sections");
                    lesson.remove("exercises");
                    lessons.add(lesson);
                }
            }
        }
        ok(exchange, lessons);
    }

    private void exercise(HttpExchange exchange, String userId, JsonObject in) throws IOException {
        JsonObject lesson = lesson(str(in, "courseId"), str(in, "chapterId"), str(in, "lessonId"));
        if (lesson == null) {
            fail(exchange, "2002", "课节不存在");
            return;
        }
        Map<String, JsonObject> logs = progressOf(exerciseLogs, userId);
        JsonArray list = new JsonArray();
        boolean answered = false;
        if (lesson.has("exercises")) {
            for (JsonElement element : lesson.getAsJsonArray("exercises")) {
                JsonObject exercise = element.getAsJsonObject().deepCopy();
                JsonObject log = logs.get(exercise.get("id").getAsString());
                if (log != null) {
                    exercise.add("detail", learnLog(log));
                    answered = true;
                }
                list.add(exercise);
            }
        }
        JsonObject result = new JsonObject();
        result.add("list", list);
        result.add("video", lesson.get("exerciseVideo"));
        result.addProperty("hasReport", answered);
        result.addProperty("hasAIChat", lesson.has("hasAIChat") && lesson.get("hasAIChat").getAsBoolean());
        ok(exchange, result);
    }

    /** The stored attempt as the app reads it: whole-number scores, the attempt count. */
    private static JsonObject learnLog(JsonObject log) {
        JsonObject detail = new JsonObject();
        for (String key : SCORES) {
            if (str(log, key) != null) detail.addProperty(key, Math.round(Float.parseFloat(str(log, key))));
        }
        detail.addProperty("followsId", Integer.parseInt(str(log, "followsId")));
        detail.addProperty("userId", Integer.parseInt(str(log, "userId")));
        detail.addProperty("url", str(log, "url"));
        detail.add("tims", log.get("tims"));
        return detail;
    }

    /** Stores a progress report under its id; later answers read it back. */
    private void publish(HttpExchange exchange, Map<String, Map<String, JsonObject>> store, String userId,
                         JsonObject in, String idField) throws IOException {
        String id = str(in, idField);
        boolean valid = id != null && id.matches("\\d+")
                && lesson(str(in, "courseId"), str(in, "chapterId"), str(in, "lessonId")) != null;
        for (String key : SCORES) {
            valid &= str(in, key) == null || str(in, key).matches("\\d+(\\.\\d+)?");
        }
        if (!valid) {
            fail(exchange, "2003", "进度参数错误");
            return;
        }
        Map<String, JsonObject> logs = progressOf(store, userId);
        JsonObject log = logs.containsKey(id) ? logs.get(id) : new JsonObject();
        for (Map.Entry<String, JsonElement> entry : in.entrySet()) {
            log.add(entry.getKey(), entry.getValue());
        }
        log.addProperty("userId", userId);
        log.addProperty("tims", log.has("tims") ? log.get("tims").getAsInt() + 1 : 1);
        logs.put(id, log);
        ok(exchange, new JsonObject());
    }

    private static Map<String, JsonObject> progressOf(Map<String, Map<String, JsonObject>> store, String userId) {
        return store.computeIfAbsent(userId, k -> new HashMap<>());
    }

    // ---- files ----

    private byte[] fileBytes(String name) {
        JsonElement text = data.getAsJsonObject("files").get(name);
        return text == null ? null : text.getAsString().getBytes(StandardCharsets.UTF_8);
    }

    // ---- HTTP helpers ----

    private JsonObject envelope(String code, String msg) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", code);
        answer.addProperty("msg", msg);
        answer.addProperty("timestamp", String.valueOf(System.currentTimeMillis()));
        return answer;
    }

    private void ok(HttpExchange exchange, JsonElement value) throws IOException {
        JsonObject answer = envelope("0", "");
        if (value != null) answer.add("data", value);
        sendJson(exchange, answer);
    }

    private void fail(HttpExchange exchange, String code, String msg) throws IOException {
        sendJson(exchange, envelope(code, msg));
    }

    private void sendJson(HttpExchange exchange, JsonElement json) throws IOException {
        send(exchange, 200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Serves bytes, from the offset of a "Range: bytes=N-" header if there is one. */
    private void sendBytes(HttpExchange exchange, byte[] bytes, String type) throws IOException {
        if (bytes == null) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Math.min(Integer.parseInt(range.substring(6, range.length() - 1)), bytes.length);
            exchange.getResponseHeaders().add("Content-Range",
                    "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            byte[] rest = new byte[bytes.length - from];
            System.arraycopy(bytes, from, rest, 0, rest.length);
            send(exchange, 206, type, rest);
            return;
        }
        send(exchange, 200, type, bytes);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return map;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }
}
