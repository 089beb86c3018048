/*
 * Logs a user in through QQ and runs the user info screen and its editor through every refusal.
 * The school needs a level and then a district. The nick must not be empty and may have at most 15
 * characters, and neither refused nick reaches the server. An email with a bad format is refused.
 * Once a valid email is set, it is shown and can no longer be changed. A 31st chosen before
 * February 1987 is clamped to the 28th. Tapping the account entry leads to binding a mobile.
 */
package com.minobex.landabex.profile;

import android.view.View;
import android.view.ViewGroup;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.custom.WheelView;
import com.minobex.landabex.login.LoginActivity;
import com.tencent.tauth.Tencent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A QQ user (no mobile, email, level or place): each rule of the user info screen and its editor. */
public class UserInfoRulesTest extends ProfileScreens {

    @Test
    public void refusesWhatTheScreensRuleOut() {
        Tencent.setIdentity("qq-open-t14", "qq-token", "QQ小明");
        startToIndex();
        click(R.id.index_tab_profile_layout);
        click(R.id.profile_account_layout);
        // Logged out, the account entry opens the login screen instead of user info.
        waitFor(() -> top() instanceof LoginActivity);
        click(R.id.login_by_qq);
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);
        // The number of the new QQ account is kept to read its record from the server.
        String userNo = BaseApplication.mUserNo;
        click(R.id.profile_account_layout);
        waitFor(() -> text(R.id.user_info_nick_value).equals("QQ小明"));
        // With no mobile, the account entry offers to bind one.
        assertEquals("绑定手机号", text(R.id.user_info_account_value));

        click(R.id.user_info_school_layout);
        // Without a level, the school cannot be chosen.
        assertEquals("请先选择年级", toast());
        click(R.id.user_info_level_layout);
        clickRow((ViewGroup) inDialog(R.id.level_dialog_layout), "初一");
        waitFor(() -> text(R.id.user_info_level_value).equals("初一"));
        click(R.id.user_info_school_layout);
        // With a level but no district, the school is still refused.
        assertEquals("请先选择所在地区", toast());
        // Both refusals leave the user info screen open.
        assertTrue(has(R.id.user_info_root));

        click(R.id.user_info_nick_layout);
        type(R.id.update_user_new, "");
        click(R.id.update_user_confirm);
        assertEquals("昵称不能为空", toast());
        type(R.id.update_user_new, "一二三四五六七八九十一二三四五六");
        click(R.id.update_user_confirm);
        // Sixteen characters are one over the 15-character limit.
        assertEquals("不能超过15个字", toast());
        // Neither refused nick changed the server's record.
        assertEquals("QQ小明", user(userNo).get("nick").getAsString());
        click(R.id.update_user_back);

        click(R.id.user_info_email_layout);
        assertEquals("邮箱设置后不能修改，现在去设置吗？", dialogText(R.id.common_alert_dialog_content));
        clickInDialog(R.id.common_alert_dialog_confirm);
        type(R.id.update_user_new, "qq-at-example");
        click(R.id.update_user_confirm);
        waitFor(() -> "邮箱格式不正确".equals(toast()));
        // The refused email was never saved to the server.
        assertFalse(user(userNo).has("email"));
        type(R.id.update_user_new, "xm@example.cn");
        click(R.id.update_user_confirm);
        waitFor(() -> has(R.id.user_info_email_value) && text(R.id.user_info_email_value).equals("xm@example.cn"));
        click(R.id.user_info_email_layout);
        assertEquals("邮箱已设置，不能修改", dialogText(R.id.common_alert_dialog_content));
        // Once the email is set, the dialog offers only cancel.
        assertEquals(View.GONE, inDialog(R.id.common_alert_dialog_confirm).getVisibility());
        clickInDialog(R.id.common_alert_dialog_cancel);

        // 1987's February has 28 days: a 31st chosen before the month becomes the 28th
        click(R.id.user_info_birthday_layout);
        ((WheelView) inDialog(R.id.date_select_dialog_year)).setCurrentItem(1987 - 1900);
        ((WheelView) inDialog(R.id.date_select_dialog_day)).setCurrentItem(30);
        ((WheelView) inDialog(R.id.date_select_dialog_month)).setCurrentItem(1);
        // Wheel items count from zero: year item 87 is 1987 on a wheel starting at 1900, day item
        // 30 is the 31st, and month item 1 is February.
        clickInDialog(R.id.date_select_dialog_confirm);
        // The day is clamped to February's last day, giving 1987-02-28.
        waitFor(() -> text(R.id.user_info_birthday_value).equals("1987-02-28"));

        click(R.id.user_info_account_layout);
        clickInDialog(R.id.common_alert_dialog_confirm);
        // Confirming the prompt opens the mobile binding screen.
        waitFor(() -> has(R.id.bind_mobile_root));
    }
}
