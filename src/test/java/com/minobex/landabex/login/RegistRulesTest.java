/*
 * Checks that registration refuses a short mobile and an empty code on the device, and a wrong
 * code on the server. After a real code it refuses an empty nick, by button or back key, with no
 * profile update.
 */
package com.minobex.landabex.login;

import android.view.KeyEvent;
import android.widget.Button;

import com.minobex.landabex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class RegistRulesTest extends AccountSteps {

    @Test
    public void badMobileEmptyOrWrongCodeAndMissingNickAreRefused() {
        startToIndex();
        openLogin();
        click(R.id.login_regist_action);
        type(R.id.regist_mobile, "1391234");
        click(R.id.regist_validateno_get);
        assertEquals("请输入正确的手机号", toast());
        String mobile = "13912340000";
        type(R.id.regist_mobile, mobile);
        type(R.id.regist_password, "abc123");
        click(R.id.regist_action);
        assertEquals("验证码不能为空", toast());
        type(R.id.regist_validateno, "000000");
        click(R.id.regist_action);
        waitToast("验证码错误");
        // One regist call and no code request show the short mobile and the empty code were
        // refused before any request.
        assertEquals(1, server.calls("regist"));
        assertEquals(0, server.calls("getValidateNo"));

        Button get = view(R.id.regist_validateno_get);
        click(R.id.regist_validateno_get);
        waitFor(() -> !get.isEnabled());
        type(R.id.regist_validateno, server.lastCode(mobile));
        click(R.id.regist_action);
        waitFor(() -> top().findViewById(R.id.regist_success_nick_value) != null);
        click(R.id.regist_success_action);
        assertEquals("请填写昵称", toast());
        // A full down and up pair is dispatched, since back is refused only with a toast and the
        // nick screen stays.
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        top().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals("请先设置昵称", toast());
        assertTrue(top() instanceof LoginActivity);
        assertTrue(top().findViewById(R.id.regist_success_nick_value) != null);
        assertEquals(0, server.calls("updateUserInfo"));
    }
}
