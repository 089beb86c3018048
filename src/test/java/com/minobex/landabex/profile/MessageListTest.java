/*
 * Adds 22 messages for user 10003 and checks the message list's paging. The first page holds 20
 * rows, and scrolling loads up to 24 with the no-more-data footer shown. It then opens one message
 * and checks that the detail page loads its server URL. The server must mark that message read,
 * and back on the list its unread icon must hide while another row's stays shown.
 */
package com.minobex.landabex.profile;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.HttpManager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageListTest extends ProfileScreens {

    @Test
    public void pagesMessagesAndMarksTheOpenedOneRead() throws Exception {
        // Ids 101 to 122; with the messages the server already holds, the user's list totals 24.
        for (int i = 1; i <= 22; i++) {
            server.add("sysMessages", "{\"sysMesId\": " + (100 + i) + ", \"_to\": \"10003\", \"title\": \"课后通知" + i
                    + "\", \"content\": \"第" + i + "条\", \"type\": {\"key\": 1, \"text\": \"系统消息\"}, \"createTime\": \"2026-01-01 08:00\"}");
        }
        startToIndex();
        login("13800000003", "654321");
        click(R.id.profile_message);
        ListView list = list(R.id.message_list_list);
        // The first page stops at 20 rows.
        waitFor(() -> items(list) == 20);
        View first = row(list, "第一次月考成绩已发布");
        // A visible icon marks an unread message.
        assertEquals(View.VISIBLE, first.findViewById(R.id.message_list_item_has_read_icon).getVisibility());
        PullToRefreshListView pull = view(R.id.message_list_list);
        // Scrolling loads the remaining 4, after which the footer says there is no more data.
        scrollUntil(list, () -> items(list) == 24 && "没有更多数据了".equals(pull.getLoadMoreText().toString()) && pull.isLoadMoreShown());

        // row only finds shown children, so the list goes back to the top before the row is
        // clicked.
        list.setSelection(0);
        clickRow(list, "第一次月考成绩已发布");
        String url = shadowOf((WebView) view(R.id.message_detail_webview)).getLastLoadedUrl();
        assertTrue(url.startsWith(HttpManager.sBaseUrl) && get(url).contains("请登录测评查看本次考试的成绩分析报告。"));
        // Polls the server until the first item of the user's list, the opened message, has isRead
        // 1.
        waitFor(() -> api("getMessageList", "{\"userNo\":\"10003\",\"start\":0,\"limit\":1}")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject().get("isRead").getAsInt() == 1);
        click(R.id.message_detail_back);
        ListView again = list(R.id.message_list_list);
        // The list is fetched again after returning, and the row is waited for until its icon
        // turns INVISIBLE.
        waitFor(() -> row(again, "第一次月考成绩已发布") != null
                && row(again, "第一次月考成绩已发布").findViewById(R.id.message_list_item_has_read_icon).getVisibility() == View.INVISIBLE);
        assertEquals(View.VISIBLE, row(again, "课后通知1").findViewById(R.id.message_list_item_has_read_icon).getVisibility());
    }
}
