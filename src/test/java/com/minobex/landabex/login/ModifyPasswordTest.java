/*
 * Changes the password from settings: a mismatched confirmation is refused on the device, a wrong
 * old password by the server, and a success is checked with direct server logins.
 */
package com.minobex.landabex.login;

import com.minobex.landabex.R;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class ModifyPasswordTest extends AccountSteps {

    @Test
    public void changePasswordFromSettingsRefusesWrongOldOne() throws Exception {
        startToIndex();
        login("13800000003", "654321");
        click(R.id.profile_setting);
        click(R.id.setting_change_password);
        type(R.id.modify_password_old, "111111");
        type(R.id.modify_password_new, "new777");
        type(R.id.modify_password_confirm, "new778");
        click(R.id.modify_password_action);
        assertEquals("两次输入的密码不一致", toast());
        type(R.id.modify_password_confirm, "new777");
        click(R.id.modify_password_action);
        waitToast("原密码错误");
        assertEquals(1, server.calls("modifyPassword"));
        // The refusal left the old password valid.
        assertEquals(0, serverLogin("13800000003", "654321").get("err").getAsInt());

        type(R.id.modify_password_old, "654321");
        click(R.id.modify_password_action);
        waitToast("修改密码成功");
        // A null lookup means the screen has closed after success.
        waitFor(() -> top().findViewById(R.id.modify_password_action) == null);
        assertEquals(0, serverLogin("13800000003", "new777").get("err").getAsInt());
        assertEquals(1, serverLogin("13800000003", "654321").get("err").getAsInt());
    }
}
