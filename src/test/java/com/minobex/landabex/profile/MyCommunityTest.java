/*
 * Covers the own-posts screen for a logged-in user and the same screen for another user. It seeds
 * 21 posts by user 10003 dated two to twenty-two days back, reads that user's total from
 * getMyCommunityList, and expects the paged list to end at that total plus one entry. It then
 * saves a sign with the keyboard's done action, opens a post, the publish screen and the message
 * screen, returning each time. Last, it opens another user's page from the community feed, where
 * the sign cannot be edited and the message entry is hidden.
 */
package com.minobex.landabex.profile;

import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.camera.CommunityPublishActivity;
import com.minobex.landabex.community.CommunityDetailActivity;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.event.GroupMessageEvent;

import de.greenrobot.event.EventBus;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyCommunityTest extends ProfileScreens {

    @Test
    public void ownPostsPagedSignEditedPostOpenedAndAnotherUsersPage() {
        // The L makes the last product long. Post i is dated now minus (i + 2) days, from 2 days
        // back for i = 0 to 22 for i = 20, so none is from today.
        long day = 24 * 3600 * 1000L, now = System.currentTimeMillis();
        for (int i = 0; i < 21; i++) {
            server.add("communities", "{\"tcId\": " + (900 + i) + ", \"groupId\": \"1\", \"type\": {\"key\": 0, \"text\": \"吐槽\"}, \"_author\": \"10003\","
                    + " \"isAnous\": {\"key\": 0, \"text\": \"实名\"}, \"content\": \"第" + i + "天的作业心得\", \"createTime\": \"" + (now - (i + 2) * day) + "\"}");
        }
        // The total counts every post the server holds for 10003, not only the 21 added here,
        // hence its use below instead of 21.
        int days = api("getMyCommunityList", "{\"userNo\":\"10003\",\"start\":0,\"limit\":100}").getAsJsonObject("data").get("count").getAsInt();
        startToIndex();
        login("13800000003", "654321");
        click(R.id.profile_community);
        ListView list = list(R.id.my_community_list);
        waitFor(() -> items(list) == 21);
        assertEquals("张老师", text(R.id.my_community_header_name));
        assertTrue(view(R.id.my_community_header_sign).isEnabled());
        assertEquals(View.VISIBLE, view(R.id.my_community_message).getVisibility());
        PullToRefreshListView pull = view(R.id.my_community_list);
        // A group message (the notification's event) comes while the next page is on its way.
        scrollUntil(list, () -> pull.isLoadMoreShown() && "正在加载...".contentEquals(pull.getLoadMoreText()));
        EventBus.getDefault().post(new GroupMessageEvent());
        // one row per day, and on top the publish entry, as nothing was posted today
        scrollUntil(list, () -> items(list) == days + 1 && pull.isLoadMoreShown() && "没有更多吐槽了".contentEquals(pull.getLoadMoreText()));
        // Lets more queued work run, then counts again, so nothing added late may change the
        // total.
        Host.run(400);
        assertEquals(days + 1, items(list));

        // Scrolls back to the top, where the header's sign field is.
        list.setSelection(0);
        Host.run(400);
        EditText sign = view(R.id.my_community_header_sign);
        sign.setText("周末带孩子去爬山");
        // The done action saves the sign; both the toast and the server's user record must show
        // it.
        sign.onEditorAction(EditorInfo.IME_ACTION_DONE);
        waitFor(() -> "保存成功".equals(toast()));
        assertEquals("周末带孩子去爬山", user("10003").get("sign").getAsString());

        clickRow(list, "孩子最近不爱写作业，大家有什么好办法吗？");
        // Waits for the detail screen and for the post's text to appear on it.
        waitFor(() -> top() instanceof CommunityDetailActivity && Host.screenText().contains("孩子最近不爱写作业"));
        click(R.id.comment_list_back);
        waitFor(() -> top() instanceof IndexActivity);

        click(R.id.my_community_release);
        waitFor(() -> top() instanceof CommunityPublishActivity);
        Host.back();
        waitFor(() -> top() instanceof IndexActivity);

        click(R.id.my_community_message);
        // This user has no messages, so the empty layout shows.
        waitFor(() -> has(R.id.community_message_list_root) && view(R.id.community_message_list_empty_layout).getVisibility() == View.VISIBLE);
        click(R.id.base_head_title_back_img_txt);
        // Back on the own-posts screen, its list fills again before the screen is closed.
        waitFor(() -> items(list(R.id.my_community_list)) > 0);
        click(R.id.my_community_back);

        click(R.id.index_tab_community_layout);
        ListView feed = list(R.id.community_list_list);
        waitFor(() -> row(feed, "小雨妈妈") != null);
        // Tapping a feed author's avatar opens that author's posts page.
        row(feed, "小雨妈妈").findViewById(R.id.community_list_item_user_avatar).performClick();
        Host.run(400);
        ListView other = list(R.id.my_community_list);
        waitFor(() -> items(other) > 0 && text(R.id.my_community_title).equals("小雨妈妈的吐槽"));
        // On another user's page, the sign is read-only and the message entry is gone.
        assertFalse(view(R.id.my_community_header_sign).isEnabled());
        assertEquals(View.GONE, view(R.id.my_community_message).getVisibility());
        assertTrue(textView(other, "今天带孩子去了科技馆，收获满满！") != null);
    }
}
