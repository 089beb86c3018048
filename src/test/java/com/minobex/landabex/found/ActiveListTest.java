/*
 * Opens the activities list without logging in and checks its two-page banner. It then uses the
 * like heart on one row: the first tap leads to login and leaves the count at 4, and the next taps
 * like and then unlike. Each of these is checked after a pull-to-refresh reloads the rows from the
 * server. Finally, the search screen must find one activity for one word and show its empty layout
 * for another. The refresh helper detects the reload by a change in the first item's identity.
 */
package com.minobex.landabex.found;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The activities list: its advert banner, like and unlike from a row, and the search by word. */
public class ActiveListTest extends FoundLists {

    @Test
    public void bannerListLikeAndSearch() {
        startToIndex();
        click(R.id.found_information_active);
        ListView lv = list(R.id.active_list_list);
        waitFor(() -> rows(lv) == 4);
        assertEquals("活动", text(R.id.active_list_title));

        ViewPager banner = view(R.id.active_list_header_viewpage);
        assertEquals(2, banner.getAdapter().getCount());
        // Only the banner's first child is read, and its title is the robot activity's.
        assertEquals("亲子科技节：动手做机器人", ((TextView) banner.getChildAt(0).findViewById(R.id.list_header_pager_title)).getText().toString());

        // Not logged in: the heart asks for a login and the count stays.
        tapRow(lv, "青少年编程公开课", R.id.active_list_item_love_icon);
        waitFor(() -> top() instanceof LoginActivity);
        type(R.id.login_username, "13800000001");
        type(R.id.login_password, "123456");
        click(R.id.login_by_landabex_action);
        waitFor(() -> top() instanceof IndexActivity);
        // Still 4 after logging in: the tap that led to the login did not count as a like.
        assertEquals("4", rowText(row(lv, "青少年编程公开课"), R.id.active_list_item_love_count));

        tapRow(lv, "青少年编程公开课", R.id.active_list_item_love_icon);
        assertEquals("5", rowText(row(lv, "青少年编程公开课"), R.id.active_list_item_love_count));
        // Reading the row after a refresh shows that the count and the heart come from the server,
        // not only from the row's own update.
        refresh(lv);
        View liked = row(lv, "青少年编程公开课");
        assertEquals("5", rowText(liked, R.id.active_list_item_love_count));
        assertTrue(liked.findViewById(R.id.active_list_item_love_icon).isSelected());

        tapRow(lv, "青少年编程公开课", R.id.active_list_item_love_icon);
        refresh(lv);
        View unliked = row(lv, "青少年编程公开课");
        assertEquals("4", rowText(unliked, R.id.active_list_item_love_count));
        assertFalse(unliked.findViewById(R.id.active_list_item_love_icon).isSelected());

        click(R.id.actionbar_right_icon);
        EditText word = view(R.id.active_search_ext);
        word.setText("编程");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView found = list(R.id.active_search_list);
        // 编程 must match exactly one activity.
        waitFor(() -> rows(found) == 1 && row(found, "青少年编程公开课") != null);
        word.setText("足球");
        word.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A word that matches nothing leaves zero rows and must show the empty layout.
        waitFor(() -> rows(found) == 0);
        assertEquals(View.VISIBLE, view(R.id.active_search_empty_layout).getVisibility());
    }

    /** Pulls the list down and waits for the server's rows to replace the shown ones. */
    private static void refresh(ListView lv) {
        // The item at index getHeaderViewsCount is the first data item; the refresh counts as done
        // once a different object sits there, meaning the adapter holds new items.
        Object before = lv.getAdapter().getItem(lv.getHeaderViewsCount());
        ((PullToRefreshListView) lv.getParent()).setRefreshing();
        waitFor(() -> lv.getAdapter().getItem(lv.getHeaderViewsCount()) != before);
        landabex.host.Host.run(1100);
    }
}
