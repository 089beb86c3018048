/*
 * Signs up through WeChat from the register screen and checks the stored login user (source 1, the
 * open id) and the nick. From the user info screen it then binds a mobile with a server-issued
 * code and a password. A server login with that mobile and password must reach the same userNo,
 * while the app stays logged in.
 */
package com.minobex.landabex.login;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.User;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ThirdLoginTest extends AccountSteps {

    @Test
    public void newWechatAccountFromRegisterLogsInThenBindsMobile() throws Exception {
        WXAPIFactory.setIdentity("wx-open-1", "wx-token", "微信老师");
        startToIndex();
        openLogin();
        click(R.id.login_regist_action);
        click(R.id.regist_login_by_wechat);
        // WeChat login from registration lands straight on the index screen, logged in, with no
        // separate sign-up step.
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);
        User stored = UserManager.getInstance().getLoginUser();
        assertEquals(1, stored.source);
        assertEquals("wx-open-1", stored.sourceId);
        assertEquals("微信老师", text(R.id.profile_nick));

        click(R.id.profile_account_layout);
        // Waiting for the nick shows that the user info screen has loaded its data.
        waitFor(() -> text(R.id.user_info_nick_value).equals("微信老师"));
        click(R.id.user_info_account_layout);
        // Accepts the prompt that opens mobile binding.
        confirmDialog();
        String mobile = "13700000001";
        type(R.id.bind_password_validate_mobile, mobile);
        click(R.id.bind_password_validate_get);
        // lastCode is read only after the send succeeded, so a code exists for this mobile.
        waitToast("发送成功");
        type(R.id.bind_password_validate_ext, server.lastCode(mobile));
        type(R.id.set_password_mobile, "wx1234");
        type(R.id.set_password_confirm_mobile, "wx1234");
        click(R.id.bind_mobile_validate_commit);
        waitToast("绑定成功");
        waitFor(() -> text(R.id.user_info_account_value).equals(mobile));
        assertEquals(mobile, BaseApplication.mCurrentUser.mobile);

        JsonObject reply = serverLogin(mobile, "wx1234");
        assertEquals(0, reply.get("err").getAsInt());
        // The bound mobile logs into the same account as the WeChat login, not into a new one.
        assertEquals(BaseApplication.mUserNo, reply.getAsJsonObject("data").get("userNo").getAsString());
        assertTrue(BaseApplication.checkLogin());
    }
}
