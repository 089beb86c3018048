/*
 * Opens exam 10 and checks the teacher reports against values recomputed from the stored results.
 * The average chart has one bar per seed teacher, taken over the students of that teacher's
 * classes in that teacher's subject. The knowledge reports show one teacher's row at a time, first
 * for the first teacher and then for another picked from the selector. The best and worst reports
 * are also checked for the first teacher, with taught and shown building the expected rows.
 */
package com.minobex.landabex.ceping;

import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.minobex.landabex.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.achartengine.GraphicalView;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Test;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** The teacher reports: each teacher's average in the subject over the classes taught, and the knowledge points' wrong counts, all, best and worst. */
public class TeacherReportsTest extends CePingTest {
    final JsonObject exam = exam("10");

    @Test
    public void reportsShowWhatTheStoredResultsGive() {
        openExam();
        openReport("教师平均分");
        GraphicalView averages = chart(R.id.classes_average_score_chart_layout);
        List<JsonObject> teachers = new ArrayList<>();
        for (JsonElement t : CEPING.getAsJsonArray("teachers")) teachers.add(t.getAsJsonObject());
        double[] expected = new double[teachers.size()];
        for (int i = 0; i < expected.length; i++) {
            double sum = 0;
            for (String s : taught(teachers.get(i))) sum += total(exam, s, teachers.get(i).get("xkid").getAsString());
            // Sum of each taught student's score in the teacher's subject (xkid), over their
            // count, to one decimal.
            expected[i] = round(sum / taught(teachers.get(i)).size(), 1);
        }
        assertArrayEquals(expected, ys(averages.getXYDataset().getSeriesAt(0)), 0.001);
        // Labels start at x = 1, so 2.0 must carry the second teacher's name.
        assertEquals(teachers.get(1).get("temc").getAsString(), ((XYMultipleSeriesRenderer) averages.getRenderer()).getXTextLabel(2.0));
        tap(in(R.id.classes_average_score_back));

        openReport("教师知识点错题");
        ListView lv = list(in(R.id.teacher_knowledge_list));
        // Only one teacher's row is listed at a time, and the first seed teacher is preselected.
        waitFor(() -> rows(lv) == 1 && lv.getChildCount() > 0);
        assertEquals("王芳", ((TextView) in(R.id.teacher_knowledge_select)).getText().toString());
        assertEquals(shown(teachers.get(0), 0), texts(lv.getChildAt(0)));
        tap(in(R.id.teacher_knowledge_select));
        pick("张伟");
        // The wait checks the row's first cell so that the old teacher's row, still one row, is
        // not mistaken for the new one.
        waitFor(() -> rows(lv) == 1 && texts(lv.getChildAt(0)).get(0).equals("张伟"));
        assertEquals(shown(teachers.get(1), 0), texts(lv.getChildAt(0)));
        tap(in(R.id.teacher_knowledge_back));

        for (int mode : new int[]{1, -1}) {
            openReport(mode == 1 ? "教师最优知识点" : "教师最差知识点");
            ListView points = list(in(R.id.teacher_knowledge_list));
            waitFor(() -> rows(points) == 1 && points.getChildCount() > 0);
            assertEquals(shown(teachers.get(0), mode), texts(points.getChildAt(0)));
            tap(in(R.id.teacher_knowledge_back));
        }
    }

    /** The exam's students in the classes the teacher teaches. */
    List<String> taught(JsonObject teacher) {
        List<String> l = new ArrayList<>();
        // Classes are concatenated in the order the teacher lists them, so the count is the sum of
        // the class sizes.
        for (JsonElement c : teacher.getAsJsonArray("classes")) l.addAll(students(exam, c.getAsInt()));
        return l;
    }

    /** A teacher's row: the name, the knowledge points of the subject and their wrong counts (0: all, most first; 1: the three best; -1: the three worst). */
    List<String> shown(JsonObject teacher, int mode) {
        List<int[]> qs = questions(exam, teacher.get("xkid").getAsString());
        List<String> sts = taught(teacher);
        // Wrong counts are over the taught students only, not the grade.
        Comparator<int[]> byWrong = Comparator.comparingLong(q -> sts.stream().filter(s -> wrong(exam, s, q)).count());
        // Ascending puts the fewest wrong first for the best mode (1); all and worst use most
        // wrong first. Stable sorting keeps ties in question order.
        qs.sort(mode == 1 ? byWrong : byWrong.reversed());
        // Best and worst keep the first three, so the subject needs at least three questions.
        if (mode != 0) qs = qs.subList(0, 3);
        List<String> row = new ArrayList<>(List.of(teacher.get("temc").getAsString()));
        for (int[] q : qs) row.add(question(exam, q).get("zsd").getAsString());
        for (int[] q : qs) row.add(String.valueOf(sts.stream().filter(s -> wrong(exam, s, q)).count()));
        return row;
    }
}
