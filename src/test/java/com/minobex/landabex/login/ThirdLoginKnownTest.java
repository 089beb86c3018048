/*
 * Registers a QQ account on the server through thirdLogin before the app starts. It then logs in
 * with QQ under the same open id and checks that the app lands on that existing account: the same
 * userNo, source 3, the open id, and the nick the server already holds.
 */
package com.minobex.landabex.login;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.manager.UserManager;
import com.tencent.tauth.Tencent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ThirdLoginKnownTest extends AccountSteps {

    @Test
    public void knownQqAccountLogsStraightIntoIt() throws Exception {
        JsonObject known = api("thirdLogin", "{\"source\":3,\"sourceId\":\"qq-open-1\",\"nick\":\"QQ老师\",\"sex\":2}")
                .getAsJsonObject("data");
        Tencent.setIdentity("qq-open-1", "qq-token", "QQ新昵称");
        startToIndex();
        openLogin();
        click(R.id.login_by_qq);
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);
        assertEquals(known.get("userNo").getAsString(), BaseApplication.mUserNo);
        assertEquals(3, UserManager.getInstance().getLoginUser().source);
        assertEquals("qq-open-1", UserManager.getInstance().getLoginUser().sourceId);
        assertEquals("QQ老师", text(R.id.profile_nick));
        // Two calls: the setup registration and the app's own login.
        assertEquals(2, server.calls("thirdLogin"));
    }
}
