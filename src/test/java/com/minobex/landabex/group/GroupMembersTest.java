/*
 * Builds a group with 27 members through the API, then checks the member count, the avatar strip,
 * the paged member list, the search and a member's posts through the UI. Each of the 25 users is
 * made by getValidateNo, then regist with the code the server last issued for that mobile, then
 * groupApply to group 2. 27 members shown with 25 joined means two were members before: the owner
 * and one other.
 */
package com.minobex.landabex.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A group's members from its profile: the list paged to its end, the owner first, search by nick, a member's posts. */
public class GroupMembersTest extends GroupScreens {

    @Test
    public void membersPageOrderSearchAndOpenPosts() throws Exception {
        for (int i = 10; i < 35; i++) {
            // i runs from 10 to 34, so the suffix always has two digits and mobiles stay 11 digits
            // long, e.g. 13900000010.
            String mobile = "139000000" + i;
            api("getValidateNo", "{\"mobile\":\"" + mobile + "\",\"type\":0}");
            String no = api("regist", "{\"mobile\":\"" + mobile + "\",\"password\":\"x\",\"validateNo\":\"" + server.lastCode(mobile) + "\"}")
                    .getAsJsonObject("data").get("userNo").getAsString();
            api("groupApply", "{\"userNo\":\"" + no + "\",\"groupId\":\"2\"}");
        }
        startToIndex();
        popupClick(R.id.group_recommend_more);
        ListView groups = list(R.id.group_list_list);
        waitFor(() -> rows(groups) > 0);
        groupRow(groups, "实验中学初一(1)班").performClick();
        waitFor(() -> "群人数: 27人".equals(shown(R.id.group_profile_member_count)));
        // The profile shows 18 avatars although the group has 27 members.
        assertEquals(18, ((ViewGroup) view(R.id.group_profile_member_avatar_layout)).getChildCount());

        click(R.id.group_profile_member_count_layout);
        ListView members = list(R.id.group_member_list_lv);
        // The first page holds 20 rows; the next page adds the remaining 7.
        waitFor(() -> rows(members) == 20);
        assertEquals("群成员(27)", text(R.id.group_member_list_title));
        assertEquals("王老师", rowText(members, 0, R.id.group_member_item_name));
        assertEquals(View.VISIBLE, row(members, 0).findViewById(R.id.group_member_item_owner).getVisibility());
        assertEquals("小雨妈妈", rowText(members, 1, R.id.group_member_item_name));
        assertEquals(View.GONE, row(members, 1).findViewById(R.id.group_member_item_owner).getVisibility());
        // Joined users follow the owner and the earlier member in join order, named by their
        // mobile's last four digits (13900000010 gives 用户0010).
        assertEquals("用户0010", rowText(members, 2, R.id.group_member_item_name));
        scrollToEnd(members);
        waitFor(() -> rows(members) == 27);
        assertEquals("用户0034", rowText(members, 26, R.id.group_member_item_name));
        // A second scroll at the end finds no more, and the count stays at 27.
        scrollToEnd(members);
        waitFor(() -> "没有更多成员了".contentEquals(footer(R.id.group_member_list_lv)));
        assertEquals(27, rows(members));

        click(R.id.group_member_list_search);
        // A word searched, then the new one before the first one's reply came.
        type(R.id.group_member_search_ext, "用户");
        view(R.id.group_memeber_search_but).performClick();
        type(R.id.group_member_search_ext, "小雨");
        click(R.id.group_memeber_search_but);
        ListView found = list(R.id.group_member_search_list);
        waitFor(() -> rows(found) == 1);
        // Lets any late reply for "用户" arrive; the single "小雨" match must remain.
        Host.run(500);
        assertEquals(1, rows(found));
        row(found, 0).performClick();
        // Tapping the member opens their posts, titled with their nick followed by "的吐槽".
        waitFor(() -> "小雨妈妈的吐槽".equals(shown(R.id.my_community_title)));
    }
}
