/*
 * Logs in and waits until the image disc cache holds files, then opens settings. The push switch
 * turns off and on, and its shown colour changes with its state. Clearing the cache, once
 * confirmed, empties both the disc and the memory cache. The version check reports the app is up
 * to date, the change-password screen opens, and cancelling logout keeps the user logged in.
 */
package com.minobex.landabex.profile;

import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.BaseApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

public class SettingTest extends ProfileScreens {

    @Test
    public void switchesPushClearsCacheAndChecksVersion() {
        startToIndex();
        login("13800000001", "123456");
        // Logging in registers a push client id on the server for user 10001.
        assertNotNull(server.pushClientId("10001"));
        // The file a key would be cached in lies in the cache directory, so its parent gives that
        // directory.
        File discCache = ImageLoader.getInstance().getDiscCache().get("x").getParentFile();
        // Waits for images loaded after login to reach the disc, so the later clear has something
        // to remove.
        waitFor(() -> discCache.list() != null && discCache.list().length > 0);
        click(R.id.profile_setting);

        assertTrue(view(R.id.setting_push_switch).isSelected());
        int on = colour(R.id.setting_push_switch);
        click(R.id.setting_push_switch);
        assertFalse(view(R.id.setting_push_switch).isSelected());
        // The colour follows the selected state, so turning the switch off must change it.
        assertNotEquals(on, colour(R.id.setting_push_switch));
        click(R.id.setting_push_switch);
        assertTrue(view(R.id.setting_push_switch).isSelected());

        click(R.id.setting_cache);
        assertEquals("确定要清除缓存吗？", dialogText(R.id.common_alert_dialog_content));
        clickInDialog(R.id.common_alert_dialog_confirm);
        // Confirming clears the disc cache at once, and the memory cache keys too.
        assertEquals(0, discCache.list().length);
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().isEmpty());

        assertEquals("1.0", text(R.id.setting_check_version_value));
        click(R.id.setting_check_version_layout);
        waitFor(() -> "已是最新版本".equals(toast()));

        click(R.id.setting_change_password);
        assertTrue(has(R.id.modify_password_root));
        click(R.id.modify_password_back);
        click(R.id.setting_logout);
        assertEquals("确定要退出当前账号吗？", dialogText(R.id.common_alert_dialog_content));
        // Cancelling the logout dialog keeps the login.
        clickInDialog(R.id.common_alert_dialog_cancel);
        assertTrue(BaseApplication.checkLogin());
    }

    /** The colour the switch shows in its present state. */
    static int colour(int id) {
        // getCurrent picks the drawable shown for the current state, which must be a
        // GradientDrawable, or the cast fails; its ColorStateList gives the default colour.
        return ((GradientDrawable) ((ImageView) view(id)).getDrawable().getCurrent()).getColor().getDefaultColor();
    }
}
