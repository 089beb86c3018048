/*
 * Checks the micro-lesson list as a logged-in user: its three lessons and one-page banner, a like
 * from a row, filtering by subject and level and then by subject alone, and a search whose hit
 * keeps the like.
 */
package com.minobex.landabex.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;

public class WeikeListTest extends ContentSteps {

    @Test
    public void bannerFilterLikeAndSearch() {
        startToIndex();
        login("13800000001", "123456");
        click(R.id.index_tab_found_layout);
        click(R.id.found_weike);
        ListView lv = list(R.id.weike_list_list, 3);
        Host.run(300);
        assertEquals(3, items(lv));
        ViewPager banner = view(R.id.weike_list_header_viewpage);
        assertEquals(1, banner.getAdapter().getCount());
        assertEquals("有理数的加减法", ((TextView) banner.findViewById(R.id.list_header_pager_title)).getText().toString());
        assertTrue(texts(row(lv, "英语自然拼读")).contains("77次播放"));

        View poem = row(lv, "古诗文鉴赏入门");
        poem.findViewById(R.id.weike_list_item_love_icon).performClick();
        assertEquals("10", ((TextView) poem.findViewById(R.id.weike_list_item_love_count)).getText().toString());
        // The server is polled until its praise count matches the 10 on screen.
        waitFor(() -> num("getWeikeDetail", "coseId", 2, "praiseNum") == 10);
        assertEquals(1, num("getWeikeDetail", "coseId", 2, "isPraise"));

        click(R.id.weike_list_kinds);
        pick("英语");
        // the fourth column is as wide as the first: the popup has room for it
        ViewGroup subjects = popup().findViewById(R.id.pop_subject_layout);
        assertEquals(subjects.getChildAt(0).getWidth(), subjects.getChildAt(3).getWidth());
        pick("小学");
        // With 英语 and 小学 picked, the level row offers 初中 but not 高中.
        assertTrue(texts(popup()).contains("初中\n"));
        assertTrue(!texts(popup()).contains("高中\n"));
        popup().findViewById(R.id.pop_btn_sure).performClick();
        // Only one lesson matches both choices.
        waitFor(() -> items(lv) == 1);
        Host.run(300);
        row(lv, "英语自然拼读");
        // another subject: its items of every level
        click(R.id.weike_list_kinds);
        pick("数学");
        popup().findViewById(R.id.pop_btn_sure).performClick();
        // The old rows stay until the filtered reply arrives, so the wait is for the English
        // lesson to leave.
        waitFor(() -> !texts(lv).contains("英语自然拼读\n"));
        row(lv, "有理数的加减法");
        assertEquals(1, items(lv));

        click(R.id.weike_list_search);
        search("古诗");
        // Waits until the search list holds at least one hit.
        ListView found = list(R.id.weike_search_list, 1);
        Host.run(300);
        assertEquals(1, items(found));
        View hit = row(found, "古诗文鉴赏入门");
        assertEquals("10", ((TextView) hit.findViewById(R.id.weike_list_item_love_count)).getText().toString());
        // The selected icon shows that the earlier like is reported for this user in search
        // results too.
        assertTrue(hit.findViewById(R.id.weike_list_item_love_icon).isSelected());
    }
}
