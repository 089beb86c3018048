/*
 * Registers through QQ from the register screen and checks the stored user and the profile nick.
 */
package com.minobex.landabex.login;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.manager.UserManager;
import com.tencent.tauth.Tencent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class RegistQqTest extends AccountSteps {

    @Test
    public void qqFromRegisterScreenLogsIn() throws Exception {
        Tencent.setIdentity("qq-open-2", "qq-token", "QQ家长");
        startToIndex();
        openLogin();
        click(R.id.login_regist_action);
        click(R.id.regist_login_by_qq);
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);
        // Source 3 marks a QQ user, and sourceId holds the QQ open id set above.
        assertEquals(3, UserManager.getInstance().getLoginUser().source);
        assertEquals("qq-open-2", UserManager.getInstance().getLoginUser().sourceId);
        assertEquals("QQ家长", text(R.id.profile_nick));
    }
}
