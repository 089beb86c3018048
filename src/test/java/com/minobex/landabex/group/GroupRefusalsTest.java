package com.minobex.landabex.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

/**
 * What the group screens refuse (the directory opened from the found page's "more groups" entry): an empty group or member search word (before any request), a word matching no
 * group (the empty view), and a join the server refuses (its message, the button unchanged).
 */
public class GroupRefusalsTest extends GroupScreens {

    @Test
    public void emptyWordsNoMatchAndRefusedJoin() throws Exception {
        startToIndex();
        login("13800000003", "654321");
        click(R.id.index_tab_found_layout);
        click(R.id.found_recommend_group_found);
        waitFor(() -> rows(list(R.id.group_list_list)) > 0);
        click(R.id.group_list_search);
        // the tags load first; a search sent meanwhile would be dropped by the screen
        Host.run(400);
        ViewGroup labels = view(R.id.group_search_label_layout);
        waitFor(() -> labels.getChildCount() > 0);
        // Counted first, to prove that the empty word sends no request.
        int lists = server.calls("getGroupList");
        click(R.id.group_search_but);
        // The toast text ends with one space.
        assertEquals("请输入群组名称或群号 ", ShadowToast.getTextOfLatestToast());
        assertEquals(lists, server.calls("getGroupList"));

        type(R.id.group_search_ext, "火星");
        click(R.id.group_search_but);
        waitFor(() -> view(R.id.group_search_empty_layout).getVisibility() == View.VISIBLE);
        // A word with no match sends exactly one request and shows the empty view.
        assertEquals(lists + 1, server.calls("getGroupList"));

        type(R.id.group_search_ext, "海淀");
        click(R.id.group_search_but);
        ListView found = list(R.id.group_search_list);
        waitFor(() -> rows(found) == 1);
        row(found, 0).performClick();
        waitFor(() -> top().findViewById(R.id.group_profile_apply) != null && view(R.id.group_profile_apply).hasOnClickListeners());
        // Makes user 10003 a member directly on the server, so the app's join that follows is
        // refused.
        api("groupApply", "{\"userNo\":\"10003\",\"groupId\":\"4\"}");
        click(R.id.group_profile_apply);
        waitFor(() -> "您已经是该群成员".equals(ShadowToast.getTextOfLatestToast()));
        // The refused join leaves the button as it was.
        assertEquals("申请加入", text(R.id.group_profile_apply));

        click(R.id.group_profile_member_count_layout);
        waitFor(() -> rows(list(R.id.group_member_list_lv)) > 0);
        click(R.id.group_member_list_search);
        // Counted first, to prove that the empty nick sends no request.
        int members = server.calls("getGroupMemberList");
        click(R.id.group_memeber_search_but);
        assertEquals("请输入成员昵称 ", ShadowToast.getTextOfLatestToast());
        assertEquals(members, server.calls("getGroupMemberList"));
    }
}
