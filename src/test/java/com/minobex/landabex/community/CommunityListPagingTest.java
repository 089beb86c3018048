/*
 * Adds 21 official posts and 21 new users who each like post 103. It then checks that the official
 * list and the praise list both first show 20 rows. Reaching the end grows each to the total count
 * the server reports, keeping the rows already shown. A final reach of the praise list's end shows
 * its no-more footer without adding rows.
 */
package com.minobex.landabex.community;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The official list and the praise list keep the pages already shown when the next one comes. */
public class CommunityListPagingTest extends CommunityTestBase {

    @Test
    public void officialAndPraiseListsGrowPageByPage() throws Exception {
        // Each post's createTime is now − i, so post 0 is the newest and must come first.
        long now = System.currentTimeMillis();
        for (int i = 0; i < 21; i++) {
            server.add("communities", "{\"tcId\":" + (900 + i) + ",\"groupId\":\"1\",\"type\":{\"key\":1,\"text\":\"官方\"},\"_author\":\"10000\","
                    + "\"isAnous\":{\"key\":0,\"text\":\"实名\"},\"title\":\"公告" + i + "\",\"content\":\"内容\",\"createTime\":\"" + (now - i) + "\"}");
            server.add("users", "{\"userNo\":\"" + (20000 + i) + "\",\"nick\":\"家长" + i + "\"}");
            // User 20000 + i likes post 103; user 20020 likes last and is expected at the top of
            // the praise list.
            api("loveAction", "{\"userNo\":\"" + (20000 + i) + "\",\"assoId\":103,\"assoType\":2,\"isPraise\":1}");
        }
        // A limit of 1 is enough here, since only the total count is read.
        int officials = api("getOfficialCommunityList", "{\"start\":0,\"limit\":1}").getAsJsonObject("data").get("count").getAsInt();
        int praises = api("getPraiseList", "{\"tcId\":103,\"start\":0,\"limit\":1}").getAsJsonObject("data").get("count").getAsInt();
        startToIndex();
        click(R.id.index_tab_community_layout);
        ListView feed = list(R.id.community_list_list);
        waitFor(() -> rows(feed) > 1);

        tap(row(feed, "欢迎来到蓝大本"));
        ListView officialList = list(R.id.community_official_list_list);
        waitFor(() -> rows(officialList) == 20);
        row(officialList, officialList.getCount() - 2);
        waitFor(() -> rows(officialList) == officials);
        assertTrue(hasText(row(officialList, 0), "公告0"));
        click(R.id.community_official_list_back);

        tap(row(feed, "科技馆"));
        waitFor(() -> top() instanceof CommunityDetailActivity && view(R.id.community_detail_header_action_btv).isShown());
        click(R.id.community_detail_header_action_btv);
        ListView members = list(R.id.praise_member_list_lv);
        waitFor(() -> rows(members) == 20);
        row(members, members.getCount() - 2);
        waitFor(() -> rows(members) == praises);
        // A second reach of the end finds nothing more: the footer changes and the row count
        // stays.
        row(members, members.getCount() - 2);
        PullToRefreshListView ptr = view(R.id.praise_member_list_lv);
        waitFor(() -> "没有更多成员了".equals(ptr.getLoadMoreText().toString()));
        assertEquals(praises, rows(members));
        assertTrue(hasText(row(members, 0), "家长20"));
    }
}
