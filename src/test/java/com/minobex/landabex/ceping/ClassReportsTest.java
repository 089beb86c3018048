/*
 * Opens exam "10" as the seed teacher and checks five class and student reports against values
 * recomputed from `seed.json` by the `CePingTest` helpers. The ranking list is checked whole and
 * then through its class picker. The class average bar chart is checked against per-class and
 * grade averages, and the score bands against one class's shares. The two trend charts span exams
 * "10" and "11". Each report is left with its back button before `openReport` opens the next one
 * from the same report grid.
 */
package com.minobex.landabex.ceping;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The class and student reports of an exam: ranks with a class picker, class averages, score bands, averages and ranks over the exams. */
public class ClassReportsTest extends CePingTest {
    /**
     * Index c holds the class with `bjid` c + 1, as the loops and `rank` assume.
     */
    static final String[] CLASSES = {"初一(1)班", "初一(2)班"};

    @Test
    public void reportsShowWhatTheStoredResultsGive() {
        // `mid` is the second exam, used only by the two trend charts.
        JsonObject exam = exam("10"), mid = exam("11");
        openExam();

        openReport("学生成绩排名");
        ListView lv = list(in(R.id.student_score_list));
        // 8 rows: every student of the exam across both classes.
        waitFor(() -> rows(lv) == 8);
        List<String> all = students(exam, -1);
        // Negating the key sorts totals highest first; `List.sort` is stable, so equal totals keep
        // seed order.
        all.sort(Comparator.comparingDouble(s -> -total(exam, s, null)));
        // The expected score text is the total cast to long, which drops any fraction; for example
        // 187.5 gives "187".
        assertEquals(Arrays.asList(name(all.get(0)), "1", String.valueOf((long) total(exam, all.get(0), null))),
                Arrays.asList(cell(lv, 0, R.id.student_score_item_name), cell(lv, 0, R.id.student_score_item_grade_rank), cell(lv, 0, R.id.student_score_item_score)));
        tap(in(R.id.student_score_select));
        pick(CLASSES[1]);
        // After picking the second class, the list holds only that class's students.
        waitFor(() -> rows(lv) == students(exam, 2).size());
        String best = students(exam, 2).stream().max(Comparator.comparingDouble(s -> total(exam, s, null))).get();
        // Grade rank is one plus the student's index in the grade-wide sort; for example, third
        // overall gives "3".
        assertEquals(Arrays.asList(name(best), CLASSES[1], "1", String.valueOf(1 + all.indexOf(best))),
                Arrays.asList(cell(lv, 0, R.id.student_score_item_name), cell(lv, 0, R.id.student_score_item_class),
                        cell(lv, 0, R.id.student_score_item_class_rank), cell(lv, 0, R.id.student_score_item_grade_rank)));
        tap(in(R.id.student_score_select));
        // The all-classes entry restores the full list of 8.
        pick("全部班级");
        waitFor(() -> rows(lv) == 8);
        tap(in(R.id.student_score_back));

        openReport("班级平均分");
        XYMultipleSeriesDataset averages = chart(R.id.classes_average_score_chart_layout).getXYDataset();
        // Series 0 holds each class's average total, rounded to one decimal by `average`.
        assertArrayEquals(new double[]{average(exam, 1, null), average(exam, 2, null)}, ys(averages.getSeriesAt(0)), 0.001);
        // Series 1 repeats the grade average at both classes, forming a flat reference line.
        assertArrayEquals(new double[]{average(exam, -1, null), average(exam, -1, null)}, ys(averages.getSeriesAt(1)), 0.001);
        tap(in(R.id.classes_average_score_back));

        openReport("学生分数段");
        CategorySeries bands = chart(R.id.classes_average_score_chart_layout).getCategorySeries();
        // Full marks are the sum of every question's `fz`. Each student of class 1 adds 100/n
        // percent to one band: ratio ≥ 0.85 goes to band 0, ≥ 0.6 to band 1, otherwise band 2. For
        // example, with 4 students and full marks 150, a total of 120 gives 0.8, so band 1 gains
        // 25.
        double[] expected = new double[3], shown = new double[3];
        double full = 0;
        for (int[] q : questions(exam, null)) full += question(exam, q).get("fz").getAsDouble();
        for (String s : students(exam, 1)) {
            double r = total(exam, s, null) / full;
            expected[r >= 0.85 ? 0 : r >= 0.6 ? 1 : 2] += 100.0 / students(exam, 1).size();
        }
        for (int i = 0; i < 3; i++) shown[i] = bands.getValue(i);
        // The bands report opens on the first class, which is why only class 1 is computed.
        assertEquals(CLASSES[0], ((TextView) in(R.id.classes_average_score_select)).getText().toString());
        assertArrayEquals(expected, shown, 0.05);
        tap(in(R.id.classes_average_score_back));

        openReport("班级平均分走势");
        GraphicalView trend = chart(R.id.classes_average_score_chart_layout);
        for (int c = 0; c < 2; c++) {
            assertEquals(CLASSES[c], trend.getXYDataset().getSeriesAt(c).getTitle());
            // Each class's series holds its averages for the two exams, opened exam first.
            assertArrayEquals(new double[]{average(exam, c + 1, null), average(mid, c + 1, null)}, ys(trend.getXYDataset().getSeriesAt(c)), 0.001);
        }
        // The label at x = 2.0 must be the second exam's name.
        assertEquals(mid.get("ksmc").getAsString(), ((XYMultipleSeriesRenderer) trend.getRenderer()).getXTextLabel(2.0));
        tap(in(R.id.classes_average_score_back));

        openReport("班级名次走势");
        GraphicalView ranks = chart(R.id.classes_average_score_chart_layout);
        // Before any pick, the chart has one series per class.
        assertEquals(2, ranks.getXYDataset().getSeriesCount());
        tap(in(R.id.classes_average_score_select));
        pick(CLASSES[1]);
        ViewGroup layout = in(R.id.classes_average_score_chart_layout);
        // Waits until the last child is no longer the old chart, i.e. the reply for the picked
        // class has drawn a new one; `chart` then requires that only one child remains.
        waitFor(() -> layout.getChildAt(layout.getChildCount() - 1) != ranks);
        XYMultipleSeriesDataset picked = chart(R.id.classes_average_score_chart_layout).getXYDataset();
        assertEquals(1, picked.getSeriesCount());
        assertEquals(CLASSES[1], picked.getSeriesAt(0).getTitle());
        // Ranks are whole numbers, so the tolerance is 0.
        assertArrayEquals(new double[]{rank(exam, 2), rank(mid, 2)}, ys(picked.getSeriesAt(0)), 0);
    }

    /** The class's place among the grade's classes by average. */
    static double rank(JsonObject exam, int bjid) {
        // With two classes, 3 - bjid is the other class (1 ↔ 2); the class is second only if the
        // other class's average is strictly higher, and a tie counts as first.
        return average(exam, 3 - bjid, null) > average(exam, bjid, null) ? 2 : 1;
    }

    static String cell(ListView lv, int position, int id) {
        // `getChildAt` counts only visible children, so the first visible position is subtracted;
        // the position must be on screen.
        View row = lv.getChildAt(position - lv.getFirstVisiblePosition());
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
