package com.minobex.landabex.community;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;

import java.io.File;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The group's feed: top post, paging, like and unlike, the picture viewer, a poster's posts, deleting one's own post. */
public class CommunityFeedTest extends CommunityTestBase {

    @Test
    public void feedPagesLikesShowsPicturesAndDeletesOwnPost() throws Exception {
        // 21 posts by another user in group 1; only the first one's id is kept.
        String tcId = post(0);
        for (int i = 1; i < 21; i++) {
            post(i);
        }
        // limit 1 is used only to read the top posts and the count; the total is the two together.
        JsonObject page = api("getCommunityList", "{\"userNo\":\"10002\",\"groupId\":\"1\",\"isTop\":1,\"start\":0,\"limit\":1}").getAsJsonObject("data");
        int tops = page.getAsJsonArray("top").size(), total = tops + page.get("count").getAsInt();
        startToIndex();
        login("13800000002", "123456");
        click(R.id.index_tab_community_layout);
        ListView lv = list(R.id.community_list_list);
        waitFor(() -> rows(lv) > 0);
        assertTrue(hasText(row(lv, 0), "欢迎来到蓝大本"));
        // The first page shows the top posts plus 20 posts.
        assertEquals(tops + 20, rows(lv));

        // the end of the list loads the next page, and then there is no more
        row(lv, lv.getCount() - 2);
        waitFor(() -> rows(lv) == total);
        PullToRefreshListView ptr = view(R.id.community_list_list);
        assertEquals("没有更多吐槽了", ptr.getLoadMoreText().toString());

        // like, then unlike a post of another user
        tap(row(lv, "帖子0").findViewById(R.id.community_list_item_action_love_click));
        // Waits on the server state, since the like request runs in the background.
        waitFor(() -> praise(tcId).get("isPraise").getAsInt() == 1);
        // The post is new, so one like makes praiseNum 1 and unliking makes it 0.
        assertEquals(1, praise(tcId).get("praiseNum").getAsInt());
        tap(row(lv, "帖子0").findViewById(R.id.community_list_item_action_love_click));
        waitFor(() -> praise(tcId).get("isPraise").getAsInt() == 0);
        assertEquals(0, praise(tcId).get("praiseNum").getAsInt());

        // the second picture of a post opens in the viewer, and is saved from there
        ViewGroup pictures = row(lv, "科技馆").findViewById(R.id.community_list_item_img_layout);
        assertEquals(2, pictures.getChildCount());
        tap(pictures.getChildAt(1));
        Dialog viewer = ShadowDialog.getLatestDialog();
        HackyViewPager pager = viewer.findViewById(R.id.picture_view_viewpage);
        // Tapping the second picture opens the viewer at index 1.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(2, pager.getAdapter().getCount());
        tap(viewer.findViewById(R.id.picture_view_download));
        waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("图片已保存到："));
        // The toast text after the prefix is the saved file's path, and the file must not be
        // empty.
        assertTrue(new File(ShadowToast.getTextOfLatestToast().substring("图片已保存到：".length())).length() > 0);
        viewer.dismiss();

        // a post is shared with its link
        tap(row(lv, "帖子0").findViewById(R.id.community_list_item_action_share_click));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_qq));
        waitFor(() -> "分享成功".equals(toast()));

        // a poster's avatar opens their posts
        tap(row(lv, "帖子0").findViewById(R.id.community_list_item_user_avatar));
        waitFor(() -> "王老师的吐槽".equals(text(R.id.my_community_title)));
        assertTrue(Host.screenText().contains("教书育人，乐在其中"));
        click(R.id.my_community_back);

        // one's own post is deleted after the confirm dialog
        tap(row(lv, "科技馆").findViewById(R.id.community_list_item_delete));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确定要删除这条吐槽吗？", ((TextView) confirm.findViewById(R.id.common_alert_dialog_content)).getText().toString());
        tap(confirm.findViewById(R.id.common_alert_dialog_confirm));
        waitFor(() -> rows(lv) == total - 1);
        assertFalse(Host.screenText().contains("科技馆"));
        // Afterwards the server no longer has post 103.
        assertEquals("该吐槽不存在或已删除", api("getCommunityDetail", "{\"userNo\":\"10002\",\"tcId\":103}").get("errMsg").getAsString());
    }

    /** A post of 王老师 in the official group; its id. */
    private static String post(int i) throws Exception {
        // isAnous 0 makes a post under the author's name.
        return api("createCommunity", "{\"userNo\":\"10001\",\"groupId\":\"1\",\"content\":\"帖子" + i + "\",\"isAnous\":0}")
                .getAsJsonObject("data").get("tcId").getAsString();
    }

    private static JsonObject praise(String tcId) {
        try {
            return api("getCommunityDetail", "{\"userNo\":\"10002\",\"tcId\":" + tcId + "}").getAsJsonObject("data");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
