package com.minobex.landabex.found;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.HttpManager;

import java.net.ServerSocket;

import landabex.host.Host;

import org.junit.Test;

/** Paging of the activities list and of its search: pages of 20, the footer's end text, a failed page asked for again, paging again after a refresh or a new search. */
public class ActivePagingTest extends FoundLists {

    @Test
    public void pagesEndWithNoMoreTextAndStartOverOnRefresh() throws Exception {
        // With the four activities already there, 25 in all: a first page of 20, then a page of 5.
        for (int i = 1; i <= 21; i++) {
            server.add("actives", "{\"actId\": " + (100 + i) + ", \"title\": \"编程小组第" + i + "课\", \"imgIdxNames\": \"\", \"unit\": {}}");
        }
        startToIndex();
        click(R.id.found_information_active);
        ListView lv = list(R.id.active_list_list);
        PullToRefreshListView ptr = view(R.id.active_list_list);
        waitFor(() -> rows(lv) == 20);
        // a page that fails to load is asked for again on the next scroll
        String url = HttpManager.sBaseUrl;
        // Port 0 gives a free port; the socket is closed at the end of the block, so requests to
        // it are refused and the page load fails.
        try (ServerSocket closed = new ServerSocket(0)) {
            HttpManager.sBaseUrl = "http://127.0.0.1:" + closed.getLocalPort();
        }
        scrollToEnd(lv);
        waitFor(() -> "数据请求异常".equals(toast()));
        // Restored, so the failed page loads on the next scroll within endsWithNoMore.
        HttpManager.sBaseUrl = url;
        endsWithNoMore(lv, ptr, 25, "没有更多活动了");

        // A refresh starts again at the first page of 20.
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
        // 22 titles hold 编程: the 21 added ones and 青少年编程公开课, so 20 rows, then 2.
        waitFor(() -> rows(found) == 20);
        endsWithNoMore(found, foundPtr, 22, "没有更多活动了");
        // Searching again starts over at the first page.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 20);
        scrollToEnd(found);
        waitFor(() -> rows(found) == 22);
    }
}
