/*
 * Registers an account through the whole flow: a code request with its countdown, a resend after
 * it ends, and the agreement page. It then registers with the code from the server, sets a nick
 * and checks it both in the app and through a direct server login.
 */
package com.minobex.landabex.login;

import android.webkit.WebView;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.manager.UserManager;
import com.minobex.landabex.mode.User;
import com.minobex.landabex.utils.CommonUtil;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RegistTest extends AccountSteps {

    @Test
    public void registerWithCodeAgreementAndNickEndsOnIndexLoggedIn() throws Exception {
        startToIndex();
        openLogin();
        click(R.id.login_regist_action);
        String mobile = "13912345678";
        type(R.id.regist_mobile, mobile);
        Button get = view(R.id.regist_validateno_get);
        click(R.id.regist_validateno_get);
        waitFor(() -> !get.isEnabled());
        // The sms id is kept so the resend can be shown to replace it.
        String smsId = BaseApplication.mRegistSmsId;
        assertEquals("59秒后重发", get.getText().toString());
        // Sixty seconds of host time end the countdown, which re-enables the button for the
        // resend.
        Host.run(60000);
        assertTrue(get.isEnabled());
        assertEquals("重新获取", get.getText().toString());
        click(R.id.regist_validateno_get);
        waitFor(() -> !get.isEnabled());
        assertNotEquals(smsId, BaseApplication.mRegistSmsId);

        click(R.id.regist_items_agreement);
        assertEquals("用户协议", text(R.id.webview_fragment_title));
        String url = shadowOf((WebView) view(R.id.webview_fragment_view)).getLastLoadedUrl();
        assertEquals(HttpManager.sBaseUrl + "/file/agreement.html", url);
        // The agreement URL is fetched over the network to check the server really serves the page
        // the web view loads.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("用户协议"));
        }
        click(R.id.webview_fragment_back);

        type(R.id.regist_validateno, server.lastCode(mobile));
        type(R.id.regist_password, "abc123");
        click(R.id.regist_action);
        waitToast("注册成功");
        waitFor(() -> top().findViewById(R.id.regist_success_nick_value) != null);
        // The user is stored as soon as registration succeeds, before the nick screen is done.
        User stored = UserManager.getInstance().getLoginUser();
        assertEquals(mobile, stored.mobile);
        assertEquals(CommonUtil.getMD5("abc123"), stored.password);
        type(R.id.regist_success_nick_value, "新老师");
        click(R.id.regist_success_action);
        waitFor(() -> top() instanceof IndexActivity);

        assertTrue(BaseApplication.checkLogin());
        assertEquals("新老师", BaseApplication.mCurrentUser.nick);
        assertEquals("新老师", text(R.id.profile_nick));
        // A direct server login confirms the nick was saved on the server under the same userNo
        // the app holds.
        JsonObject reply = serverLogin(mobile, "abc123");
        assertEquals(0, reply.get("err").getAsInt());
        assertEquals("新老师", reply.getAsJsonObject("data").get("nick").getAsString());
        assertEquals(BaseApplication.mUserNo, reply.getAsJsonObject("data").get("userNo").getAsString());
        assertFalse(top().isFinishing());
    }
}
