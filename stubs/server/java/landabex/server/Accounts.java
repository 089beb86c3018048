// Stands in for the app's server: accounts (validation codes, register, log in, third-party
// log in, mobile binding, passwords, user info, address and school).
package landabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import static landabex.server.Store.*;

/**
 * Handles the account requests that register puts in the api map: each takes the request object
 * and returns an ok(...) result or throws fail with a message. Validation codes sit in db.codes by
 * mobile as {code, smsId}; getValidateNo stores a new six-digit code and prints it, regist,
 * bindMobile and resetPassword remove it once used, and resetPasswordValidate leaves it for the
 * reset that follows. Users made by regist or a first thirdLogin are appended to the seed's users
 * array; other handlers edit the user in place. updateUserInfo throws at the first bad key after
 * applying those before it; updateAddressSchool skips unknown keys.
 */
class Accounts {
    final Store db;
    final Random random = new Random();

    Accounts(Store db) {
        this.db = db;
    }

    void register(Map<String, Api> api) {
        api.put("getValidateNo", this::getValidateNo);
        api.put("regist", this::regist);
        api.put("login", this::login);
        api.put("thirdLogin", this::thirdLogin);
        api.put("bindMobile", this::bindMobile);
        api.put("resetPasswordValidate", this::resetPasswordValidate);
        api.put("resetPassword", this::resetPassword);
        api.put("modifyPassword", this::modifyPassword);
        api.put("getUserInfo", q -> ok(db.userView(db.me(q))));
        api.put("updateUserInfo", this::updateUserInfo);
        api.put("updateAddressSchool", this::updateAddressSchool);
        api.put("querySchool", this::querySchool);
    }

    JsonObject getValidateNo(JsonObject q) {
        String mobile = mobile(q);
        if (n(q, "type", 0) == 1 && db.byMobile(mobile) == null) throw fail("该手机号尚未注册");
        String code = String.format("%06d", random.nextInt(1000000)), smsId = "sms" + db.nextId();
        db.codes.put(mobile, new String[]{code, smsId});
        System.out.println("[server] 验证码 " + mobile + ": " + code);
        return ok(obj("smsId", smsId));
    }

    private void checkCode(JsonObject q, String mobile) {
        String[] c = db.codes.get(mobile);
        String v = s(q, "validateNo"), smsId = s(q, "smsId");
        if (c == null || v == null || !c[0].equals(v.trim())) throw fail("验证码错误");
        if (smsId != null && !smsId.isEmpty() && !smsId.equals(c[1])) throw fail("验证码已失效，请重新获取");
    }

    private static String password(JsonObject q, String key) {
        String p = s(q, key);
        if (p == null || p.isEmpty()) throw fail("密码不能为空");
        return pw(p);
    }

    JsonObject regist(JsonObject q) {
        String mobile = mobile(q);
        checkCode(q, mobile);
        if (db.byMobile(mobile) != null) throw fail("该手机号已注册");
        JsonObject u = obj("userNo", String.valueOf(db.nextId()), "mobile", mobile, "nick", "用户" + mobile.substring(7),
                "_pw", password(q, "password"), "role", n(q, "role", 1), "mediaSource", n(q, "mediaSource", 2), "source", 0);
        db.seed.getAsJsonArray("users").add(u);
        db.codes.remove(mobile);
        return ok(db.userView(u));
    }

    JsonObject login(JsonObject q) {
        String account = s(q, "loginName", "mobile");
        JsonObject u = db.byMobile(account);
        if (u == null) u = db.user(account);
        if (u == null) throw fail("该账号不存在");
        if (!s(u, "_pw").equals(pw(s(q, "password")))) throw fail("密码错误");
        return ok(db.userView(u));
    }

    JsonObject thirdLogin(JsonObject q) {
        String sourceId = s(q, "sourceId");
        int source = n(q, "source", 0);
        if (sourceId == null || sourceId.isEmpty()) throw fail("第三方授权失败");
        for (JsonObject u : db.list("users"))
            if (sourceId.equals(s(u, "sourceId")) && n(u, "source", -1) == source) return ok(db.userView(u));
        JsonObject u = obj("userNo", String.valueOf(db.nextId()), "nick", s(q, "nick"), "imgIdxName", s(q, "url"),
                "source", source, "sourceId", sourceId, "role", 1, "mediaSource", 2, "sex", db.dic("sex", n(q, "sex", -1)));
        db.seed.getAsJsonArray("users").add(u);
        return ok(db.userView(u));
    }

    JsonObject bindMobile(JsonObject q) {
        JsonObject u = db.me(q);
        String mobile = mobile(q);
        checkCode(q, mobile);
        JsonObject other = db.byMobile(mobile);
        if (other != null && other != u) throw fail("该手机号已绑定其他账号");
        u.addProperty("mobile", mobile);
        if (s(q, "password") != null && !s(q, "password").isEmpty()) u.addProperty("_pw", password(q, "password"));
        db.codes.remove(mobile);
        JsonObject r = ok(null);
        r.addProperty("sucesMsg", "手机号" + mobile + "绑定成功，以后可以用它登录");
        return r;
    }

    JsonObject resetPasswordValidate(JsonObject q) {
        String mobile = mobile(q);
        if (db.byMobile(mobile) == null) throw fail("该手机号尚未注册");
        checkCode(q, mobile);
        return ok(null);
    }

    JsonObject resetPassword(JsonObject q) {
        String mobile = mobile(q);
        JsonObject u = db.byMobile(mobile);
        if (u == null) throw fail("该手机号尚未注册");
        checkCode(q, mobile);
        u.addProperty("_pw", password(q, "password"));
        db.codes.remove(mobile);
        return ok(db.userView(u));
    }

    JsonObject modifyPassword(JsonObject q) {
        JsonObject u = db.me(q);
        String old = s(q, "oldPassword");
        if (old == null || !pw(old).equals(s(u, "_pw"))) throw fail("原密码错误");
        u.addProperty("_pw", password(q, "newPassword"));
        return ok(null);
    }

    JsonObject updateUserInfo(JsonObject q) {
        JsonObject u = db.me(q);
        for (Object[] p : pairs(q, "key", "value")) {
            String key = (String) p[0];
            JsonElement v = (JsonElement) p[1];
            String text = v == null || v.isJsonNull() ? "" : v.isJsonPrimitive() ? v.getAsString() : "";
            switch (key) {
                case "nick", "userName", "email", "sign", "birthday" -> {
                    if (!key.equals("sign") && text.trim().isEmpty()) throw fail("内容不能为空");
                    if (key.equals("email") && !text.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw fail("邮箱格式不正确");
                    u.addProperty(key, text.trim());
                }
                case "qnTxImgId" -> {
                    String name = db.uploads.get(text);
                    if (name == null) throw fail("头像图片不存在，请重新上传");
                    u.addProperty("imgIdxName", name);
                }
                case "sex", "level" -> {
                    int k = v != null && v.isJsonObject() ? n(v.getAsJsonObject(), "key", -1) : toInt(text, -1);
                    JsonObject d = db.dic(key, k);
                    if (d == null) throw fail("选项不存在");
                    u.add(key, d);
                }
                default -> throw fail("不支持修改该项：" + key);
            }
        }
        return ok(null);
    }

    JsonObject updateAddressSchool(JsonObject q) {
        JsonObject u = db.me(q);
        for (Object[] p : pairs(q, "key", "value")) {
            String key = (String) p[0];
            JsonElement v = (JsonElement) p[1];
            if (!List.of("province", "city", "county", "school").contains(key) || v == null || !v.isJsonObject()) continue;
            JsonObject d = v.getAsJsonObject();
            if (n(d, "key", -1) < 0) u.remove(key);
            else u.add(key, dicMap(n(d, "key", -1), s(d, "text")));
        }
        return ok(null);
    }

    JsonObject querySchool(JsonObject q) {
        int area = n(q, "areaCode", 0), level = n(q, "type", 0);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject sc : db.list("schools"))
            if ((area <= 0 || n(sc, "areaCode", 0) == area) && (level <= 0 || has(arr(sc, "grades"), String.valueOf(level))))
                l.add(obj("id", n(sc, "code", 0), "type", "school", "code", n(sc, "code", 0), "name", s(sc, "name")));
        return ok(paged(l, q));
    }

    /** The (key, value) pairs of an update: parallel key/value arrays, or one key and value. */
    static List<Object[]> pairs(JsonObject q, String keyField, String valueField) {
        List<Object[]> l = new ArrayList<>();
        JsonElement k = q.get(keyField), v = q.get(valueField);
        if (k != null && k.isJsonArray()) {
            JsonArray ka = k.getAsJsonArray(), va = v != null && v.isJsonArray() ? v.getAsJsonArray() : new JsonArray();
            for (int i = 0; i < ka.size(); i++) l.add(new Object[]{ka.get(i).getAsString(), i < va.size() ? va.get(i) : null});
        } else if (k != null && k.isJsonPrimitive()) {
            l.add(new Object[]{k.getAsString(), v});
        }
        return l;
    }
}
