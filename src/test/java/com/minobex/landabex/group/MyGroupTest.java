package com.minobex.landabex.group;

import android.widget.ListView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.event.GroupMessageEvent;
import com.minobex.landabex.login.LoginActivity;

import de.greenrobot.event.EventBus;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** My groups from the popup's "more": a login first, then the joined groups (only those) paged to their end, each opening its profile. */
public class MyGroupTest extends GroupScreens {

    @Test
    public void myGroupsNeedLoginThenPageJoinedGroups() {
        addGroups("王老师的群", 20, "班级", "10001");
        addGroups("别人的群", 3, "班级", "10002");
        startToIndex();
        popupClick(R.id.group_my_group_more);
        waitFor(() -> top() instanceof LoginActivity);
        type(R.id.login_username, "13800000001");
        type(R.id.login_password, "123456");
        click(R.id.login_by_landabex_action);
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);

        popupClick(R.id.group_my_group_more);
        ListView groups = list(R.id.my_group_list);
        waitFor(() -> rows(groups) == 20);
        assertEquals("数学兴趣小组", rowText(groups, 0, R.id.group_item_name));
        assertEquals("实验中学初一(1)班", rowText(groups, 1, R.id.group_item_name));
        // A group message (the notification's event) comes while the next page is on its way.
        flingToEnd(groups);
        EventBus.getDefault().post(new GroupMessageEvent());
        waitFor(() -> rows(groups) == 22);
        assertEquals("王老师的群20", rowText(groups, 21, R.id.group_item_name));
        scrollToEnd(groups);
        waitFor(() -> "没有更多群组了".contentEquals(footer(R.id.my_group_list)));
        row(groups, 1).performClick();
        waitFor(() -> "实验中学初一(1)班".equals(shown(R.id.group_profile_name)));
        waitFor(() -> "退出群组".equals(shown(R.id.group_profile_apply)));
        assertEquals("王老师", text(R.id.group_profile_owner_name));
    }
}
