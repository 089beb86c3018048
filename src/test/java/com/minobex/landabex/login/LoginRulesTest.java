/*
 * Checks that an empty field is refused on the device before any request, and that a wrong
 * password shows the server's message.
 */
package com.minobex.landabex.login;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LoginRulesTest extends AccountSteps {

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequestAndWrongPasswordShowsServerMessage() {
        startToIndex();
        openLogin();
        type(R.id.login_username, "13800000001");
        click(R.id.login_by_landabex_action);
        assertEquals("账号和密码不能为空", toast());

        type(R.id.login_password, "999999");
        click(R.id.login_by_landabex_action);
        waitToast("密码错误");
        // Only one login call reached the server, so the empty-password attempt sent none.
        assertEquals(1, server.calls("login"));
        assertFalse(BaseApplication.checkLogin());
        assertTrue(top() instanceof LoginActivity);
    }
}
