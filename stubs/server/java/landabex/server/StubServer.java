// Stands in for the app's server: a small working replacement on the JDK's HttpServer with
// Gson. POST /api/<HttpManager method> takes the JSON request and answers JSON with err, errMsg
// and the fields of the mode/response classes; /api/fileUpload takes multipart/form-data;
// GET /img/<name> and /file/<name> serve the stored pictures and files, /share/<collection>/<id>
// a plain page of a shared item. Data is kept in memory,
// loaded at start from seed.json on the class path.
package landabex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StubServer {
    final Store db;
    final HttpServer http;
    final Map<String, Store.Api> api = new HashMap<>();
    final Community community;
    final Map<String, Integer> calls = new HashMap<>();
    static final List<String> SIGN_IN = List.of("login", "regist", "thirdLogin", "resetPassword");

    StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/seed.json")) {
            db = new Store(in);
        }
        community = new Community(db);
        new Accounts(db).register(api);
        new Groups(db).register(api);
        new Content(db, community).register(api);
        community.register(api);
        new CePing(db).register(api);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        db.port = http.getAddress().getPort();
        http.createContext("/api/", this::onApi);
        http.createContext("/img/", this::onFile);
        http.createContext("/file/", this::onFile);
        http.createContext("/share/", this::onShare);
        http.start();
    }

    /** Starts the stand-in on 127.0.0.1 at the given port (0: any free one). */
    public static StubServer start(int port) throws IOException {
        return new StubServer(port);
    }

    public int port() {
        return db.port;
    }

    public void stop() {
        http.stop(0);
    }

    /** The last validation code issued for a mobile (there is no SMS), or null. */
    public String lastCode(String mobile) {
        synchronized (db) {
            String[] c = db.codes.get(mobile);
            return c == null ? null : c[0];
        }
    }

    /** The stored feedback, oldest first (userNo, type, content, contact, createTime). */
    public List<JsonObject> feedbacks() {
        synchronized (db) {
            return new ArrayList<>(db.feedbacks);
        }
    }

    /** How many requests the API of this name has had. */
    public int calls(String name) {
        synchronized (db) {
            return calls.getOrDefault(name, 0);
        }
    }

    /** The push client id that bindPush recorded for a user, or null. */
    public String pushClientId(String userNo) {
        synchronized (db) {
            return Store.s(db.user(userNo), "_push");
        }
    }

    /** Adds an item (JSON) at the end of one of the stand-in's collections, e.g. rows to page through ("ceping.exams": a CePing one). */
    public void add(String collection, String json) {
        synchronized (db) {
            JsonObject at = collection.startsWith("ceping.") ? db.seed.getAsJsonObject("ceping") : db.seed;
            at.getAsJsonArray(collection.substring(collection.indexOf('.') + 1)).add(JsonParser.parseString(json));
        }
    }

    /** What a user's application to a group carried (groupApply's applyInfo and remark), or null. */
    public JsonObject groupApplication(String groupId, String userNo) {
        synchronized (db) {
            for (var m : Store.arr(db.one("groups", "groupId", groupId), "_members"))
                if (userNo.equals(Store.s(m.getAsJsonObject(), "userNo"))) return m.getAsJsonObject().getAsJsonObject("_apply");
            return null;
        }
    }

    private void onApi(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/api/".length());
        JsonObject reply;
        int status = 200;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            synchronized (db) {
                calls.merge(name, 1, Integer::sum);
                if (name.equals("fileUpload")) {
                    reply = upload(body, type);
                } else if (api.containsKey(name)) {
                    JsonObject q = request(body);
                    String sid = cookie(ex);
                    if (name.equals("bindMobile") && !q.has("userNo") && db.sessions.containsKey(sid)) q.addProperty("userNo", db.sessions.get(sid));
                    reply = api.get(name).apply(q);
                    if (SIGN_IN.contains(name) && reply.has("data") && reply.getAsJsonObject("data").has("userNo")) {
                        sid = UUID.randomUUID().toString();
                        db.sessions.put(sid, reply.getAsJsonObject("data").get("userNo").getAsString());
                        ex.getResponseHeaders().add("Set-Cookie", "sid=" + sid + "; Path=/");
                    }
                } else {
                    status = 404;
                    reply = error(1, "接口不存在：" + name);
                }
            }
        } catch (Store.Fail f) {
            reply = error(f.err, f.getMessage());
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            reply = error(1, "服务器出错：" + e);
        }
        send(ex, status, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The session cookie that signing in sets: bindMobile, which sends no userNo, is for its user. */
    private static String cookie(HttpExchange ex) {
        for (String c : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String kv : c.split(";")) if (kv.trim().startsWith("sid=")) return kv.trim().substring(4);
        return "";
    }

    private static JsonObject error(int err, String msg) {
        JsonObject r = new JsonObject();
        r.addProperty("err", err);
        r.addProperty("errMsg", msg);
        return r;
    }

    private static JsonObject request(byte[] body) {
        String text = new String(body, StandardCharsets.UTF_8).trim();
        if (text.isEmpty()) return new JsonObject();
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            throw Store.fail("请求格式错误");
        }
    }

    /** multipart/form-data: the bytes of part "file" (with its file name). */
    private JsonObject upload(byte[] body, String type) {
        int at = type.indexOf("boundary=");
        if (at < 0) throw Store.fail("请以multipart/form-data上传文件");
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        for (int start = indexOf(body, boundary, 0); start >= 0; ) {
            int next = indexOf(body, boundary, start + boundary.length);
            if (next < 0) break;
            byte[] part = Arrays.copyOfRange(body, start + boundary.length, next);
            int split = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            String head = new String(part, 0, Math.max(split, 0), StandardCharsets.UTF_8);
            if (split > 0 && head.matches("(?is).*name=\"file\".*")) {
                String fileName = head.replaceAll("(?is).*filename=\"([^\"]*)\".*", "$1");
                int end = part.length - (part.length >= 2 && part[part.length - 2] == '\r' ? 2 : 0);
                return community.upload(Arrays.copyOfRange(part, split + 4, end), fileName.equals(head) ? null : fileName);
            }
            start = next;
        }
        throw Store.fail("没有收到上传的文件");
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    /** A stored picture or file; a name with a suffix after a stored name (a size or crop) gets that one. */
    private void onFile(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String name = URLDecoder.decode(path.substring(path.indexOf('/', 1) + 1), StandardCharsets.UTF_8);
        byte[] data;
        String found = null;
        synchronized (db) {
            for (String k : db.files.keySet()) if (name.startsWith(k) && (found == null || k.length() > found.length())) found = k;
            data = found == null ? null : db.files.get(found);
        }
        if (data == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String ext = found.substring(found.lastIndexOf('.') + 1).toLowerCase();
        String type = switch (ext) {
            case "png" -> "image/png";
            case "jpg", "jpeg" -> data.length > 3 && data[1] == 'P' ? "image/png" : "image/jpeg";
            case "html" -> "text/html; charset=utf-8";
            case "txt" -> "text/plain; charset=utf-8";
            case "mp4" -> "video/mp4";
            default -> "application/octet-stream";
        };
        send(ex, 200, type, data);
    }

    /** The page that a share's link opens: the item's title and text (an activity, micro-lesson, document, news or post). */
    private void onShare(HttpExchange ex) throws IOException {
        String[] path = ex.getRequestURI().getPath().split("/");
        JsonObject item = null;
        synchronized (db) {
            for (String[] c : Content.LOVE) if (path.length == 4 && c[0].equals(path[2])) item = db.one(c[0], c[1], path[3]);
        }
        if (item == null) {
            send(ex, 404, "text/plain; charset=utf-8", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String title = html(Store.s(item, "title")), text = html(Store.s(item, item.has("content") ? "content" : "summary"));
        send(ex, 200, "text/html; charset=utf-8", ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String html(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(data);
        }
    }

    /** The start command: java landabex.server.StubServer [port] (default 8080). */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[server] 服务已启动: http://127.0.0.1:" + server.port());
    }
}
