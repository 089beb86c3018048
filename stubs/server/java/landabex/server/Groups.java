// Stands in for the app's server: groups (the official group, directory and search, tags,
// detail, apply and exit, joined groups, members) and the push binding.
package landabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static landabex.server.Store.*;

class Groups {
    static final String[] STATUS = {"未加入", "审核中", "已加入", "未通过"};
    final Store db;

    Groups(Store db) {
        this.db = db;
    }

    void register(Map<String, Api> api) {
        api.put("officialGroup", q -> ok(view(db.official(), db.viewer(q))));
        api.put("selectGroup", this::selectGroup);
        api.put("getGroupList", q -> list(q, db.viewer(q), false));
        api.put("getJoinList", q -> list(q, db.me(q), true));
        api.put("getGroupTagList", q -> ok(db.seed.getAsJsonArray("groupTags").deepCopy()));
        api.put("getGroupDetail", q -> ok(view(group(q), db.viewer(q))));
        api.put("groupApply", this::groupApply);
        api.put("groupExit", this::groupExit);
        api.put("getGroupMemberList", this::getGroupMemberList);
        api.put("bindPush", this::bindPush);
    }

    JsonObject group(JsonObject q) {
        return db.get("groups", "groupId", s(q, "groupId"), "该群组不存在");
    }

    /** The group's members (status 1); everybody is in the official group. */
    List<JsonObject> members(JsonObject g) {
        List<JsonObject> l = new ArrayList<>();
        if (g.has("_official")) {
            for (JsonObject u : db.list("users"))
                l.add(obj("userNo", no(u), "role", no(u).equals(s(g, "userNo")) ? 2 : 0, "createTime", s(g, "createTime"), "status", 1));
        } else {
            for (var e : arr(g, "_members")) if (n(e.getAsJsonObject(), "status", 0) == 1) l.add(e.getAsJsonObject());
        }
        l.sort(Comparator.comparingInt((JsonObject m) -> -n(m, "role", 0)).thenComparing(byNum("createTime")));
        return l;
    }

    int status(JsonObject g, JsonObject viewer) {
        if (viewer == null) return -1;
        if (g.has("_official")) return 1;
        for (var e : arr(g, "_members")) if (no(viewer).equals(s(e.getAsJsonObject(), "userNo"))) return n(e.getAsJsonObject(), "status", -1);
        return -1;
    }

    JsonObject view(JsonObject g, JsonObject viewer) {
        JsonObject v = pub(g);
        List<JsonObject> ms = members(g);
        JsonArray cms = new JsonArray(), supers = new JsonArray();
        for (JsonObject m : ms) {
            cms.add(db.brief(s(m, "userNo")));
            if (n(m, "role", 0) > 0) supers.add(db.brief(s(m, "userNo")));
        }
        int limit = n(g, "_limit", 0), st = status(g, viewer);
        String tags = s(g, "tagNames") == null ? "" : s(g, "tagNames");
        v.addProperty("memberCn", ms.size());
        v.add("cms", cms);
        v.add("supers", supers);
        v.addProperty("tagName", tags.split(",")[0]);
        v.add("isLimit", dicMap(limit, limit == 0 ? "允许任何人加入" : "需要验证信息"));
        v.add("status", dicMap(st, STATUS[st + 1]));
        v.addProperty("isSelect", s(g, "groupId").equals(db.group(new JsonObject(), viewer)) ? 1 : 0);
        if (!v.has("province")) v.add("province", dicMap(-1, ""));
        return v;
    }

    List<JsonObject> views(List<JsonObject> groups, JsonObject viewer) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject g : groups) l.add(view(g, viewer));
        return l;
    }

    JsonObject selectGroup(JsonObject q) {
        JsonObject viewer = db.viewer(q);
        List<JsonObject> joins = new ArrayList<>(), others = new ArrayList<>();
        for (JsonObject g : db.find("groups", g -> !g.has("_official"))) (status(g, viewer) == 1 ? joins : others).add(g);
        return ok(obj("gf", json(views(List.of(db.official()), viewer)), "joins", json(views(joins, viewer)), "tjs", json(views(others, viewer))));
    }

    JsonObject list(JsonObject q, JsonObject viewer, boolean joined) {
        List<JsonObject> l = filter(db.find("groups", g -> !g.has("_official") && (!joined || status(g, viewer) == 1)),
                q, "name", "description", "tagNames");
        l.sort(Comparator.comparing(g -> s(g, "tagNames") == null ? "" : s(g, "tagNames").split(",")[0]));
        return ok(paged(views(l, viewer), q));
    }

    JsonObject groupApply(JsonObject q) {
        JsonObject u = db.me(q), g = group(q);
        int st = status(g, u);
        if (st == 1) throw fail("您已经是该群成员");
        if (st == 0) throw fail("入群申请正在审核中，请耐心等待");
        arr(g, "_members").asList().removeIf(e -> no(u).equals(s(e.getAsJsonObject(), "userNo")));
        JsonObject info = q.has("applyInfo") && q.get("applyInfo").isJsonObject() ? q.getAsJsonObject("applyInfo")
                : q.has("user") && q.get("user").isJsonObject() ? pub(q.getAsJsonObject("user")) : new JsonObject();
        if (s(q, "remark") != null) info.addProperty("remark", s(q, "remark"));
        int status = n(g, "_limit", 0) == 0 ? 1 : 0;
        arr(g, "_members").add(obj("userNo", no(u), "role", 0, "createTime", now(), "status", status, "_apply", info));
        if (status == 1) u.addProperty("_group", s(g, "groupId"));
        return ok(view(g, u));
    }

    JsonObject groupExit(JsonObject q) {
        JsonObject u = db.me(q), g = group(q);
        if (g.has("_official")) throw fail("官方群不能退出");
        if (status(g, u) != 1) throw fail("您不是该群成员");
        arr(g, "_members").asList().removeIf(e -> no(u).equals(s(e.getAsJsonObject(), "userNo")));
        if (s(g, "groupId").equals(s(u, "_group"))) u.remove("_group");
        return ok(view(g, u));
    }

    JsonObject getGroupMemberList(JsonObject q) {
        JsonObject g = group(q);
        db.viewer(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject m : members(g)) {
            JsonObject b = db.brief(s(m, "userNo"));
            l.add(obj("userNo", s(m, "userNo"), "nick", s(b, "nick"), "imgIdxName", s(b, "imgIdxName"), "role", n(m, "role", 0),
                    "createTime", s(m, "createTime")));
        }
        String order = null;
        for (var c : arr(q, "conds")) if (s(c.getAsJsonObject(), "key").matches("order|orderBy|sort")) order = s(c.getAsJsonObject(), "value");
        if ("nick".equals(order)) l.sort(Comparator.comparing(m -> String.valueOf(s(m, "nick"))));
        if ("createTime".equals(order)) l.sort(byNum("createTime").reversed());
        return ok(paged(filter(l, q, "nick"), q));
    }

    JsonObject bindPush(JsonObject q) {
        String clientId = s(q, "tsUserId");
        boolean bind = clientId != null && !clientId.isEmpty();
        JsonObject u = bind ? db.me(q) : db.user(s(q, "userNo"));
        if (u != null && bind) u.addProperty("_push", clientId);
        if (u != null && !bind) u.remove("_push");
        return ok(null);
    }
}
