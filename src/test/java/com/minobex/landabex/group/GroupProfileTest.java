/*
 * Follows a logged-in user from the found tab's group popup to a group that takes members without
 * a form. It checks the profile's detail, a straight join, a member's posts and back, then an
 * exit, reading the profile views, BaseApplication's current group and the server's membership key
 * after each step.
 */
package com.minobex.landabex.group;

import android.view.ViewGroup;
import android.widget.ListView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** A group's profile from the directory: its detail and members' avatars, a member's posts, joining straight and exiting. */
public class GroupProfileTest extends GroupScreens {

    @Test
    public void profileJoinsStraightOpensMemberAndExits() throws Exception {
        startToIndex();
        // The login comes before the popup so the profile opens with the apply button active
        // rather than leading to LoginActivity.
        login("13800000003", "654321");
        click(R.id.index_tab_found_layout);
        popupClick(R.id.group_recommend_more);
        ListView groups = list(R.id.group_list_list);
        waitFor(() -> rows(groups) > 0);
        groupRow(groups, "海淀家长交流群").performClick();
        waitFor(() -> "海淀家长交流群".equals(shown(R.id.group_profile_name)));
        assertEquals("群地区: 北京市", text(R.id.group_profile_district));
        assertEquals("小雨妈妈", text(R.id.group_profile_owner_name));
        ViewGroup avatars = view(R.id.group_profile_member_avatar_layout);
        assertEquals(1, avatars.getChildCount());
        assertEquals("申请加入", text(R.id.group_profile_apply));

        click(R.id.group_profile_apply);
        waitFor(() -> "群人数: 2人".equals(shown(R.id.group_profile_member_count)));
        assertEquals("退出群组", text(R.id.group_profile_apply));
        assertEquals(2, avatars.getChildCount());
        // Key 1 means member, and joining also makes this group the app's current one.
        assertEquals(1, status("10003", "4"));
        assertEquals("4", BaseApplication.mCurrentGroup.groupId);

        avatars.getChildAt(0).performClick();
        waitFor(() -> "小雨妈妈的吐槽".equals(shown(R.id.my_community_title)));
        click(R.id.my_community_back);
        waitFor(() -> "退出群组".equals(shown(R.id.group_profile_apply)));

        click(R.id.group_profile_apply);
        // Exiting falls back to group "1" and empties the index's fragment stack, which leaves the
        // found list on top with the fallback group's name in its title.
        waitFor(() -> "1".equals(BaseApplication.mCurrentGroup.groupId) && ((IndexActivity) top()).mFragmentStack.isEmpty());
        assertEquals(-1, status("10003", "4"));
        assertEquals("蓝大本官方 · " + top().getString(R.string.found_list_title), text(R.id.found_list_title));
    }
}
