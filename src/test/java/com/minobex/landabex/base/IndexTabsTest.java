/*
 * Walks the index screen through its four tabs and the found page's four entries, then checks the
 * seeded city and dictionary tables and the two-press exit. Each tab click must highlight that
 * tab's icon and label, show its page, and leave the other three pages hidden. Each entry opens a
 * list that must load rows, and the back key returns to the found page. The helpers read state
 * from whatever activity `top()` returns. Since the tab order ends on found, the entry section
 * starts from the found page.
 */
package com.minobex.landabex.base;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;

import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.manager.CityManager;
import com.minobex.landabex.manager.DictionaryManager;
import com.minobex.landabex.mode.City;
import com.minobex.landabex.utils.CommonUtil;

import java.util.List;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The index: four tabs, the found page's entries, the seeded tables, back twice to leave. */
public class IndexTabsTest extends AppTest {

    @Test
    public void tabsSwitchAndRecolourFoundOpensEntriesBackTwiceLeaves() {
        IndexActivity index = startToIndex();
        // Tab 0 is the found page, which the index opens on.
        assertSelected(index, 0);
        assertTrue(shown(R.id.found_root));

        // {tab, its index, its page's root, what the page shows once loaded}
        int[][] tabs = {{R.id.index_tab_community_layout, 1, R.id.community_list_root, R.id.community_list_list},
                {R.id.index_tab_ceping_layout, 2, R.id.exam_list_root, R.id.exam_list_empty_layout},
                {R.id.index_tab_profile_layout, 3, R.id.profile_root, R.id.profile_account_layout},
                {R.id.index_tab_found_layout, 0, R.id.found_root, R.id.found_library}};
        // Per tab, the order matters: click it, check the highlight and page at once, then wait
        // for the loaded content.
        for (int[] tab : tabs) {
            click(tab[0]);
            assertSelected(index, tab[1]);
            assertTrue(shown(tab[2]));
            // Only the community tab (index 1) also waits for rows, because its list view is
            // visible before any data arrives.
            waitFor(() -> shown(tab[3]) && (tab[1] != 1 || rows(R.id.community_list_list) > 0));
            // Every page root is shown only when it belongs to the clicked tab; for example, after
            // the exam tab the community root must be hidden.
            for (int[] other : tabs) {
                assertEquals(other[2] == tab[2], shown(other[2]));
            }
        }

        // Each row is {entry view on the found page, the page it opens, that page's list}.
        int[][] entries = {{R.id.found_information_active, R.id.active_list_root, R.id.active_list_list},
                {R.id.found_information_consult, R.id.news_list_root, R.id.news_list_list},
                {R.id.found_weike, R.id.weike_list_root, R.id.weike_list_list},
                {R.id.found_library, R.id.library_list_root, R.id.library_list_list}};
        for (int[] entry : entries) {
            click(entry[0]);
            assertTrue(shown(entry[1]));
            waitFor(() -> rows(entry[2]) > 0);
            // Going back to the found page here means the next entry's click finds its view again.
            backKey();
            assertFalse(shown(entry[1]));
            assertTrue(shown(R.id.found_root));
        }

        // the city and dictionary tables come from the assets, as the address pickers read them
        waitFor(() -> CityManager.getInstance().getCount() > 0 && DictionaryManager.getInstance().getCount() > 0);
        // One row per non-empty asset line: blank lines are skipped by `lines`, so the two counts
        // must match exactly.
        assertEquals(lines("citylist"), CityManager.getInstance().getCount());
        assertEquals(lines("dictionary"), DictionaryManager.getInstance().getCount());
        // `queryByField` returns a raw list, hence the unchecked cast to `List<City>`.
        @SuppressWarnings("unchecked")
        List<City> haidian = CityManager.getInstance().queryByField("cityName", "海淀区");
        assertEquals(110100, haidian.get(0).getParentCityId());
        assertEquals(110000, haidian.get(0).getParentProvinceId());

        // back with nothing open: a first press warns, a second leaves
        backKey();
        // The first press only shows the toast and keeps the activity alive; the second press
        // finishes it.
        assertEquals("再按一次退出程序", toast());
        assertFalse(index.isFinishing());
        backKey();
        assertTrue(index.isFinishing());
    }

    /**
     * The tab bar's first four children are the tabs; child 0 of each tab is the icon, whose
     * selected state is checked, and child 1 is the label, whose colour is checked. Only the tab
     * at `tag` may be selected and red; every other tab must be unselected and black.
     */
    private static void assertSelected(IndexActivity index, int tag) {
        for (int i = 0; i < 4; i++) {
            android.widget.RelativeLayout tab = (android.widget.RelativeLayout) index.mIndexTabLayout.getChildAt(i);
            assertEquals(i == tag, tab.getChildAt(0).isSelected());
            assertEquals(index.getResources().getColor(i == tag ? R.color.theme_red : R.color.text_color_black),
                    ((TextView) tab.getChildAt(1)).getCurrentTextColor());
        }
    }

    /**
     * The list's count includes header and footer views, so they are subtracted; for example 1
     * header, 5 rows and 1 footer give 7 - 1 - 1 = 5.
     */
    private static int rows(int listId) {
        ListView list = ((PullToRefreshListView) view(listId)).getRefreshableView();
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * `isShown` needs the view and all its ancestors to be visible, so a page inside a hidden
     * container counts as not shown; an id not in the top activity gives false.
     */
    private static boolean shown(int id) {
        View v = top().findViewById(id);
        return v != null && v.isShown();
    }

    /** The back key pressed on the activity on top (the app handles it in onKeyDown). */
    static void backKey() {
        // A full press is a down event then an up event, both sent to the top activity.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // Lets the clock run so the press's effects, such as the toast or finishing, have taken
        // place before the caller checks.
        Host.run(600);
    }

    private static int lines(String asset) {
        // Counts the asset's non-empty lines as read by `CommonUtil.readFileToList`.
        return (int) CommonUtil.readFileToList(BaseApplication.mContext, asset).stream().filter(s -> !s.isEmpty()).count();
    }
}
