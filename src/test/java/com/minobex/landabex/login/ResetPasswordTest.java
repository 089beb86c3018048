/*
 * Resets a forgotten password end to end. It asks for a code, enters the code the server issued,
 * sets a new password, and waits to land back on the index screen. It then checks that the old
 * password is refused, that the new one logs in, and that the profile shows the user's nick.
 */
package com.minobex.landabex.login;

import android.widget.Button;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ResetPasswordTest extends AccountSteps {

    @Test
    public void forgottenPasswordIsResetWithCodeThenLogsIn() throws Exception {
        startToIndex();
        openLogin();
        click(R.id.login_reset_password_action);
        String mobile = "13800000002";
        type(R.id.reset_password_validate_mobile, mobile);
        Button get = view(R.id.reset_password_validate_get);
        click(R.id.reset_password_validate_get);
        // The get button disables after the request, which gives the server time to have a code
        // for lastCode.
        waitFor(() -> !get.isEnabled());
        type(R.id.reset_password_validate_ext, server.lastCode(mobile));
        click(R.id.reset_password_validate_action);
        waitToast("验证成功");
        type(R.id.reset_password_new, "fresh99");
        type(R.id.reset_password_confirm, "fresh99");
        click(R.id.reset_password_action);
        waitToast("重置密码成功");
        waitFor(() -> top() instanceof IndexActivity);

        // err 1 from the server means the old password no longer logs in.
        assertEquals(1, serverLogin(mobile, "123456").get("err").getAsInt());
        login(mobile, "fresh99");
        assertEquals("小雨妈妈", BaseApplication.mCurrentUser.nick);
        assertEquals("小雨妈妈", text(R.id.profile_nick));
    }
}
