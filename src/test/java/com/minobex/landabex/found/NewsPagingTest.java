/*
 * Seeds 21 extra news items, then pages through the news list and its search. The list must first
 * show 20, reach 24 with the end text after further scrolls, drop back to 20 on a pull refresh,
 * and reach 24 again by scrolling. The search for 家长课堂 behaves the same way with 21.
 */
package com.minobex.landabex.found;

import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

/** Paging of the news list and of its search: pages of 20, the footer's end text, paging again after a refresh or a new search. */
public class NewsPagingTest extends FoundLists {

    @Test
    public void pagesEndWithNoMoreTextAndStartOverOnRefresh() {
        // With the server's other news the list holds 24, a second page of 4; the search matches
        // the 21 seeded titles, a second page of 1.
        for (int i = 1; i <= 21; i++) {
            server.add("news", "{\"newsId\": " + (100 + i) + ", \"title\": \"家长课堂第" + i + "讲\", \"summary\": \"家庭教育讲座\"}");
        }
        startToIndex();
        click(R.id.found_information_consult);
        ListView lv = list(R.id.news_list_list);
        PullToRefreshListView ptr = view(R.id.news_list_list);
        waitFor(() -> rows(lv) == 20);
        endsWithNoMore(lv, ptr, 24, "没有更多资讯了");
        ptr.setRefreshing();
        waitFor(() -> rows(lv) == 20);
        Host.run(1100);
        scrollToEnd(lv);
        waitFor(() -> rows(lv) == 24);

        click(R.id.news_list_title_search_btn);
        EditText word = view(R.id.active_search_ext);
        ListView found = list(R.id.active_search_list);
        word.setText("家长课堂");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 20);
        endsWithNoMore(found, view(R.id.active_search_list), 21, "没有更多资讯了");
        // Searching the same word again must start over at the first page of 20.
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(found) == 20);
        scrollToEnd(found);
        waitFor(() -> rows(found) == 21);
    }
}
