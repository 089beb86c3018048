/*
 * Checks a first launch: the splash stays up briefly and is followed by the guide, which clears
 * the first-open flag. Leaving the guide's last page reaches the index, where exactly one stored
 * group is selected and matches the current group.
 */
package com.minobex.landabex;

import android.support.v4.view.ViewPager;

import com.minobex.landabex.base.BaseApplication;
import com.minobex.landabex.base.GuideActivity;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.base.SplashActivity_;
import com.minobex.landabex.manager.GroupManager;
import com.minobex.landabex.mode.TGroup;
import com.minobex.landabex.utils.SharedPreferencesUtil;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class LaunchTest extends AppTest {

    @Test
    public void firstOpenShowsGuideThenIndexWithOfficialGroup() {
        Host.launch(SplashActivity_.class);
        // After 1000 ms the splash is still on top; by 1700 ms in total the guide has replaced it.
        Host.run(1000);
        assertTrue(top() instanceof SplashActivity_);
        Host.run(700);
        assertTrue(top() instanceof GuideActivity);
        assertFalse(SharedPreferencesUtil.isFirstOpen());

        ViewPager pager = view(R.id.guide_viewpager);
        // Jumps to the fourth page without animation, then clicks every page view that has a click
        // listener.
        pager.setCurrentItem(3, false);
        Host.run(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        waitFor(() -> top() instanceof IndexActivity && BaseApplication.mCurrentGroup != null);
        // Exactly one group is stored, and the one marked isSelect "1" is the current group.
        assertEquals(1, GroupManager.getInstance().queryAll().size());
        assertEquals(BaseApplication.mCurrentGroup.groupId,
                ((TGroup) GroupManager.getInstance().queryByFieldFirst("isSelect", "1")).groupId);
        assertTrue(text(R.id.found_list_title).length() > 0);
    }
}
