/*
 * Drives the publish screen through its limits in one scenario. Pressing publish on the community
 * tab first leads to the login screen, and after logging in it opens the publish screen. An empty
 * submission must leave that screen open with the refusal message. The album must stop selecting
 * at nine of the ten seeded photos, and once nine are attached both the camera and album buttons
 * must refuse to open. The private cell helper scrolls the grid so that a position is laid out
 * before it is tapped.
 */
package com.minobex.landabex.community;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.minobex.landabex.R;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.camera.CommunityPublishActivity;
import com.minobex.landabex.login.LoginActivity;

import landabex.host.Host;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Publishing asks for a login first, refuses an empty post (the server's message) and takes at most nine photos. */
public class CommunityPublishRulesTest extends CommunityTestBase {

    @Test
    public void loginFirstNothingEmptyAndNinePhotosAtMost() throws Exception {
        // Ten photos are seeded, one more than the limit, so that the tenth tap is the one that is
        // refused.
        addPhotos(10);
        startToIndex();
        click(R.id.index_tab_community_layout);
        click(R.id.community_list_action);
        waitFor(() -> top() instanceof LoginActivity);
        type(R.id.login_username, "13800000002");
        type(R.id.login_password, "123456");
        click(R.id.login_by_landabex_action);
        waitFor(() -> top() instanceof IndexActivity);
        // The same button is pressed again because the first press only led to the login screen.
        click(R.id.community_list_action);
        waitFor(() -> top() instanceof CommunityPublishActivity);

        // nothing written and no photo: the server refuses, the screen stays
        click(R.id.community_publish_action);
        waitFor(() -> "请输入内容或选择图片".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(top() instanceof CommunityPublishActivity);

        // the album takes nine photos and refuses the tenth
        click(R.id.community_publish_album);
        GridView grid = view(R.id.album_grid_view);
        // getCount counts all ten adapter items, even those not laid out, which is why cell
        // scrolls to each position before tapping it.
        waitFor(() -> grid.getCount() == 10);
        for (int i = 0; i < 10; i++) {
            tap(cell(grid, i));
        }
        assertEquals("最多选9张", ShadowToast.getTextOfLatestToast());
        assertEquals("完成(9/9)", text(R.id.album_finish));
        assertEquals(View.GONE, cell(grid, 9).findViewById(R.id.item_image_grid_select).getVisibility());
        click(R.id.album_finish);
        // The expected child count is two per attached photo, so nine photos give 18.
        assertEquals(9 * 2, ((ViewGroup) view(R.id.community_publish_img_layout)).getChildCount());

        // with nine photos neither the album nor the camera opens
        ShadowToast.reset();
        click(R.id.community_publish_camera);
        assertEquals("最多只能选择9张图片 ", ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof CommunityPublishActivity);
        ShadowToast.reset();
        click(R.id.community_publish_album);
        assertEquals("最多只能选择9张图片 ", ShadowToast.getTextOfLatestToast());
        // No album grid on the top screen shows that the album did not open.
        assertNull(top().findViewById(R.id.album_grid_view));
    }

    private static View cell(GridView grid, int position) {
        grid.setSelection(position);
        Host.run(100);
        // getChildAt takes an index among the laid-out children, so the first visible position is
        // subtracted: if the grid shows from position 4, position 9 is child 5.
        return grid.getChildAt(position - grid.getFirstVisiblePosition());
    }
}
