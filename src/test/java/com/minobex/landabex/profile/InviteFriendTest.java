package com.minobex.landabex.profile;

import com.minobex.landabex.R;
import com.minobex.landabex.utils.CommonUtil;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class InviteFriendTest extends ProfileScreens {

    @Test
    public void sharesToEachService() {
        startToIndex();
        click(R.id.index_tab_profile_layout);
        click(R.id.profile_invite_friend);
        int[] services = {R.id.invite_friend_wechat, R.id.invite_friend_wechat_timeline, R.id.invite_friend_qq,
                R.id.invite_friend_qzone, R.id.invite_friend_sina};
        for (int i = 0; i < services.length; i++) {
            // Each click should add one toast, so the i-th service waits for i+1 toasts in all;
            // the copy is also needed because a lambda can only read effectively final values.
            int shown = i + 1;
            click(services[i]);
            waitFor(() -> ShadowToast.shownToastCount() == shown);
            // Each of the five services, in order, must report success.
            assertEquals("分享成功", toast());
        }
        // Qzone takes pictures by path: the app's logo, saved for it
        assertTrue(new File(CommonUtil.getLogoImagePath()).length() > 0);
    }
}
