/*
 * Publishes one full post through the UI, then checks it both in the feed and directly against the
 * server's API. Text plus the first emoji, anonymity, a fixed location, two album photos and one
 * camera photo are entered in that order. After submission the feed's row 1 must show the post.
 * The newest post from the API must carry the same content, the anonymity flag, the province and
 * three JPEG pictures.
 */
package com.minobex.landabex.community;

import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.baidu.location.LocationClient;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.minobex.landabex.R;
import com.minobex.landabex.base.HttpManager;
import com.minobex.landabex.base.IndexActivity;
import com.minobex.landabex.camera.CameraActivity;
import com.minobex.landabex.camera.CommunityPublishActivity;
import com.minobex.landabex.emojicon.emoji.Emojicon;

import java.io.InputStream;
import java.net.URL;

import landabex.host.Host;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A post with text and an emoji, anonymous, with the location and photos from the album and the camera, at the top of the feed. */
public class CommunityPublishTest extends CommunityTestBase {

    @Test
    public void postWithEmojiAnonymityLocationAndPhotosTopsTheFeed() throws Exception {
        // The fix is set before the app starts, so the location button has a position and place
        // names to show.
        LocationClient.setFix(39.98, 116.31, "北京市", "北京市", "海淀区", "北京市海淀区中关村大街1号");
        addPhotos(3);
        startToIndex();
        login("13800000002", "123456");
        click(R.id.index_tab_community_layout);
        ListView feed = list(R.id.community_list_list);
        // Waiting for more than one row ensures the feed has loaded before publishing, so row 1
        // can later be checked for the new post.
        waitFor(() -> rows(feed) > 1);
        click(R.id.community_list_action);
        waitFor(() -> top() instanceof CommunityPublishActivity);

        type(R.id.community_publish_content, "周末去爬山");
        click(R.id.community_publish_emoji);
        GridView emojis = view(R.id.Emoji_GridView);
        // The click goes to position 0, whose emoji is Emojicon.DATA[0], the one the content check
        // looks for.
        emojis.performItemClick(emojis.getChildAt(0), 0, 0);
        // The content is kept so it can be compared with what the server stored.
        String content = text(R.id.community_publish_content);
        assertTrue(content.contains("周末去爬山") && content.contains(Emojicon.DATA[0].getEmoji()));
        click(R.id.community_publish_name);
        assertTrue(view(R.id.community_publish_header_anonymous).isShown());
        click(R.id.community_publish_location);
        assertEquals("北京市 北京市", text(R.id.community_publish_location));

        // two photos from the album, one from the camera
        click(R.id.community_publish_album);
        GridView grid = view(R.id.album_grid_view);
        // The three seeded photos are all laid out once the wait passes, so child indexes 0 and 2
        // are album positions 0 and 2.
        waitFor(() -> grid.getChildCount() == 3);
        tap(grid.getChildAt(0));
        tap(grid.getChildAt(2));
        assertEquals("完成(2/9)", text(R.id.album_finish));
        click(R.id.album_finish);
        ViewGroup photos = view(R.id.community_publish_img_layout);
        // Two children per attached photo: two photos give 4, and three photos, after the camera
        // shot, give 6.
        assertEquals(2 * 2, photos.getChildCount());
        click(R.id.community_publish_camera);
        waitFor(() -> top() instanceof CameraActivity);
        click(R.id.camera_button_takephoto);
        Host.run(600);
        click(R.id.cropper_button_crop);
        waitFor(() -> top() instanceof CommunityPublishActivity);
        assertEquals(3 * 2, ((ViewGroup) view(R.id.community_publish_img_layout)).getChildCount());

        click(R.id.community_publish_action);
        // The wait combines the return to the index screen with the new text appearing in row 1,
        // so it passes only once the feed shows the post.
        waitFor(() -> top() instanceof IndexActivity && rows(feed) > 1 && hasText(row(feed, 1), "周末去爬山"));
        assertTrue(hasText(row(feed, 1), "匿名用户") && hasText(row(feed, 1), "北京市 北京市"));
        // In the feed one child per picture is expected, unlike the two per photo on the publish
        // screen.
        assertEquals(3, ((ViewGroup) row(feed, 1).findViewById(R.id.community_list_item_img_layout)).getChildCount());
        // start 0 with limit 1 reads only the newest post of group 1 as seen by user 10002.
        JsonObject post = api("getCommunityList", "{\"userNo\":\"10002\",\"groupId\":\"1\",\"start\":0,\"limit\":1}")
                .getAsJsonObject("data").getAsJsonArray("list").get(0).getAsJsonObject();
        assertEquals(content, post.get("content").getAsString());
        // key 1 of isAnous is what the anonymity choice made with the name button must produce.
        assertEquals(1, post.getAsJsonObject("isAnous").get("key").getAsInt());
        assertEquals("北京市", post.get("provinceName").getAsString());
        JsonArray pictures = post.getAsJsonArray("idxes");
        assertEquals(3, pictures.size());
        for (int i = 0; i < 3; i++) {
            try (InputStream in = new URL(HttpManager.sBaseUrl + "/img/" + pictures.get(i).getAsJsonObject().get("imgIdxName").getAsString()).openStream()) {
                byte[] picture = in.readAllBytes();
                // Each stored picture must begin with the bytes FF D8, the JPEG start-of-image
                // marker.
                assertTrue(picture[0] == (byte) 0xFF && picture[1] == (byte) 0xD8);
            }
        }
    }
}
