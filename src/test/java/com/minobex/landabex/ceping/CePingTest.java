package com.minobex.landabex.ceping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landabex.CePing.CepingListDialActivity;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import landabex.host.Host;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYSeries;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The way into the CePing reports (a seed teacher, the CePing tab, an exam, a report) and the seed's results worked out here. */
abstract class CePingTest extends AppTest {
    /**
     * The expected results are computed from this seed file, not read from the screens under test.
     */
    static final JsonObject SEED = JsonParser.parseReader(new InputStreamReader(
            CePingTest.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
    static final JsonObject CEPING = SEED.getAsJsonObject("ceping");
    static final String EXAM = "第一次月考";

    /** Logs in, opens the CePing tab and waits for the exam list to show the exam. */
    void openExamList(String mobile, String password, String ksmc) {
        startToIndex();
        login(mobile, password);
        click(R.id.index_tab_ceping_layout);
        // row() sees only the rows laid out, so the exam must be among the rows shown.
        waitFor(() -> row(top().findViewById(R.id.exam_list), ksmc) != null);
    }

    /** The seed teacher 王芳 opens the first monthly exam's report list. */
    void openExam() {
        openExamList("13800000001", "123456", EXAM);
        tap(row(top().findViewById(R.id.exam_list), EXAM));
        // Waits for the report activity and for its grid to have entries, so openReport can find
        // them.
        waitFor(() -> top() instanceof CepingListDialActivity && ((AbsListView) view(R.id.scorediag_grid_view)).getCount() > 0);
    }

    /** Opens the report of that name from the exam's report list and waits for its title. */
    void openReport(String name) {
        AbsListView grid = view(R.id.scorediag_grid_view);
        // A report that is not laid out yet is brought in by selecting the grid's last entry. This
        // is done once; a report still not shown makes the tap below fail.
        if (row(grid, name) == null) {
            grid.setSelection(grid.getCount() - 1);
            Host.run(200);
        }
        tap(row(grid, name));
        // getTopFragment is checked first because screen() dereferences it; the name in the
        // screen's texts shows the report is the one opened.
        waitFor(() -> ((BaseActivity) top()).getTopFragment() != null && texts(screen()).contains(name));
    }

    /** Taps the view and lets the app's clock run (the screens post their first request 300 ms later). */
    static void tap(View v) {
        v.performClick();
        Host.run(400);
    }

    /** The view of the report screen on top. */
    static View screen() {
        return ((BaseActivity) top()).getTopFragment().getView();
    }

    static <T extends View> T in(int id) {
        return screen().findViewById(id);
    }

    /** Picks the entry of the picker that the screen has just opened. */
    static void pick(String name) {
        // The picker is taken to be the latest popup window opened, and the name must be among its
        // shown rows.
        tap(row(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.dictionary_popup_list), name));
    }

    /** The chart the report shows in its chart layout, once the reply has come. */
    static GraphicalView chart(int layoutId) {
        // Waits for the layout itself and for a child in it: the chart is added only once the
        // reply has come.
        waitFor(() -> in(layoutId) != null && ((ViewGroup) in(layoutId)).getChildCount() > 0);
        ViewGroup layout = in(layoutId);
        // Exactly one chart: a redraw must replace the old chart, not add a second one.
        assertEquals(1, layout.getChildCount());
        return (GraphicalView) layout.getChildAt(0);
    }

    static double[] ys(XYSeries s) {
        double[] y = new double[s.getItemCount()];
        for (int i = 0; i < y.length; i++) y[i] = s.getY(i);
        return y;
    }

    static ListView list(View ptr) {
        return ((PullToRefreshListView) ptr).getRefreshableView();
    }

    /** The shown row (of the list or grid in the view) holding that text, or null. */
    static View row(View v, String text) {
        if (v == null) return null;
        // Accepts the list or grid itself, or a view holding one under android.R.id.list.
        ViewGroup list = v instanceof AbsListView ? (ViewGroup) v : v.findViewById(android.R.id.list);
        // Only laid-out children are searched, so a row outside the visible area gives null.
        for (int i = 0; i < list.getChildCount(); i++) if (texts(list.getChildAt(i)).contains(text)) return list.getChildAt(i);
        return null;
    }

    /** The texts a view shows, in layout order. */
    static List<String> texts(View v) {
        List<String> l = new ArrayList<>();
        if (v instanceof TextView) l.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) l.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return l;
    }

    // ---- the seed's results ----

    static JsonObject exam(String ksid) {
        for (JsonElement e : CEPING.getAsJsonArray("exams")) if (e.getAsJsonObject().get("ksid").getAsString().equals(ksid)) return e.getAsJsonObject();
        // An unknown exam id fails at once instead of yielding empty results.
        throw new AssertionError(ksid);
    }

    /** The exam's students (ids) in the class, -1: all, in seed order. */
    static List<String> students(JsonObject exam, int bjid) {
        List<String> l = new ArrayList<>();
        for (JsonElement e : CEPING.getAsJsonArray("students")) {
            JsonObject s = e.getAsJsonObject();
            // bjid below 0 means all classes. A student counts only if the exam has scores for
            // them, which keeps absent students out of the averages.
            if ((bjid < 0 || s.get("bjid").getAsInt() == bjid) && exam.getAsJsonObject("scores").has(s.get("xsid").getAsString())) l.add(s.get("xsid").getAsString());
        }
        return l;
    }

    static String name(String xsid) {
        for (JsonElement e : CEPING.getAsJsonArray("students")) if (e.getAsJsonObject().get("xsid").getAsString().equals(xsid)) return e.getAsJsonObject().get("xm").getAsString();
        throw new AssertionError(xsid);
    }

    /** The exam's questions as {paper, index} of the subject (null: all), with question(exam, q) giving the stored question. */
    static List<int[]> questions(JsonObject exam, String xkid) {
        List<int[]> l = new ArrayList<>();
        JsonArray papers = exam.getAsJsonArray("papers");
        for (int p = 0; p < papers.size(); p++) {
            // Questions keep paper order, then question order; with a subject id, only that
            // subject's papers count.
            if (xkid != null && !xkid.equals(papers.get(p).getAsJsonObject().get("xkid").getAsString())) continue;
            for (int i = 0; i < papers.get(p).getAsJsonObject().getAsJsonArray("questions").size(); i++) l.add(new int[]{p, i});
        }
        return l;
    }

    static JsonObject question(JsonObject exam, int[] q) {
        return exam.getAsJsonArray("papers").get(q[0]).getAsJsonObject().getAsJsonArray("questions").get(q[1]).getAsJsonObject();
    }

    static double score(JsonObject exam, String xsid, int[] q) {
        // Scores are stored as scores[xsid][paper][question], matching the {paper, index} pairs
        // from questions().
        return exam.getAsJsonObject("scores").getAsJsonArray(xsid).get(q[0]).getAsJsonArray().get(q[1]).getAsDouble();
    }

    static boolean wrong(JsonObject exam, String xsid, int[] q) {
        // Any score below the question's full marks (fz) counts as wrong, partial credit included.
        return score(exam, xsid, q) < question(exam, q).get("fz").getAsDouble();
    }

    static double total(JsonObject exam, String xsid, String xkid) {
        double t = 0;
        for (int[] q : questions(exam, xkid)) t += score(exam, xsid, q);
        return t;
    }

    /** The average total of the exam's students in the class (-1: all), to one decimal. */
    static double average(JsonObject exam, int bjid, String xkid) {
        double t = 0;
        for (String xsid : students(exam, bjid)) t += total(exam, xsid, xkid);
        // Example: totals 90, 85 and 82 give 257 / 3 = 85.666…, rounded to 85.7. A class with no
        // scored students gives NaN.
        return round(t / students(exam, bjid).size(), 1);
    }

    static double round(double v, int places) {
        double f = Math.pow(10, places);
        // Example: round(85.666, 1) = Math.round(856.66) / 10 = 857 / 10 = 85.7.
        return Math.round(v * f) / f;
    }
}
