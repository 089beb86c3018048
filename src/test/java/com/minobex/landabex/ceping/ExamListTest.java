/*
 * Adds 21 exams for the teacher, then checks the exam list's paging, its end-of-data footer,
 * pull-to-refresh, and opening one exam's chart grid. The list first shows 20 rows, a scroll to
 * the end loads the rest, and only a further scroll shows the no-more footer. A refresh drops back
 * to the first page, and the tapped exam's grid must list the seed charts in seed order.
 */
package com.minobex.landabex.ceping;

import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.landabex.CePing.CepingListDialActivity;
import com.minobex.landabex.R;
import com.minobex.landabex.mode.Chart;
import com.minobex.landabex.mode.Exam;

import java.util.ArrayList;
import java.util.List;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The teacher's exams, newest first, in pages of 20 with pull-to-refresh; an exam opens its list of reports. */
public class ExamListTest extends CePingTest {

    @Test
    public void teacherPagesRefreshesAndOpensAnExamsReports() {
        // Copies get ksid 101 to 121 and numbered names, so the first page holds copies 21 down to
        // 2 (row 19 is copy 2), and the second adds copy 1 and the two other exams for 23 rows.
        for (int i = 1; i <= 21; i++) {
            JsonObject e = exam("10").deepCopy();
            e.addProperty("ksid", String.valueOf(100 + i));
            e.addProperty("ksmc", "单元测验" + i);
            server.add("ceping.exams", e.toString());
        }
        openExamList("13800000001", "123456", "单元测验21");
        PullToRefreshListView ptr = view(R.id.exam_list);
        ListView lv = list(ptr);
        assertEquals(20, rows(lv));
        assertEquals("单元测验2", ((Exam) lv.getItemAtPosition(19)).ksmc);
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 23);
        // Just after the second page arrives, the no-more footer must not yet show; only the next
        // scroll, which gets nothing new, may show it.
        assertFalse(ptr.isLoadMoreShown() && "没有更多数据了".equals(ptr.getLoadMoreText().toString()));
        scrollToEnd(lv);
        waitFor(() -> ptr.isLoadMoreShown() && "没有更多数据了".equals(ptr.getLoadMoreText().toString()));

        ptr.setRefreshing();
        // A refresh replaces the 23 rows with the first page of 20 rather than appending to them.
        waitFor(() -> rows(lv) == 20);
        Host.run(1100);
        assertFalse(ptr.isRefreshing());
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 23);
        // Position 22 is the last row, and its average must equal the one computed from the stored
        // results with average(exam("10"), -1, null).
        Exam first = (Exam) lv.getItemAtPosition(22);
        assertEquals(EXAM, first.ksmc);
        assertEquals(average(exam("10"), -1, null), first.pjf, 0.001);

        scrollToEnd(lv);
        waitFor(() -> row(lv, EXAM) != null);
        tap(row(lv, EXAM));
        waitFor(() -> top() instanceof CepingListDialActivity && ((AbsListView) view(R.id.scorediag_grid_view)).getCount() > 0);
        assertEquals(EXAM, text(R.id.ceping_list_title));
        AbsListView grid = view(R.id.scorediag_grid_view);
        List<String> shown = new ArrayList<>(), seed = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) shown.add(((Chart) grid.getItemAtPosition(i)).cName);
        for (JsonElement c : CEPING.getAsJsonArray("charts")) seed.add(c.getAsJsonObject().get("cName").getAsString());
        assertEquals(seed, shown);
        assertEquals(seed.get(0), ((TextView) grid.getChildAt(0).findViewById(R.id.grid_title)).getText().toString());
    }

    /**
     * Selects the last data row by counting back past the footer views that getCount includes,
     * then runs the host so that the page load this triggers can proceed.
     */
    static void scrollToEnd(ListView lv) {
        lv.setSelection(lv.getCount() - lv.getFooterViewsCount() - 1);
        Host.run(200);
    }
}
