// Stands in for the app's server: the CePing exam reports, each computed from the students'
// stored per-question results of the seed (classes, teachers, papers, question types,
// knowledge points).
package landabex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import static landabex.server.Store.*;

/**
 * Computes exam reports from the seed's ceping data; most handlers start with exam(q), which looks
 * the exam up by its ksid and throws fail when none matches. Students are those of the exam's
 * school-and-grade classes that have an entry in its scores, and a mark is read there by paper
 * index and question index. Totals sum marks over one subject's papers (all papers when xkid is
 * empty or -1); averages pass through round with 1 and are 0 for no students. Ranks are one plus
 * the count scoring strictly higher, so totals 90, 90, 80 rank 1, 1, 3.
 */
class CePing {
    record Q(int paper, int index, JsonObject q, String xkid) {
        double fz() {
            return q.get("fz").getAsDouble();
        }
    }

    final Store db;

    CePing(Store db) {
        this.db = db;
    }

    void register(Map<String, Api> api) {
        api.put("getExamList", this::getExamList);
        api.put("getChartList", this::getChartList);
        api.put("getSchoolList", q -> flat(all("schools", sc -> match(q, "xzid", sc) && match(q, "xxlxid", sc)), q));
        api.put("getStudentScore", this::getStudentScore);
        api.put("getClassAverageScore", this::getClassAverageScore);
        api.put("getStudentScoreRange", this::getStudentScoreRange);
        api.put("getClassAverageScoreTrend", q -> classesOverExams(q, false));
        api.put("getClassRankRange", q -> classesOverExams(q, true));
        api.put("getSubjectCollectRate", q -> perQuestion(q, "collect"));
        api.put("getSubjectWrongStatic", q -> perQuestion(q, "wrong"));
        api.put("getSubjectSummaryTarget", q -> perQuestion(q, "target"));
        api.put("getKnowledgeWrongStatic", this::getKnowledgeWrongStatic);
        api.put("getKnowledgeRescourse", this::getKnowledgeRescourse);
        api.put("getTeacherAverageScore", this::getTeacherAverageScore);
        api.put("getTeacherKnowledgeWrong", q -> teacherKnowledge(q, 0));
        api.put("getWorstKnowledge", q -> teacherKnowledge(q, -1));
        api.put("getBestKnowledge", q -> teacherKnowledge(q, 1));
    }

    // ---- the stored results ----

    List<JsonObject> all(String name, Predicate<JsonObject> p) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : db.seed.getAsJsonObject("ceping").getAsJsonArray(name)) if (p.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    static boolean match(JsonObject q, String key, JsonObject o) {
        String v = s(q, key);
        return v == null || v.isEmpty() || v.equals("-1") || v.equals(s(o, key));
    }

    JsonObject exam(JsonObject q) {
        String ksid = s(q, "ksid", "examId");
        List<JsonObject> l = all("exams", e -> s(e, "ksid").equals(ksid));
        if (l.isEmpty()) throw fail("考试不存在");
        return l.get(0);
    }

    List<JsonObject> classes(JsonObject exam, int bjid) {
        return all("classes", c -> s(c, "schoolid").equals(s(exam, "schoolid")) && n(c, "njid", 0) == n(exam, "njid", 0)
                && (bjid < 0 || n(c, "bjid", 0) == bjid));
    }

    List<JsonObject> students(JsonObject exam, int bjid) {
        List<String> ids = classes(exam, bjid).stream().map(c -> s(c, "bjid")).toList();
        return all("students", st -> ids.contains(s(st, "bjid")) && exam.getAsJsonObject("scores").has(s(st, "xsid")));
    }

    static List<Q> questions(JsonObject exam, String xkid) {
        List<Q> l = new ArrayList<>();
        JsonArray papers = exam.getAsJsonArray("papers");
        for (int p = 0; p < papers.size(); p++) {
            JsonObject paper = papers.get(p).getAsJsonObject();
            if (xkid != null && !xkid.isEmpty() && !xkid.equals("-1") && !xkid.equals(s(paper, "xkid"))) continue;
            JsonArray qs = paper.getAsJsonArray("questions");
            for (int i = 0; i < qs.size(); i++) l.add(new Q(p, i, qs.get(i).getAsJsonObject(), s(paper, "xkid")));
        }
        return l;
    }

    static double score(JsonObject exam, JsonObject student, Q q) {
        return exam.getAsJsonObject("scores").getAsJsonArray(s(student, "xsid")).get(q.paper).getAsJsonArray().get(q.index).getAsDouble();
    }

    static double total(JsonObject exam, JsonObject student, String xkid) {
        double t = 0;
        for (Q q : questions(exam, xkid)) t += score(exam, student, q);
        return t;
    }

    static double avg(JsonObject exam, List<JsonObject> students, String xkid) {
        double t = 0;
        for (JsonObject st : students) t += total(exam, st, xkid);
        return students.isEmpty() ? 0 : round(t / students.size(), 1);
    }

    static String kind(String t) {
        if (t == null || t.isEmpty()) return "";
        if (t.contains("主") || t.equalsIgnoreCase("zg") || t.equals("1")) return "zg";
        if (t.contains("客") || t.equalsIgnoreCase("kg") || t.equals("2")) return "kg";
        return t;
    }

    // ---- exams and the report catalogue ----

    JsonObject getExamList(JsonObject q) {
        String teid = s(q, "teid"), mobile = s(q, "mobile");
        List<String> grades = new ArrayList<>();
        for (JsonObject t : all("teachers", t -> teid != null && !teid.isEmpty() && teid.equals(s(t, "teid"))
                || mobile != null && !mobile.isEmpty() && mobile.equals(s(t, "mobile"))))
            for (JsonObject c : all("classes", c -> has(t.getAsJsonArray("classes"), s(c, "bjid")))) grades.add(s(c, "schoolid") + "/" + s(c, "njid"));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject e : all("exams", e -> grades.contains(s(e, "schoolid") + "/" + s(e, "njid")) && match(q, "schoolid", e)
                && (n(q, "njid", -1) < 0 || n(q, "njid", -1) == n(e, "njid", 0)) && !questions(e, s(q, "xkid")).isEmpty())) {
            JsonArray sjxx = new JsonArray();
            for (JsonElement p : e.getAsJsonArray("papers")) {
                JsonObject paper = p.getAsJsonObject();
                sjxx.add(obj("xkid", s(paper, "xkid"), "xkmc", subject(s(paper, "xkid")), "sjid", s(paper, "sjid"), "sjmc", s(paper, "sjmc")));
            }
            l.add(0, obj("ksid", s(e, "ksid"), "ksmc", s(e, "ksmc"), "xq", s(e, "xq"), "schoolid", s(e, "schoolid"), "njid", n(e, "njid", 0),
                    "pjf", num(avg(e, students(e, -1), "")), "sjxx", sjxx));
        }
        return flat(l, q);
    }

    String subject(String xkid) {
        List<JsonObject> l = all("subjects", x -> s(x, "xkid").equals(xkid));
        return l.isEmpty() ? "" : s(l.get(0), "xkmc");
    }

    JsonObject getChartList(JsonObject q) {
        JsonObject exam = exam(q);
        int type = n(q, "eType", 0);
        List<JsonObject> charts = all("charts", c -> type <= 0 || n(c, "cType", 0) == type);
        JsonArray classes = new JsonArray(), teachers = new JsonArray();
        for (JsonObject c : classes(exam, -1)) classes.add(obj("bjid", n(c, "bjid", 0), "bjmc", s(c, "bjmc")));
        for (JsonObject t : teachers(exam, "")) teachers.add(obj("teid", s(t, "teid"), "temc", s(t, "temc"), "mobile", s(t, "mobile"), "schoolid", s(t, "schoolid")));
        JsonObject d = paged(charts, q);
        d.add("classes", classes);
        d.add("teachers", teachers);
        return ok(d);
    }

    // ---- class and student reports ----

    JsonObject getStudentScore(JsonObject q) {
        JsonObject exam = exam(q);
        String xkid = s(q, "xkid");
        List<JsonObject> grade = students(exam, -1), l = new ArrayList<>();
        for (JsonObject st : students(exam, n(q, "bjid", -1))) {
            double t = total(exam, st, xkid);
            JsonObject cls = all("classes", c -> s(c, "bjid").equals(s(st, "bjid"))).get(0);
            long njpm = 1 + grade.stream().filter(o -> total(exam, o, xkid) > t).count();
            long bjpm = 1 + grade.stream().filter(o -> s(o, "bjid").equals(s(st, "bjid")) && total(exam, o, xkid) > t).count();
            l.add(obj("xm", s(st, "xm"), "zf", num(t).getAsString(), "njpm", njpm, "bjpm", bjpm, "njmc", s(cls, "njmc"), "bjmc", s(cls, "bjmc")));
        }
        l.sort(byNum("njpm"));
        return flat(l, q);
    }

    JsonObject getClassAverageScore(JsonObject q) {
        JsonObject exam = exam(q);
        String xkid = s(q, "xkid");
        double njf = avg(exam, students(exam, -1), xkid);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : classes(exam, n(q, "bjid", -1)))
            l.add(obj("bjmc", s(c, "bjmc"), "pjf", num(avg(exam, students(exam, n(c, "bjid", 0)), xkid)), "njf", num(njf)));
        return flat(l, q);
    }

    JsonObject getStudentScoreRange(JsonObject q) {
        JsonObject exam = exam(q);
        String xkid = s(q, "xkid");
        double full = questions(exam, xkid).stream().mapToDouble(Q::fz).sum();
        int bjid = n(q, "bjid", -1);
        Map<String, List<JsonObject>> scopes = new LinkedHashMap<>();
        if (bjid < 0) scopes.put("全年级", students(exam, -1));
        for (JsonObject c : classes(exam, bjid)) scopes.put(s(c, "bjmc"), students(exam, n(c, "bjid", 0)));
        List<JsonObject> l = new ArrayList<>();
        scopes.forEach((name, sts) -> {
            double[] bands = new double[3];
            for (JsonObject st : sts) {
                double r = total(exam, st, xkid) / full;
                bands[r >= 0.85 ? 0 : r >= 0.6 ? 1 : 2]++;
            }
            int size = Math.max(1, sts.size());
            l.add(obj("bjmc", name, "ydbl", num(round(100 * bands[0] / size, 1)), "ldbl", num(round(100 * bands[1] / size, 1)),
                    "cdbl", num(round(100 * bands[2] / size, 1))));
        });
        return flat(l, q);
    }

    /** Each class's average (or its rank among the grade's classes) in every exam of its grade. */
    JsonObject classesOverExams(JsonObject q, boolean rank) {
        JsonObject exam = exam(q);
        String xkid = s(q, "xkid");
        List<JsonObject> exams = all("exams", e -> s(e, "schoolid").equals(s(exam, "schoolid")) && n(e, "njid", 0) == n(exam, "njid", 0));
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject c : classes(exam, n(q, "bjid", -1))) {
            JsonArray mx = new JsonArray();
            for (JsonObject e : exams) {
                double pjf = avg(e, students(e, n(c, "bjid", 0)), xkid);
                long pm = 1 + classes(e, -1).stream().filter(o -> avg(e, students(e, n(o, "bjid", 0)), xkid) > pjf).count();
                mx.add(obj("ksid", s(e, "ksid"), "ksmc", s(e, "ksmc"), rank ? "pm" : "pjf", rank ? pm : num(pjf)));
            }
            l.add(obj("bjmc", s(c, "bjmc"), "mx", mx));
        }
        return flat(l, q);
    }

    // ---- question and knowledge reports ----

    /** Per question: correct rate and average ("collect"), wrong count ("wrong"), or difficulty, average and discrimination ("target"). */
    JsonObject perQuestion(JsonObject q, String report) {
        JsonObject exam = exam(q);
        List<JsonObject> sts = new ArrayList<>(students(exam, n(q, "bjid", -1)));
        sts.sort(Comparator.comparingDouble(st -> -total(exam, st, "")));
        int edge = Math.max(1, (int) Math.round(sts.size() * 0.27));
        String type = kind(s(q, "stlx"));
        List<JsonObject> l = new ArrayList<>();
        for (Q x : questions(exam, s(q, "xkid"))) {
            if (report.equals("collect") && !type.isEmpty() && !type.equals(kind(s(x.q, "stlx")))) continue;
            double sum = 0, full = 0, wrong = 0, high = 0, low = 0;
            for (int i = 0; i < sts.size(); i++) {
                double sc = score(exam, sts.get(i), x);
                sum += sc;
                if (sc >= x.fz()) full++;
                else wrong++;
                if (i < edge) high += sc;
                if (i >= sts.size() - edge) low += sc;
            }
            int size = Math.max(1, sts.size());
            double mean = sum / size;
            String stid = s(x.q, "stid");
            l.add(switch (report) {
                case "collect" -> obj("stid", stid, "zql", num(round(100 * full / size, 1)), "pjf", num(round(mean, 2)));
                case "wrong" -> obj("stid", stid, "cws", (int) wrong);
                default -> obj("stid", stid, "ndl", num(round(mean / x.fz(), 2)), "ndp", num(round(mean, 2)),
                        "qfd", num(round((high - low) / edge / x.fz(), 2)));
            });
        }
        return flat(l, q);
    }

    /** Wrong answers (scored below full marks) per knowledge point, most first. */
    Map<String, int[]> knowledge(JsonObject exam, List<JsonObject> students, String xkid) {
        Map<String, int[]> m = new LinkedHashMap<>();
        for (Q x : questions(exam, xkid))
            for (JsonObject st : students) {
                int[] c = m.computeIfAbsent(s(x.q, "zsd"), k -> new int[2]);
                c[1]++;
                if (score(exam, st, x) < x.fz()) c[0]++;
            }
        return m;
    }

    JsonObject getKnowledgeWrongStatic(JsonObject q) {
        JsonObject exam = exam(q);
        List<JsonObject> l = new ArrayList<>();
        knowledge(exam, students(exam, n(q, "bjid", -1)), s(q, "xkid")).forEach((zsd, c) -> l.add(obj("zsd", zsd, "cws", String.valueOf(c[0]))));
        l.sort(byNum("cws").reversed());
        return flat(l, q);
    }

    /** The questions that more than half of the students got wrong, with the resource of their knowledge point. */
    JsonObject getKnowledgeRescourse(JsonObject q) {
        JsonObject exam = exam(q);
        List<JsonObject> sts = students(exam, n(q, "bjid", -1)), l = new ArrayList<>();
        List<String> points = db.list("knowledge").stream().map(k -> s(k, "zsd")).toList();
        for (Q x : questions(exam, s(q, "xkid"))) {
            long wrong = sts.stream().filter(st -> score(exam, st, x) < x.fz()).count();
            if (wrong * 2 <= sts.size()) continue;
            String zsd = s(x.q, "zsd");
            l.add(obj("zsd", zsd, "stid", s(x.q, "stid"), "url", db.url("zsd" + (points.indexOf(zsd) + 1) + ".html"), "_wrong", wrong));
        }
        l.sort(byNum("_wrong").reversed());
        l.forEach(o -> o.remove("_wrong"));
        return flat(l, q);
    }

    // ---- teacher reports ----

    /** The exam's teachers: those teaching one of its grade's classes a subject it has a paper of. */
    List<JsonObject> teachers(JsonObject exam, String teid) {
        List<String> ids = classes(exam, -1).stream().map(c -> s(c, "bjid")).toList();
        return all("teachers", t -> (teid == null || teid.isEmpty() || teid.equals("-1") || teid.equals(s(t, "teid")))
                && t.getAsJsonArray("classes").asList().stream().anyMatch(c -> ids.contains(c.getAsString()))
                && !questions(exam, s(t, "xkid")).isEmpty());
    }

    List<JsonObject> taught(JsonObject exam, JsonObject teacher) {
        return students(exam, -1).stream().filter(st -> has(teacher.getAsJsonArray("classes"), s(st, "bjid"))).toList();
    }

    JsonObject getTeacherAverageScore(JsonObject q) {
        JsonObject exam = exam(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : teachers(exam, s(q, "teid")))
            l.add(obj("teid", s(t, "teid"), "jsmc", s(t, "temc"), "pjf", num(avg(exam, taught(exam, t), s(t, "xkid")))));
        return flat(l, q);
    }

    /** Each teacher's knowledge points with their wrong counts: all (0), the three worst (-1) or the three best (1). */
    JsonObject teacherKnowledge(JsonObject q, int mode) {
        JsonObject exam = exam(q);
        List<JsonObject> l = new ArrayList<>();
        for (JsonObject t : teachers(exam, s(q, "teid"))) {
            List<JsonObject> mx = new ArrayList<>();
            knowledge(exam, taught(exam, t), s(t, "xkid")).forEach((zsd, c) -> mx.add(obj("cws", c[0], "zsd", zsd)));
            mx.sort(mode == 1 ? byNum("cws") : byNum("cws").reversed());
            List<JsonObject> shown = mode == 0 ? mx : mx.subList(0, Math.min(3, mx.size()));
            l.add(obj("teid", s(t, "teid"), "jsmc", s(t, "temc"), "mx", json(shown)));
        }
        return flat(l, q);
    }
}
