/*
 * Checks three weike rules, then a fourth. A like tapped while logged out opens login and changes
 * nothing on screen or on the server. An empty search lists all three items but is not kept in
 * history. A word with no match shows the empty layout. Two quick searches keep only the last
 * word's results. num reads praiseNum of the item with coseId 2 through getWeikeDetail.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.R;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.login.LoginActivity;

import landabex.host.Host;

import org.junit.Test;

public class WeikeRulesTest extends ContentSteps {

    @Test
    public void likeNeedsLoginEmptyWordNotKeptNoMatchShowsEmpty() {
        startToIndex();
        click(R.id.found_weike);
        ListView lv = list(R.id.weike_list_list, 3);
        Host.run(300);
        View poem = row(lv, "古诗文鉴赏入门");
        poem.findViewById(R.id.weike_list_item_love_icon).performClick();
        Host.run(400);
        assertTrue(top() instanceof LoginActivity);
        pressBack();
        assertTrue(top() instanceof IndexActivity);
        // After returning from login, the count is still 9 and the icon is not selected.
        assertEquals("9", ((TextView) poem.findViewById(R.id.weike_list_item_love_count)).getText().toString());
        assertFalse(poem.findViewById(R.id.weike_list_item_love_icon).isSelected());
        // The server's count is unchanged too.
        assertEquals(9, num("getWeikeDetail", "coseId", 2, "praiseNum"));

        click(R.id.weike_list_search);
        ListView found = ((PullToRefreshListView) view(R.id.weike_search_list)).getRefreshableView();
        search("");
        // An empty word matches every item, as the list does.
        waitFor(() -> adapter(found) instanceof WeikeListAdapter && items(found) == 3);
        click(R.id.weike_search_ext);
        // Tapping the field shows the history, which is empty, so the empty word was not saved.
        assertEquals(0, items(found));

        search("化学");
        waitFor(() -> adapter(found) instanceof WeikeListAdapter && items(found) == 0);
        assertEquals(View.VISIBLE, view(R.id.weike_search_empty_layout).getVisibility());

        // A new word searched before the last one's reply came: the new word's results stay.
        search("化学");
        search("古诗");
        waitFor(() -> items(found) == 1);
        Host.run(500);
        assertEquals(1, items(found));
        // With results shown, the empty layout from the previous search is hidden again.
        assertEquals(View.GONE, view(R.id.weike_search_empty_layout).getVisibility());
    }
}
