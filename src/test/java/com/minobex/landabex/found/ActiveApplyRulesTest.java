/*
 * Walks one sign-up through the app's screens: the activity list, a detail, the login it demands,
 * the apply form, then two other activities whose buttons differ. Between login and typing, the
 * form fragment is rebuilt from its arguments after a parcel round trip, so its title can only
 * come from those arguments. The refused helper types one bad value and taps apply. `server.calls`
 * counts activeApply requests, which shows that no refused attempt reached the server.
 */
package com.minobex.landabex.found;

import android.os.Bundle;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseActivity;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.login.LoginActivity;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Signing up: only logged in, the form kept when the system re-creates it, each field checked before any request, and the button by the activity's sign-up state. */
public class ActiveApplyRulesTest extends FoundLists {

    @Test
    public void applyNeedsLoginAndValidFieldsAndFollowsState() {
        startToIndex();
        click(R.id.found_information_active);
        waitFor(() -> rows(list(R.id.active_list_list)) == 4);
        tapRow(list(R.id.active_list_list), "青少年编程公开课", 0);
        // The apply button only gets its listener once the detail has loaded, so waiting on it
        // keeps the tap from landing on an inert button.
        waitFor(() -> view(R.id.active_detail_apply).hasOnClickListeners());
        click(R.id.active_detail_apply);
        // While logged out, the tap opens LoginActivity instead of the form.
        waitFor(() -> top() instanceof LoginActivity);
        type(R.id.login_username, "13800000002");
        type(R.id.login_password, "123456");
        click(R.id.login_by_landabex_action);
        waitFor(() -> top() instanceof IndexActivity);
        // Back on the index after login, the same tap now opens the form.
        click(R.id.active_detail_apply);
        // The form as the system re-creates it after the app's process was ended: a new instance
        // from its saved (parcelled) arguments.
        BaseActivity index = (BaseActivity) top();
        // The form is the last fragment on the activity's stack.
        Fragment form = index.mFragmentStack.get(index.mFragmentStack.size() - 1);
        Parcel parcel = Parcel.obtain();
        // Writing the arguments into a Parcel and reading them back sends every value through
        // parcelling, as a restore does. A value that cannot be parcelled fails here.
        parcel.writeBundle(form.getArguments());
        // Rewinds to the start so that readBundle reads what was just written.
        parcel.setDataPosition(0);
        Bundle saved = parcel.readBundle(getClass().getClassLoader());
        // The live form is closed first, so the title check below can only see the rebuilt
        // instance.
        click(R.id.apply_back);
        // The arguments carry the container id under "fragment_id". Fragment.instantiate builds a
        // fresh instance of the same class with the parcelled arguments.
        index.add(saved.getInt("fragment_id"), Fragment.instantiate(index, form.getClass().getName(), saved), "apply");
        Host.run(400);
        assertEquals("青少年编程公开课", text(R.id.apply_active_title));

        type(R.id.apply_active_people_value, "李雷");
        type(R.id.apply_active_mobile_value, "13800000002");
        // An empty email and a half address like "lilei@" are both refused with the same message.
        refused(R.id.apply_active_email_value, "", "请输入正确的邮箱地址");
        refused(R.id.apply_active_email_value, "lilei@", "请输入正确的邮箱地址");
        type(R.id.apply_active_email_value, "lilei@example.com");
        // The other fields stay valid in each refused case, so each toast names the one field
        // under test.
        refused(R.id.apply_active_people_value, "", "请填写姓名");
        type(R.id.apply_active_people_value, "李雷");
        refused(R.id.apply_active_mobile_value, "1380000", "请输入正确的手机号");
        type(R.id.apply_active_mobile_value, "13800000002");
        // None of the five refused taps sent a request.
        assertEquals(0, server.calls("activeApply"));
        click(R.id.apply_action);
        waitFor(() -> top().findViewById(R.id.apply_result_tip) != null);
        // "第1位报名" means this is the first sign-up for the activity.
        assertTrue(text(R.id.apply_result_tip).startsWith("恭喜您，已成功报名“青少年编程公开课”（第1位报名）"));

        // Sign-up over: the button says so and does nothing; no sign-up: no button.
        click(R.id.apply_result_more_active);
        tapRow(list(R.id.active_list_list), "春季亲子徒步", 0);
        waitFor(() -> text(R.id.active_detail_apply).equals("报名已结束"));
        assertFalse(view(R.id.active_detail_apply).hasOnClickListeners());
        click(R.id.active_detail_back);
        ListView lv = list(R.id.active_list_list);
        waitFor(() -> rows(lv) == 4);
        // ListView positions count header views first, so with one header this selects position 4,
        // the fourth activity, giving it a row view to tap.
        lv.setSelection(lv.getHeaderViewsCount() + 3);
        tapRow(lv, "校园篮球联赛观赛", 0);
        waitFor(() -> text(R.id.active_detail_active_time).equals("2025-04-02 15:30"));
        assertEquals(View.GONE, view(R.id.active_detail_apply).getVisibility());
        // The whole test made exactly one activeApply request, the valid one.
        assertEquals(1, server.calls("activeApply"));
    }

    /** Sets one field and taps apply: the form says why, and stays. */
    private static void refused(int field, String value, String why) {
        type(field, value);
        click(R.id.apply_action);
        // The latest toast, trimmed, must name the reason, and the result screen must not have
        // opened.
        assertEquals(why, ShadowToast.getTextOfLatestToast().trim());
        assertTrue(top().findViewById(R.id.apply_result_tip) == null);
    }
}
