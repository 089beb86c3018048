// Stands in for the app's server: the community (group feeds with top posts, official posts,
// a user's posts, publishing, comments, praise lists, community messages), system messages,
// feedback and uploaded files.
package landabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static landabex.server.Store.*;

class Community {
    final Store db;

    Community(Store db) {
        this.db = db;
    }

    void register(Map<String, Api> api) {
        api.put("getCommunityList", this::getCommunityList);
        api.put("getOfficialCommunityList", this::getOfficialCommunityList);
        api.put("getMyCommunityList", this::getMyCommunityList);
        api.put("createCommunity", this::createCommunity);
        api.put("deleteCommunity", this::deleteCommunity);
        api.put("getCommunityDetail", q -> ok(view(post(q), db.viewer(q), true)));
        api.put("getCommentList", this::getCommentList);
        api.put("createComment", this::createComment);
        api.put("deleteComment", this::deleteComment);
        api.put("getPraiseList", this::getPraiseList);
        api.put("getCommunityMessageList", this::getCommunityMessageList);
        api.put("readCommunityMessage", this::readCommunityMessage);
        api.put("getMessageList", this::getMessageList);
        api.put("messageRead", this::messageRead);
        api.put("feedback", this::feedback);
    }

    List<JsonObject> posts(Predicate<JsonObject> p) {
        List<JsonObject> l = db.find("communities", p);
        l.sort(byNum("createTime").reversed());
        return l;
    }

    JsonObject post(JsonObject q) {
        return db.get("communities", "tcId", s(q, "tcId"), "该吐槽不存在或已删除");
    }

    JsonObject view(JsonObject p, JsonObject viewer, boolean detail) {
        JsonObject v = pub(p);
        String me = no(viewer);
        boolean anonymous = n(v.getAsJsonObject("isAnous"), "key", 0) == 1;
        v.add("user", anonymous && !me.equals(s(p, "_author")) ? obj("nick", "匿名用户") : db.brief(s(p, "_author")));
        v.addProperty("isPraise", has(arr(p, "_praisers"), me) ? 1 : 0);
        v.addProperty("isDel", me.equals(s(p, "_author")) ? 1 : 0);
        v.addProperty("shareUrl", db.share("communities", s(p, "tcId")));
        if (!v.has("idxes")) v.add("idxes", new JsonArray());
        if (detail) {
            JsonArray praises = new JsonArray(), comments = new JsonArray();
            for (JsonElement e : arr(p, "_praisers")) praises.add(obj("userNo", s(e.getAsJsonObject(), "userNo"), "nick", s(db.brief(s(e.getAsJsonObject(), "userNo")), "nick")));
            for (JsonObject c : comments(s(p, "tcId"))) comments.add(comment(c, viewer));
            v.add("praises", praises);
            v.add("comments", comments);
        }
        return v;
    }

    List<JsonObject> views(List<JsonObject> posts, JsonObject viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject p : posts) l.add(view(p, viewer, false));
        return l;
    }

    JsonObject getCommunityList(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        String group = db.group(q, viewer);
        List<JsonObject> inGroup = posts(p -> group.equals(s(p, "groupId")));
        JsonObject d = paged(views(filter(inGroup, q, "content", "title").stream().filter(p -> !p.has("_top")).toList(), viewer), q);
        if (n(q, "isTop", 0) == 1) d.add("top", json(views(inGroup.stream().filter(p -> p.has("_top")).toList(), viewer)));
        return ok(d);
    }

    JsonObject getOfficialCommunityList(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        List<JsonObject> l = filter(posts(p -> n(p.getAsJsonObject("type"), "key", 0) == 1), q, "title", "content");
        return ok(paged(views(l, viewer), q));
    }

    JsonObject getMyCommunityList(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        String to = s(q, "toUserNo") == null || s(q, "toUserNo").isEmpty() ? no(viewer) : s(q, "toUserNo");
        JsonObject target = db.get("users", "userNo", to, "该用户不存在");
        boolean self = to.equals(no(viewer));
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject p : filter(posts(p -> to.equals(s(p, "_author"))), q, "content", "title")) {
            if (!self && n(p.getAsJsonObject("isAnous"), "key", 0) == 1) continue;
            String day = fmt(Long.parseLong(s(p, "createTime")), "yyyy-MM-dd");
            days.computeIfAbsent(day, k -> obj("createTime", s(p, "createTime"), "records", new JsonArray()))
                    .getAsJsonArray("records").add(view(p, viewer, false));
        }
        JsonObject user = self ? db.userView(target) : db.brief(to);
        user.addProperty("isSameUser", self ? 1 : 0);
        JsonObject d = paged(new ArrayList<>(days.values()), q);
        d.add("user", user);
        return ok(d);
    }

    JsonObject createCommunity(JsonObject q) {
        JsonObject u = db.me(q);
        String group = db.group(q, u), content = s(q, "content") == null ? "" : s(q, "content").trim();
        JsonObject g = db.one("groups", "groupId", group);
        if (!g.has("_official") && members(g).stream().noneMatch(m -> no(u).equals(s(m, "userNo")))) throw fail("请先加入该群再发布");
        JsonArray idxes = new JsonArray();
        for (JsonElement e : arr(q, "qnIds")) {
            String name = db.uploads.get(e.getAsString());
            if (name == null) throw fail("图片上传失败，请重新选择");
            idxes.add(obj("type", 0, "imgIdxName", name));
        }
        if (content.isEmpty() && idxes.size() == 0) throw fail("请输入内容或选择图片");
        if (idxes.size() > 9) throw fail("最多只能上传9张图片");
        int anonymous = n(q, "isAnous", 0);
        JsonObject address = q.has("address") && q.get("address").isJsonObject() ? q.getAsJsonObject("address") : new JsonObject();
        JsonObject p = obj("tcId", db.nextId(), "groupId", group, "type", dicMap(0, "吐槽"), "_author", no(u),
                "isAnous", dicMap(anonymous, anonymous == 1 ? "匿名用户" : "实名"), "content", content, "praiseNum", 0, "evalNum", 0,
                "idxes", idxes, "createTime", now(), "provinceName", s(address, "provinceName"), "cityName", s(address, "cityName"));
        db.addFirst("communities", p);
        return ok(view(p, u, false));
    }

    private List<JsonObject> members(JsonObject g) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(g, "_members")) if (n(e.getAsJsonObject(), "status", 0) == 1) l.add(e.getAsJsonObject());
        return l;
    }

    JsonObject deleteCommunity(JsonObject q) {
        JsonObject u = db.me(q), p = post(q);
        if (!no(u).equals(s(p, "_author"))) throw fail("只能删除自己发布的吐槽");
        String id = s(p, "tcId");
        db.remove("communities", x -> x == p);
        db.remove("comments", c -> id.equals(s(c, "tcId")));
        db.remove("communityMessages", m -> id.equals(s(m, "tcId")));
        return ok(null);
    }

    List<JsonObject> comments(String tcId) {
        List<JsonObject> l = db.find("comments", c -> tcId.equals(s(c, "tcId")));
        l.sort(byNum("createTime").reversed());
        return l;
    }

    JsonObject comment(JsonObject c, JsonObject viewer) {
        JsonObject v = pub(c);
        v.add("fromUser", db.brief(s(c, "_from")));
        JsonObject p = db.one("communities", "tcId", s(c, "tcId"));
        boolean owner = p != null && s(c, "_from").equals(s(p, "_author")) && n(p.getAsJsonObject("isAnous"), "key", 0) == 0;
        v.getAsJsonObject("fromUser").addProperty("isSameUser", owner ? 1 : 0);
        if (c.has("_to")) v.add("toUser", db.brief(s(c, "_to")));
        v.addProperty("isDel", no(viewer).equals(s(c, "_from")) ? 1 : 0);
        return v;
    }

    JsonObject getCommentList(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : filter(comments(s(post(q), "tcId")), q, "content")) l.add(comment(c, viewer));
        return ok(paged(l, q));
    }

    JsonObject createComment(JsonObject q) {
        JsonObject u = db.me(q), p = post(q);
        String content = s(q, "content") == null ? "" : s(q, "content").trim();
        if (content.isEmpty()) throw fail("评论内容不能为空");
        String to = s(q, "toUserNo");
        JsonObject replied = n(q, "tcComId", 0) > 0 ? db.one("comments", "tcComId", s(q, "tcComId")) : null;
        if (replied != null) to = s(replied, "_from");
        if (to != null && (to.isEmpty() || db.user(to) == null)) to = null;
        JsonObject c = obj("tcComId", db.nextId(), "tcId", n(p, "tcId", 0), "content", content, "createTime", now(), "_from", no(u), "_to", to);
        db.seed.getAsJsonArray("comments").add(c);
        p.addProperty("evalNum", n(p, "evalNum", 0) + 1);
        message(p, u, content);
        if (to != null && !to.equals(s(p, "_author"))) message(p, u, content, to);
        return ok(comment(c, u));
    }

    JsonObject deleteComment(JsonObject q) {
        JsonObject u = db.me(q), c = db.get("comments", "tcComId", s(q, "tcComId"), "该评论不存在或已删除");
        if (!no(u).equals(s(c, "_from"))) throw fail("只能删除自己的评论");
        db.remove("comments", x -> x == c);
        JsonObject p = db.one("communities", "tcId", s(c, "tcId"));
        if (p != null) p.addProperty("evalNum", Math.max(0, n(p, "evalNum", 0) - 1));
        return ok(null);
    }

    JsonObject getPraiseList(JsonObject q) {
        db.viewer(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(post(q), "_praisers")) {
            JsonObject u = db.user(s(e.getAsJsonObject(), "userNo"));
            if (u == null) continue;
            String birthday = s(u, "birthday");
            String age = birthday == null || birthday.length() < 4 ? ""
                    : String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - toInt(birthday.substring(0, 4), 0));
            l.add(0, obj("userNo", no(u), "nick", s(u, "nick"), "imgIdxName", s(u, "imgIdxName"), "sex", u.get("sex"), "age", age,
                    "createTime", s(e.getAsJsonObject(), "createTime")));
        }
        return ok(paged(filter(l, q, "nick"), q));
    }

    /** A community message to the post's owner (or to the given user) about someone's comment or like. */
    void message(JsonObject post, JsonObject from, String text, String... to) {
        String owner = to.length > 0 ? to[0] : s(post, "_author");
        if (owner == null || owner.equals(no(from))) return;
        db.addFirst("communityMessages", obj("tcComId", db.nextId(), "tcId", n(post, "tcId", 0), "_to", owner, "_from", no(from),
                "comContent", text, "createTime", now(), "groupId", s(post, "groupId"), "hasRead", 0));
    }

    JsonObject getCommunityMessageList(JsonObject q) {
        JsonObject u = db.me(q);
        int unread = db.unread(no(u));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : db.find("communityMessages", m -> no(u).equals(s(m, "_to")))) {
            JsonObject v = pub(m), p = db.one("communities", "tcId", s(m, "tcId"));
            v.add("user", db.brief(s(m, "_from")));
            v.add("tcType", p == null ? dicMap(0, "吐槽") : p.get("type").deepCopy());
            v.addProperty("tcTitle", s(p, "title"));
            v.addProperty("tcContent", s(p, "content"));
            v.add("idxes", p == null || !p.has("idxes") ? new JsonArray() : p.get("idxes").deepCopy());
            v.addProperty("tcUreadNum", unread);
            l.add(v);
        }
        return ok(paged(filter(l, q, "comContent", "tcContent"), q));
    }

    JsonObject readCommunityMessage(JsonObject q) {
        JsonObject u = db.me(q);
        for (JsonObject m : db.find("communityMessages", m -> no(u).equals(s(m, "_to")))) m.addProperty("hasRead", 1);
        return ok(null);
    }

    JsonObject getMessageList(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : db.find("sysMessages", m -> forUser(m, no(viewer)))) {
            JsonObject v = pub(m);
            v.addProperty("isRead", viewer != null && has(arr(m, "_readBy"), no(viewer)) ? 1 : 0);
            if (!m.has("url")) { // the page MessageDetailFragment shows
                String page = "sysmsg" + s(m, "sysMesId") + ".html";
                db.files.put(page, ("<html><head><meta charset=\"utf-8\"></head><body><h3>" + s(m, "title") + "</h3><p>" + s(m, "content")
                        + "</p></body></html>").getBytes(java.nio.charset.StandardCharsets.UTF_8));
                v.addProperty("url", db.url(page));
            }
            l.add(v);
        }
        return ok(paged(filter(l, q, "title", "content"), q));
    }

    JsonObject messageRead(JsonObject q) {
        JsonObject u = db.me(q);
        String id = s(q, "sysMesId");
        for (JsonObject m : db.find("sysMessages", m -> forUser(m, no(u)) && (id == null || id.equals(s(m, "sysMesId")))))
            if (!has(arr(m, "_readBy"), no(u))) arr(m, "_readBy").add(no(u));
        return ok(null);
    }

    JsonObject feedback(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        String content = s(q, "content");
        if (content == null || content.trim().isEmpty()) throw fail("反馈内容不能为空");
        db.feedbacks.add(obj("userNo", no(viewer), "type", n(q, "type", 0), "content", content.trim(), "contact", s(q, "contact"),
                "createTime", now()));
        return ok(null);
    }

    /** fileUpload: keeps the bytes under a new picture id and serves them at /img/<name>. */
    JsonObject upload(byte[] bytes, String fileName) {
        if (bytes == null || bytes.length == 0) throw fail("上传的文件为空");
        String ext = fileName != null && fileName.lastIndexOf('.') > 0 ? fileName.substring(fileName.lastIndexOf('.')).toLowerCase() : ".jpg";
        String id = String.valueOf(db.nextId()), name = id + ext;
        db.files.put(name, bytes);
        db.uploads.put(id, name);
        return ok(obj("qnPicId", id));
    }
}
