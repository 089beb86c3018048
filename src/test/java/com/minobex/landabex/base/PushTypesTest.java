/*
 * Checks where a tap on each push type leads, with the app first in the foreground and then in the
 * background. First, a payload that is not JSON and a community message without content must
 * produce no notification and no stored message. `tap` sets this process's importance, delivers a
 * payload, checks that exactly one new notification was posted, and fires it. Each case then
 * asserts either the detail fragment on top, the web page loaded, or the current group. The `taps`
 * counter carries across calls and must equal the total number of notifications posted.
 */
package com.minobex.landabex.base;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.webkit.WebView;

import com.igexin.sdk.PushManager;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.active.ActiveDetailFragment;
import com.minobex.landabex.manager.CommunityMessageManager;
import com.minobex.landabex.profile.MessageDetailFragment;
import com.minobex.landabex.weike.LibraryDetailFragment;
import com.minobex.landabex.weike.WeikeDetailPlayerFragment;

import java.util.List;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each push type, tapped with the app in front (NotificationReceiver) and behind (IndexActivity.gotoMessage). */
public class PushTypesTest extends AppTest {
    /**
     * The Robolectric application whose system services the shadows control.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Number of notifications expected so far; because `tap` posts exactly one each time, it also
     * gives each tap a different message id.
     */
    private int taps;

    @Test
    public void eachTypeOpensItsDetailOrSwitchesGroup() {
        startToIndex();
        // The official group's id, read before login, so a removal push can be checked as
        // switching back to it.
        String official = BaseApplication.mCurrentGroup.groupId;
        login("13800000002", "123456");
        // a payload that is no JSON, and a community message without its content: nothing kept or shown
        PushManager.deliverMessage(app, "not json", "t0", "m0");
        PushManager.deliverMessage(app, "{\"bussType\":3}", "t0", "m1");
        Host.run(200);
        // Zero notifications here is also what lets `taps` start at zero.
        assertEquals(0, shadowOf(app.getSystemService(NotificationManager.class)).size());
        assertEquals(0, CommunityMessageManager.getInstance().queryUnRead().size());

        // Base URL of the test server's files; pages are later checked by exact URL.
        String msg = "http://127.0.0.1:" + server.port() + "/file/";
        // Eight taps per pass, so after both passes `taps` is 16.
        for (boolean behind : new boolean[]{false, true}) {
            tap("{\"bussType\":0,\"assoId\":1}", behind);
            assertDetail(ActiveDetailFragment.class, "亲子科技节：动手做机器人");
            tap("{\"bussType\":1,\"assoId\":1}", behind);
            assertDetail(WeikeDetailPlayerFragment.class, "有理数的加减法");
            tap("{\"bussType\":13,\"assoId\":1}", behind);
            assertDetail(LibraryDetailFragment.class, "有理数复习讲义");
            tap("{\"bussType\":2,\"assoId\":2,\"url\":\"" + msg + "a.html\"}", behind);
            assertPage(msg + "a.html");
            tap("{\"bussType\":11,\"assoId\":3,\"url\":\"" + msg + "b.html\"}", behind);
            assertPage(msg + "b.html");
            // joined: the group becomes the current one; removed from it: back to the official group
            tap("{\"bussType\":6,\"groupId\":\"4\",\"groupName\":\"海淀家长交流群\"}", behind);
            waitFor(() -> "4".equals(BaseApplication.mCurrentGroup.groupId));
            tap("{\"bussType\":8,\"assoId\":3,\"groupId\":\"4\",\"url\":\"" + msg + "c.html\"}", behind);
            waitFor(() -> official.equals(BaseApplication.mCurrentGroup.groupId));
            // removed from another group: its message is shown
            tap("{\"bussType\":8,\"assoId\":3,\"groupId\":\"3\",\"url\":\"" + msg + "d.html\"}", behind);
            assertPage(msg + "d.html");
        }
    }

    /** A push shown as a notification, then tapped, with the app in front or in the background. */
    private void tap(String payload, boolean behind) {
        // A single process entry for this app's package and pid; CACHED importance makes it count
        // as in the background and FOREGROUND as in front.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = behind ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // `setProcesses` replaces the shadow's list with this one entry.
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Snapshot taken before delivery, so the new notification can be singled out afterwards.
        List<Notification> before = shadowOf(nm).getAllNotifications();
        PushManager.deliverMessage(app, payload, "t", "m" + taps);
        Host.run(100);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // The pre-increment means the total must be one more than before this tap.
        assertEquals(++taps, all.size());
        // What remains in `all` after removal is this delivery's notification, read at index 0.
        all.removeAll(before);
        try {
            // `send` fires the notification's PendingIntent as a tap would; its checked exception
            // is rethrown as an `AssertionError` because `tap` declares none.
            all.get(0).contentIntent.send();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        Host.run(400);
    }

    private static void assertDetail(Class<?> type, String shown) {
        // The fragment type is checked at once; its text may arrive later, hence the wait below.
        assertTrue(type.isInstance(((BaseActivity) top()).getTopFragment()));
        waitFor(() -> Host.screenText().contains(shown));
    }

    private static void assertPage(String url) {
        assertTrue(((BaseActivity) top()).getTopFragment() instanceof MessageDetailFragment);
        // Compares the exact URL last loaded into the message page's `WebView`, as recorded by its
        // shadow.
        assertEquals(url, shadowOf((WebView) view(R.id.message_detail_webview)).getLastLoadedUrl());
    }
}
