package com.minobex.landabex.group;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.landabex.R;
import com.minobex.landabex.event.GroupMessageEvent;
import com.minobex.landabex.mode.TGroup;

import de.greenrobot.event.EventBus;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The group directory from the index's group popup: the list by tag paged to its end (a message coming meanwhile), search by tag and by word, a row's profile. */
public class GroupDirectoryTest extends GroupScreens {

    @Test
    public void directoryPagesSearchesAndOpensProfile() {
        addGroups("班级群", 15, "班级", null);
        startToIndex();
        popupClick(R.id.group_recommend_more);
        ListView groups = list(R.id.group_list_list);
        waitFor(() -> rows(groups) == 20);
        assertEquals("数学兴趣小组", rowText(groups, 0, R.id.group_item_name));
        assertEquals("兴趣", rowText(groups, 0, R.id.group_item_tag));
        assertEquals(View.VISIBLE, row(groups, 0).findViewById(R.id.group_item_tag).getVisibility());
        assertEquals(View.GONE, row(groups, 1).findViewById(R.id.group_item_tag).getVisibility());
        // A group message (the notification's event) comes while the next page is on its way.
        flingToEnd(groups);
        EventBus.getDefault().post(new GroupMessageEvent());
        waitFor(() -> rows(groups) == 23);
        assertEquals("班级群15", rowText(groups, 22, R.id.group_item_name));
        scrollToEnd(groups);
        waitFor(() -> "没有更多群组了".contentEquals(footer(R.id.group_list_list)));

        click(R.id.group_list_search);
        ViewGroup labels = view(R.id.group_search_label_layout);
        waitFor(() -> labels.getChildCount() == 4);
        TextView tag = (TextView) labels.getChildAt(2);
        assertEquals("兴趣", tag.getText().toString());
        tag.performClick();
        ListView found = list(R.id.group_search_list);
        waitFor(() -> rows(found) > 0 && ((View) found.getParent()).getVisibility() == View.VISIBLE);
        for (int i = 0; i < rows(found); i++) {
            assertEquals("兴趣", ((TGroup) found.getAdapter().getItem(i)).tagName);
        }

        // A word searched, then the new one before the first one's reply came.
        type(R.id.group_search_ext, "班级");
        view(R.id.group_search_but).performClick();
        type(R.id.group_search_ext, "海淀");
        click(R.id.group_search_but);
        waitFor(() -> rows(found) == 1 && "海淀家长交流群".equals(rowText(found, 0, R.id.group_item_name)));
        Host.run(500);
        assertEquals(1, rows(found));

        row(found, 0).performClick();
        waitFor(() -> "群人数: 1人".equals(shown(R.id.group_profile_member_count)));
        assertEquals("海淀家长交流群", text(R.id.group_profile_name));
        assertEquals("家长", text(R.id.group_profile_label_value));
        assertEquals("申请加入", text(R.id.group_profile_apply));
    }
}
