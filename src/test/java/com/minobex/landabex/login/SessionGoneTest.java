/*
 * Logs in through Weibo and checks the stored login: source, nick, and the saved weibo_user_info
 * preference. It then swaps in a fresh server that knows no session, and opens the account screen.
 * The app must answer by restarting to a new index screen with a re-login toast, with the login
 * state, the user and all account preferences cleared.
 */
package com.minobex.landabex.login;

import android.content.Context;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.manager.UserManager;
import com.sina.weibo.sdk.auth.sso.SsoHandler;

import landabex.server.StubServer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SessionGoneTest extends AccountSteps {

    @Test
    public void weiboUserIsLoggedOutWhenTheServerNoLongerKnowsTheSession() throws Exception {
        SsoHandler.setIdentity("wb-uid-1", "wb-token", "微博老师");
        IndexActivity index = startToIndex();
        openLogin();
        click(R.id.login_by_weibo);
        waitFor(() -> BaseApplication.checkLogin() && top() == index);
        // Source 2 is what a Weibo login stores in this flow.
        assertEquals(2, UserManager.getInstance().getLoginUser().source);
        assertEquals("微博老师", text(R.id.profile_nick));
        assertTrue(top().getSharedPreferences("account_preferences", Context.MODE_PRIVATE).contains("weibo_user_info"));

        server.stop();
        // Port 0 takes any free port, and the new server starts with no sessions, so the base URL
        // is pointed at its actual port.
        server = StubServer.start(0);
        HttpManager.sBaseUrl = "http://127.0.0.1:" + server.port();
        click(R.id.profile_account_layout);
        // A new IndexActivity instance, not the one kept in index, shows that the app restarted to
        // the index.
        waitFor(() -> top() instanceof IndexActivity && top() != index);
        assertEquals("用户不存在或登录已失效，请重新登录", toast());
        assertFalse(BaseApplication.checkLogin());
        assertNull(UserManager.getInstance().getLoginUser());
        // The whole account preferences file is emptied, weibo_user_info included.
        assertTrue(top().getSharedPreferences("account_preferences", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
