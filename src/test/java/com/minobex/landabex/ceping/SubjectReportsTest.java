/*
 * Opens exam 10 and checks each question and knowledge report against values recomputed from the
 * stored results. Correct rates are split by question type and checked against their x labels.
 * Wrong counts are checked per question. Summary indices are checked for the whole grade and for
 * one picked class. Knowledge points are checked by wrong count, then the weak points, and the
 * resource page of the worst one.
 */
package com.minobex.landabex.ceping;

import android.webkit.WebView;
import android.widget.ListView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minobex.landabex.R;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The question and knowledge reports: correct rates by question type, wrong counts, question indices, knowledge points and their resources. */
public class SubjectReportsTest extends CePingTest {
    /**
     * Every check below reads this one exam, and all holds its students over every class (-1), the
     * base for rates, wrong counts and the weak-point threshold.
     */
    final JsonObject exam = exam("10");
    final List<String> all = students(exam, -1);

    @Test
    public void reportsShowWhatTheStoredResultsGive() throws Exception {
        openExam();
        // Subjective ("zg") and objective ("kg") questions each get their own chart, matched by
        // the question's stlx field.
        for (String type : new String[]{"zg", "kg"}) {
            openReport(type.equals("zg") ? "主观题得分率" : "客观题得分率");
            GraphicalView rates = chart(R.id.classes_average_score_chart_layout);
            List<Double> expected = new ArrayList<>();
            List<String> stids = new ArrayList<>();
            for (int[] q : questions(exam, null)) {
                if (!type.equals(question(exam, q).get("stlx").getAsString())) continue;
                // Rate is the percent of all students not wrong, to one decimal: 24 right of 30
                // gives 80.0.
                expected.add(round(100.0 * all.stream().filter(s -> !wrong(exam, s, q)).count() / all.size(), 1));
                stids.add(question(exam, q).get("stid").getAsString());
            }
            assertArrayEquals(expected.stream().mapToDouble(d -> d).toArray(), ys(rates.getXYDataset().getSeriesAt(0)), 0.001);
            // X positions start at 1, so label 1.0 must be the first question of this type.
            assertEquals(stids.get(0), ((XYMultipleSeriesRenderer) rates.getRenderer()).getXTextLabel(1.0));
            tap(in(R.id.classes_average_score_back));
        }

        openReport("试题错题统计");
        List<int[]> questions = questions(exam, null);
        double[] wrongs = new double[questions.size()];
        for (int i = 0; i < wrongs.length; i++) wrongs[i] = wrongCount(questions.get(i));
        // Delta 0: wrong counts are whole numbers and must match exactly, in question order.
        assertArrayEquals(wrongs, ys(chart(R.id.classes_average_score_chart_layout).getXYDataset().getSeriesAt(0)), 0);
        tap(in(R.id.classes_average_score_back));

        openReport("试题汇总指标");
        ListView targets = list(in(R.id.subject_summary_target_list));
        checkTargets(targets, all, questions);
        tap(in(R.id.subject_summary_target_select));
        pick(ClassReportsTest.CLASSES[1]);
        // The class picked from ClassReportsTest.CLASSES[1] is taken to be the one students(exam,
        // 2) returns; the rows must then be recomputed over that class only.
        checkTargets(targets, students(exam, 2), questions);
        tap(in(R.id.subject_summary_target_back));

        openReport("知识点错题统计");
        ListView points = list(in(R.id.knowledge_wrong_static_list));
        waitFor(() -> rows(points) == questions.size() && points.getChildCount() > 0);
        List<int[]> byWrong = new ArrayList<>(questions);
        // Most wrong first. List.sort is stable, so ties keep question order, and the rows must
        // follow that same order.
        byWrong.sort(Comparator.comparingLong(q -> -wrongCount(q)));
        // Only rows already laid out (getChildCount) are compared, so a long list is checked only
        // as far as it is drawn.
        for (int i = 0; i < points.getChildCount() && i < byWrong.size(); i++) {
            int[] q = byWrong.get(i);
            assertEquals(List.of(question(exam, q).get("zsd").getAsString(), String.valueOf(wrongCount(q))), texts(points.getChildAt(i)));
        }
        tap(in(R.id.knowledge_wrong_static_back));

        openReport("薄弱知识点资源");
        ListView weak = list(in(R.id.knowledge_resource_list));
        // A point is weak only when more than half of all students got it wrong: with 30 students,
        // 15 wrong is dropped and 16 kept. Since byWrong is sorted, the first left is the worst.
        byWrong.removeIf(q -> wrongCount(q) * 2 <= all.size());
        waitFor(() -> rows(weak) == byWrong.size() && weak.getChildCount() > 0);
        JsonObject worst = question(exam, byWrong.get(0));
        assertEquals(List.of(worst.get("stid").getAsString(), worst.get("zsd").getAsString()), texts(weak.getChildAt(0)));
        tap(weak.getChildAt(0).findViewById(R.id.knowledge_resource_item_zsd));
        waitFor(() -> in(R.id.webview_fragment_view) != null);
        assertEquals(worst.get("zsd").getAsString(), ((android.widget.TextView) in(R.id.webview_fragment_title)).getText().toString());
        // The WebView's last loaded URL is fetched directly, and the page must contain the res
        // text of every seed knowledge entry with the worst point's zsd.
        String url = shadowOf((WebView) in(R.id.webview_fragment_view)).getLastLoadedUrl();
        String page;
        try (InputStream in = new URL(url).openStream()) {
            page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        for (JsonElement k : SEED.getAsJsonArray("knowledge"))
            if (k.getAsJsonObject().get("zsd").getAsString().equals(worst.get("zsd").getAsString()))
                assertTrue(page, page.contains(k.getAsJsonObject().get("res").getAsString()));
    }

    /** The rows give each question's average, difficulty and discrimination over those students (the grade's or a class's). */
    void checkTargets(ListView targets, List<String> students, List<int[]> questions) {
        // Students ranked by total over all subjects, highest first, give the upper and lower
        // groups.
        List<String> ranked = new ArrayList<>(students);
        ranked.sort(Comparator.comparingDouble(s -> -total(exam, s, null)));
        // The upper and lower 27% groups of the discrimination index: 10 students give round(2.7)
        // = 3 at each end.
        int edge = (int) Math.round(students.size() * 0.27);
        // Only the first question is checked, as the first row of the list.
        int[] q = questions.get(0);
        double fz = question(exam, q).get("fz").getAsDouble(), mean = 0, high = 0, low = 0;
        for (String s : students) mean += score(exam, s, q) / students.size();
        for (int k = 0; k < edge; k++) {
            high += score(exam, ranked.get(k), q);
            low += score(exam, ranked.get(ranked.size() - 1 - k), q);
        }
        // Average, difficulty (average over full marks) and discrimination, each to two decimals.
        // With fz 5, top three scoring 5, 5, 4 and bottom three 1, 0, 2, discrimination is (14 −
        // 3) / 3 / 5 = 0.73.
        double[] expected = {round(mean, 2), round(mean / fz, 2), round((high - low) / edge / fz, 2)};
        // The wait also requires the first row's average to match, since after a class is picked
        // the list may still show the grade's figures.
        waitFor(() -> rows(targets) == questions.size() && targets.getChildCount() > 0
                && Double.parseDouble(texts(targets.getChildAt(0)).get(1)) == expected[0]);
        List<String> row = texts(targets.getChildAt(0));
        assertEquals(question(exam, q).get("stid").getAsString(), row.get(0));
        assertArrayEquals(expected, new double[]{Double.parseDouble(row.get(1)), Double.parseDouble(row.get(2)), Double.parseDouble(row.get(3))}, 0.001);
    }

    /**
     * Counts students over the whole grade, not a class. Both the knowledge report and the
     * weak-point filter use this count.
     */
    long wrongCount(int[] q) {
        return all.stream().filter(s -> wrong(exam, s, q)).count();
    }
}
