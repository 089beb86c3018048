package com.minobex.landabex.found;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

/** Paging of the activities list and of its search: pages of 20, the footer's end text, paging again after a refresh or a new search. */
public class ActivePagingTest extends FoundLists {

    @Test
    public void pagesEndWithNoMoreTextAndStartOverOnRefresh() {
        for (int i = 1; i <= 21; i++) {
            server.add("actives", "{\"actId\": " + (100 + i) + ", \"title\": \"编程小组第" + i + "课\", \"imgIdxNames\": \"\", \"unit\": {}}");
        }
        startToIndex();
        click(R.id.found_information_active);
        ListView lv = list(R.id.active_list_list);
        PullToRefreshListView ptr = view(R.id.active_list_list);
        waitFor(() -> rows(lv) == 20);
        endsWithNoMore(lv, ptr, 25, "没有更多活动了");

        ptr.setRefreshing();
        waitFor(() -> rows(lv) == 20);
        Host.run(1100);
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 25);

        click(R.id.actionbar_right_icon);
        EditText word = view(R.id.active_search_ext);
        ListView found = list(R.id.active_search_list);
        PullToRefreshListView foundPtr = view(R.id.active_search_list);
        word.setText("编程");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 20);
        endsWithNoMore(found, foundPtr, 22, "没有更多活动了");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 20);
        scrollToEnd(found);
        waitFor(() -> rows(found) == 22);
    }
}
