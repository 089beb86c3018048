/*
 * Adds 21 comments and a like to post 103, then checks how the message for these reaches its
 * owner. A delivered push shows the tab's badge and the feed's bar with the total count. Opening
 * the bar lists that one message and clears the unread count on the server and in
 * CommunityMessageManager. The message opens its post. The full message list, reached from one's
 * own page, pages from 20 to the total and then shows its no-more footer.
 */
package com.minobex.landabex.community;

import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.igexin.sdk.PushManager;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.manager.CommunityMessageManager;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Comments and likes on one's posts: pushed to the feed's bar and the tab's badge, read, opened; the whole list paged. */
public class CommunityMessageTest extends CommunityTestBase {

    @Test
    public void pushedMessageIsReadAndOpensItsPostAndTheListPages() throws Exception {
        for (int i = 0; i < 21; i++) {
            api("createComment", "{\"userNo\":\"10001\",\"tcId\":103,\"content\":\"评论" + i + "\"}");
        }
        // The like is made last, so it is the newest message, and the pushed one.
        api("loveAction", "{\"userNo\":\"10003\",\"assoId\":103,\"assoType\":2,\"isPraise\":1}");
        JsonObject messages = api("getCommunityMessageList", "{\"userNo\":\"10002\",\"start\":0,\"limit\":20}").getAsJsonObject("data");
        int total = messages.get("count").getAsInt();
        startToIndex();
        login("13800000002", "123456");
        click(R.id.index_tab_community_layout);
        ListView feed = list(R.id.community_list_list);
        waitFor(() -> rows(feed) > 1);

        // the push service hands over the newest message: the tab's badge and the feed's bar show it
        JsonObject newest = messages.getAsJsonArray("list").get(0).getAsJsonObject();
        // bussType 3 with the message as custom_content is the payload shape this path is driven
        // with.
        PushManager.deliverMessage(BaseApplication.mContext, "{\"bussType\":3,\"custom_content\":" + newest + "}", "task", "msg");
        Host.run(200);
        assertEquals(View.VISIBLE, view(R.id.index_tab_community_message_icon).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.community_list_new_message_layout).getVisibility());
        // The bar shows the total count of messages, not one for the pushed message.
        assertEquals(total + "条新消息", text(R.id.community_list_new_message_txt));

        // the bar opens the message; it is marked read and the badge goes
        click(R.id.community_list_new_message_layout);
        ListView lv = list(R.id.community_message_list_list);
        // The bar's list holds just the pushed message, and opening it must bring the server's
        // unread count to zero.
        waitFor(() -> rows(lv) == 1 && unread() == 0);
        assertTrue(hasText(row(lv, 0), "赞了你的吐槽") && hasText(row(lv, 0), "张老师"));
        assertEquals(View.INVISIBLE, view(R.id.index_tab_community_message_icon).getVisibility());
        assertTrue(CommunityMessageManager.getInstance().queryUnRead().isEmpty());
        tap(row(lv, 0));
        waitFor(() -> top() instanceof CommunityDetailActivity && Host.screenText().contains("科技馆"));
        click(R.id.comment_list_back);
        // The first back closes the post, and the second closes the message list.
        click(R.id.base_head_title_back_img_txt);

        // all messages, from one's own page, page by page to the end
        tap(row(feed, "科技馆").findViewById(R.id.community_list_item_user_avatar));
        waitFor(() -> Host.screenText().contains("数学作业第三题"));
        click(R.id.my_community_message);
        ListView all = list(R.id.community_message_list_list);
        waitFor(() -> rows(all) == 20);
        row(all, all.getCount() - 2);
        waitFor(() -> rows(all) == total);
        row(all, all.getCount() - 2);
        PullToRefreshListView ptr = view(R.id.community_message_list_list);
        waitFor(() -> "没有更多数据了".equals(ptr.getLoadMoreText().toString()));
        assertEquals(total, rows(all));
    }

    /**
     * Reads the server's unread message count for userNo 10002, rethrowing failures unchecked so
     * the call fits in a lambda.
     */
    private static int unread() {
        try {
            return api("getUserInfo", "{\"userNo\":\"10002\"}").getAsJsonObject("data").get("tcMesUReadNum").getAsInt();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
