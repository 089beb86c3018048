/*
 * Logs in with an account from the profile tab, then checks what the login leaves behind: the
 * stored user, the profile nick and the push client id bound on the server. The settings logout is
 * then checked to undo each of these, including the stored preferences.
 */
package com.minobex.landabex.login;

import android.content.Context;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.manager.GroupManager;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.utils.CommonUtil;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class LoginLogoutTest extends AccountSteps {

    @Test
    public void loginStoresUserAndBindsPushThenSettingsLogoutClearsIt() {
        // The first IndexActivity is kept: login returns to this same instance, while logout
        // replaces it with a new one.
        IndexActivity first = startToIndex();
        openLogin();
        type(R.id.login_username, "13800000001");
        type(R.id.login_password, "123456");
        click(R.id.login_by_landabex_action);
        waitFor(() -> BaseApplication.checkLogin() && top() == first);

        User stored = UserManager.getInstance().getLoginUser();
        assertEquals("10001", stored.userNo);
        assertEquals("13800000001", stored.mobile);
        // The stored password is the MD5 of the typed one, and source 0 marks an account login.
        assertEquals(CommonUtil.getMD5("123456"), stored.password);
        assertEquals(0, stored.source);
        assertEquals("王老师", text(R.id.profile_nick));
        String clientId = SharedPreferencesUtil.getClientId(BaseApplication.mContext);
        // The binding is sent asynchronously, so the test waits for the server to hold the
        // device's client id.
        waitFor(() -> clientId.equals(server.pushClientId("10001")));

        click(R.id.profile_setting);
        click(R.id.setting_logout);
        confirmDialog();
        waitFor(() -> top() instanceof IndexActivity && top() != first && BaseApplication.mCurrentGroup != null);
        assertFalse(BaseApplication.checkLogin());
        assertNull(UserManager.getInstance().getLoginUser());
        assertNull(server.pushClientId("10001"));
        // After logout one local group remains, and the wait on mCurrentGroup ensures it has been
        // set before these checks.
        assertEquals(1, GroupManager.getInstance().queryAll().size());
        assertTrue(top().getSharedPreferences("account_preferences", Context.MODE_PRIVATE).getAll().isEmpty());
        click(R.id.index_tab_profile_layout);
        assertEquals("未登录，点击登录", text(R.id.profile_login_status));
    }
}
