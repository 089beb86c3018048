/*
 * Walks the robot activity through its detail screen and back to the activities list several
 * times, checking that detail and list agree with the server. The first visit checks the fields,
 * shares the activity and likes it; back on the list, the like and the view must show. A second
 * visit opens the sign-up link in the in-app web page, then the map, then the sign-up form. A
 * third visit finds the activity signed up and unlikes it. The robot helper looks the row up
 * afresh on each call, because the list rebuilds its rows.
 */
package com.minobex.landabex.found;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.minobex.landabex.R;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An activity's detail: pictures, place, time, contact, creator, tags; the view counted; like and unlike; the sign-up link, the map and the sign-up. */
public class ActiveDetailTest extends FoundLists {
    /**
     * The row lookup matches a row's text exactly, so this must equal the shown title.
     */
    static final String ROBOT = "亲子科技节：动手做机器人";

    @Test
    public void detailLikeLinkMapAndApply() {
        startToIndex();
        // Logging in first lets the like and the sign-up act for this user.
        login("13800000001", "123456");
        click(R.id.index_tab_found_layout);
        click(R.id.found_information_active);
        // The wait ensures the list has its four rows, including the robot's, before the tap.
        waitFor(() -> rows(list(R.id.active_list_list)) == 4);
        tapRow(list(R.id.active_list_list), ROBOT, 0);
        // The time field is waited on as the sign that the detail has loaded; the other fields are
        // then read at once.
        waitFor(() -> text(R.id.active_detail_active_time).equals("2025-03-15 09:00"));
        assertEquals("海淀区科技馆", text(R.id.active_detail_active_creator));
        assertEquals("北京市海淀区中关村大街1号", text(R.id.active_detail_active_address));
        assertEquals("报名时间：2025-03-01至2025-03-10", text(R.id.active_detail_active_apply_time));
        assertEquals("联系人：赵老师 010-62345678", text(R.id.active_detail_active_contact));
        assertEquals(2, ((ViewPager) view(R.id.active_detail_viewpage)).getAdapter().getCount());
        ViewGroup tags = view(R.id.active_detail_category_layout);
        assertEquals("亲子", ((TextView) tags.getChildAt(0)).getText().toString());
        assertEquals("科普", ((TextView) tags.getChildAt(1)).getText().toString());
        assertEquals("15", text(R.id.active_detail_love_count));
        // shared with its link
        click(R.id.active_detail_share);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_pop_qq).performClick();
        waitFor(() -> "分享成功".equals(toast()));

        // The count is checked right after the click with no wait: the screen raises it from 15 to
        // 16 and selects the heart itself.
        click(R.id.active_detail_love_action);
        assertEquals("16", text(R.id.active_detail_love_count));
        assertTrue(view(R.id.active_detail_love_icon).isSelected());

        // Back on the list: the server holds the view and the like.
        click(R.id.active_detail_back);
        // robot() is called inside the wait because the list rebuilds its rows when shown again,
        // so a row view taken earlier would be stale.
        waitFor(() -> robot() != null && "16".equals(rowText(robot(), R.id.active_list_item_love_count)));
        // 121 is the count after this first visit; the second visit below must bring it to 122.
        assertEquals("121人浏览", rowText(robot(), R.id.active_list_item_view_count));
        assertTrue(robot().findViewById(R.id.active_list_item_love_icon).isSelected());

        tapRow(list(R.id.active_list_list), ROBOT, 0);
        waitFor(() -> text(R.id.active_detail_love_count).equals("16"));
        // The sign-up link on a device without a browser opens the in-app web page.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        TextView link = view(R.id.active_detail_active_apply_type);
        String url = "http://127.0.0.1:" + server.port() + "/file/apply1.html";
        assertEquals("报名方式：" + url, link.getText().toString());
        ((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
        Host.run(400);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        assertEquals("报名网址", text(R.id.webview_fragment_title));
        assertEquals(url, shadowOf((WebView) view(R.id.webview_fragment_view)).getLastLoadedUrl());
        click(R.id.webview_fragment_back);

        // The address gets its click listener only once the detail has loaded again, hence the
        // wait.
        waitFor(() -> view(R.id.active_detail_active_address).hasOnClickListeners());
        click(R.id.active_detail_active_address);
        // The map is taken to be the map root's second child.
        MapView map = (MapView) ((ViewGroup) view(R.id.active_map_root)).getChildAt(1);
        Marker marker = map.getMap().getMarkers().get(0);
        // The tiny delta requires the marker to sit at exactly the activity's coordinates.
        assertEquals(39.98, marker.getPosition().latitude, 1e-9);
        assertEquals(116.31, marker.getPosition().longitude, 1e-9);
        click(R.id.active_map_back);

        waitFor(() -> view(R.id.active_detail_apply).hasOnClickListeners());
        click(R.id.active_detail_apply);
        assertEquals(ROBOT, text(R.id.apply_active_title));
        assertEquals("王芳", text(R.id.apply_active_people_value));
        assertEquals("13800000001", text(R.id.apply_active_mobile_value));
        assertEquals("wangfang@example.com", text(R.id.apply_active_email_value));
        click(R.id.apply_action);
        waitFor(() -> top().findViewById(R.id.apply_result_tip) != null);
        // The result text names the activity and reports that this user was the first to sign up.
        assertEquals("恭喜您，已成功报名“" + ROBOT + "”（第1位报名），活动时间：2025-03-15 09:00", text(R.id.apply_result_tip));
        click(R.id.apply_result_more_active);
        // Two visits, two views: coming back from the web page and the map counted none.
        waitFor(() -> robot() != null
                && "122人浏览".equals(rowText(robot(), R.id.active_list_item_view_count)));

        // Opened again: already signed up, and liked; unlike.
        tapRow(list(R.id.active_list_list), ROBOT, 0);
        // Signed up on the third visit, so the sign-up is held by the server.
        waitFor(() -> text(R.id.active_detail_apply).equals("已报名"));
        assertTrue(view(R.id.active_detail_love_icon).isSelected());
        click(R.id.active_detail_love_action);
        // Unliking lowers the count from 16 back to 15.
        assertEquals("15", text(R.id.active_detail_love_count));
        click(R.id.active_detail_back);
        waitFor(() -> robot() != null && "15".equals(rowText(robot(), R.id.active_list_item_love_count)));
        assertFalse(robot().findViewById(R.id.active_list_item_love_icon).isSelected());
    }

    /** The robot activity's row in the activities list (rebuilt each time the list is shown again). */
    private static View robot() {
        // Returns null while no laid-out row holds the title, which the waits above treat as not
        // yet ready.
        return row(list(R.id.active_list_list), ROBOT);
    }
}
