/*
 * Logs in through QQ, whose user has no mobile or address, and opens the validate form of a group
 * that asks for one. The phone field leads to BindMobileFragment; the code it needs is read from
 * the server's record of sent codes, and a successful bind returns to the form with the phone
 * filled and locked. The address comes from the city picker, then the send is checked both on the
 * profile button and in the application the server stored.
 */
package com.minobex.landabex.group;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.login.BindMobileFragment;
import com.tencent.tauth.Tencent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The validate form of a QQ user, who has neither mobile nor address: the phone field opens BindMobileFragment and the
 * bound mobile fills it (and can't be changed), the address comes from the picker, then the application is sent.
 */
public class GroupValidateBindMobileTest extends GroupScreens {

    @Test
    public void phoneFieldBindsMobileFirst() throws Exception {
        // Sets the identity the QQ login returns, so the account created on the server has this
        // open id and nick and no mobile.
        Tencent.setIdentity("qq-open-7", "qq-token-7", "QQ家长");
        startToIndex();
        click(R.id.index_tab_profile_layout);
        click(R.id.profile_account_layout);
        click(R.id.login_by_qq);
        waitFor(() -> BaseApplication.checkLogin() && !(top() instanceof com.minobex.landabex.login.LoginActivity));
        click(R.id.index_tab_found_layout);
        popupClick(R.id.group_recommend_more);
        ListView groups = list(R.id.group_list_list);
        waitFor(() -> rows(groups) > 0);
        groupRow(groups, "数学兴趣小组").performClick();
        waitFor(() -> top().findViewById(R.id.group_profile_apply) != null && view(R.id.group_profile_apply).hasOnClickListeners());
        click(R.id.group_profile_apply);
        // The phone is empty because the QQ user has none, unlike the account user whose form is
        // prefilled.
        assertEquals("", text(R.id.group_validate_phone));

        click(R.id.group_validate_phone);
        assertTrue(topFragment() instanceof BindMobileFragment);
        type(R.id.bind_password_validate_mobile, "13900000777");
        click(R.id.bind_password_validate_get);
        // The code is typed from the server's record of the last code sent to this mobile, once
        // the request has reached it.
        waitFor(() -> server.lastCode("13900000777") != null);
        type(R.id.bind_password_validate_ext, server.lastCode("13900000777"));
        type(R.id.set_password_mobile, "qwe123");
        type(R.id.set_password_confirm_mobile, "qwe123");
        click(R.id.bind_mobile_validate_commit);
        waitFor(() -> "13900000777".equals(shown(R.id.group_validate_phone)));
        assertFalse(view(R.id.group_validate_phone).isFocusable());
        // The bound mobile is checked on the server as well, not only in the form.
        assertEquals("13900000777", api("getUserInfo", "{\"userNo\":\"" + BaseApplication.mUserNo + "\"}")
                .getAsJsonObject("data").get("mobile").getAsString());
        click(R.id.group_validate_phone);
        assertEquals("手机号已绑定，不能修改", ShadowToast.getTextOfLatestToast());

        // Tapping the address opens the picker; its first city row fills both province and city
        // names.
        click(R.id.group_validate_address);
        row((ListView) view(R.id.select_address_city_list), 0).performClick();
        waitFor(() -> "北京市 北京市".equals(shown(R.id.group_validate_address)));
        type(R.id.group_validate_name, "周敏");
        type(R.id.group_validate_email, "zhoumin@example.com");
        click(R.id.group_validate_title_send);
        waitFor(() -> "审核中".equals(shown(R.id.group_profile_apply)));
        JsonObject info = server.groupApplication("3", BaseApplication.mUserNo);
        assertEquals("13900000777", info.get("mobile").getAsString());
        assertEquals("周敏", info.get("userName").getAsString());
        // Only positive ids are checked, since the stored application holds numeric province and
        // city ids, not names.
        assertTrue(info.get("province").getAsInt() > 0 && info.get("city").getAsInt() > 0);
    }
}
