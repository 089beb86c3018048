/*
 * Checks the news screens against the server: the list and its single banner page, a like from a
 * list row, and a like and a view from the detail. On return to the list, the counts are reloaded
 * from the server rather than kept on screen. The search part fires two words back to back and
 * then waits past both replies, so a late reply to the first word must not replace the second
 * word's single result. NEWS2 and NEWS3 are titles used to find rows by their text.
 */
package com.minobex.landabex.found;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** News: the list with its banner, like from a row, the detail (view counted, like), and the search by word. */
public class NewsTest extends FoundLists {
    static final String NEWS2 = "如何帮助孩子适应初中生活";
    static final String NEWS3 = "海淀区小升初政策解读";

    @Test
    public void bannerLikeDetailAndSearch() {
        startToIndex();
        login("13800000001", "123456");
        click(R.id.index_tab_found_layout);
        click(R.id.found_information_consult);
        waitFor(() -> rows(list(R.id.news_list_list)) == 3);
        assertEquals("资讯", text(R.id.news_list_title));
        ViewPager banner = view(R.id.active_list_header_viewpage);
        assertEquals(1, banner.getAdapter().getCount());
        View page = banner.getChildAt(0);
        assertEquals("中小学作业管理新规发布", ((TextView) page.findViewById(R.id.list_header_pager_title)).getText().toString());
        // With only one banner page, its right icon is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.list_header_pager_right_icon).getVisibility());

        // Taps the row's like icon instead of opening the row; its count then reads 13.
        tapRow(list(R.id.news_list_list), NEWS2, R.id.consult_list_item_love_icon);
        assertEquals("13", rowText(row(list(R.id.news_list_list), NEWS2), R.id.consult_list_item_love_count));

        tapRow(list(R.id.news_list_list), NEWS3, 0);
        waitFor(() -> text(R.id.news_detail_icon_title).equals(NEWS3));
        // The detail starts at 30 likes; one tap makes it 31 and selects the icon.
        assertEquals("30", text(R.id.news_detail_love_count));
        click(R.id.news_detail_love_action);
        assertEquals("31", text(R.id.news_detail_love_count));
        assertTrue(view(R.id.news_detail_love_icon).isSelected());

        // Back on the list, reloaded: the server holds both likes and the view.
        click(R.id.news_detail_back);
        // The row is checked for null first, because during the reload the list may not hold it
        // yet.
        waitFor(() -> row(list(R.id.news_list_list), NEWS3) != null
                && "31".equals(rowText(row(list(R.id.news_list_list), NEWS3), R.id.consult_list_item_love_count)));
        View news3 = row(list(R.id.news_list_list), NEWS3);
        // The view count is shown with the suffix "人浏览".
        assertEquals("311人浏览", rowText(news3, R.id.consult_list_item_view_count));
        assertTrue(news3.findViewById(R.id.consult_list_item_love_icon).isSelected());
        assertEquals("13", rowText(row(list(R.id.news_list_list), NEWS2), R.id.consult_list_item_love_count));

        click(R.id.news_list_title_search_btn);
        EditText word = view(R.id.active_search_ext);
        // A first word, then the new one searched before the first one's reply came.
        word.setText("作业");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        word.setText("小升初");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list(R.id.active_search_list);
        waitFor(() -> rows(found) == 1 && row(found, NEWS3) != null);
        // Gives any later reply for the first word time to arrive; the checks below then prove it
        // was dropped.
        Host.run(500);
        assertEquals(1, rows(found));
        assertTrue(row(found, NEWS3) != null);
    }
}
