/*
 * Walks the reset-password screens through each input they refuse: an empty code, an unregistered
 * mobile, a wrong code, and then, after a real code passes, mismatched and empty new passwords.
 * Each refusal is checked by its toast. The server's call counts show how far each step got. A
 * final server login with the old password shows that nothing was changed.
 */
package com.minobex.landabex.login;

import android.widget.Button;

import com.minobex.landabex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ResetPasswordRulesTest extends AccountSteps {

    @Test
    public void unknownMobileWrongCodeAndUnmatchedPasswordsAreRefused() throws Exception {
        startToIndex();
        openLogin();
        click(R.id.login_reset_password_action);
        String mobile = "13800000002";
        type(R.id.reset_password_validate_mobile, mobile);
        click(R.id.reset_password_validate_action);
        // The code field is still empty, so the screen refuses locally, and the toast is read
        // without waiting.
        assertEquals("验证码不能为空", toast());
        type(R.id.reset_password_validate_mobile, "13799999999");
        click(R.id.reset_password_validate_get);
        waitToast("该手机号尚未注册");
        type(R.id.reset_password_validate_mobile, mobile);
        type(R.id.reset_password_validate_ext, "000000");
        click(R.id.reset_password_validate_action);
        waitToast("验证失败:验证码错误");
        // Only the wrong-code attempt reached validation on the server; the empty-code click
        // stopped in the app.
        assertEquals(1, server.calls("resetPasswordValidate"));

        Button get = view(R.id.reset_password_validate_get);
        click(R.id.reset_password_validate_get);
        // The get button disables once the code request is made, so the wait gives the server time
        // to hold a code for lastCode to return.
        waitFor(() -> !get.isEnabled());
        type(R.id.reset_password_validate_ext, server.lastCode(mobile));
        click(R.id.reset_password_validate_action);
        waitToast("验证成功");
        type(R.id.reset_password_new, "aaa111");
        type(R.id.reset_password_confirm, "aaa112");
        click(R.id.reset_password_action);
        assertEquals("两次输入的密码不一致", toast());
        type(R.id.reset_password_new, "");
        click(R.id.reset_password_action);
        assertEquals("密码不能为空", toast());
        assertEquals(0, server.calls("resetPassword"));
        // err 0 means the old password still logs in after both refused resets.
        assertEquals(0, serverLogin(mobile, "123456").get("err").getAsInt());
    }
}
