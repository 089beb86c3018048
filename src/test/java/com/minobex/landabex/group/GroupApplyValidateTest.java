/*
 * Drives the app under Robolectric from the index through the group popup's directory to a group
 * whose join needs a validate form, logging in when the apply button asks for it. Each step waits
 * on the screens through the shared helpers, then checks the server's call counts and the
 * application it stored, so the test proves both what the form shows and what reached the server.
 */
package com.minobex.landabex.group;

import android.widget.ListView;

import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.login.LoginActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/**
 * Joining a group that asks for validation: a login first, the form prefilled from the user, opened again after
 * going back, a missing email refused before any request, then the application waiting for approval.
 */
public class GroupApplyValidateTest extends GroupScreens {

    @Test
    public void validateFormRefusesMissingFieldThenApplies() throws Exception {
        startToIndex();
        popupClick(R.id.group_recommend_more);
        ListView groups = list(R.id.group_list_list);
        // The directory fills asynchronously; groupRow throws its AssertionError if it runs before
        // the first page has arrived.
        waitFor(() -> rows(groups) > 0);
        groupRow(groups, "数学兴趣小组").performClick();
        waitFor(() -> "数学兴趣小组".equals(shown(R.id.group_profile_name)));
        click(R.id.group_profile_apply);
        // Applying while logged out opens LoginActivity instead of the form; after the login the
        // app is back on IndexActivity with the profile showing, so the same button is tapped
        // again.
        waitFor(() -> top() instanceof LoginActivity);
        type(R.id.login_username, "13800000002");
        type(R.id.login_password, "123456");
        click(R.id.login_by_landabex_action);
        waitFor(() -> BaseApplication.checkLogin() && top() instanceof IndexActivity);

        click(R.id.group_profile_apply);
        assertEquals("李娟", text(R.id.group_validate_name));
        click(R.id.group_validate_title_back);
        // The wait holds until the profile's button has a listener again, so the second tap
        // reaches a live handler.
        waitFor(() -> top().findViewById(R.id.group_profile_apply) != null && view(R.id.group_profile_apply).hasOnClickListeners());
        click(R.id.group_profile_apply);
        assertEquals("李娟", text(R.id.group_validate_name));
        assertEquals("13800000002", text(R.id.group_validate_phone));
        assertEquals("北京市 北京市", text(R.id.group_validate_address));
        assertFalse(view(R.id.group_validate_name).isFocusable());

        // The count is read before the send so the refusal can be shown to make no groupApply
        // request; the expected toast ends in a space.
        int applies = server.calls("groupApply");
        click(R.id.group_validate_title_send);
        assertEquals(top().getString(R.string.group_validate_tips) + " ", ShadowToast.getTextOfLatestToast());
        assertEquals(applies, server.calls("groupApply"));

        type(R.id.group_validate_email, "lijuan@example.com");
        type(R.id.group_validate_remark, "小雨的妈妈");
        click(R.id.group_validate_title_send);
        waitFor(() -> "审核中".equals(shown(R.id.group_profile_apply)));
        assertFalse(view(R.id.group_profile_apply).hasOnClickListeners());
        // Key 0 is the waiting state, matching the button's text and its missing listener.
        assertEquals(0, status("10002", "3"));
        JsonObject info = server.groupApplication("3", "10002");
        assertEquals("lijuan@example.com", info.get("email").getAsString());
        assertEquals("小雨的妈妈", info.get("remark").getAsString());
        assertEquals("李娟", info.get("userName").getAsString());
    }
}
