package com.minobex.landabex.base;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.view.View;

import com.igexin.sdk.PushManager;
import com.minobex.landabex.AppTest;
import com.minobex.landabex.R;
import com.minobex.landabex.active.NewsDetailFragment;
import com.minobex.landabex.custom.CircleView;
import com.minobex.landabex.manager.CommunityMessageManager;

import java.lang.reflect.Field;
import java.util.List;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Push: the client id bound, a community message on the badge, a notification tapped from the background opens its detail. */
public class PushToDetailTest extends AppTest {

    @Test
    public void boundClientGetsBadgeAndNotificationOpensDetail() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The client id is set before login, so binding it is part of logging in.
        PushManager.setClientId("t7-client-1");
        startToIndex();
        login("13800000002", "123456");
        // The server keeps the bound client id per user number; 10002 is the user logged in above.
        waitFor(() -> "t7-client-1".equals(server.pushClientId("10002")));
        // a new client id handed out while logged in is bound at once
        PushManager.setClientId("t7-client-2");
        // Initializing again hands out the new id while a user is logged in, which must bind it
        // without a new login.
        PushManager.getInstance().initialize(app);
        waitFor(() -> "t7-client-2".equals(server.pushClientId("10002")));

        // a community message (bussType 3): stored, no notification, the badge shows its unread count
        PushManager.deliverMessage(app, "{\"bussType\":3,\"custom_content\":{\"tcComId\":302,\"tcId\":103,"
                + "\"comContent\":\"说得好\",\"tcUreadNum\":2,\"createTime\":\"1700002000000\",\"groupId\":\"1\","
                + "\"user\":{\"userNo\":\"10001\",\"nick\":\"王老师\"}}}", "t1", "m1");
        Host.run(200);
        CircleView badge = view(R.id.index_tab_community_message_icon);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the message's tcUreadNum (2), not the number of messages received.
        assertEquals("2", badgeText(badge));
        assertEquals(302, CommunityMessageManager.getInstance().queryUnRead().get(0).tcComId);
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A community message is stored and counted but never posted as a notification.
        assertEquals(0, shadowOf(nm).size());

        // the app goes to the background; a news push (bussType 12) is posted as a notification
        IndexActivity before = (IndexActivity) top();
        // Marking the app's process as cached makes the app treat itself as in the background, so
        // the news push is posted as a notification.
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(List.of(process));
        PushManager.deliverMessage(app, "{\"bussType\":12,\"assoId\":1,\"groupId\":\"1\",\"title\":\"资讯推送\","
                + "\"summary\":\"作业管理新规\"}", "t2", "m2");
        Host.run(200);
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("资讯推送", String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)));

        // tapping it opens the index on that news item's detail
        n.contentIntent.send();
        Host.run(400);
        assertTrue(top() instanceof IndexActivity);
        // Tapping from the background starts a new IndexActivity rather than reusing the one
        // already open.
        assertNotSame(before, top());
        assertTrue(((IndexActivity) top()).getTopFragment() instanceof NewsDetailFragment);
        waitFor(() -> Host.screenText().contains("中小学作业管理新规发布"));
    }

    /**
     * CircleView's text is read by reflection from its private field mText, so renaming that field
     * breaks this helper.
     */
    static String badgeText(CircleView badge) throws Exception {
        Field f = CircleView.class.getDeclaredField("mText");
        f.setAccessible(true);
        return (String) f.get(badge);
    }
}
