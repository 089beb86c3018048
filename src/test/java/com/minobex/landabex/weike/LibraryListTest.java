/*
 * Seeds 20 extra documents so the first page is full, pages to the end of all 23, then filters by
 * subject and level, and then by subject alone.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

public class LibraryListTest extends ContentSteps {

    @Test
    public void pagesToTheEndThenFiltersBySubjectAndLevel() {
        for (int i = 1; i <= 20; i++) {
            // For i = 1 this gives docId 101 titled 高中数学单元练习01.txt; the last is docId 120 with
            // 20.txt.
            server.add("libraries", String.format("{\"docId\": %d, \"title\": \"高中数学单元练习%02d.txt\", \"subjectId\": 2, \"levelId\": 3}", 100 + i, i));
        }
        startToIndex();
        click(R.id.found_library);
        PullToRefreshListView pull = view(R.id.library_list_list);
        ListView lv = list(R.id.library_list_list, 20);
        Host.run(300);
        assertEquals(20, items(lv));
        assertTrue(texts(row(lv, "有理数复习讲义.txt")).contains("58人已阅读\n"));

        // Scrolling near the end fetches the next page: 20 + 3 = 23 items.
        lv.setSelection(lv.getCount() - 2);
        waitFor(() -> items(lv) == 23);
        lv.setSelection(lv.getCount() - 2);
        // A second scroll gets nothing new, and the footer shows the no-more text.
        waitFor(() -> pull.isLoadMoreShown() && "没有更多文档了".equals(pull.getLoadMoreText().toString()));
        assertEquals(23, items(lv));
        row(lv, "高中数学单元练习20.txt");

        click(R.id.library_list_kinds);
        pick("数学");
        pick("初中");
        popup().findViewById(R.id.pop_btn_sure).performClick();
        waitFor(() -> items(lv) == 1);
        Host.run(300);
        row(lv, "有理数复习讲义.txt");
        // another subject: its items of every level
        click(R.id.library_list_kinds);
        pick("英语");
        popup().findViewById(R.id.pop_btn_sure).performClick();
        // The old rows stay until the filtered reply arrives, so the wait is for the old title to
        // leave.
        waitFor(() -> !texts(lv).contains("有理数复习讲义.txt\n"));
        row(lv, "小学英语核心词汇.txt");
        assertEquals(1, items(lv));
    }
}
