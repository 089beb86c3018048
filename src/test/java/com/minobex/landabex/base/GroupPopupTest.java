package com.minobex.landabex.base;

import android.view.View;

import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.group.GroupListFragment;
import com.minobex.landabex.login.LoginActivity;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Without a login: a recommended group of the found page, and the popup's login link, "more" entries and official group. */
public class GroupPopupTest extends AppTest {

    @Test
    public void anonymousRecommendedGroupAndPopupEntries() {
        IndexActivity index = startToIndex();
        // The official group's name is taken before switching, so the later checks can refer to
        // it.
        String official = BaseApplication.mCurrentGroup.name;
        // a recommended group of the found page: the community tab shows that group's posts
        click(R.id.found_recommend_group_sport);
        assertEquals("运动 · 吐槽", text(R.id.community_list_title));
        assertEquals("101", BaseApplication.mCurrentGroup.groupId);
        // Posts arrive over the network, so this waits rather than asserts.
        waitFor(() -> Host.screenText().contains("周末亲子跑步活动，欢迎一起来奥森！"));

        // the popup asks to log in instead of listing joined groups; "more" of my groups needs a login
        openPopup(index, official);
        assertEquals("立即登录", index.mGroupEmptyTxt.getText().toString());
        assertEquals(View.VISIBLE, index.mGroupEmptyUnderLine.getVisibility());
        index.mMyGroupMore.performClick();
        Host.run(400);
        assertTrue(top() instanceof LoginActivity);
        // Back from login returns to the same index instance.
        IndexTabsTest.backKey();
        assertTrue(top() == index);

        openPopup(index, official);
        index.mRecommendMore.performClick();
        Host.run(400);
        // The recommend "more" entry opens a fragment on the index, not a new activity.
        assertTrue(index.getTopFragment() instanceof GroupListFragment);
        IndexTabsTest.backKey();

        // the official group, not the current one, switches back to it
        openPopup(index, official);
        index.mOfficialIcon.performClick();
        Host.run(400);
        // Only the title shows the switch at once; the posts are waited for.
        assertEquals(official + " · 吐槽", text(R.id.community_list_title));
        waitFor(() -> Host.screenText().contains("今天带孩子去了科技馆，收获满满"));
    }

    /** Opens the popup from the title and waits for its list (selectGroup). */
    private static void openPopup(IndexActivity index, String official) {
        click(R.id.community_list_title_tap_layout);
        // The popup's list is loaded once the official icon shows the official group's name.
        waitFor(() -> official.equals(index.mOfficialIcon.getText().toString()));
    }
}
