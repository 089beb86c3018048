package com.minobex.landabex.community;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The official posts: the feed's top entry opens their list, a post opens its detail; a like there leaves the feed's rows alone; with four or more top posts the third (官方) opens the list. */
public class OfficialCommunityTest extends CommunityTestBase {

    @Test
    public void officialListOpensEachPost() throws Exception {
        // The official list must show exactly as many rows as the server counts.
        int officials = api("getOfficialCommunityList", "{\"userNo\":\"10002\",\"start\":0,\"limit\":20}").getAsJsonObject("data").get("count").getAsInt();
        startToIndex();
        login("13800000002", "123456");
        click(R.id.index_tab_community_layout);
        ListView feed = list(R.id.community_list_list);
        waitFor(() -> rows(feed) > 1);
        View first = row(feed, 1);
        // Row 1's like count and state, taken before the official post is liked, to show later
        // that they stayed the same.
        String firstLikes = ((TextView) first.findViewById(R.id.community_list_item_action_love_txt)).getText().toString();
        boolean firstLiked = first.findViewById(R.id.community_list_item_action_love_icon).isSelected();

        // The entry showing this text opens the official list.
        tap(row(feed, "欢迎来到蓝大本"));
        ListView lv = list(R.id.community_official_list_list);
        waitFor(() -> rows(lv) == officials);
        assertTrue(hasText(row(lv, 0), "家长课堂：如何陪孩子写作业"));
        tap(row(lv, 1));
        waitFor(() -> top() instanceof CommunityDetailActivity && Host.screenText().contains("请文明发言"));
        assertEquals("欢迎来到蓝大本", text(R.id.official_community_detail_header_title));

        // the like taken back
        assertEquals("1", text(R.id.community_detail_header_action_love_txt));
        click(R.id.community_detail_header_action_love_click);
        waitFor(() -> text(R.id.community_detail_header_action_love_txt).equals("0"));
        assertEquals(0, api("getCommunityDetail", "{\"userNo\":\"10002\",\"tcId\":101}").getAsJsonObject("data").get("isPraise").getAsInt());

        // the post's place in the official list is no row of the feed
        click(R.id.comment_list_back);
        click(R.id.community_official_list_back);
        // The feed's row 1 is unchanged: the unlike reached only the official post.
        View same = row(feed, 1);
        assertEquals(firstLikes, ((TextView) same.findViewById(R.id.community_list_item_action_love_txt)).getText().toString());
        assertEquals(firstLiked, same.findViewById(R.id.community_list_item_action_love_icon).isSelected());

        // with four top posts the third, labelled 官方, is the one that opens the official list
        int before = rows(feed);
        for (int i = 1; i <= 3; i++) {
            // Three top posts, tcIds 951 to 953, from another author.
            server.add("communities", "{\"tcId\": " + (950 + i) + ", \"groupId\": \"1\", \"_top\": true, \"type\": {\"key\": 0, \"text\": \"吐槽\"}, \"_author\": \"10000\","
                    + " \"isAnous\": {\"key\": 0, \"text\": \"实名\"}, \"title\": \"置顶" + i + "\", \"content\": \"置顶" + i + "\", \"_ago\": 1}");
        }
        ((PullToRefreshListView) view(R.id.community_list_list)).setRefreshing();
        // After the refresh the feed holds exactly the three new rows more.
        waitFor(() -> rows(feed) == before + 3);
        // With these top posts in place, the official entry is the third row.
        assertEquals("官方", ((TextView) row(feed, 2).findViewById(R.id.community_top_list_item_type)).getText().toString());
        tap(row(feed, 2));
        // Looked up again, since the official list is a new screen.
        waitFor(() -> rows(list(R.id.community_official_list_list)) == officials);
    }
}
