/*
 * Walks the profile tab. Logged out, it shows the login prompt, which opens the login screen and
 * goes back. Once logged in, it shows the nick with the status line hidden. It then opens each
 * entry in turn and returns: the big avatar (closed by a touch), the app store web page, messages,
 * community, invite, feedback and settings. The nick must still be shown at the end.
 */
package com.minobex.landabex.profile;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.login.LoginActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfilePageTest extends ProfileScreens {

    @Test
    public void profilePageShowsUserAndOpensEachEntry() throws Exception {
        startToIndex();
        click(R.id.index_tab_profile_layout);
        // Logged out, the nick line shows the login/register prompt.
        assertEquals("登录/注册", text(R.id.profile_nick));
        assertEquals("未登录，点击登录", text(R.id.profile_login_status));
        click(R.id.profile_login_status);
        waitFor(() -> top() instanceof LoginActivity);
        click(R.id.login_back);
        waitFor(() -> top() instanceof IndexActivity);

        login("13800000001", "123456");
        assertEquals("王老师", text(R.id.profile_nick));
        // Logging in hides the status line entirely.
        assertEquals(View.GONE, view(R.id.profile_login_status).getVisibility());

        click(R.id.profile_avatar);
        // The big image is checked only after its progress view is gone.
        waitFor(() -> top() instanceof BigHeaderActivity && view(R.id.big_header_progress).getVisibility() == View.GONE);
        assertTrue(((android.widget.ImageView) view(R.id.big_header_image)).getDrawable() != null);
        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN at 10,10 closes the big avatar screen.
        top().onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        waitFor(() -> top() instanceof IndexActivity);

        click(R.id.profile_app_store);
        String url = shadowOf((WebView) view(R.id.webview_fragment_view)).getLastLoadedUrl();
        // The page is served by the server at its base URL.
        assertEquals(HttpManager.sBaseUrl + "/file/appstore.html", url);
        assertTrue(get(url).contains("应用推荐"));
        click(R.id.webview_fragment_back);

        click(R.id.profile_message);
        // getCount also counts header and footer views, so more than one means entries have
        // loaded.
        waitFor(() -> list(R.id.message_list_list).getCount() > 1);
        click(R.id.message_list_back);
        click(R.id.profile_community);
        waitFor(() -> list(R.id.my_community_list).getCount() > 2);
        assertEquals("王老师", text(R.id.my_community_header_name));
        click(R.id.my_community_back);
        click(R.id.profile_invite_friend);
        assertEquals("邀请好友", text(R.id.invite_friend_title));
        click(R.id.invite_friend_back);
        click(R.id.profile_feedback);
        assertEquals("意见反馈", text(R.id.feedback_title));
        click(R.id.feedback_back);
        click(R.id.profile_setting);
        assertEquals("设置", text(R.id.setting_title));
        click(R.id.setting_back);
        // Visiting every entry leaves the profile's nick unchanged.
        assertEquals("王老师", text(R.id.profile_nick));
    }
}
