// Stands in for the app's server: the found page's content (activities with categories and
// applications, news, micro-lessons, library documents), likes, views, plays and filters.
package landabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static landabex.server.Store.*;

class Content {
    /** loveAction's assoType: 0 activity, 1 micro-lesson, 2 post, 3 document, 4 news. */
    static final String[][] LOVE = {{"actives", "actId"}, {"weikes", "coseId"}, {"communities", "tcId"}, {"libraries", "docId"}, {"news", "newsId"}};
    /** viewAction's assoType: 0 activity, 1 micro-lesson, 2 document, 3 news. */
    static final String[][] VIEW = {{"actives", "actId"}, {"weikes", "coseId"}, {"libraries", "docId"}, {"news", "newsId"}};
    final Store db;
    final Community community;

    Content(Store db, Community community) {
        this.db = db;
        this.community = community;
    }

    void register(Map<String, Api> api) {
        api.put("getActiveList", q -> list(q, "actives", "actId"));
        api.put("getNewsList", q -> list(q, "news", "newsId"));
        api.put("getWeikeList", q -> list(q, "weikes", "coseId"));
        api.put("getLibraryList", q -> list(q, "libraries", "docId"));
        api.put("getActiveDetail", this::getActiveDetail);
        api.put("activeApply", this::activeApply);
        api.put("getNewsDetail", q -> ok(view(item("news", "newsId", s(q, "newsId")), db.viewer(q))));
        api.put("getWeikeDetail", this::getWeikeDetail);
        api.put("getLibraryDetail", this::getLibraryDetail);
        api.put("loveAction", this::loveAction);
        api.put("viewAction", this::viewAction);
        api.put("playAction", this::playAction);
        api.put("getpopwindowsList", this::getpopwindowsList);
    }

    JsonObject item(String coll, String idKey, String id) {
        return db.get(coll, idKey, id, "内容不存在或已删除");
    }

    JsonObject view(JsonObject item, JsonObject viewer) {
        JsonObject v = pub(item);
        v.addProperty("isPraise", viewer != null && has(arr(item, "_praisers"), no(viewer)) ? 1 : 0);
        for (String[] c : LOVE) if (item.has(c[1])) v.addProperty("shareUrl", db.share(c[0], s(item, c[1])));
        return v;
    }

    JsonObject list(JsonObject q, String coll, String idKey) {
        JsonObject viewer = db.viewer(q);
        String group = db.group(q, viewer);
        List<JsonObject> l = new ArrayList<>();
        JsonArray adverts = new JsonArray();
        for (JsonObject o : filter(db.find(coll, o -> !o.has("_group") || s(o, "_group").equals(group)), q, "title", "summary", "classifys")) {
            JsonObject v = view(o, viewer);
            if (o.has("_file")) v.addProperty("fileSize", fileSize(db.files.get(s(o, "_file"))));
            l.add(v);
        }
        for (JsonObject o : db.find(coll, o -> o.has("_adt")))
            adverts.add(obj("assoId", n(o, idKey, 0), "title", s(o, "title"), "imgIdxName", s(o, "imgIdxName"), "isRedirect", 0));
        JsonObject d = paged(l, q);
        if (n(q, "isAdt", n(q, "isAdverts", 0)) == 1) d.add("adverts", adverts);
        return ok(d);
    }

    JsonObject getActiveDetail(JsonObject q) {
        JsonObject viewer = db.viewer(q), a = item("actives", "actId", s(q, "actId")), v = view(a, viewer);
        if (viewer != null && has(arr(a, "_applies"), no(viewer))) v.addProperty("isBaoming", 2);
        if (a.has("bmUrl")) v.addProperty("bmUrl", db.url(s(a, "bmUrl")));
        return ok(v);
    }

    JsonObject activeApply(JsonObject q) {
        JsonObject u = db.me(q), a = item("actives", "actId", s(q, "actId"));
        int state = n(a, "isBaoming", 0);
        if (state == 0) throw fail("该活动无需报名");
        if (state == 3) throw fail("该活动报名已结束");
        if (has(arr(a, "_applies"), no(u))) throw fail("您已报名该活动，请勿重复报名");
        String name = s(q, "userName"), mobile = s(q, "mobile"), email = s(q, "email");
        if (name == null || name.trim().isEmpty()) throw fail("请填写姓名");
        if (mobile == null || !mobile.trim().matches("1\\d{10}")) throw fail("请输入正确的手机号");
        arr(a, "_applies").add(obj("userNo", no(u), "userName", name.trim(), "mobile", mobile.trim(), "email", email, "createTime", now()));
        return ok(obj("sucesMsg", "恭喜您，已成功报名“" + s(a, "title") + "”（第" + arr(a, "_applies").size() + "位报名）"
                + (s(a, "actTime") == null ? "" : "，活动时间：" + s(a, "actTime"))));
    }

    JsonObject getWeikeDetail(JsonObject q) {
        JsonObject v = view(item("weikes", "coseId", s(q, "coseId")), db.viewer(q));
        for (JsonElement e : arr(v, "videos")) e.getAsJsonObject().addProperty("videoIdxName", db.url(s(e.getAsJsonObject(), "videoIdxName")));
        return ok(v);
    }

    JsonObject getLibraryDetail(JsonObject q) {
        JsonObject d = item("libraries", "docId", s(q, "docId")), v = view(d, db.viewer(q));
        v.addProperty("imgIdxName", db.url(s(d, "_file")));
        v.addProperty("fileSize", fileSize(db.files.get(s(d, "_file"))));
        return ok(v);
    }

    static String fileSize(byte[] b) {
        int n = b == null ? 0 : b.length;
        return n < 1024 ? n + "B" : round(n / 1024.0, 1) + "KB";
    }

    JsonObject loveAction(JsonObject q) {
        JsonObject u = db.me(q);
        int type = n(q, "assoType", -1);
        if (type < 0 || type >= LOVE.length) throw fail("不支持的点赞类型");
        JsonObject item = item(LOVE[type][0], LOVE[type][1], s(q, "assoId"));
        JsonArray praisers = arr(item, "_praisers");
        boolean had = has(praisers, no(u)), love = n(q, "isPraise", 1) == 1;
        if (love && !had) {
            praisers.add(obj("userNo", no(u), "createTime", now()));
            if (type == 2) community.message(item, u, "赞了你的吐槽");
        }
        if (!love && had) praisers.asList().removeIf(e -> no(u).equals(s(e.getAsJsonObject(), "userNo")));
        if (love != had) item.addProperty("praiseNum", Math.max(0, n(item, "praiseNum", 0) + (love ? 1 : -1)));
        return ok(null);
    }

    JsonObject viewAction(JsonObject q) {
        db.viewer(q);
        int type = n(q, "assoType", -1);
        if (type < 0 || type >= VIEW.length) throw fail("不支持的浏览类型");
        JsonObject item = item(VIEW[type][0], VIEW[type][1], s(q, "assoId"));
        item.addProperty("accessNum", n(item, "accessNum", 0) + 1);
        return ok(null);
    }

    JsonObject playAction(JsonObject q) {
        db.viewer(q);
        String id = s(q, "assoId");
        for (JsonObject w : db.list("weikes"))
            for (JsonElement e : arr(w, "videos"))
                if (s(e.getAsJsonObject(), "coseIdxId").equals(id) || s(w, "coseId").equals(id)) {
                    w.addProperty("playNum", n(w, "playNum", 0) + 1);
                    return ok(null);
                }
        throw fail("视频不存在");
    }

    JsonObject getpopwindowsList(JsonObject q) {
        String attr = s(q, "attrName");
        int key = n(q, "key", 0);
        JsonObject dicts = db.seed.getAsJsonObject("dicts");
        List<JsonObject> l = new ArrayList<>();
        if ("subject".equals(attr)) {
            for (JsonElement e : dicts.getAsJsonArray("subject")) l.add(obj("key", n(e.getAsJsonObject(), "key", 0), "text", s(e.getAsJsonObject(), "text")));
        } else if ("level".equals(attr)) {
            JsonObject subject = null;
            for (JsonElement e : dicts.getAsJsonArray("subject")) if (n(e.getAsJsonObject(), "key", 0) == key) subject = e.getAsJsonObject();
            for (JsonElement e : dicts.getAsJsonArray("stage"))
                if (subject == null || has(arr(subject, "stages"), s(e.getAsJsonObject(), "key"))) l.add(pub(e.getAsJsonObject()));
        } else {
            throw fail("不支持的筛选项");
        }
        return ok(obj("list", json(l)));
    }
}
