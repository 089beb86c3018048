/*
 * Logs in as a user with no exams, opens the exam tab and checks the empty state and its two
 * links. The school-list link must show one row per seed school, and back must return to the index
 * screen. The try-it link must open the chart grid titled for trial data, with one cell per seed
 * chart.
 */
package com.minobex.landabex.ceping;

import android.view.View;
import android.widget.AbsListView;

import com.landabex.CePing.CepingListDialActivity;
import com.minobex.landabex.R;
import com.minobex.landabex.base.IndexActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A user who teaches no class has no exams: the empty state's links open the school list and the try-it exam. */
public class ExamListEmptyTest extends CePingTest {

    @Test
    public void parentSeesEmptyStateWhoseLinksOpenSchoolsAndTryItExam() {
        startToIndex();
        login("13800000002", "123456");
        click(R.id.index_tab_ceping_layout);
        waitFor(() -> view(R.id.exam_list_empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list(view(R.id.exam_list))));
        assertEquals("还不了解51测评?", text(R.id.exam_list_empty_txt2));

        click(R.id.exam_list_empty_txt1);
        waitFor(() -> row(top().findViewById(R.id.ceping_list_nodata_list), "北京市实验中学") != null);
        assertEquals(CEPING.getAsJsonArray("schools").size(), rows(list(view(R.id.ceping_list_nodata_list))));
        click(R.id.ceping_list_title_back);
        // After back, the index must be on top and must no longer hold the school list view, so
        // that screen was closed, not just covered.
        assertTrue(top() instanceof IndexActivity && top().findViewById(R.id.ceping_list_nodata_list) == null);

        click(R.id.exam_list_goto_tiyan);
        // Both conditions are awaited because the grid fills after the activity starts, and
        // counting cells earlier would see zero.
        waitFor(() -> top() instanceof CepingListDialActivity && ((AbsListView) view(R.id.scorediag_grid_view)).getCount() > 0);
        assertEquals("体验数据", text(R.id.ceping_list_title));
        assertEquals(CEPING.getAsJsonArray("charts").size(), ((AbsListView) view(R.id.scorediag_grid_view)).getCount());
    }
}
