/*
 * Stand-in for the app's backend server (App.apiBaseUrl), which can't be had: a local HTTP server on a free loopback
 * port, with an in-memory store seeded from stubs/backend/data.json (property backend.data) and the other .json files
 * beside it (one per part of the app, their top-level keys merged in). It answers the app's form POSTs with the reply
 * envelope {errcode, errmsg, ...}, and serves the files under stubs/backend/files at /files/. Endpoints come with the
 * jobs that call them, one class per part of the app.
 */
package backend;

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
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

public class BackendServer {

    public interface Endpoint {
        JsonObject handle(Map<String, String> params);
    }

    private final HttpServer http;
    final Map<String, Endpoint> endpoints = new HashMap<>();
    private final Path files;
    /** Where uploaded files are kept in this run, served at /files/uploads/. */
    public final Path uploads = Files.createTempDirectory("backend-uploads");
    private int lastId = 1000;
    /** The store: the seed data, changed by the requests. */
    public final JsonObject store;

    private BackendServer(JsonObject store, Path folder) throws IOException {
        this.store = store;
        this.files = folder.resolve("files");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::serve);
        register();
        http.start();
    }

    public static BackendServer start() throws IOException {
        Path data = Paths.get(System.getProperty("backend.data", "stubs/backend/data.json")).toAbsolutePath();
        JsonObject store = read(data);
        try (DirectoryStream<Path> parts = Files.newDirectoryStream(data.getParent(), "*.json")) {
            for (Path part : parts) {
                if (!part.equals(data)) {
                    read(part).entrySet().forEach(e -> store.add(e.getKey(), e.getValue()));
                }
            }
        }
        return new BackendServer(store, data.getParent());
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }

    /** The store's list under the key, made empty when there is none yet. */
    public JsonArray list(String key) {
        if (!store.has(key)) {
            store.add(key, new JsonArray());
        }
        return store.getAsJsonArray(key);
    }

    /** The first item of the list whose field has the value, or null. */
    public JsonObject find(String key, String field, String value) {
        for (JsonElement item : list(key)) {
            JsonElement v = item.getAsJsonObject().get(field);
            if (v != null && !v.isJsonNull() && v.getAsString().equals(value)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    /** The user whose uid and current session the request carries, or null. */
    public JsonObject user(Map<String, String> params) {
        JsonObject user = find("users", "uid", String.valueOf(params.get("uid")));
        return user != null && user.get("sessionid").getAsString().equals(params.get("sessionid")) ? user : null;
    }

    /**
     * Whether the user holds the module of the course: an entry {courseId, module, endTime (yyyy-MM-dd HH:mm:ss)} in
     * the user's "bought" list that hasn't ended. Paid orders add these entries.
     */
    public boolean bought(JsonObject user, String courseId, String module) {
        String now = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date());
        if (user != null && user.has("bought")) {
            for (JsonElement e : user.getAsJsonArray("bought")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("courseId").getAsString().equals(courseId) && b.get("module").getAsString().equals(module)
                        && b.get("endTime").getAsString().compareTo(now) > 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Whether the user has signed the course's agreement, or the course has none ("agreements" {id, courseId}). */
    public boolean signed(JsonObject user, String courseId) {
        JsonObject agreement = find("agreements", "courseId", courseId);
        return agreement == null || user != null && user.has("signed")
                && user.getAsJsonArray("signed").contains(agreement.get("id"));
    }

    /** The gate on a paid item: 10004 when not bought, 10003 when bought but its agreement unsigned, else null. */
    public JsonObject gate(JsonObject user, String courseId, String module) {
        if (!bought(user, courseId, module)) {
            return error(10004, "尚未开通");
        }
        return signed(user, courseId) ? null : error(10003, "您还未签署相关协议，请签署后再来学习。");
    }

    /** A new id, unique in this run. */
    public synchronized String nextId() {
        return String.valueOf(++lastId);
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void register() {
        // one class per part of the app adds its endpoints here
        Shop.register(this);
        Accounts.register(this);
        Exams.register(this);
        Growing.register(this);
        Push.register(this);
        Agreements.register(this);
        StudyCenter.register(this);
        Notices.register(this);
        Home.register(this);
        Practice.register(this);
        Videos.register(this);
        Settings.register(this);
        Promotion.register(this);
        Accounts.registerReset(this); // after Settings: answers the password reset on its paths
        // ads by place: openBanner (start screen), modalBanner, middleBanner, yatiBanner
        endpoints.put("/userInfo/getAdList", p -> {
            JsonArray list = new JsonArray();
            for (JsonElement ad : store.getAsJsonArray("ads")) {
                JsonObject item = ad.getAsJsonObject().deepCopy();
                if (item.get("type").getAsString().equals(p.get("type"))) {
                    item.addProperty("img", baseUrl() + item.get("img").getAsString());
                    if (item.get("link").getAsString().startsWith("/")) {
                        item.addProperty("link", baseUrl() + item.get("link").getAsString());
                    }
                    list.add(item);
                }
            }
            JsonObject reply = ok();
            reply.add("list", list);
            reply.addProperty("isShowTryLogin", store.get("isShowTryLogin").getAsString());
            return reply;
        });
    }

    public static JsonObject ok() {
        return error(0, "");
    }

    public static JsonObject error(int errcode, String errmsg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("errcode", errcode);
        reply.addProperty("errmsg", errmsg);
        return reply;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Endpoint endpoint = endpoints.get(path);
        byte[] body;
        int status = 200;
        Path root = path.startsWith("/files/uploads/") ? uploads : files;
        Path file = path.startsWith("/files/") ? root.resolve(path.substring(root == files ? 7 : 15)).normalize() : null;
        if (endpoint == null && file != null && file.startsWith(root) && Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            String type = Files.probeContentType(file);
            exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
            return;
        }
        if (endpoint == null) {
            status = 404;
            body = error(404, "no such endpoint").toString().getBytes(StandardCharsets.UTF_8);
        } else {
            // a multipart form's parts become params; a body that is not a form (JSON, binary) reaches the endpoint
            // whole, as "body" (one char per byte)
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            byte[] raw = readAll(exchange.getRequestBody());
            boolean form = type.equals("null") || type.startsWith("application/x-www-form-urlencoded");
            Map<String, String> params = type.startsWith("multipart/form-data")
                    ? parseMultipart(new String(raw, StandardCharsets.ISO_8859_1), type.replaceFirst(".*boundary=", ""))
                    : form ? parseForm(new String(raw, StandardCharsets.UTF_8)) : new HashMap<>();
            if (!form && !type.startsWith("multipart/form-data")) {
                params.put("body", new String(raw, StandardCharsets.ISO_8859_1));
            }
            String query = exchange.getRequestURI().getRawQuery();
            if (query != null) {
                params.putAll(parseForm(query));
            }
            JsonObject reply;
            synchronized (this) {
                reply = Accounts.unlessEnded(this, params, endpoint); // a session the server ended answers so
            }
            // a reply may set the HTTP status (servers other than the app's answer errors that way)
            if (reply.has("httpStatus")) {
                status = reply.remove("httpStatus").getAsInt();
            }
            body = reply.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toByteArray();
    }

    /** The parts of a multipart form: text parts as text, file parts as their bytes held one per char (ISO-8859-1). */
    static Map<String, String> parseMultipart(String raw, String boundary) {
        Map<String, String> params = new HashMap<>();
        for (String part : raw.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int end = part.indexOf("\r\n\r\n");
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (end < 0 || !name.find() || name.start() > end) {
                continue;
            }
            String value = part.substring(end + 4, part.length() - 2);
            params.put(name.group(1), part.substring(0, end).contains("filename=") ? value
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return params;
    }

    static Map<String, String> parseForm(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return params;
    }
}
