/*
 * Checks that picking a joined group in the index title's group popup moves the whole app onto
 * that group. The test logs in and checks the community title against the official group. It then
 * picks the first joined group in the popup and checks that the feed is replaced, that the found
 * page's title follows, and that the local table marks the group selected. It also asks the test
 * server directly which group it now holds as chosen. `feed` and `collect` turn the post list into
 * one block of text for polling, and `selectGroup` posts straight to the server's API.
 */
package com.minobex.landabex.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.group.MyGroupFragment;
import com.minobex.landabex.manager.GroupManager;
import com.minobex.landabex.mode.TGroup;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The group popup of the index title: a joined group chosen, the screens and the server follow it. */
public class GroupSwitchTest extends AppTest {

    @Test
    public void choosingAJoinedGroupReloadsScreensForIt() throws Exception {
        IndexActivity index = startToIndex();
        // Read before login and before any switch, so it still holds the official group's name for
        // the expected titles.
        String official = BaseApplication.mCurrentGroup.name;
        login("13800000002", "123456");
        click(R.id.index_tab_community_layout);
        // The feed loads asynchronously, so `waitFor` keeps polling until the official group's
        // post appears.
        waitFor(() -> feed().contains("今天带孩子去了科技馆，收获满满"));
        assertEquals(official + " · 吐槽", text(R.id.community_list_title));

        // the popup: the official group, then the groups this user joined
        click(R.id.community_list_title_tap_layout);
        // Both the count and the name view of the first child are checked, so `name` below only
        // runs once real item rows are inflated.
        waitFor(() -> index.mMyGroupLayout.getChildCount() == 2
                && index.mMyGroupLayout.getChildAt(0).findViewById(R.id.recommend_group_item_name) != null);
        assertEquals(official, index.mOfficialIcon.getText().toString());
        assertEquals("实验中学初一(1)班", name(index.mMyGroupLayout, 0));
        assertEquals("海淀家长交流群", name(index.mMyGroupLayout, 1));
        index.mMyGroupLayout.getChildAt(0).performClick();
        // Advances the app's clock so the popup's dismissal and the reload it starts get to run.
        Host.run(400);
        assertTrue(!index.mPopUp.isShowing());

        // the feed reloads with that group's posts, the found page follows, the choice is kept
        waitFor(() -> feed().contains("数学作业第三题大家是怎么做的？") && !feed().contains("今天带孩子去了科技馆，收获满满"));
        assertEquals("实验中学初一(1)班 · 吐槽", text(R.id.community_list_title));
        click(R.id.index_tab_found_layout);
        assertEquals("实验中学初一(1)班 · 发现", text(R.id.found_list_title));
        // `queryByFieldFirst` returns the first stored row whose `isSelect` is "1", so this checks
        // that the selected row is group "2".
        assertEquals("2", ((TGroup) GroupManager.getInstance().queryByFieldFirst("isSelect", "1")).groupId);
        // the server now knows the user's group: its popup list marks it chosen
        for (JsonElement g : selectGroup("10002").getAsJsonArray("joins")) {
            JsonObject o = g.getAsJsonObject();
            assertEquals(o.get("groupId").getAsString().equals("2") ? 1 : 0, o.get("isSelect").getAsInt());
        }

        // "more" of my groups: the joined groups' list (logged in)
        click(R.id.found_title_opengroup);
        index.mMyGroupMore.performClick();
        Host.run(400);
        // `getTopFragment` is the fragment on top of the index's stack, so "more" pushed the
        // joined-groups list.
        assertTrue(index.getTopFragment() instanceof MyGroupFragment);
    }

    /**
     * Reads the name text of popup row `i`; it throws if that child has no name view, which the
     * wait above guards against.
     */
    private static String name(ViewGroup layout, int i) {
        return ((TextView) layout.getChildAt(i).findViewById(R.id.recommend_group_item_name)).getText().toString();
    }

    /** The texts of the feed's rows (top posts in the header left out). */
    private static String feed() {
        // `PullToRefreshListView` wraps the real `ListView`, which `getRefreshableView` returns.
        ListView list = ((PullToRefreshListView) view(R.id.community_list_list)).getRefreshableView();
        // Until `ListView` wraps its adapter with header views, the feed counts as empty and
        // polling callers keep waiting.
        if (!(list.getAdapter() instanceof HeaderViewListAdapter)) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        // The wrapped adapter holds only the rows, so the header's top posts are left out and
        // position 0 is the first row.
        android.widget.ListAdapter rows = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            // Passing a null convertView inflates a fresh view for every position, so rows
            // scrolled off screen are read too.
            collect(rows.getView(i, null, list), sb);
        }
        return sb.toString();
    }

    /**
     * Walks the tree depth first and appends each `TextView`'s text followed by a newline, so
     * texts of different rows never run together.
     */
    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) {
            sb.append(((TextView) v).getText()).append('\n');
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), sb);
            }
        }
    }

    private JsonObject selectGroup(String userNo) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + server.port() + "/api/selectGroup").openConnection();
        // With output enabled, writing the body makes `HttpURLConnection` send a POST.
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"userNo\":\"" + userNo + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            // `getInputStream` throws on an error status, which fails the test; on success only
            // the reply's "data" object is returned.
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("data");
        }
    }
}
