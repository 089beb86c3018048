package com.minobex.landabex.group;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.mode.TGroup;

import landabex.host.Host;

import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the group tests: the index's group popup, the pull-to-refresh lists and their rows, the server's API. */
abstract class GroupScreens extends AppTest {

    /** Opens the group popup from the index title and taps one of its entries. */
    static void popupClick(int id) {
        click(R.id.found_title_opengroup);
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        pop.getContentView().findViewById(id).performClick();
        Host.run(600);
    }

    /** The text of a view of the top activity, or "" while it is not there (a screen coming or going). */
    static String shown(int id) {
        View v = top().findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : "";
    }

    /** The shown row of a list position (the list scrolled to it first). */
    /** The shown row of the group of this name. */
    static View groupRow(ListView lv, String name) {
        for (int i = 0; i < rows(lv); i++) {
            if (name.equals(((TGroup) lv.getAdapter().getItem(i)).name)) {
                return row(lv, i);
            }
        }
        throw new AssertionError("no group " + name);
    }

    static String rowText(ListView lv, int position, int id) {
        return ((TextView) row(lv, position).findViewById(id)).getText().toString();
    }

    /** Scrolls the list to its last row, as a fling to the bottom does, which asks for the next page. */
    static void scrollToEnd(ListView lv) {
        flingToEnd(lv);
        Host.run(300);
    }

    /** The same fling, with the page it asks for still on its way. */
    static void flingToEnd(ListView lv) {
        for (int i = 0; i < 20 && lv.getLastVisiblePosition() < lv.getAdapter().getCount() - 1; i++) {
            lv.scrollListBy(lv.getHeight());
        }
        lv.scrollListBy(lv.getHeight());
    }

    static CharSequence footer(int id) {
        PullToRefreshListView l = view(id);
        return l.isLoadMoreShown() ? l.getLoadMoreText() : "";
    }

    static Fragment topFragment() {
        BaseActivity a = (BaseActivity) top();
        return a.mFragmentStack.get(a.mFragmentStack.size() - 1);
    }

    /** Adds groups to the server stand-in: name prefix + number, with the tag, and the user as a member when given. */
    void addGroups(String prefix, int count, String tag, String memberNo) {
        for (int i = 1; i <= count; i++) {
            String members = memberNo == null ? "" : ",\"_members\":[{\"userNo\":\"" + memberNo + "\",\"role\":0,\"createTime\":\"1700000600000\",\"status\":1}]";
            server.add("groups", String.format("{\"groupId\":\"%s%02d\",\"name\":\"%s%02d\",\"userNo\":\"10000\",\"createTime\":\"1700000000000\","
                    + "\"description\":\"%s\",\"tagNames\":\"%s\",\"_limit\":0%s}", "g" + prefix, i, prefix, i, prefix, tag, members));
        }
    }

    /** Calls the server stand-in's API as the app does (POST of a JSON body). */
    /** The membership status key (-1 none, 0 waiting, 1 member) the server holds for a user in a group. */
    int status(String userNo, String groupId) throws Exception {
        return api("getGroupDetail", "{\"userNo\":\"" + userNo + "\",\"groupId\":\"" + groupId + "\"}")
                .getAsJsonObject("data").getAsJsonObject("status").get("key").getAsInt();
    }
}
