// Stands in for the app's server: the in-memory data of the server stand-in (loaded from
// seed.json) and the helpers its handlers share (request fields, replies, paging, views).
package landabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Store {

    /** A failed request: err 1 (refused, errMsg says why) or 2 (user unknown or session gone). */
    static class Fail extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int err;

        Fail(int err, String msg) {
            super(msg, null, false, false);
            this.err = err;
        }
    }

    interface Api extends Function<JsonObject, JsonObject> {
    }

    final JsonObject seed;
    final Map<String, byte[]> files = new HashMap<>();
    final Map<String, String> uploads = new HashMap<>();
    final Map<String, String[]> codes = new HashMap<>();
    final Map<String, String> sessions = new HashMap<>();
    final List<JsonObject> feedbacks = new ArrayList<>();
    int port;
    private int seq = 50000;

    Store(InputStream in) throws IOException {
        seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        long now = System.currentTimeMillis();
        for (String name : seed.keySet()) {
            if (!seed.get(name).isJsonArray()) continue;
            for (JsonObject o : list(name)) {
                if (o.has("_ago")) {
                    long t = now - (long) (o.get("_ago").getAsDouble() * 3600000L);
                    o.addProperty("createTime", name.equals("sysMessages") ? fmt(t, "yyyy-MM-dd HH:mm")
                            : name.equals("libraries") ? fmt(t, "yyyy-MM-dd") : String.valueOf(t));
                }
            }
        }
        for (JsonObject u : list("users")) u.addProperty("_pw", pw(u.remove("password").getAsString()));
        for (JsonObject c : list("communities")) c.addProperty("praiseNum", arr(c, "_praisers").size());
        for (JsonObject c : list("communities"))
            c.addProperty("evalNum", find("comments", o -> s(o, "tcId").equals(s(c, "tcId"))).size());
        JsonObject text = seed.getAsJsonObject("files");
        for (String name : text.keySet()) files.put(name, text.get(name).getAsString().getBytes(StandardCharsets.UTF_8));
        int z = 0;
        for (JsonObject k : list("knowledge"))
            files.put("zsd" + (++z) + ".html", ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + s(k, "zsd")
                    + "</h3><p>" + s(k, "res") + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
        Matcher m = Pattern.compile("[\\w.-]+\\.(png|jpg)").matcher(seed.toString());
        while (m.find()) files.computeIfAbsent(m.group(), Store::png);
    }

    // ---- collections ----

    List<JsonObject> list(String name) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : seed.getAsJsonArray(name)) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> find(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = list(name);
        l.removeIf(p.negate());
        return l;
    }

    JsonObject one(String name, String key, String value) {
        for (JsonObject o : list(name)) if (value != null && value.equals(s(o, key))) return o;
        return null;
    }

    JsonObject get(String name, String key, String value, String missing) {
        JsonObject o = one(name, key, value);
        if (o == null) throw fail(missing);
        return o;
    }

    void remove(String name, Predicate<JsonObject> p) {
        seed.getAsJsonArray(name).asList().removeIf(e -> p.test(e.getAsJsonObject()));
    }

    void addFirst(String name, JsonObject o) {
        seed.getAsJsonArray(name).asList().add(0, o);
    }

    int nextId() {
        return ++seq;
    }

    String url(String file) {
        return file == null || file.startsWith("http") ? file : "http://127.0.0.1:" + port + "/file/" + file;
    }

    /** The link that a share of the item carries: its plain page at /share/<collection>/<id>. */
    String share(String name, String id) {
        return "http://127.0.0.1:" + port + "/share/" + name + "/" + id;
    }

    // ---- users ----

    JsonObject user(String userNo) {
        return one("users", "userNo", userNo);
    }

    JsonObject byMobile(String mobile) {
        return one("users", "mobile", mobile);
    }

    /** The user a request is made for; a missing or unknown one ends the session (err 2). */
    JsonObject me(JsonObject q) {
        JsonObject u = user(s(q, "userNo"));
        if (u == null) throw new Fail(2, "用户不存在或登录已失效，请重新登录");
        return u;
    }

    /** The user a request is made for, or null when nobody is logged in. */
    JsonObject viewer(JsonObject q) {
        String no = s(q, "userNo");
        return no == null || no.isEmpty() ? null : me(q);
    }

    static String no(JsonObject u) {
        return u == null ? "" : s(u, "userNo");
    }

    JsonObject brief(String userNo) {
        JsonObject u = user(userNo), b = new JsonObject();
        if (u == null) return b;
        for (String k : new String[]{"userNo", "nick", "imgIdxName", "sex", "sign"}) if (u.has(k)) b.add(k, u.get(k).deepCopy());
        return b;
    }

    JsonObject userView(JsonObject u) {
        JsonObject v = pub(u);
        String no = no(u);
        v.addProperty("isLogin", 1);
        v.addProperty("sysMesUReadNum", find("sysMessages", m -> forUser(m, no) && !has(arr(m, "_readBy"), no)).size());
        v.addProperty("tcMesUReadNum", unread(no));
        return v;
    }

    int unread(String userNo) {
        return find("communityMessages", m -> userNo.equals(s(m, "_to")) && n(m, "hasRead", 0) == 0).size();
    }

    static boolean forUser(JsonObject m, String userNo) {
        return !m.has("_to") || s(m, "_to").equals(userNo);
    }

    /** The group a group-bound request is for: its groupId, else the user's last one, else the official group. */
    String group(JsonObject q, JsonObject viewer) {
        String g = s(q, "groupId");
        for (JsonElement c : arr(q, "conds")) if ("groupId".equals(s(c.getAsJsonObject(), "key"))) g = s(c.getAsJsonObject(), "value");
        if (g != null && !g.isEmpty() && one("groups", "groupId", g) != null) {
            if (viewer != null) viewer.addProperty("_group", g);
            return g;
        }
        if (viewer != null && viewer.has("_group")) return s(viewer, "_group");
        return s(official(), "groupId");
    }

    JsonObject official() {
        return find("groups", g -> g.has("_official")).get(0);
    }

    JsonObject dic(String type, int key) {
        for (JsonElement e : seed.getAsJsonObject("dicts").getAsJsonArray(type))
            if (n(e.getAsJsonObject(), "key", -1) == key) return dicMap(key, s(e.getAsJsonObject(), "text"));
        return null;
    }

    // ---- request fields ----

    static String s(JsonObject o, String... keys) {
        for (String k : keys) {
            JsonElement e = o == null ? null : o.get(k);
            if (e != null && !e.isJsonNull()) return e.isJsonPrimitive() ? e.getAsString() : e.toString();
        }
        return null;
    }

    static int n(JsonObject o, String key, int def) {
        return toInt(s(o, key), def);
    }

    static int toInt(String v, int def) {
        if (v == null || v.isEmpty()) return def;
        if (v.equals("true") || v.equals("false")) return v.equals("true") ? 1 : 0;
        try {
            return (int) Double.parseDouble(v);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static JsonArray arr(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        if (e != null && e.isJsonArray()) return e.getAsJsonArray();
        JsonArray a = new JsonArray();
        if (o != null && (e == null || e.isJsonNull()) && key.startsWith("_")) o.add(key, a);
        return a;
    }

    static boolean has(JsonArray a, String value) {
        for (JsonElement e : a) if (value.equals(e.isJsonObject() ? s(e.getAsJsonObject(), "userNo") : e.getAsString())) return true;
        return false;
    }

    static String mobile(JsonObject q) {
        String m = s(q, "mobile");
        if (m == null || !m.trim().matches("1\\d{10}")) throw fail("请输入正确的手机号");
        return m.trim();
    }

    // ---- replies ----

    static Fail fail(String msg) {
        return new Fail(1, msg);
    }

    static JsonObject ok(JsonElement data) {
        JsonObject r = new JsonObject();
        r.addProperty("err", 0);
        r.addProperty("errMsg", "");
        if (data != null) r.add("data", data);
        return r;
    }

    /** data.count and data.list: one page (start, limit) of all. */
    static JsonObject paged(List<JsonObject> all, JsonObject q) {
        JsonObject d = new JsonObject();
        d.addProperty("count", all.size());
        d.add("list", page(all, q));
        return d;
    }

    /** count beside data, as the CePing replies have it. */
    static JsonObject flat(List<JsonObject> all, JsonObject q) {
        JsonObject r = ok(page(all, q));
        r.addProperty("count", all.size());
        return r;
    }

    static JsonArray page(List<JsonObject> all, JsonObject q) {
        int start = Math.max(0, n(q, "start", 0)), limit = n(q, "limit", 0);
        int end = limit <= 0 ? all.size() : Math.min(all.size(), start + limit);
        JsonArray a = new JsonArray();
        for (int i = start; i < end; i++) a.add(all.get(i));
        return a;
    }

    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    static JsonObject dicMap(int key, String text) {
        return obj("key", key, "text", text);
    }

    static JsonArray json(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    /** A copy without the stand-in's own fields (those starting with "_"). */
    static JsonObject pub(JsonObject o) {
        JsonObject c = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) if (!e.getKey().startsWith("_")) c.add(e.getKey(), e.getValue().deepCopy());
        return c;
    }

    /** Items matching the request's word (in the given fields) and its conds. */
    static List<JsonObject> filter(List<JsonObject> items, JsonObject q, String... wordFields) {
        String word = s(q, "word");
        List<JsonObject> r = new ArrayList<>();
        for (JsonObject o : items) {
            boolean ok = word == null || word.trim().isEmpty();
            for (String f : wordFields) ok |= !ok && s(o, f) != null && s(o, f).contains(word.trim());
            for (JsonElement c : arr(q, "conds")) ok &= cond(o, c.getAsJsonObject());
            if (ok) r.add(o);
        }
        return r;
    }

    private static boolean cond(JsonObject o, JsonObject c) {
        String k = s(c, "key"), v = s(c, "value");
        JsonElement e = k == null || v == null ? null : o.get(k);
        if (e == null || e.isJsonNull() || k.equals("groupId")) return true;
        if (e.isJsonArray()) return has(e.getAsJsonArray(), v);
        if (e.isJsonObject()) return v.equals(s(e.getAsJsonObject(), "key"));
        return v.equals(e.getAsString()) || List.of(e.getAsString().split(",")).contains(v);
    }

    static Comparator<JsonObject> byNum(String key) {
        return Comparator.comparingDouble(o -> Double.parseDouble(s(o, key) == null ? "0" : s(o, key)));
    }

    // ---- misc ----

    static String pw(String p) {
        if (p == null) return null;
        if (p.matches("[0-9a-fA-F]{32}")) return p.toLowerCase();
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(p.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String fmt(long t, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(t));
    }

    static String now() {
        return String.valueOf(System.currentTimeMillis());
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        return Math.round(v * f) / f;
    }

    static JsonPrimitive num(double v) {
        return new JsonPrimitive(v == Math.rint(v) ? (Number) (long) v : v);
    }

    private static byte[] png(String name) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.45f, 0.85f));
        g.fillRect(0, 0, 160, 120);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            javax.imageio.ImageIO.write(img, "png", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
